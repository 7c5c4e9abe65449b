package com.cybozu.common.directory.logic;

import com.cybozu.common.directory.dto.LoginAttemptsDto;

/**
 * Lockoutライブラリ
 */
public interface ILockoutLogic {
  /**
   * Increments the number of login attempts of the user.
   */
  void increment(long userId);

  /**
   * Resets the number of attempts to zero.
   */
  void reset(long userId);

  /**
   * Returns whether the user is locked out with the given limit of attempts.
   */
  boolean isLockedOut(long userId, int limit);

  /**
   * Get the number of login attempts of a certain user
   *
   * @param userId UserID
   * @return LoginAttemptsDto
   */
  LoginAttemptsDto getLoginAttempts(long userId);
}
