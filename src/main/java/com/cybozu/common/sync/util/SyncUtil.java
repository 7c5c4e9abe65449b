package com.cybozu.common.sync.util;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.db.ISyncDatabaseService;
import com.cybozu.common.sync.dto.SyncResultDto;
import com.cybozu.common.sync.jaxb.CompanyData;
import com.cybozu.common.sync.jaxb.GroupData;
import com.cybozu.common.sync.jaxb.GroupUserRelation;
import com.cybozu.common.sync.jaxb.OrganizationData;
import com.cybozu.common.sync.jaxb.SortOrderList;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.jaxb.SystemConfigData;
import com.cybozu.common.sync.jaxb.UserData;
import com.cybozu.common.sync.jaxb.UserGroupRelation;
import com.cybozu.common.sync.jaxb.UserOrganizationRelation;
import com.google.common.base.Functions;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * SyncDto用の値を持ち回るためのユーティリティ
 */
public class SyncUtil {

    /** 同期否フラグ*/
    public static final String STATUS_FATAL_ERROR_SYNC = "fatal_error_sync";

    /** 同期再開フラグ*/
    public static final String STATUS_ATTEMPT_FULL_SYNC = "attempt_full_sync";

    /** ガルーンサービス名*/
    public static final String GAROON_SERVICE_NAME = "garoon";

    /** ヴァラハサービス名*/
    public static final String VARAHA_SERVICE_NAME = "office";

    /** メールワイズサービス名*/
    public static final String MAILWISE_SERVICE_NAME = "mailwise";

    /**
     * DatatypeFactory lookup is costly, so it is created once when the class loads; if no
     * implementation is configured, class loading fails.
     */
    private static final DatatypeFactory factory;

