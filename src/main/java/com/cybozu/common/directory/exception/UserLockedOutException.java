/*
 * Checked exception from the IUserLogic password checks, carrying the user along with its attempt
 * count and lockout limit.
 */
package com.cybozu.common.directory.exception;

import com.cybozu.common.directory.entity.IUser;

public class UserLockedOutException extends Exception {
  private static final long serialVersionUID = 1L;

  private final IUser user;

  private final int numAttempts;

  private final int lockoutLimit;

  /**
   * count and limit are stored unchanged as numAttempts and lockoutLimit, and no message is set.
   */
  public UserLockedOutException(IUser user, int count, int limit) {
    this.user = user;
    this.numAttempts = count;
    this.lockoutLimit = limit;
  }

  public IUser getUser() {
    return user;
  }

  public int getNumAttempts() {
    return numAttempts;
  }

  public int getLockoutLimit() {
    return lockoutLimit;
  }
}
