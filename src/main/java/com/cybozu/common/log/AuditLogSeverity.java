/*
 * Pairs each audit log level with the setting keys for its notify action and mail addresses, plus
 * the default action "None". getByLevel turns a numeric level back into a constant.
 */
package com.cybozu.common.log;

/**
 * ログメール通知の対象となる重要度を表す列挙型
 */
public enum AuditLogSeverity {
    INFORMATION(AuditLogger.INFO_LEVEL, "com.cybozu.slash.auditLog.informationAction", "None",
            "com.cybozu.slash.auditLog.informationMailAddresses"),
    CRITICAL(AuditLogger.CRITICAL_LEVEL, "com.cybozu.slash.auditLog.criticalAction", "None",
            "com.cybozu.slash.auditLog.criticalMailAddresses");

    private final int level;

    private final String actionKey;

    /**
     * "None" is the same string NotifyMethod.findNotifyMethod maps to NONE.
     */
    private final String defaultAction;

    private final String mailAddressKey;

    private AuditLogSeverity(final int level, final String actionKey, final String defaultAction,
            final String mailAddressKey) {
        this.level = level;
        this.actionKey = actionKey;
        this.defaultAction = defaultAction;
        this.mailAddressKey = mailAddressKey;
    }

    /**
     * 重要度を取得する。
     * 
     * @param level
     * @return
     */
    public static AuditLogSeverity getByLevel(final int level) {
        // Linear scan over the two constants. An unmatched level falls back to INFORMATION, so 1
        // gives CRITICAL while 0, 5 or -1 give INFORMATION.
        for (AuditLogSeverity v : AuditLogSeverity.values()) {
            if (v.getLevel() == level) {
                return v;
            }
        }
        return AuditLogSeverity.INFORMATION;
    }

    public int getLevel() {
        return level;
    }

    public String getActionKey() {
        return actionKey;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public String getMailAddressKey() {
        return mailAddressKey;
    }
}
