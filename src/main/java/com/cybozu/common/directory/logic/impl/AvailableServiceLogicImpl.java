/*
 * Reads the service rows marked available through the injected DAO on the directory database
 * connection and reshapes them in one of two ways: a set of raw service strings, or license
 * objects pairing a ServiceName with its user cap. Each public method queries again on every call,
 * and nothing is kept between calls except the two container-injected collaborators.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.directory.ServiceName;
import com.cybozu.common.directory.dao.IAvailableServiceDao;
import com.cybozu.common.directory.dto.LicenseDto;
import com.cybozu.common.directory.entity.AvailableService;
import com.cybozu.common.directory.logic.IAvailableServiceLogic;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.util.Set;

import org.seasar.framework.container.annotation.tiger.Binding;

public class AvailableServiceLogicImpl implements IAvailableServiceLogic {

    @Binding
    private IAvailableServiceDao availableServiceDao;
    @Binding
    private IDirectoryDatabaseService directoryDatabaseService;

    private Connection getConnection() {
        return directoryDatabaseService.getConnection();
    }

    @Override
    public Set<String> getAvailableServices() {
        // A hash set, so two rows carrying the same service string collapse into one entry.
        Set<String> services = Sets.newHashSet();
        Set<AvailableService> availableServices = availableServiceDao.selectAvailable(getConnection());
        for (AvailableService availableService : availableServices) {
            services.add(availableService.getService());
        }
        return services;
    }

    @Override
    public Set<LicenseDto> getAvailableServiceLicenses() {
        Set<LicenseDto> licenses = Sets.newHashSet();
        Set<AvailableService> availableServices = availableServiceDao.selectAvailable(getConnection());
        for (AvailableService availableService : availableServices) {
            LicenseDto license = new LicenseDto();
            // The stored string is mapped back to a ServiceName constant, while the user cap is
            // copied across unchanged.
            license.setService(ServiceName.findByValue(availableService.getService()));
            license.setMaxUser(availableService.getMaxUser());
            licenses.add(license);
        }
        return licenses;
    }

}
