/*
 * Defines the string codes reported for directory errors, each "DIRECTORY" followed by a
 * five-digit number. The Javadoc over a constant gives its message text, where placeholders such
 * as {0} and {1} stand for values supplied with the error, in that order. Codes are strings, so
 * they must be compared with equals rather than ==. The numbering ends at DIRECTORY00070, so a new
 * code would take the next free number.
 */
package com.cybozu.common.directory;

public class ErrorConst {

    /**
     * Private so no outside code creates instances; every member is static.
     */
    private ErrorConst() {
    };

    /**
     * {0}によるURLへのアクセスが許可されていません。
     */
    public static final String E_DIRECTORY_DENY_ACCESS_URL = "DIRECTORY00000";

    /**
     * {0} が見つかりません。
     */
    public static final String E_DIRECTORY_NOT_FOUND_USER = "DIRECTORY00001";

    /**
     * 該当するユーザ {0} は組織 {1} に所属していません。
     */
    public static final String E_DIRECTORY_NOT_FOUND_LOGIN_USER = "DIRECTORY00002";

    /**
     * RemoteDirectoryServiceから渡されたuserList のデータ構造が不正です。
     */
    public static final String E_DIRECTORY_WRONG_DATA_STRUCTURE = "DIRECTORY00003";

    /**
     * {0} が見つかりません。
     */
    public static final String E_DIRECTORY_NOT_FOUND_ORGANIZATION = "DIRECTORY00004";

    /**
     * ユーザ登録に必須であるorganizationIdがセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_ORGANIZATION_ID = "DIRECTORY00005";

    /**
     * ユーザ登録に必須であるpasswordがセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_PASSWORD = "DIRECTORY00006";

    /**
     * ユーザーの登録に失敗しました。
     */
    public static final String E_DIRECTORY_NOT_GET_USER_ID = "DIRECTORY00007";

    /**
     * 組織の登録に失敗しました。
     */
    public static final String E_DIRECTORY_NOT_GET_ORGANIZATION_ID = "DIRECTORY00008";

    /**
     * ユーザ登録時に必須であるuserDataがセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_USER_DATA = "DIRECTORY00009";

    /**
     * addUserSystemData に必須であるuserIdまたはuserData がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_ADD_USER_SYSTEM_DATA = "DIRECTORY00009";

    /**
     * updateUserSystemData に必須であるuserIdまたはuserData がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_UPDATE_USER_SYSTEM_DATA = "DIRECTORY00010";

    /**
     * ユーザーと職務基準の関係付けに失敗しました。 ユーザーID={0}、組織ID={1}
     */
    public static final String E_DIRECTORY_NOT_GET_USER_ITEM_RELATION_ID = "DIRECTORY00011";

    /**
     * addUserOrganizationRelationData に必須であるuoRelationId, userId, organizationId, jobTitle,
     * isMainPost, orderInPost がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_ADD_USER_ORGANIZATION_RELATION_DATA = "DIRECTORY00012";

    /**
     * updateUserOrganizationRelationData に必須であるuoRelationId, userId, organizationId,
     * jobTitle, isMainPost, orderInPost がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_UPDATE_USER_ORGANIZATION_RELATION_DATA = "DIRECTORY00013";

    /**
     * addOrgData に必須であるdomainId, organizationData がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_ADD_ORGANIZATION_DATA = "DIRECTORY00014";

    /**
     * updateOrgData に必須であるdomainId, organizationId, organizationData がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_UPDATE_ORGANIZATION_DATA = "DIRECTORY00015";

    /**
     * {1} にユーザーID：{0}のユーザー画像が登録されていません。
     */
    public static final String E_DIRECTORY_NOT_SET_USERIMAGEID = "DIRECTORY00016";

    /**
     * {2} にユーザーID：{0}に対してのユーザー画像が登録されていません。スクエア画像を登録したい場合はクエリパラメータにwidth
     * （画像のスクエアサイズ）を設定してください。
     */
    public static final String E_DIRECTORY_NOT_FOUND_USER_IMAGE = "DIRECTORY00017";

    /**
     * {0} のPostionの値が不正です
     */
    public static final String E_DIRECTORY_WRONG_POSITION = "DIRECTORY00018";

    /**
     * currentUserCode がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_USER_CURRENT_CODE = "DIRECTORY00019";

    /**
     * newUserCode がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_USER_NEW_CODE = "DIRECTORY00020";

    /**
     * ユーザの変更に失敗しました。ユーザーコード {0} は既に使用されています。
     */
    public static final String E_DIRECTORY_DUPLICATE_USER_CODE = "DIRECTORY00021";

