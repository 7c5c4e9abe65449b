/*
 * Builds the systemConfigData element from the password policy. process attaches it to SyncData,
 * appendInternalData streams only the passwordPolicy child, and writeFullXML reads the policy from
 * the DAO and writes the whole element. All three paths use createSystemConfigData, which copies
 * the minimum length and mutability and maps the expire time to a day count.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.passwordpolicy.ExpireTime;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.generate.SyncDataStrategy;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.jaxb.SystemConfigData;
import com.cybozu.common.sync.message.SyncMessage;

import java.sql.SQLException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * パスワードポリシー情報からインポート用XMLのsystemConfigData要素を作成します。
 */
public class SystemConfigDataStrategy implements SyncDataStrategy {

    private static final ObjectFactory factory = new ObjectFactory();

    private static final String PASSWORD_POLICY_ELEMENT_NAME = "passwordPolicy";
    public static final String ELEMENT_NAME = "systemConfigData";

    @Override
    public void process(SyncMessage src, SyncData dest) {
        IPasswordPolicy policy = src.getPasswordPolicy();
        // Without a policy, dest gets no systemConfigData.
        if (policy == null) {
            return;
        }
        dest.setSystemConfigData(createSystemConfigData(policy));
    }

    /**
     * Maps an expire time to days: FOREVER gives 0, DAY_90 gives 90, and ONE_YEAR gives 365. Any
     * other constant throws AssertionError.
     */
    private int getSyncValue(ExpireTime expireTime) {
        switch (expireTime) {
        case FOREVER:
            return 0;
        case DAY_30:
            return 30;
        case DAY_60:
            return 60;
        case DAY_90:
            return 90;
        case DAY_180:
            return 180;
        case ONE_YEAR:
            return 365;
        default:
            throw new AssertionError();
        }
    }

    private SystemConfigData createSystemConfigData(IPasswordPolicy policy) {
        // Returns null for a missing policy, so each caller skips its output.
        if (policy == null) {
            return null;
        }

        SystemConfigData result = factory.createSystemConfigData();
        SystemConfigData.PasswordPolicy policyData = factory.createSystemConfigDataPasswordPolicy();

        // getMinLength, getExpireTime and getMutability must not return null here, since their
        // results are used directly.
        policyData.setLength(policy.getMinLength().getLength());
        policyData.setExpireTime(getSyncValue(policy.getExpireTime()));
        policyData.setEditable(policy.getMutability().isMutable());
        result.setPasswordPolicy(policyData);

        return result;
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        // Writes only the passwordPolicy child, not the systemConfigData wrapper. The wrapper is
        // written only by writeFullXML.
        IPasswordPolicy policy = src.getPasswordPolicy();
        SystemConfigData data = createSystemConfigData(policy);
        if (data == null) {
            return;
        }

        XMLGenerator generator = XMLGenerator.getInstance();
        generator.appendXML(writer, PASSWORD_POLICY_ELEMENT_NAME,
            data.getPasswordPolicy(), SystemConfigData.PasswordPolicy.class);
    }

    @Override
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException, SQLException {
        ISyncDao syncDao = S2Util.getComponent(ISyncDao.class);
        // The policy is read fresh from the DAO, not from any message. A null policy writes
        // nothing.
        IPasswordPolicy policy = syncDao.selectPasswordPolicy();
        SystemConfigData data = createSystemConfigData(policy);
        if (data != null) {
            XMLGenerator generator = XMLGenerator.getInstance();
            generator.appendXML(writer, ELEMENT_NAME, data, SystemConfigData.class);
        }
    }
}
