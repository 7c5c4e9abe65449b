/*
 * Exports directory code-to-id mappings as indented XML to a file. The target name and output path
 * are read from system properties in init, which must run first. run picks the format from the
 * target: two targets get a single list of users, and a third gets separate lists for users,
 * organizations, static groups and custom items. Each list is read through ISyncDao into an
 * insertion-ordered map and turned into JAXB entities by one shared ObjectFactory. Each map is
 * then marshalled to the file, and the database service is closed in a finally block.
 */
package com.cybozu.common.sync.async;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.entity.IEntity;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.core.util.EnumUtil;
import com.cybozu.common.sync.SyncTarget;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.db.ISyncDatabaseService;
import com.cybozu.common.sync.jaxb.CodeIdMap;
import com.cybozu.common.sync.jaxb.GaroonCodeIdMap;
import com.cybozu.common.sync.jaxb.GaroonCodeIdMapData;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang.Validate;

public class GenerateCodeIdMapAction extends AbstractJob {

    /**
     * The same property keys are read by GenerateXMLAction.
     */
    private static final String TARGET_KEY = "common.directory.sync.target";
    private static final String OUTPUT_KEY = "common.directory.sync.output";

    /**
     * All JAXB objects for the job are created by this one factory.
     */
    private final ObjectFactory factory = new ObjectFactory();

    private String targetValue;
    private String outputPath;

    private ISyncDao syncDao() {
        return S2Util.getComponent(ISyncDao.class);
    }


    @Override
    public void init() throws Exception {
        // Validate.notNull throws IllegalArgumentException if either property is missing, so the
        // job fails in init rather than in run.
        targetValue = System.getProperty(TARGET_KEY);
        outputPath = System.getProperty(OUTPUT_KEY);
        Validate.notNull(targetValue);
        Validate.notNull(outputPath);
    }

    @Override
    public void run(JobRequest param, JobResponse rsp) throws Exception {
        // Matching ignores case, and an unknown name yields null instead of throwing.
        SyncTarget target = EnumUtil.valueOfOrElseIgnoreCase(SyncTarget.class, targetValue, null);
        File outputFile = new File(outputPath);
        // The stream is opened before the target check, so an unknown target still creates or
        // truncates the output file before the exception is thrown.
        try (OutputStream os = new FileOutputStream(outputFile)) {
            if (target == null) {
                throw new RuntimeException("not found target :" + targetValue);
            }
            // Enum values with no mapping format fall through to the default and fail.
            switch (target) {
                case VARAHA:
                case MAILWISE:
                    CodeIdMap codeIdMap = getCodeIdMap();
                    marshall(codeIdMap, CodeIdMap.class, os);
                    os.flush();
                    break;
                case GAROON:
                    GaroonCodeIdMapData garoonCodeIdMapData = getGaroonCodeIdMapData();
                    marshall(garoonCodeIdMapData, GaroonCodeIdMapData.class, os);
                    os.flush();
                    break;
                default:
                    throw new RuntimeException("not found target :" + targetValue);
            }
        } finally {
            ISyncDatabaseService sds = S2Util.getComponent(ISyncDatabaseService.class);
            sds.close();
        }

    }

