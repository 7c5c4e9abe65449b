/*
 * Reads domain-wide data: licensed services as DTOs or as names, system settings by key, the FQDN,
 * the password policy, and company info. It also offers a content-type lookup by file or file name
 * that addMimeTypes can extend.
 */
package com.cybozu.common.directory.service;

import com.cybozu.common.directory.dto.CompanyInfoDto;
import com.cybozu.common.directory.dto.LicenseDto;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;

import java.io.File;
import java.util.Set;

public interface IDomainService {

  /**
   * @return 契約しているサービスの各種ライセンスを、Dto化して返す。
   */
  Set<LicenseDto> getAvailableServiceLicenses();

  Set<String> getAvailableServices();

  String getSystemSettingByName(String key);

  /**
   * An overload of the lookup above that also takes a defaultValue.
   */
  String getSystemSettingByName(String key, String defaultValue);

  String getFqdn();

  IPasswordPolicy getPasswordPolicy();

  /**
   * @return サービスの情報を詰めたCompanyInfoDtoを返します。
   */
  CompanyInfoDto getCompanyInfo();

  /** MIME-TYPE拡張対応if. **/
  void addMimeTypes(String mimeType);

  String getContentType(File uploadFile);

  String getContentType(String fileName);
}
