package com.cybozu.common.directory.logic;

import com.cybozu.common.directory.dto.LicenseDto;

import java.util.Set;

/**
 * API for testing the availability of a service in a company.
 */
public interface IAvailableServiceLogic {
  /**
   * Get the set of available (licensed valid) services.
   *
   * @return Set of available services names.
   */
  Set<String> getAvailableServices();

  /**
   * Get the set of available (licensed valid) services licenses.
   *
   * @return Set of available services licenses.
   */
  Set<LicenseDto> getAvailableServiceLicenses();
}
