/*
 * Constants shared across the directory module: sort and limit defaults, app and queue names, salt
 * length, and the fixed IDs of built-in users, organizations, groups and titles. Most built-in IDs
 * are ADMIN_USER_ID itself or are derived from it, so changing that one value moves them all. The
 * BUILTIN_* arrays list which IDs count as reserved.
 */
package com.cybozu.common.directory;

public class CommonConst {

    private CommonConst() {
    }

    /**
     * Equals Integer.MAX_VALUE, so in ascending order an entity left at this default sorts after
     * any explicit value up to SORT_ORDER_MAX_VALUE.
     */
    public static final int SORT_ORDER_DEFAULT_VALUE = 2147483647;

    public static final int SORT_ORDER_MAX_VALUE = 99999999;

    public static final int LIMIT_DEFAULT_VALUE = 2147483647;

    public static final String DIRECTORY_APP_NAME = "slash";

    public static final String VILLAGE_NAME = "village";
    public static final String VILLAGE_RELAY_QUEUE_NAME = "directory_village_relay_queue";
    public static final String VILLAGE_QUEUE_NAME = "village_operation";
    public static final String SYNC_QUEUE_NAME = "directory_sync_queue";
    public static final String QUEUE_NAME = "directory_operation_queue";

    public static final String INIT_FILE_NAME = "directory_init.sql";

    public static final long ORGANIZATION_ROOT_LEFT = 1L;

    // SALT
    public static final int SALT_LENGTH = 64;

    /**
     * SlashAdminUser の userId
     */
    public static final long ADMIN_USER_ID = 7532782697181632512L;

    /**
     * SlashRootOrganziation の Organization ID
     */
    public static final long ROOT_ORGANIZATION_ID = 7532782697181632512L;

    /**
     * SlashEveryoneGroup の Group ID
     */
    public static final long EVERYONE_GROUP_ID = ADMIN_USER_ID + 1;

    /**
     * 管理者グループのID
     */
    public static final long ADMINISTRATORS_GROUP_ID = ADMIN_USER_ID;

    /**
     * Shares the admin user's ID, as the administrators group and root organization do, so one
     * number can name entities of different kinds.
     */
    public static final long NOTITLE_TITLE_ID = ADMIN_USER_ID;

    /**
     * 予約済みのシステムユーザーのリスト
     */
    public static final long[] BUILTIN_USERS = { ADMIN_USER_ID };

    /**
     * 予約済みの役職
     */
    public static final long[] BUILTIN_TITLES = { ADMIN_USER_ID };

    /**
     * 予約済みの組織
     */
    public static final long[] BUILTIN_ORGANIZATIONS = { ROOT_ORGANIZATION_ID };

    /**
     * 予約済みのグループ
     */
    public static final long[] BUILTIN_GROUPS = { ADMIN_USER_ID, EVERYONE_GROUP_ID };

    /**
     * ワイルドカード
     */
    public static final long WILD_CARD = 0;

    public static final int UORELATION_BULK_INSERT_MAX = 100;

    public static final String QUEUE_SYNC_ADDRESS = "dir-sync-worker";

    public static final String QUEUE_RELAY_ADDRESS = "dir-relay-worker";

}
