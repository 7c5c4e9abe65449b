/*
 * Detail-free checked exception that IUserLogic.isCorrectPassword declares for an expired
 * password.
 */
package com.cybozu.common.directory.exception;

public class PasswordExpiredException extends Exception {
  private static final long serialVersionUID = 1L;
}
