/*
 * Tracks failed login attempts per user in the lockout database. Counting and resetting are
 * delegated to the login-attempts DAO, and lockout is decided by comparing the stored count with a
 * limit the caller supplies.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.directory.dao.ILoginAttemptsDao;
import com.cybozu.common.directory.dto.LoginAttemptsDto;
import com.cybozu.common.directory.logic.ILockoutLogic;
import com.cybozu.common.directory.service.ILockoutDatabaseService;

import java.sql.Connection;

import org.seasar.framework.container.annotation.tiger.Binding;

public class LockoutLogicImpl implements ILockoutLogic {

    @Binding
    private ILoginAttemptsDao loginAttemptsDao;
    @Binding
    private ILockoutDatabaseService lockoutDatabaseService;

    private Connection getConnection() {
        return lockoutDatabaseService.getConnection();
    }

    @Override
    public void increment(long userId) {
        loginAttemptsDao.increamentNumAttempts(getConnection(), userId);
    }

    @Override
    public void reset(long userId) {
        loginAttemptsDao.resetNumAttempts(getConnection(), userId);
    }

    @Override
    public boolean isLockedOut(long userId, int lockoutLimit) {
        // Locks once the count reaches the limit: with a limit of 5, four attempts pass and the
        // fifth locks; a limit of 0 locks any user whose count is zero or more.
        return lockoutLimit <= getLoginAttempts(userId).getNumAttempts();
    }

    @Override
    public LoginAttemptsDto getLoginAttempts(long userId) {
        return loginAttemptsDao.get(getConnection(), userId);
    }

}
