/*
 * Turns user sync messages into the user data structure for sync output, and builds those messages
 * from stored users for a full export. createUserData is shared by process, which attaches the
 * result to a SyncData, and by appendInternalData, which streams each user and removed id as
 * separate elements. For export, selectEntities loads a page of users and createSyncUserDto's
 * caller fetches services and custom item values for the whole page in two batched lookups.
 * Subclasses supply the photo conversion, the service code that decides validity, whether invalid
 * added users are kept, and whether custom items are used.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.entity.AvailableUser;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.logic.IUserLogic;
import com.cybozu.common.exception.CBRuntimeException;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.dto.SyncCustomItemValue;
import com.cybozu.common.sync.dto.SyncUserDto;
import com.cybozu.common.sync.dxo.SyncUserDxo;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.CustomItemValues;
import com.cybozu.common.sync.jaxb.CustomItemValues.CustomItemValue;
import com.cybozu.common.sync.jaxb.LocalName;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.jaxb.UserData;
import com.cybozu.common.sync.jaxb.UserData.User;
import com.cybozu.common.sync.message.SyncMessage;
import com.cybozu.common.sync.message.SyncUserMessage;
import com.cybozu.common.sync.util.SyncUtil;
import com.google.common.base.Function;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamWriter;

import org.seasar.framework.beans.util.Beans;

abstract class AbstractUserDataStrategy extends AbstractEntityDataStrategy<IUser> {

    /**
     * Photo size that subclasses pass to StrategyUtil.convertToImageData; CompanyDataStrategy
     * keeps its own size for logos.
     */
    protected static final int IMAGE_SIZE = 128;

    /**
     * Element names used by appendInternalData for each streamed user and each removed id; the
     * userData name is the wrapper returned by getElementName.
     */
    private static final String USER_ELEMENT_NAME = "user";
    private static final String REMOVE_ID_ELEMENT_NAME = "removeUserId";
    private static final String ELEMENT_NAME = "userData";

    /**
     * One converter instance serves both directions: building SyncUserDto from entities and
     * grouping custom item values by user.
     */
    private final SyncUserDxo syncUserDxo = new SyncUserDxo();

    /**
     * Called once per converted user, after the bean copy, to fill the photo from the blob id.
     */
    protected abstract void setPhoto(String photoBlobId, User syncUser);

    /**
     * A user counts as valid only if its valid flag is set and this code is among its available
     * app codes.
     */
    protected abstract String getTargetService();

    /**
     * When false, added users that fail isValidUser are dropped; updated users are kept either way
     * and are sent with valid set to false.
     */
    protected abstract boolean canSyncAddedInvalidUsers();

    /**
     * Gates both the database read of custom item values during export and their output on each
     * user.
     */
    protected abstract boolean useCustomItem();

    @Override
    public void process(SyncMessage src, SyncData dest) {
        // A message without user data makes createUserData return null, so dest is left untouched.
        SyncUserMessage message = src.getSyncUserMessage();

        UserData data = createUserData(message);
        if (data != null) {
            dest.setUserData(data);
        }
    }

    private UserData createUserData(SyncUserMessage message) {
        if (message == null) {
            return null;
        }
        // Added users come first, filtered by the subclass setting, then updated users with
        // includeInvalid forced to true so they are never dropped.
        List<User> users = convertToUserDataUser(message.getAddEntities(), this.canSyncAddedInvalidUsers());
        users.addAll(convertToUserDataUser(message.getUpdateEntities(), true));

        // Removed ids are written as strings after all users.
        List<String> strRemoveIds = SyncUtil.convertToStringList(message.getRemoveIds());
        UserData userData = this.factory.createUserData();
        userData.getUser().addAll(users);
        userData.getRemoveUserId().addAll(strRemoveIds);

        return userData;
    }

    private List<User> convertToUserDataUser(List<SyncUserDto> dtos, boolean includeInvalid) {
        List<User> result = Lists.newArrayList();
        for (SyncUserDto dto : dtos) {
            // Example: a valid added user whose app codes lack the target service is skipped here
            // when includeInvalid is false.
            if (!includeInvalid && !isValidUser(dto)) {
                continue;
            }
            result.add(convertToUserDataUser(dto));
        }
        return result;
    }

    private User convertToUserDataUser(SyncUserDto dto) {
        // A missing required field throws CBRuntimeException, which aborts the conversion of the
        // whole message, not just this user.
        validateRequired(dto);

        User syncUser = this.factory.createUserDataUser();
        // date fields and custom item values are converted separately below
        Beans.copy(dto, syncUser)
        .excludes("ctime", "mtime", "passwordMtime", "birthDate", "joinDate", "customItemValues").execute();
        syncUser.setCtime(SyncUtil.convertToSyncDateTime(dto.getCtime()));
        syncUser.setMtime(SyncUtil.convertToSyncDateTime(dto.getMtime()));
        // The password time is set only when present; the other dates are converted without a null
        // check.
        if (dto.getPasswordMtime() != null) {
            syncUser.setPasswordMtime(SyncUtil.convertToSyncDateTime(dto.getPasswordMtime()));
        }
        syncUser.setJoinDate(SyncUtil.convertToSyncDateString(dto.getJoinDate()));
        syncUser.setBirthDate(SyncUtil.convertToSyncDateString(dto.getBirthDate()));

        // Replaces any valid value copied by Beans.copy with the result that also checks the
        // target service.
        syncUser.setValid(isValidUser(dto));

        setPhoto(dto.getPhotoBlobId(), syncUser);

        setLocalName(dto, syncUser);

        setCustomItemValues(dto.getCustomItemValues(), syncUser);
        return syncUser;
    }

    private void setCustomItemValues(List<SyncCustomItemValue> values, User syncUser) {
        // With a null list or custom items turned off the element stays unset; an empty list still
        // produces an empty container.
        if (values == null || !this.useCustomItem()) {
            return;
        }
        // Lists.transform gives a lazy view, so each CustomItemValue is created when addAll
        // iterates it, one per input value.
        List<CustomItemValue> converted = Lists.transform(values, new Function<SyncCustomItemValue, CustomItemValue>() {
            @Override
            public CustomItemValue apply(SyncCustomItemValue input) {
                CustomItemValue output = factory.createCustomItemValuesCustomItemValue();
                output.setItemId(input.getItemId());
                output.setValue(input.getValue());
                return output;
            }
        });
        CustomItemValues customItemValues = this.factory.createCustomItemValues();
        customItemValues.getCustomItemValue().addAll(converted);
        syncUser.setCustomItemValues(customItemValues);
    }

    private boolean isValidUser(SyncUserDto syncUserDto) {
        if (syncUserDto.isValid()) {
            String service = getTargetService();
            Set<String> availableServices = syncUserDto.getAvailableAppCodes();
            // Example: app codes {a, b} with target service b gives true; a cleared valid flag
            // gives false whatever the services are.
            return Iterables.contains(availableServices, service);
        } else {
            return false;
        }
    }

    private void setLocalName(SyncUserDto src, User dest) {
        // At most one local name is added per user.
        LocalName localName = StrategyUtil.getLocalName(src);
        if (localName != null) {
            dest.getLocalName().add(localName);
        }
    }

    private void validateRequired(SyncUserDto syncUserDto) {
        // All five fields must be non-null; any one missing fails the user.
        if (syncUserDto.getId() == null || syncUserDto.getCode() == null || syncUserDto.getName() == null
                || syncUserDto.getMtime() == null || syncUserDto.getCtime() == null) {
            throw new CBRuntimeException("Required user data is null.");
        }
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        UserData userData = createUserData(src.getSyncUserMessage());
        if (userData != null) {
            List<User> users = userData.getUser();
            XMLGenerator generator = XMLGenerator.getInstance();
            for (User user : users) {
                generator.appendXML(writer, USER_ELEMENT_NAME, user, User.class);
            }

            List<String> removeIds = userData.getRemoveUserId();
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
    protected List<IUser> selectEntities(Removed removed, long offset, long limit) throws SQLException {
        // Users are read whatever their validity, so validity is decided later by isValidUser
        // rather than by the query; only the removed filter and paging come from the caller.
        IUserLogic userLogic = S2Util.getComponent(IUserLogic.class);
        return userLogic.get(null, Valid.IGNORE, removed, offset, limit);
    }

    @Override
    protected SyncMessage createSyncDto(List<IUser> users, List<Long> removeIds) {
        SyncMessage syncDto = new SyncMessage();
        SyncUserMessage syncUserDto = new SyncUserMessage();
        // Every loaded user becomes an update entity, so canSyncAddedInvalidUsers never filters a
        // full export.
        List<SyncUserDto> converted = convertToSyncUserDto(users);
        syncUserDto.setUpdateEntities(converted);
        syncUserDto.setRemoveIds(removeIds);
        syncDto.setSyncUserMessage(syncUserDto);

        return syncDto;
    }

    private List<SyncUserDto> convertToSyncUserDto(List<IUser> users) {
        List<Long> userIds = Lists.newArrayList();
        for (IUser user : users) {
            userIds.add(user.getId());
        }
        // Services and custom item values are fetched once for all ids of the page instead of once
        // per user.
        Map<Long, Set<String>> userServiceMap = createUserServiceMap(userIds);
        ListMultimap<Long, SyncCustomItemValue> userCustomItemValueMap = createUserCustomItemValues(userIds);

        List<SyncUserDto> dtos = Lists.newArrayList();
        // The output keeps the order of the input users.
        for (IUser user : users) {
            // A user with no service rows gets null here, which createSyncUserDto turns into an
            // empty set.
            Set<String> services = userServiceMap.get(user.getId());
            List<SyncCustomItemValue> values = userCustomItemValueMap.get(user.getId());
            SyncUserDto dto = createSyncUserDto(user, values, services);
            dtos.add(dto);
        }
        return dtos;
    }

    private SyncUserDto createSyncUserDto(IUser user, List<SyncCustomItemValue> values, Set<String> services) {
        // An empty set means isValidUser will mark the user invalid.
        if (services == null) {
            services = Sets.newHashSet();
        }

        // With custom items on, a null list becomes an empty one, which later produces an empty
        // custom item container.
        if ((values == null) && this.useCustomItem()) {
            values = Lists.newArrayList();
        }
        return syncUserDxo.convertToDto(user, values, services);
    }

    private Map<Long, Set<String>> createUserServiceMap(List<Long> userIds) {
        ISyncDao syncDao = S2Util.getComponent(ISyncDao.class);

        Collection<AvailableUser> aus = syncDao.selectAvailableUsers(userIds);

        Map<Long, Set<String>> userServiceMap = Maps.newHashMap();
        // Rows are grouped by user; for example rows (1, a), (1, b), (2, a) give {1: {a, b}, 2:
        // {a}}, and users without rows are absent from the map.
        for (AvailableUser au : aus) {
            if (!userServiceMap.containsKey(au.getUserId())) {
                userServiceMap.put(au.getUserId(), new HashSet<String> ());
            }
            userServiceMap.get(au.getUserId()).add(au.getService());
        }
        return userServiceMap;
    }

    private ListMultimap<Long, SyncCustomItemValue> createUserCustomItemValues(List<Long> userIds) {
        if (!this.useCustomItem()) {
            // Custom items off skips the query; the empty multimap returns an empty list for every
            // user.
            return ArrayListMultimap.create();
        }
        ISyncDao syncDao = S2Util.getComponent(ISyncDao.class);

        List<CustomItemValueDto> values = syncDao.selectCustomItemValuesByUserIds(userIds);
        return syncUserDxo.convertCustomItemValue(values);
    }

}
