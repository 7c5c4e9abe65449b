package com.cybozu.common.directory.logic;

import com.cybozu.common.directory.dto.CompanyInfoDto;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;

/**
 * Read access to company-wide settings: the password policy, the company information, the FQDN and
 * named setting values.
 */
public interface ISettingsLogic {
  /**
   * パスワードポリシの設定を取得します。
   *
   * @return パスワードポリシの設定を表す {@link IPasswordPolicy} オブジェクト
   */
  IPasswordPolicy getPasswordPolicy();

  /**
   * 企業情報を取得します。
   *
   * @return 企業情報を表す {@link CompanyInfoDto} オブジェクト
   */
  CompanyInfoDto getCompanyInfo();

  /**
   * Get FQDN of the company that the tenant belongs to.
   *
   * @return FQDN without protocol or slash.
   */
  String getFqdn();

  /**
   * setting名を与えることで文字列の設定値を取得します
   *
   * @param name 設定名
   * @return 設定値。フォーマットはnameによるが、文字列で返します。
   */
  String getByName(String name);

  /**
   * Same as getByName(String), but takes a value to fall back on. Whether the fallback is used
   * only when the setting is absent depends on the implementation.
   */
  String getByName(String name, String defaultValue);
}
