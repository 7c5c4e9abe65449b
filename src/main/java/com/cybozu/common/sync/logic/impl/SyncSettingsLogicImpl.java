/*
 * Builds UPDATE sync messages for settings changes and queues them on the given connection: one
 * type carries the password policy and the other carries the company. Both create methods wrap the
 * object they receive as-is, with no lookup and no check. They therefore always return a message,
 * and the connection is used only for enqueueing.
 */
package com.cybozu.common.sync.logic.impl;

import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.sync.logic.ISyncSettingsLogic;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.message.SyncMessage.Operation;
import com.cybozu.common.sync.message.SyncMessage.Type;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;

public class SyncSettingsLogicImpl implements ISyncSettingsLogic {

    @Override
    public void enqueueUpdatePasswordPolicy(Connection conn, IPasswordPolicy policy, Long operator) {
        SyncMessage syncMessage = createUpdatePasswordPolicyMessage(conn, policy, operator);
        SyncLogicUtil.enqueueMessageUnlessNull(conn, syncMessage);
    }

    @VisibleForTesting
    SyncMessage createUpdatePasswordPolicyMessage(Connection conn, IPasswordPolicy policy, Long operator) {
        // The policy object is attached directly, so the message reflects its state at the time
        // the message is built.
        SyncMessage syncMessage = new SyncMessage();
        syncMessage.setPasswordPolicy(policy);
        SyncLogicUtil.initMessage(syncMessage, Type.PASSWORD_POLICY, Operation.UPDATE, operator);
        return syncMessage;
    }

    @Override
    public void enqueueUpdateCompany(Connection conn, Company company, Long operator) {
        SyncLogicUtil.enqueueMessageUnlessNull(conn, createUpdateCompanyMessage(conn, company, operator));
    }

    @VisibleForTesting
    SyncMessage createUpdateCompanyMessage(Connection conn, Company company, Long operator) {
        SyncMessage syncMessage = new SyncMessage();
        syncMessage.setCompany(company);
        SyncLogicUtil.initMessage(syncMessage, Type.COMPANY, Operation.UPDATE, operator);
        return syncMessage;
    }
}