    /**
     * 組織の変更に失敗しました。組織コード {0} は既に使用されています。
     */
    public static final String E_DIRECTORY_DUPLICATE_ORGANIZATION_CODE = "DIRECTORY00022";

    /**
     * {0} が見つかりません。
     */
    public static final String E_DIRECTORY_NOT_FOUND_GROUP = "DIRECTORY00023";

    /**
     * addUserGroupRelationData に必須であるgroupId, userId がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_GROUPID = "DIRECTORY00024";

    /**
     * ユーザーとグループの関係付けに失敗しました。ユーザーID={0}、グループID={1}
     */
    public static final String E_DIRECTORY_NOT_GET_GROUP_ID = "DIRECTORY00025";

    /**
     * addUserGroupRelationData に必須であるgroupId, userId, isSubGroupAdminがセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_ADD_USER_GROUP_RELATION_DATA = "DIRECTORY00026";

    /**
     * updateUserGroupRelationData に必須であるgroupId, userId, isSubGroupAdminがセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_UPDATE_USER_GROUP_RELATION_DATA = "DIRECTORY00027";

    /**
     * addGroupData に必須であるgroupIdがセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_ADD_GROUP_DATA = "DIRECTORY00028";

    /**
     * groupType={1}がStatic なので、{0}はupdate できません。
     */
    public static final String E_DIRECTORY_NOT_SET_UPDATE_GROUP_DATA = "DIRECTORY00029";

    /**
     * typeがDynamicなgroup が存在しません。
     */
    public static final String E_DIRECTORY_NOT_FOUND_DYNAMIC_GROUP = "DIRECTORY00030";

    /**
     * グループの変更に失敗しました。グループコード {0} は既に使用されています。
     */
    public static final String E_DIRECTORY_DUPLICATE_GROUP_CODE = "DIRECTORY00031";

    /**
     * addTitleData に必須であるtitleTypeId, titleId がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_ADD_TITLE_DATA = "DIRECTORY00032";

    /**
     * 選択された職位が存在しません。
     */
    public static final String E_DIRECTORY_NOT_FOUND_TITLE = "DIRECTORY00033";

    /**
     * 職位を削除するための対象data がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_TITLE_ID = "DIRECTORY00034";

    /**
     * 職位データの作成に失敗しました。titleTypeId={0}
     */
    public static final String E_DIRECTORY_NOT_GET_TITLE_ID = "DIRECTORY00035";

    /**
     * 職位の変更に失敗しました。選択された職位が既に存在します。コード：{0}
     */
    public static final String E_DIRECTORY_DUPLICATE_TITLE_CODE = "DIRECTORY00036";

    /**
     * organizationUpdates に必須であるcurrentCode, organizationCode(newCode)がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_ORGANIZATION_NEW_CODE = "DIRECTORY00037";

    /**
     * groupUpdates に必須であるcurrentCode, groupCode(newCode)がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_GROUP_NEW_CODE = "DIRECTORY00038";

    /**
     * titleUpdates に必須であるcurrentCode, titleCode(newCode)がセットされていません。
     */
    public static final String E_DIRECTORY_NOT_SET_TITLE_NEW_CODE = "DIRECTORY00039";

    /**
     * 選択された職位と組織が対応していません。職位名：{0}、組織コード：{1}
     */
    public static final String E_DIRECTORY_NOT_MATCH_TITLE_AND_ORGANIZATION = "DIRECTORY00040";

    /**
     * 予約済みユーザーを削除する事はできません。
     */
    public static final String E_DIRECTORY_NOT_DELETE_BUILTIN_USER = "DIRECTORY00041";

    /**
     * 予約済み職位を削除する事はできません。
     */
    public static final String E_DIRECTORY_NOT_DELETE_BUILTIN_TITLE = "DIRECTORY00042";

    /**
     * 予約済み組織を削除する事はできません。
     */
    public static final String E_DIRECTORY_NOT_DELETE_BUILTIN_ORGANIZATION = "DIRECTORY00043";

    /**
     * 予約済みグループを削除する事はできません。
     */
    public static final String E_DIRECTORY_NOT_DELETE_BUILTIN_GROUP = "DIRECTORY00044";