    static {
        try {
            factory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * コンストラクタ
     */
    private SyncUtil() {
        throw new AssertionError();
    }

    /**
     * 同期用DB接続情報取得
     * <p>
     * コネクションオブジェクトを返す。
     * </p>
     * 
     * @return コネクションオブジェクト
     */
    public static Connection getConnction() {
        return S2Util.getComponent(ISyncDatabaseService.class).getConnection();
    }

    /**
     * 同期状態取得
     * 
     * @param key 状態 
     * @return 真偽
     * @throws SQLException SQL例外
     */
    public static boolean getStatus(String key) throws SQLException {
        ISyncDao dao = S2Util.getComponent(ISyncDao.class);
        String value = dao.getStatus(key);
        // A missing or unrecognised value (null, "false", "no", etc.) counts as false; only "true",
        // "on", "yes", "y" or "t" (in any case) read as true under BooleanUtils.
        return BooleanUtils.toBoolean(value);
    }

    /**
     * 同期状態取得
     * 
     * @param conn DBコネクション
     * @param key 同期状態
     * @return 真偽
     * @throws SQLException SQL例外
     */
    public static boolean getStatus(Connection conn, String key) throws SQLException {
        ISyncDao dao = S2Util.getComponent(ISyncDao.class);
        String value = dao.getStatus(conn, key);
        return BooleanUtils.toBoolean(value);
    }

    /**
     * 同期状態更新
     * 
     * @param key 同期状態キー
     * @param value 同期状態値
     * @throws SQLException SQL例外
     */
    public static void setStatus(String key, boolean value) throws
            SQLException {
        ISyncDao dao = S2Util.getComponent(ISyncDao.class);
        // Stored as "true" or "false", which getStatus reads back through BooleanUtils.
        dao.updateStatus(key, String.valueOf(value));
    }

    /**
     * 同期状態更新
     * 
     * @param conn DBコネクション
     * @param key 同期状態キー
     * @param value 同期状態値
     * @throws SQLException SQL例外
     */
    public static void setStatus(Connection conn, String key, boolean value) throws SQLException {
        ISyncDao dao = S2Util.getComponent(ISyncDao.class);
        dao.updateStatus(conn, key, String.valueOf(value));
    }

    /**
     * 同期履歴登録
     * 
     * @param dto SyncResultDto
     * @throws SQLException SQL例外
     */
    public static void insertResult(SyncResultDto dto) throws SQLException {
        ISyncDao dao = S2Util.getComponent(ISyncDao.class);
        dao.insertResult(dto);
    }

    /**
     * ヴァラハ稼働状態取得
     * 
     * @return ヴァラハ稼働状態
     * @throws SQLException SQL例外
     */
    public static boolean getVarahaAvailability() throws SQLException {
        return getServiceAvailability(VARAHA_SERVICE_NAME);
    }

    /**
     * ガルーン稼働状態取得
     * 
     * @return ガルーン稼働状態
     * @throws SQLException SQL例外
     */
    public static boolean getGaroonAvailability() throws SQLException {
        return getServiceAvailability(GAROON_SERVICE_NAME);
    }

    /**
     * メールワイズ稼働状態取得
     * 
     * @return メールワイズ稼働状態
     * @throws SQLException SQL例外
     */
    public static boolean getMailwiseAvailability() throws SQLException {
        return getServiceAvailability(MAILWISE_SERVICE_NAME);
    }

    /**
     * サービス稼働状態取得
     * 
     * @param service サービス名
     * @return サービス稼働状態
     * @throws SQLException SQL例外
     */
    private static boolean getServiceAvailability(String service) throws SQLException {
        ISyncDao dao = S2Util.getComponent(ISyncDao.class);
        return dao.selectServiceAvailability(service);
    }

    /**
     * SyncDataが空か判定
     * 
     * @param syncData SyncData
     * @return SyncDataが空かどうか
     */
    public static boolean isEmpty(SyncData syncData) {
        // Returns false at the first non-empty section. Custom items count as content whenever
        // present, even if empty. A null syncData throws NullPointerException.
        if (!isEmpty(syncData.getUserData())) {
            return false;
        } else if (!isEmpty(syncData.getOrganizationData())) {
            return false;
        } else if (!isEmpty(syncData.getGroupData())) {
            return false;
        } else if (!isEmpty(syncData.getUserOrganizationRelation())) {
            return false;
        } else if (!isEmpty(syncData.getUserGroupRelation())) {
            return false;
        } else if (!isEmpty(syncData.getGroupUserRelation())) {
            return false;
        } else if (!isEmpty(syncData.getCompanyData())) {
            return false;
        } else if (!isEmpty(syncData.getSystemConfigData())) {
            return false;
        } else if (!isEmpty(syncData.getOrganizationSortOrder())) {
            return false;
        } else if (!isEmpty(syncData.getGroupSortOrder())) {
            return false;
        } else if (syncData.getCustomItems() != null) {
            return false;
        }
        return true;
    }

    /**
     * UserDataが空か判定
     * 
     * @param userData UserData
     * @return UserDataが空かどうか
     */
    public static boolean isEmpty(UserData userData) {
        if (userData == null) {
            return true;
        }
        List<UserData.User> users = userData.getUser();
        List<String> removeUserIds = userData.getRemoveUserId();
        // A message that only removes IDs still counts as non-empty.
        return users.isEmpty() && removeUserIds.isEmpty();
    }

    /**
     * OrganizationDataが空か判定
     * 
     * @param organizationData OrganizationData
     * @return OrganizationDataが空かどうか
     */
    public static boolean isEmpty(OrganizationData organizationData) {
        if (organizationData == null) {
            return true;
        }
        List<OrganizationData.Organization> orgs = organizationData.getOrganization();
        List<String> removeOrgIds = organizationData.getRemoveOrganizationId();
        return orgs.isEmpty() && removeOrgIds.isEmpty();
    }

    /**
     * UserOrganizationRelationが空か判定
     * 
     * @param uoRelation UserOrganizationRelation
     * @return UserOrganizationRelationが空かどうか
     */
    public static boolean isEmpty(UserOrganizationRelation uoRelation) {
        return uoRelation == null || uoRelation.getRelation().isEmpty();
    }

    /**
     * UserGroupRelationが空か判定
     * 
     * @param ugRelation UserGroupRelation
     * @return UserGroupRelationが空かどうか
     */
    public static boolean isEmpty(UserGroupRelation ugRelation) {
        return ugRelation == null || ugRelation.getRelation().isEmpty();
    }

    /**
     * GroupUserRelationが空か判定
     * 
     * @param guRelation GroupUserRelation
     * @return GroupUserRelationが空かどうか
     */
    public static boolean isEmpty(GroupUserRelation guRelation) {
        return guRelation == null || guRelation.getRelation().isEmpty();
    }

    /**
     * GroupDataが空か判定
     * 
     * @param groupData GroupData
     * @return GroupDataが空かどうか
     */
    public static boolean isEmpty(GroupData groupData) {
        if (groupData == null) {
            return true;
        }
        List<GroupData.Group> groups = groupData.getGroup();
        List<String> removeGroupIds = groupData.getRemoveGroupId();
        return groups.isEmpty() && removeGroupIds.isEmpty();
    }

    /**
     * CompanyDataが空か判定
     * 
     * @param companyData CompanyData
     * @return CompanyDataが空かどうか
     */
    public static boolean isEmpty(CompanyData companyData) {
        // Any present CompanyData counts as content, whatever its fields hold.
        return companyData == null;
    }

    /**
     * SystemConfigDataが空か判定
     * 
     * @param systemConfigData SystemConfigData
     * @return SystemConfigDataが空かどうか
     */
    public static boolean isEmpty(SystemConfigData systemConfigData) {
        // Only the password policy is checked, so a config holding other settings but no policy is
        // treated as empty.
        return systemConfigData == null || systemConfigData.getPasswordPolicy() == null;
    }

    /**
     * SortOrderListが空か判定
     * 
     * @param sortOrderList SortOrderList
     * @return SortOrderListが空かどうか
     */
    public static boolean isEmpty(SortOrderList sortOrderList) {
        return sortOrderList == null || sortOrderList.getSortOrder().isEmpty();
    }

    /**
     * 同期用日時変換（XMLGregorianCalendar）
     * 
     * @param dt 日時
     * @return XMLGregorianCalendar
     */
    public static XMLGregorianCalendar convertToSyncDateTime(DateTime dt) {
        if (dt == null) {
            return null;
        }
        // The date part is filled first, then the time fields are added; milliseconds are not
        // copied.
        DateTime utc = dt.withZone(DateTimeZone.UTC);
        XMLGregorianCalendar result = convertToSyncDate(utc);
        result.setHour(utc.getHourOfDay());
        result.setMinute(utc.getMinuteOfHour());
        result.setSecond(utc.getSecondOfMinute());
        // Timezone offset 0 marks the value as UTC; the fields are taken after converting dt to
        // UTC. For example, 09:00 in +09:00 is written as 00:00Z.
        result.setTimezone(0);
        return result;
    }

    /**
     * 同期用日付変換（XMLGregorianCalendar）
     * 
     * @param dt DateTime
     * @return XMLGregorianCalendar
     */
    public static XMLGregorianCalendar convertToSyncDate(DateTime dt) {
        if (dt == null) {
            return null;
        }
        XMLGregorianCalendar result = factory.newXMLGregorianCalendar();
        result.setYear(dt.getYear());
        result.setMonth(dt.getMonthOfYear());
        result.setDay(dt.getDayOfMonth());
        return result;
    }

    /**
     * 同期用日付変換（java.lang.String）
     * 
     * @param dt DateTime
     * @return yyyy-MM-dd形式の日付文字列
     */
    public static String convertToSyncDateString(DateTime dt) {
        if (dt == null) {
            // Null yields an empty string, unlike the two converters above, which return null.
            return "";
        }
        // In Joda patterns, YYYY is year-of-era, which equals yyyy for AD dates. For example,
        // 2020-03-05 is written as "2020-03-05".
        return dt.toString("YYYY-MM-dd");
    }

    /**
     * リスト変換
     * 
     * @param <T> 型
     * @param list リスト
     * @return 型変換されたリスト
     */
    public static <T> List<String> convertToStringList(List<T> list) {
        // Copies eagerly because Collections2.transform returns a live view. A null element throws
        // NullPointerException in toStringFunction.
        return Lists.newArrayList(Collections2.transform(list, Functions.toStringFunction()));
    }
}