    /**
     * A new JAXBContext is built for each call. JAXBException is wrapped as unchecked so callers
     * need not declare it.
     */
    private static <T> void marshall(T object, Class<T> clazz, OutputStream os) {
        try {
            JAXBContext context = JAXBContext.newInstance(clazz);
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.marshal(object, os);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only users go into the single-list format; entries follow the order of the DAO's result.
     */
    private CodeIdMap getCodeIdMap() throws SQLException {
        CodeIdMap codeIdMap = factory.createCodeIdMap();
        List<CodeIdMap.Entity> entityList = codeIdMap.getEntity();
        Map<String, Long> userCodeIdMap = userCodeIdMap();
        for (String code : userCodeIdMap.keySet()) {
            Long id = userCodeIdMap.get(code);
            entityList.add(createEntity(code, id));
        }

        return codeIdMap;
    }

    /**
     * The id passes through its decimal string into the BigInteger field: 42L becomes "42" and
     * then BigInteger 42.
     */
    private CodeIdMap.Entity createEntity(String code, Long id) {
        CodeIdMap.Entity entity = factory.createCodeIdMapEntity();
        entity.setId(new BigInteger(id.toString()));
        entity.setCode(code);
        return entity;
    }

    /**
     * Runs four separate queries, each filling its own map element in the output.
     */
    private GaroonCodeIdMapData getGaroonCodeIdMapData() throws SQLException {
        GaroonCodeIdMapData result = factory.createGaroonCodeIdMapData();
        GaroonCodeIdMap userMap = createGaroonCodeIdMap(userCodeIdMap());
        GaroonCodeIdMap orgMap = createGaroonCodeIdMap(orgCodeIdMap());
        GaroonCodeIdMap groupMap = createGaroonCodeIdMap(groupCodeIdMap());
        GaroonCodeIdMap customItemMap = createGaroonCodeIdMap(customItemCodeIdMap());

        result.setUserCodeIdMap(userMap);
        result.setOrganizationCodeIdMap(orgMap);
        result.setGroupCodeIdMap(groupMap);
        result.setCustomItemCodeIdMap(customItemMap);
        return result;
    }

    /**
     * Builds the same code/id entities as getCodeIdMap, but with the four-list format's types.
     */
    private GaroonCodeIdMap createGaroonCodeIdMap(Map<String, Long> map) {
        GaroonCodeIdMap result = factory.createGaroonCodeIdMap();
        List<GaroonCodeIdMap.Entity> entityList = result.getEntity();
        for (String code : map.keySet()) {
            Long id = map.get(code);
            entityList.add(createGaroonEntity(code, id));
        }

        return result;
    }

    private GaroonCodeIdMap.Entity createGaroonEntity(String code, Long id) {
        GaroonCodeIdMap.Entity entity = factory.createGaroonCodeIdMapEntity();
        entity.setId(new BigInteger(id.toString()));
        entity.setCode(code);
        return entity;
    }

    /**
     * Shared by both formats, so both output kinds list the same users.
     */
    private Map<String, Long> userCodeIdMap() throws SQLException {
        List<IUser> users = syncDao().selectUsers(Removed.FALSE, 0L, Long.MAX_VALUE);
        return convertToMap(users);
    }

    private Map<String, Long> orgCodeIdMap() throws SQLException {
        List<IOrganization> orgs = syncDao().selectOrganizations(Removed.FALSE, 0L, Long.MAX_VALUE);
        return convertToMap(orgs);
    }

    private Map<String, Long> groupCodeIdMap() throws SQLException {
        List<IGroup> groups = syncDao().selectStaticGroups(Removed.FALSE, 0L, Long.MAX_VALUE);
        return convertToMap(groups);
    }

    /**
     * Custom items are fetched by a call that takes no filter arguments, unlike the three entity
     * queries.
     */
    private Map<String, Long> customItemCodeIdMap() throws SQLException {
        List<CustomItemDto> items = syncDao().selectAllCustomItems();
        return convertCustomItemsToMap(items);
    }

    /**
     * If two entities share a code, the later id overwrites the earlier one, while the key keeps
     * its first position in the linked map.
     */
    private <T extends IEntity> Map<String, Long> convertToMap(List<T> entities) {
        Map<String, Long> result = Maps.newLinkedHashMap();
        for (T entity : entities) {
            result.put(entity.getCode(), entity.getId());
        }
        return result;
    }

    /**
     * Same duplicate-code rule as convertToMap, applied to the custom item DTOs.
     */
    private Map<String, Long> convertCustomItemsToMap(List<CustomItemDto> customItems) {
        Map<String, Long> result = Maps.newLinkedHashMap();
        for (CustomItemDto customItem : customItems) {
            result.put(customItem.getCode(), customItem.getId());
        }
        return result;
    }

}
