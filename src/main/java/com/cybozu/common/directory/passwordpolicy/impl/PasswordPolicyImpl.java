/*
 * Holds seven password rule values (MinLength, LockoutAttempts, LockoutMinutes, ExpireTime,
 * Complexity, JoePassword and Mutability) as a mutable bean behind IPasswordPolicy. getDefault
 * builds one and fills all seven from each type's own default factory. An instance made with the
 * plain constructor keeps every value null until its setter runs. Getters hand back the stored
 * reference unchanged, so callers share the same objects.
 */
package com.cybozu.common.directory.passwordpolicy.impl;

import com.cybozu.common.directory.passwordpolicy.Complexity;
import com.cybozu.common.directory.passwordpolicy.ExpireTime;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.passwordpolicy.JoePassword;
import com.cybozu.common.directory.passwordpolicy.LockoutAttempts;
import com.cybozu.common.directory.passwordpolicy.LockoutMinutes;
import com.cybozu.common.directory.passwordpolicy.MinLength;
import com.cybozu.common.directory.passwordpolicy.Mutability;

public class PasswordPolicyImpl implements IPasswordPolicy {

  /**
   * 初期値のパスワードポリシー
   */
  public static IPasswordPolicy getDefault() {
    // Typed as the interface, so the setters below run through IPasswordPolicy.
    IPasswordPolicy passwordPolicy = new PasswordPolicyImpl();
    // Call order here is free, because each setter writes only its own field.
    passwordPolicy.setMinLength(MinLength.createDefault());
    passwordPolicy.setLockoutAttempts(LockoutAttempts.createDefault());
    passwordPolicy.setLockoutMinutes(LockoutMinutes.getDefault());
    passwordPolicy.setExpireTime(ExpireTime.getDefault());
    passwordPolicy.setComplexity(Complexity.getDefault());
    passwordPolicy.setJoePassword(JoePassword.getDefault());
    passwordPolicy.setMutability(Mutability.getDefault());
    return passwordPolicy;
  }

  /**
   * Fields start null, and no setter rejects null, so a null passed in comes back from the getter
   * as is.
   */
  private MinLength minLength;
  private LockoutAttempts lockoutAttempts;
  private LockoutMinutes lockoutMinutes;
  private ExpireTime expireTime;
  private Complexity complexity;
  private JoePassword joePassword;
  private Mutability mutability;

  // ** Getters **//

  @Override
  public MinLength getMinLength() {
    return this.minLength;
  }

  @Override
  public LockoutAttempts getLockoutAttempts() {
    return this.lockoutAttempts;
  }

  @Override
  public LockoutMinutes getLockoutMinutes() {
    return this.lockoutMinutes;
  }

  @Override
  public ExpireTime getExpireTime() {
    return this.expireTime;
  }

  @Override
  public Complexity getComplexity() {
    return this.complexity;
  }

  @Override
  public JoePassword getJoePassword() {
    return this.joePassword;
  }

  @Override
  public Mutability getMutability() {
    return this.mutability;
  }

  // ** Setters **//

  @Override
  public void setMinLength(MinLength minLength) {
    // Each call replaces the previous value, with no check.
    this.minLength = minLength;
  }

  @Override
  public void setLockoutAttempts(LockoutAttempts lockoutAttempts) {
    this.lockoutAttempts = lockoutAttempts;
  }

  @Override
  public void setLockoutMinutes(LockoutMinutes lockoutMinutes) {
    this.lockoutMinutes = lockoutMinutes;
  }

  @Override
  public void setExpireTime(ExpireTime expireTime) {
    this.expireTime = expireTime;
  }

  @Override
  public void setComplexity(Complexity complexity) {
    this.complexity = complexity;
  }

  @Override
  public void setJoePassword(JoePassword joePassword) {
    this.joePassword = joePassword;
  }

  @Override
  public void setMutability(Mutability mutability) {
    this.mutability = mutability;
  }
}
