/*
 * Detail-free checked exception that IUserLogic.isCorrectPassword declares for a legacy-format
 * password.
 */
package com.cybozu.common.directory.exception;

public class PasswordLegacyException extends Exception {
  private static final long serialVersionUID = 1L;
}
