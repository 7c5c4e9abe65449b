/*
 * Turns the organization part of a sync message into the JAXB organizationData structure. process
 * attaches that structure to a SyncData tree, and appendInternalData streams it element by
 * element. Both paths build it through createOrganizationData, which validates added and then
 * updated organization DTOs and copies them with separately converted timestamps. It also attaches
 * an optional local name to each organization and turns removal ids into strings. For full export,
 * selectEntities pages organizations from the DAO, and createSyncDto wraps each page as update
 * entities plus removal ids.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.exception.CBRuntimeException;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.dto.SyncOrganizationDto;
import com.cybozu.common.sync.dxo.SyncBaseDxo;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.LocalName;
import com.cybozu.common.sync.jaxb.OrganizationData;
import com.cybozu.common.sync.jaxb.OrganizationData.Organization;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.message.SyncOrganizationMessage;
import com.cybozu.common.sync.util.SyncUtil;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.seasar.framework.beans.util.Beans;

/**
 * 組織情報からインポート用XMLのorganizationData要素を作成します。
 */
public class OrganizationDataStrategy extends AbstractEntityDataStrategy<IOrganization> {
    private static final String ORGANIZATION_ELEMENT_NAME = "organization";
    private static final String REMOVE_ID_ELEMENT_NAME = "removeOrganizationId";
    public static final String ELEMENT_NAME = "organizationData";

    /**
     * Used only when createSyncDto turns DAO organization entities into SyncOrganizationDto
     * objects.
     */
    private final SyncBaseDxo syncBaseDxo = new SyncBaseDxo();

    @Override
    public void process(SyncMessage src, SyncData dest) {
        // A null organization part makes createOrganizationData return null, and dest then gets no
        // organizationData.
        SyncOrganizationMessage message = src.getSyncOrganizationMessage();
        OrganizationData data = createOrganizationData(message);
        if (data != null) {
            dest.setOrganizationData(data);
        }
    }

    private OrganizationData createOrganizationData(SyncOrganizationMessage message) {
        if (message == null) {
            return null;
        }

        // Added organizations precede updated ones in one mutable list. Neither source list may be
        // null, since the loop iterates it directly.
        List<Organization> orgs = convertToOrganizationDataOrganization(message.getAddEntities());
        orgs.addAll(convertToOrganizationDataOrganization(message.getUpdateEntities()));

        // Removal ids are Long values written out as strings.
        List<String> strRemoveIds = SyncUtil.convertToStringList(message.getRemoveIds());

        // Even with no organizations and no removals, an empty OrganizationData is returned and
        // set by process.
        OrganizationData organizationData = factory.createOrganizationData();
        organizationData.getOrganization().addAll(orgs);
        organizationData.getRemoveOrganizationId().addAll(strRemoveIds);
        return organizationData;
    }

    private List<Organization> convertToOrganizationDataOrganization(List<SyncOrganizationDto> dtos) {
        List<Organization> result = Lists.newArrayList();
        for (SyncOrganizationDto dto : dtos) {
            result.add(convertToOrganizationDataOrganization(dto));
        }
        return result;
    }

    /**
     * A single DTO that fails validation throws and stops the whole message's conversion.
     */
    private Organization convertToOrganizationDataOrganization(SyncOrganizationDto organization) {
        validateRequired(organization);

        Organization syncOrganization = factory.createOrganizationDataOrganization();
        // ctime and mtime are excluded from the property copy and set through SyncUtil's date-time
        // conversion instead.
        Beans.copy(organization, syncOrganization)
            .excludes("ctime", "mtime")
            .execute();
        syncOrganization.setCtime(SyncUtil.convertToSyncDateTime(organization.getCtime()));
        syncOrganization.setMtime(SyncUtil.convertToSyncDateTime(organization.getMtime()));

        // The local name is not part of the property copy. It is added as a separate list entry.
        setLocalName(organization, syncOrganization);
        return syncOrganization;
    }

    /**
     * StrategyUtil returns null only when both locale and name are null, and in that case the
     * localName list stays empty.
     */
    private void setLocalName(SyncOrganizationDto src, Organization dest) {
        LocalName localName = StrategyUtil.getLocalName(src);
        if (localName != null) {
            dest.getLocalName().add(localName);
        }
    }

    /**
     * Id, code, name, mtime and ctime are all required. Any null raises CBRuntimeException.
     */
    private void validateRequired(SyncOrganizationDto organization) {
        if (organization.getId() == null
            || organization.getCode() == null
            || organization.getName() == null
            || organization.getMtime() == null
            || organization.getCtime() == null) {
            throw new CBRuntimeException("Required organization data is null.");
        }
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        // Builds the same data as process, then writes every "organization" element before any
        // "removeOrganizationId" element.
        OrganizationData organizationData = createOrganizationData(src.getSyncOrganizationMessage());
        if (organizationData != null) {
            List<Organization> orgs = organizationData.getOrganization();

            XMLGenerator generator = XMLGenerator.getInstance();
            for (Organization org : orgs) {
                generator.appendXML(writer, ORGANIZATION_ELEMENT_NAME, org, OrganizationData.Organization.class);
            }

            List<String> removeIds = organizationData.getRemoveOrganizationId();
            for (String removeId : removeIds) {
                generator.appendXML(writer, REMOVE_ID_ELEMENT_NAME, removeId, String.class);
            }
        }
    }

    @Override
    protected String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    protected List<IOrganization> selectEntities(Removed removed, long offset, long limit) throws SQLException {
        // The DAO is fetched from the container per call. Offset, limit and the removed flag go
        // through unchanged.
        ISyncDao syncDao = S2Util.getComponent(ISyncDao.class);
        return syncDao.selectOrganizations(removed, offset, limit);
    }

    @Override
    protected SyncMessage createSyncDto(List<IOrganization> updateOrgs, List<Long> removeIds) {
        SyncMessage syncMessage = new SyncMessage();
        SyncOrganizationMessage syncOrganizationMessage = new SyncOrganizationMessage();
        syncOrganizationMessage.setUpdateEntities(convertToSyncOrganizationDto(updateOrgs));
        syncOrganizationMessage.setRemoveIds(removeIds);
        syncMessage.setSyncOrganizationMessage(syncOrganizationMessage);
        return syncMessage;
    }

    private List<SyncOrganizationDto> convertToSyncOrganizationDto(List<IOrganization> orgs) {
        return syncBaseDxo.convertListExcludesNull(SyncOrganizationDto.class, orgs);
    }
}
