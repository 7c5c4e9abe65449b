/*
 * Reads system settings through a DAO, on a connection taken from the directory database service,
 * and turns them into a password policy, company info or single values. getPasswordPolicy loads
 * every setting under one key prefix in a single call and picks each policy field out of that list
 * by its full key. The other getters look up one setting per key through getDictionaryValue and
 * fall back to a caller-chosen default when no row exists. Both the database service and the DAO
 * are injected through setters and must be set before any getter runs.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.directory.dao.ISystemSettingsDao;
import com.cybozu.common.directory.dto.CompanyInfoDto;
import com.cybozu.common.directory.entity.SystemSetting;
import com.cybozu.common.directory.logic.ISettingsLogic;
import com.cybozu.common.directory.passwordpolicy.Complexity;
import com.cybozu.common.directory.passwordpolicy.ExpireTime;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.passwordpolicy.JoePassword;
import com.cybozu.common.directory.passwordpolicy.LockoutAttempts;
import com.cybozu.common.directory.passwordpolicy.LockoutMinutes;
import com.cybozu.common.directory.passwordpolicy.MinLength;
import com.cybozu.common.directory.passwordpolicy.Mutability;
import com.cybozu.common.directory.passwordpolicy.impl.PasswordPolicyImpl;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;

import java.sql.Connection;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.apache.commons.lang.StringUtils;

/**
 * システム設定のロジック実装クラスです
 */
public class SettingsLogicImpl implements ISettingsLogic {

  /**
   * システム設定のキーの接頭詞です
   */
  private static final String PASSWORD_POLICY_SETTING_PREFIX = "com.cybozu.common.directory.passwordpolicy";

  /**
   * 会社名です。
   */
  private static final String COMPANY_NAME = "com.cybozu.slash.companyName";

  /**
   * ロゴです。
   */
  private static final String COMPANY_LOGO = "com.cybozu.slash.companyLogo";

  /**
   * URLです。
   */
  private static final String COMPANY_URL = "com.cybozu.slash.companyUrl";

  /**
   * 会社説明です。
   */
  private static final String COMPANY_DESCRIPTION = "com.cybozu.slash.companyDescription";

  /**
   * 会社情報のデフォルト値です。
   */
  private static final String COMPANY_INFO_DEFAULT = "";

  /**
   * 会社のドメインです。
   */
  private static final String FQDN = "com.cybozu.slash.fqdn";

  /**
   * Source of the connection for every lookup. It must be set through setDirectoryDatabaseService
   * before any getter is called.
   */
  private IDirectoryDatabaseService directoryDatabaseService;

  /**
   * Fetches the settings once and resolves seven policy values from that list. A key with no row
   * passes null to its create, getFromString or valueOfOrDefault call. For example, the minimum
   * length is read from the setting named by the prefix plus ".MinLength".
   */
  @Override
  public IPasswordPolicy getPasswordPolicy() {
    IPasswordPolicy result = new PasswordPolicyImpl();
    Connection conn = directoryDatabaseService.getConnection();
    // One DAO call by prefix supplies all the rows that the find calls below scan, instead of one
    // query per key.
    List<SystemSetting> settings = systemSettingsDao.selectByPrefix(conn, PASSWORD_POLICY_SETTING_PREFIX);

    result.setMinLength(MinLength.create(find(settings, PASSWORD_POLICY_SETTING_PREFIX + ".MinLength")));
    result.setLockoutAttempts(LockoutAttempts.create(find(settings, PASSWORD_POLICY_SETTING_PREFIX + ".LockoutAttempts")));
    result.setLockoutMinutes(LockoutMinutes.getFromString(find(settings, PASSWORD_POLICY_SETTING_PREFIX + ".LockoutMinutes")));
    result.setExpireTime(ExpireTime.valueOfOrDefault(find(settings, PASSWORD_POLICY_SETTING_PREFIX + ".ExpireTime")));
    result.setComplexity(Complexity.valueOfOrDefault(find(settings, PASSWORD_POLICY_SETTING_PREFIX + ".Complexity")));
    result.setJoePassword(JoePassword.valueOfOrDefault(find(settings, PASSWORD_POLICY_SETTING_PREFIX + ".JoePassword")));
    result.setMutability(Mutability.valueOfOrDefault(find(settings, PASSWORD_POLICY_SETTING_PREFIX + ".Mutability")));

    return result;
  }

