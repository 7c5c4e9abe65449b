/*
 * Exposes domain-level information and file type lookups by passing each call straight to one of
 * three injected components. License and service availability go to the available-service logic;
 * settings, FQDN, password policy and company info go to the settings logic; MIME type
 * registration and lookup go to the mimetypes service. It keeps no state of its own and adds no
 * checks, so results and exceptions are whatever the delegate produces.
 */
package com.cybozu.common.directory.service.impl;

import com.cybozu.common.directory.dto.CompanyInfoDto;
import com.cybozu.common.directory.dto.LicenseDto;
import com.cybozu.common.directory.logic.IAvailableServiceLogic;
import com.cybozu.common.directory.logic.ISettingsLogic;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.service.IDomainService;
import com.cybozu.common.file.MimetypesService;

import java.io.File;
import java.util.Set;

import org.seasar.framework.container.annotation.tiger.Binding;

public class DomainServiceImpl implements IDomainService {

    @Binding
    private IAvailableServiceLogic availableServiceLogic;

    @Binding
    private ISettingsLogic settingsLogic;

    @Binding
    private MimetypesService mimetypesService;

    @Override
    public Set<LicenseDto> getAvailableServiceLicenses() {
        return availableServiceLogic.getAvailableServiceLicenses();
    }

    @Override
    public Set<String> getAvailableServices() {
        return availableServiceLogic.getAvailableServices();
    }

    @Override
    public String getSystemSettingByName(String name) {
        return settingsLogic.getByName(name);
    }

    /**
     * The fallback is handed to the settings logic rather than applied here.
     */
    @Override
    public String getSystemSettingByName(String name, String defaultValue) {
        return settingsLogic.getByName(name, defaultValue);
    }

    @Override
    public String getFqdn() {
        return settingsLogic.getFqdn();
    }

    @Override
    public IPasswordPolicy getPasswordPolicy() {
        return settingsLogic.getPasswordPolicy();
    }

    @Override
    public CompanyInfoDto getCompanyInfo() {
        return settingsLogic.getCompanyInfo();
    }

    @Override
    public void addMimeTypes(String mimetypes) {
        mimetypesService.addMimeTypes(mimetypes);
    }

    @Override
    public String getContentType(File file) {
        return mimetypesService.getContentType(file);
    }

    @Override
    public String getContentType(String filename) {
        return mimetypesService.getContentType(filename);
    }

}
