/*
 * Converts the company record into CompanyData by copying its properties except the logo, then
 * turning the logo blob id into image data at IMAGE_SIZE. process attaches the result to a
 * SyncData when the message carries a company. appendInternalData streams the logo, name,
 * description and url as four sibling elements. writeFullXML reads the company through ISyncDao
 * and writes it as a single companyData element.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.generate.SyncDataStrategy;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.CompanyData;
import com.cybozu.common.sync.jaxb.ImageData;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncMessage;

import java.sql.SQLException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.seasar.framework.beans.util.Beans;

public class CompanyDataStrategy implements SyncDataStrategy {

    /**
     * One shared factory for all instances; it is used only to create CompanyData objects.
     */
    private static final ObjectFactory factory = new ObjectFactory();
    /**
     * Logo size, larger than the user photo size in AbstractUserDataStrategy.
     */
    private static final int IMAGE_SIZE = 256;
    private static final String LOGO_ELEMENT_NAME = "logo";
    private static final String NAME_ELEMENT_NAME = "name";
    private static final String DESCRIPTION_ELEMENT_NAME = "description";
    private static final String URL_ELEMENT_NAME = "url";
    /**
     * Public so other code can refer to the wrapper element name of the full export.
     */
    public static final String ELEMENT_NAME = "companyData";

    @Override
    public void process(SyncMessage src, SyncData dest) {
        Company company = src.getCompany();
        if (company == null) {
            return;
        }

        dest.setCompanyData(createCompanyData(company));
    }

    private CompanyData createCompanyData(Company company) {
        CompanyData companyData = factory.createCompanyData();
        // The logo is excluded because the source holds a blob id while the target holds image
        // data, which setLogo fills in.
        Beans.copy(company, companyData)
        .excludes("logo")
        .execute();
        setLogo(company, companyData);
        return companyData;
    }

    private void setLogo(Company src, CompanyData dest) {
        String blobId = src.getLogoBlobId();
        // Conversion passes true as the second argument, where user photos pass false.
        ImageData logoImageData = StrategyUtil.convertToImageData(blobId, true, IMAGE_SIZE);
        dest.setLogo(logoImageData);
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        // Like process, this checks for a null company before calling createCompanyData.
        Company company = src.getCompany();
        if (company == null) {
            return;
        }
        CompanyData data = createCompanyData(company);
        if (data == null) {
            return;
        }
        XMLGenerator generator = XMLGenerator.getInstance();
        // Elements are written in the fixed order logo, name, description, url, with no
        // companyData wrapper.
        generator.appendXML(writer, LOGO_ELEMENT_NAME, data.getLogo(), ImageData.class);
        generator.appendXML(writer, NAME_ELEMENT_NAME, data.getName(), String.class);
        generator.appendXML(writer, DESCRIPTION_ELEMENT_NAME, data.getDescription(), String.class);
        generator.appendXML(writer, URL_ELEMENT_NAME, data.getUrl(), String.class);
    }

    @Override
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException, SQLException {
        ISyncDao syncDao = S2Util.getComponent(ISyncDao.class);
        // The company read here goes straight into createCompanyData, which copies it and converts
        // its logo.
        Company company = syncDao.selectCompany();
        CompanyData data = createCompanyData(company);
        if (data != null) {
            XMLGenerator generator = XMLGenerator.getInstance();
            generator.appendXML(writer, ELEMENT_NAME, data, CompanyData.class);
        }
    }
}