  /**
   * Scans the list in order and returns the value of the first setting whose name equals name
   * exactly, or null when none matches. StringUtils.equals also accepts a null setting name
   * without failing.
   */
  private String find(List<SystemSetting> settings, String name) {
    for (SystemSetting setting : settings) {
      if (StringUtils.equals(name, setting.getName())) {
        return setting.getValue();
      }
    }
    return null;
  }

  /**
   * Makes four single-key lookups, each with COMPANY_INFO_DEFAULT as its fallback when the setting
   * is missing.
   */
  @Override
  public CompanyInfoDto getCompanyInfo() {
    String name = getDictionaryValue(COMPANY_NAME, COMPANY_INFO_DEFAULT);
    String logoJson = getDictionaryValue(COMPANY_LOGO, COMPANY_INFO_DEFAULT);
    String url = getDictionaryValue(COMPANY_URL, COMPANY_INFO_DEFAULT);
    String description = getDictionaryValue(COMPANY_DESCRIPTION, COMPANY_INFO_DEFAULT);
    CompanyInfoDto dto = new CompanyInfoDto();
    dto.setName(name);
    dto.setUrl(url);
    dto.setDescription(description);
    // The logo is stored as JSON and is decoded into CompanyInfoDto.Logo only when that text is
    // not blank (null, empty or whitespace). Otherwise the logo is left unset.
    if (StringUtils.isNotBlank(logoJson)) {
      CompanyInfoDto.Logo logo = JSON.decode(logoJson, CompanyInfoDto.Logo.class);
      dto.setLogo(logo);
    }

    return dto;
  }

  /**
   * 指定された名前のDictionaryの値を返します。
   *
   * @param name         名前です。
   * @param defaultValue デフォルト値です。
   * @return Dictionaryの値です。
   */
  private String getDictionaryValue(String name, String defaultValue) {
    // Each call takes a connection from the service, so a getter with several lookups requests one
    // per key.
    Connection conn = directoryDatabaseService.getConnection();
    SystemSetting dictionary = systemSettingsDao.selectByName(conn, name);
    // A missing row yields the caller's default, which may itself be null, as in getFqdn. A row
    // whose value is null returns null, not the default.
    if (dictionary == null) {
      return defaultValue;
    } else {
      return dictionary.getValue();
    }
  }

  /**
   * Uses COMPANY_INFO_DEFAULT as the fallback for any key, not only for company keys.
   */
  @Override
  public String getByName(String key) {
    return getDictionaryValue(key, COMPANY_INFO_DEFAULT);
  }

  @Override
  public String getByName(String key, String defaultValue) {
    return getDictionaryValue(key, defaultValue);
  }

  /**
   * Passes null as the default, so a missing domain setting returns null rather than
   * COMPANY_INFO_DEFAULT.
   */
  @Override
  public String getFqdn() {
    return getByName(FQDN, null);
  }

  /**
   * ディレクトリのデータベースのサービスを設定します
   *
   * @param directoryDatabaseService ディレクトリのデータベースのサービス
   */
  public void setDirectoryDatabaseService(IDirectoryDatabaseService directoryDatabaseService) {
    this.directoryDatabaseService = directoryDatabaseService;
  }

  /**
   * システム設定のインタフェースを設定します。
   *
   * @param systemSettingsDao システム設定のインターフェース
   *
   * {@link ISystemSettingsDao}
   */
  public void setSystemSettingsDao(ISystemSettingsDao systemSettingsDao) {
    this.systemSettingsDao = systemSettingsDao;
  }

  /**
   * Declared after the setters. It is used by getPasswordPolicy and getDictionaryValue, so it must
   * be injected before either runs.
   */
  private ISystemSettingsDao systemSettingsDao;
}