    /**
     * The constants from here on have no message text above them, so only the name and code say
     * what each reports.
     */
    public static final String E_DIRECTORY_INVALID_QUERY_PARAMETER = "DIRECTORY00045";
    /**
     * The key-operator code is separate from the query-parameter code, so a bad operator is
     * reported apart from a bad parameter.
     */
    public static final String E_DIRECTORY_ILLEGAL_KEY_OPERATOR = "DIRECTORY00046";
    /**
     * The general entity-code case; the four codes that follow split it by kind and match the
     * USER, ORGANIZATION, GROUP and TITLE constants of EntityType.
     */
    public static final String E_DIRECTORY_NOT_EXIST_ENTITY_CODE = "DIRECTORY00047";
    public static final String E_DIRECTORY_ILLEGAL_GROUP_TYPE = "DIRECTORY00048";
    public static final String E_DIRECTORY_NOT_EXIST_USER_CODE = "DIRECTORY00049";
    public static final String E_DIRECTORY_NOT_EXIST_ORGANIZATION_CODE = "DIRECTORY00050";
    public static final String E_DIRECTORY_NOT_EXIST_GROUP_CODE = "DIRECTORY00051";
    public static final String E_DIRECTORY_NOT_EXIST_TITLE_CODE = "DIRECTORY00052";

    /**
     * Codes 00053 to 00059 are mostly named for CSV input problems: bad structure, a file that
     * cannot be opened, an unsupported encoding, a missing required value and a wrong column
     * count.
     */
    public static final String E_DIRECTORY_ILLEGAL_CSV_STRUCTURE = "DIRECTORY00053";
    /**
     * Opening the file and decoding it fail with different codes, 00054 and 00055.
     */
    public static final String E_DIRECTORY_CSV_FILE_CANNOT_OPEN = "DIRECTORY00054";
    public static final String E_DIRECTORY_CSV_ENCODING_UNSUPPORTED = "DIRECTORY00055";
    /**
     * Sits among the CSV codes but is named for a parent code, as 00060 below is named for a
     * parent organization.
     */
    public static final String E_DIRECTORY_ILLEGAL_PARENT_CODE = "DIRECTORY00056";
    public static final String E_DIRECTORY_CSV_NOT_SET_REQUIRED = "DIRECTORY00057";
    public static final String E_DIRECTORY_ILLEGAL_ORG_LEFT_RIGHT = "DIRECTORY00058";
    /**
     * A wrong column count has its own code, 00059, apart from the general structure code 00053.
     */
    public static final String E_DIRECTORY_ILLEGAL_CSV_COLUMN_NUM = "DIRECTORY00059";
    public static final String E_DIRECTORY_ILLEGAL_PARENT_ORG = "DIRECTORY00060";
    /**
     * Named for changes to the root organization, whose fixed ID is
     * CommonConst.ROOT_ORGANIZATION_ID.
     */
    public static final String E_DIRECTORY_MODIFY_ROOT_ORG = "DIRECTORY00061";
    /**
     * One of three user-code codes with distinct numbers, alongside 00049 and 00064, so each
     * condition can be told apart by its code.
     */
    public static final String E_DIRECTORY_ILLEGAL_USER_CODE = "DIRECTORY00062";

    /**
     * Codes 00063 to 00070 are named for service names, user codes, passwords (format, policy,
     * expiry and legacy form), an unissued certificate and a missing SKYLAB user.
     */
    public static final String E_DIRECTORY_ILLEGAL_SERVICE_NAME = "DIRECTORY00063";
    public static final String E_DIRECTORY_NOT_USER_CODE = "DIRECTORY00064";
    public static final String E_DIRECTORY_ILLEGAL_PASSWORD = "DIRECTORY00065";
    /**
     * Policy and expiry failures each get their own code, separate from the general password code
     * 00065.
     */
    public static final String E_DIRECTORY_AGAINST_PASSWORD_POLICY = "DIRECTORY00066";
    public static final String E_DIRECTORY_PASSWORD_EXPIRED = "DIRECTORY00067";
    public static final String E_DIRECTORY_CERTIFICATE_UNISSUED = "DIRECTORY00068";
    /**
     * SKYLAB here matches the name of the ServiceName.SKYLAB constant.
     */
    public static final String E_DIRECTORY_NOT_FOUND_SKYLAB_USER = "DIRECTORY00069";
    public static final String E_DIRECTORY_PASSWORD_LEGACY = "DIRECTORY00070";
}
