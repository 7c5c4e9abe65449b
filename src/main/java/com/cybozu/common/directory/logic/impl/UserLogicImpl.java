/*
 * Implements user lookup, counting and password checks for a directory by turning each request
 * into an IUserQuery and handing it to the user DAO on a connection from the database service.
 * Most read methods share one shape: return an empty result early for empty input, fill a query
 * with service, validity, removal, sort and paging, add one narrowing filter (codes, ids,
 * organization, group, search terms or name range), then select or count. Group filters depend on
 * the group's kind: custom groups supply a stored JSON condition, the others filter by group id.
 * Password checking combines the settings policy with the lockout logic in a fixed order: expire
 * stale lockouts, reject locked users, compare the hash, then update the attempt counter and check
 * password age.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.directory.CommonConst;
import com.cybozu.common.directory.GroupCondition;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.PrefixSearchKey;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.UserSortOrderKey;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.dao.IAvailableUserDao;
import com.cybozu.common.directory.dao.IUserDao;
import com.cybozu.common.directory.entity.AvailableUser;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.exception.PasswordExpiredException;
import com.cybozu.common.directory.exception.PasswordLegacyException;
import com.cybozu.common.directory.exception.UserLockedOutException;
import com.cybozu.common.directory.logic.IGroupLogic;
import com.cybozu.common.directory.logic.ILockoutLogic;
import com.cybozu.common.directory.logic.ISettingsLogic;
import com.cybozu.common.directory.logic.IUserLogic;
import com.cybozu.common.directory.logic.IUserQuery;
import com.cybozu.common.directory.passwordpolicy.ExpireTime;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.passwordpolicy.LockoutMinutes;
import com.cybozu.common.directory.passwordpolicy.Mutability;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;
import com.cybozu.common.directory.util.PasswordUtil;
import com.cybozu.common.directory.util.query.GroupConditionConverter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class UserLogicImpl implements IUserLogic {
    /**
     * Relation table that links users to organizations; the root-organization paths select users
     * whose id does not appear in it.
     */
    private static final String ORG_RELATION_NAME = "_dir_org_user_relation";

    /**
     * Collaborators below are injected through the setters at the end of the class and are used
     * without null checks, so all must be set before any public method is called.
     */
    private IUserDao userDao;

    private IAvailableUserDao availableUserDao;

    private IGroupLogic groupLogic;

    private ISettingsLogic settingsLogic;

    private ILockoutLogic lockoutLogic;

    private IDirectoryDatabaseService directoryDatabaseService;

    /**
     * Each DAO call asks the service for a connection through this helper.
     */
    private Connection getConnection() {
        return directoryDatabaseService.getConnection();
    }

    private IUserQuery newQuery() {
        return new UserQueryImpl();
    }

    /**
     * Note the argument order: the signature takes offset before limit, but setLimitOffset
     * receives limit first, so callers must pass offset then limit here.
     */
    private IUserQuery newQuery(String service, Valid valid, Removed removed,
                                UserSortOrderKey orderKey, Order order, long offset, long limit) {
        IUserQuery query = new UserQueryImpl();
        query.setServiceName(service);
        query.setValid(valid);
        query.setRemoved(removed);
        query.setOrderKey(orderKey);
        query.setOrder(order);
        query.setLimitOffset(limit, offset);
        return query;
    }

    /**
     * Returns the first element, or null for a null or empty list; getByCode and getById therefore
     * return only the first match when the DAO yields several.
     */
    private <T> T headOrNull(List<T> list) {
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }

    @Override
    public IUser getByCode(String service, String code, Valid valid, Removed removed) {
        IUserQuery query = newQuery();
        query.setServiceName(service);
        query.addUserCodes(code);
        query.setValid(valid);
        query.setRemoved(removed);
        // No sort order is set on this query, so which row comes first among several matches is
        // left to the DAO.
        return headOrNull(userDao.selectByQuery(getConnection(), query));
    }

    @Override
    public IUser getById(String service, long userId, Valid valid, Removed removed) {
        IUserQuery query = newQuery();
        query.setServiceName(service);
        query.addUserId(userId);
        query.setValid(valid);
        query.setRemoved(removed);
        return headOrNull(userDao.selectByQuery(getConnection(), query));
    }

    @Override
    public List<IUser> get(String service, Valid valid, Removed removed, long offset, long limit) {
        // Delegates with a fixed ascending id order so paging over the full list stays stable
        // between calls.
        return get(service, valid, removed, UserSortOrderKey.ID, Order.ASC, offset, limit);
    }

    @Override
    public List<IUser> getByCodes(String service, Collection<String> codes, Valid valid, Removed removed,
                                  UserSortOrderKey orderKey, Order order) {
        // An empty or null code list short-circuits to an empty list without a database call.
        if (CollectionUtils.isEmpty(codes)) {
            return Collections.emptyList();
        }
        // Passes -1 for both offset and limit, the same pair the count methods use.
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, -1, -1);
        query.setUserCodes(codes);
        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByIds(String service, Collection<Long> userIds, Valid valid, Removed removed,
                                UserSortOrderKey orderKey, Order order) {
        // The -1 literals resolve to the overload whose limit is an int.
        return getByIds(service, userIds, valid, removed, orderKey, order, -1, -1);
    }

    @Override
    public List<IUser> getIndependentUsers(String service, Valid valid, Removed removed, UserSortOrderKey orderKey,
                                           Order order, long offset, long limit) {
        // Users with no organization are found through the root organization id, which getByOrgId
        // turns into a "not in relation table" subquery.
        return getByOrgId(service, CommonConst.ROOT_ORGANIZATION_ID, valid, removed, orderKey, order, offset, limit);
    }

    @Override
    public List<IUser> getByGroupId(String service, long groupId, Valid valid,
                                    Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit) {

        // A missing group yields an empty list rather than an error.
        IGroup group = groupLogic.getById(groupId);
        if (group == null) {
            return Collections.emptyList();
        }

        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        if (group.isType()) { //カスタム
            String json = group.getGroupCondition();
            // A custom group whose stored condition is blank (null, empty or whitespace only)
            // matches no users.
            if (StringUtils.isBlank(json)) {
                return Collections.emptyList();
            } else {
                // The stored JSON is parsed into a GroupCondition that replaces the plain group-id
                // filter.
                GroupCondition condition = GroupConditionConverter.createGroupCondition(json);
                query.setGroupCondition(condition);
            }
        } else {
            query.addGroupId(groupId);
        }

        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByOrgId(String service, long orgId, Valid valid, Removed removed, UserSortOrderKey orderKey,
                                  Order order, long offset, long limit) {
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        // The root id is treated specially because root members have no row in the relation table;
        // for example, with relation rows for users 5 and 7 only, every other user id counts as
        // belonging to the root.
        if (orgId == CommonConst.ROOT_ORGANIZATION_ID) {
            // The subquery text is fixed and built from the constant table name only, not from
            // caller input.
            String subQuery = "id not in (select userId from " + ORG_RELATION_NAME + " )";
            query.setSubQuery(subQuery);
        } else {
            query.addOrgId(orgId);
        }
        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByOrgTitle(String service, long orgId, long titleId, Valid valid, Removed removed,
                                     UserSortOrderKey orderKey, Order order, long offset, long limit) {
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        // Both the organization and the title must match; no empty-result shortcut applies here.
        query.addOrgId(orgId);
        query.setTitleId(titleId);
        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByOrgIds(String service, Collection<Long> orgIds, Valid valid, Removed removed,
                                   UserSortOrderKey orderKey, Order order, long offset, long limit) {
        // Null or empty organization ids give an empty list without querying.
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptyList();
        }
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        query.setOrgIds(orgIds);
        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByRange(String service, PrefixSearchKey target,
                                  String from, String to, Valid valid, Removed removed,
                                  UserSortOrderKey orderKey, Order order, long offset, long limit) {
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        // Each bound is applied only if its string is non-empty and a target field is given; with
        // both bounds empty, or a null target, the call returns the plain paged listing.
        if (StringUtils.isNotEmpty(from) && target != null) {
            query.setFromPrefixCondition(target, from);
        }
        if (StringUtils.isNotEmpty(to) && target != null) {
            query.setToPrefixCondition(target, to);
        }
        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByTermsWithGroup(String service, Collection<String> terms, long groupId, Valid valid,
                                           Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit) {
        // Empty search terms return nothing before the group is even looked up.
        if (CollectionUtils.isEmpty(terms)) {
            return Collections.emptyList();
        }

        IGroup group = groupLogic.getById(groupId);
        if (group == null) {
            return Collections.emptyList();
        }

        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        query.setSearchTerms(terms);
        if (group.isType()) { //カスタム
            String json = group.getGroupCondition();
            // Unlike getByGroupId, this check uses isEmpty, so a whitespace-only condition is
            // still passed to the converter.
            if (StringUtils.isEmpty(json)) {
                return Collections.emptyList();
            }

            GroupCondition condition = GroupConditionConverter.createGroupCondition(json);
            query.setGroupCondition(condition);
        } else {
            query.addGroupId(groupId);
        }

        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByTermsWithOrgs(String service, Collection<String> terms, Collection<Long> orgIds, Valid valid,
                                          Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit) {
        // Only the terms are checked for emptiness; orgIds is passed to the query as given.
        if (CollectionUtils.isEmpty(terms)) {
            return Collections.emptyList();
        }
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        query.setSearchTerms(terms);
        query.setOrgIds(orgIds);

        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public Map<Long, Long> countByOrgIds(String service, Collection<Long> orgIds, Valid valid, Removed removed) {
        // Null or empty input gives an empty immutable map.
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptyMap();
        }
        Map<Long, Long> map = Maps.newHashMap();

        // Runs one count query per organization id; duplicate ids overwrite the same map key, and
        // the HashMap keeps no input order.
        for (Long orgId : orgIds) {
            map.put(orgId, countByOrgId(service, orgId, valid, removed));
        }
        return map;
    }

    @Override
    public long count(String service, Valid valid, Removed removed) {
        // No sort key or order is needed for a count, so both are null.
        IUserQuery query = newQuery(service, valid, removed, null, null, -1, -1);
        return userDao.countByQuery(getConnection(), query);
    }

    @Override
    public long countIndependentUsers(String service, Valid valid, Removed removed) {
        // Shares the root-organization subquery logic with countByOrgId.
        return countByOrgId(service, CommonConst.ROOT_ORGANIZATION_ID, valid, removed);
    }

    @Override
    public long countByGroupId(String service, long groupId, Valid valid, Removed removed) {
        // The query is built before the group lookup, but a missing group returns 0 without using
        // it.
        IUserQuery query = newQuery(service, valid, removed, null, null, -1, -1);

        IGroup group = groupLogic.getById(groupId);
        if (group == null) {
            return 0;
        }

        if (group.isType()) { //カスタム
            String json = group.getGroupCondition();
            // A custom group with an empty condition counts as having no members.
            if (StringUtils.isEmpty(json)) {
                return 0;
            }

            GroupCondition condition = GroupConditionConverter.createGroupCondition(json);
            query.setGroupCondition(condition);
        } else {
            query.addGroupId(groupId);
        }

        return userDao.countByQuery(getConnection(), query);
    }

    @Override
    public long countByOrgId(String service, long orgId, Valid valid, Removed removed) {
        // Mirrors getByOrgId but counts instead of selecting, with no paging.
        IUserQuery query = newQuery(service, valid, removed, null, null, -1, -1);

        if (orgId == CommonConst.ROOT_ORGANIZATION_ID) {
            String subQuery = "id not in (select userId from " + ORG_RELATION_NAME + " )";
            query.setSubQuery(subQuery);
        } else {
            query.addOrgId(orgId);
        }

        return userDao.countByQuery(getConnection(), query);
    }

    @Override
    public long countByTerms(String service, Collection<String> terms, Valid valid, Removed removed) {
        // Empty terms count as zero matches without a database call.
        if (CollectionUtils.isEmpty(terms)) {
            return 0;
        }
        IUserQuery query = newQuery(service, valid, removed, null, null, -1, -1);
        query.setSearchTerms(terms);
        return userDao.countByQuery(getConnection(), query);
    }

    @Override
    public boolean isCorrectPassword(IUser user, String password) throws PasswordExpiredException, PasswordLegacyException, UserLockedOutException {
        // A null user, as returned when a code lookup finds nothing, is simply a wrong password.
        if (user == null) {
            return false;
        }

        // The policy is read once per call and supplies the lockout window, attempt limit,
        // mutability and expiry.
        IPasswordPolicy policy = settingsLogic.getPasswordPolicy();

        // Stale lockouts are cleared first so that validateLockout sees a reset counter; for
        // example, with a 30-minute window and a last failure at 10:00, a check at 10:31 resets
        // and lets the user try again.
        checkLockoutExpiration(user.getId(), policy.getLockoutMinutes());

        // A locked-out user gets an exception before the password is even compared, so a correct
        // password does not unlock the account.
        validateLockout(user, policy);

        // A wrong password increments the attempt counter; if matchPassword throws for a legacy
        // password, neither increment nor reset happens.
        if (!matchPassword(user, password)) {
            lockoutLogic.increment(user.getId());
            return false;
        }

        // 正しい場合はloginAttemptsを初期化
        lockoutLogic.reset(user.getId());

        // 可変の場合は有効期限の確認を行う。
        // 不変の場合はパスワードの有効期限が無限のため、確認を行わない。
        if (policy.getMutability() == Mutability.MUTABLE) {
            // This check runs after the counter has been reset, so an expired but correct password
            // still clears failed attempts before PasswordExpiredException is thrown.
            validateExpireTime(policy.getExpireTime(), user);
        }
        return true;
    }

    /**
     * Users still holding a legacy hash never pass here: a matching legacy password raises
     * PasswordLegacyException and a mismatch returns false.
     */
    private boolean matchPassword(IUser user, String password) throws PasswordLegacyException {
        if (PasswordUtil.hasLegacyPassword(user)) {
            if (user.getLegacyPassword().equals(PasswordUtil.encryptLegacyPassword(password, user))) {
                throw new PasswordLegacyException();
            } else {
                return false;
            }
        } else {
            String currentPasswd = user.getPassword();
            String salt = user.getSalt();
            // A user with no password hash or no salt cannot match any input.
            if (currentPasswd == null || salt == null) {
                return false;
            }
            // The plain password and salt are joined with a colon before hashing, and the result
            // must equal the stored hash exactly.
            String encryptionPasswd = PasswordUtil.encryptPassword(password + ":" + salt);
            if (!currentPasswd.equals(encryptionPasswd)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Resets the attempt counter once the lockout window after the last failed attempt has passed;
     * FOREVER windows never expire here.
     */
    private void checkLockoutExpiration(long userId, LockoutMinutes lockoutMinutes) {
        if (lockoutMinutes == LockoutMinutes.FOREVER) {
            return;
        }

        DateTime lastAttemptTime = lockoutLogic.getLoginAttempts(userId).getLastAttemptTime();
        // With no recorded attempt there is nothing to expire.
        if (lastAttemptTime == null) {
            return;
        }

        // Expiry is the last attempt time plus the policy's minutes; a time still in the future
        // leaves the counter untouched.
        DateTime expireTime = lastAttemptTime.plusMinutes(lockoutMinutes.getValue());
        if (expireTime.isBeforeNow()) {
            lockoutLogic.reset(userId);
        }
    }

    /**
     * Throws when the lockout logic reports the user locked for the policy's attempt limit; a
     * no-limit policy skips the check entirely.
     */
    private void validateLockout(IUser user, IPasswordPolicy policy) throws UserLockedOutException {
        if (policy.getLockoutAttempts().isNoLimit()) {
            return;
        }

        int lockoutLimit = policy.getLockoutAttempts().getValue();
        if (lockoutLogic.isLockedOut(user.getId(), lockoutLimit)) {
            // The current attempt count is read again only to fill the exception.
            int numAttempts = lockoutLogic.getLoginAttempts(user.getId()).getNumAttempts();
            throw new UserLockedOutException(user, numAttempts, lockoutLimit);
        }
    }

    @VisibleForTesting
    void validateExpireTime(ExpireTime expireTime, IUser user) throws PasswordExpiredException {

        // Users flagged to ignore expiry, and users with no recorded change time, are never
        // treated as expired.
        if (user.isIgnorePasswordExpire()) {
            return;
        }

        DateTime passwordMtime = user.getPasswordMtime();
        if (passwordMtime == null) {
            return;
        }

        if (!expireTime.validate(passwordMtime)) {
            throw new PasswordExpiredException();
        }
    }

    @Override
    public boolean isCorrectPassword(String code, String password, Valid valid) throws PasswordExpiredException, PasswordLegacyException, UserLockedOutException {
        // Looks the user up with a null service and only non-removed users, then reuses the
        // user-based check, so an unknown code returns false.
        return isCorrectPassword(getByCode(null, code, valid, Removed.FALSE), password);
    }

    @Override
    public List<IUser> getByGroupCondition(String service, GroupCondition condition) {
        // Runs the condition's own query text and arguments directly through the DAO, passing null
        // as the second argument instead of building an IUserQuery.
        return userDao.selectByCondition(getConnection(), null, condition.getQuery(), condition.getArgs());
    }

    @Override
    public boolean isBuiltIn(IUser user) {
        // Users or ids that are null are never built-in.
        if (user == null) {
            return false;
        }
        Long userId = user.getId();
        if (userId == null) {
            return false;
        }
        // Built-in status is membership of the id in the constant BUILTIN_USERS array.
        return ArrayUtils.contains(CommonConst.BUILTIN_USERS, userId.longValue());
    }

    @Override
    public boolean isAvailableUser(String service, long userId) {
        // Only validity and service are set here, with no removal filter; the user counts as
        // available if at least one row comes back.
        IUserQuery query = newQuery();
        query.addUserId(userId);
        query.setServiceName(service);
        query.setValid(Valid.TRUE);
        return CollectionUtils.isNotEmpty(userDao.selectByQuery(getConnection(), query));
    }

    @Override
    public Set<String> getAvailableServices(long userId) {
        // One entry per service name; repeated rows for the same service collapse in the set.
        Set<String> services = Sets.newHashSet();
        List<AvailableUser> users = availableUserDao.selectAvailableServicesByUserId(getConnection(), userId);
        for (AvailableUser user : users) {
            services.add(user.getService());
        }
        return services;
    }

    @Override
    public List<IUser> get(String service, Valid valid, Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit) {
        // The general paged listing that the shorter get overload delegates to.
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByTerms(String service, Collection<String> terms, Valid valid, Removed removed, UserSortOrderKey orderKey, Order order, long offset, long limit) {
        // No search terms means no results, so no query is built.
        if (CollectionUtils.isEmpty(terms)) {
            return Collections.emptyList();
        }
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        query.setSearchTerms(terms);
        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByIds(String service, Collection<Long> userIds, Valid valid, Removed removed, UserSortOrderKey orderKey, Order order, long offset, int limit) {
        // An empty id list returns an empty list instead of querying with no id filter.
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        query.setUserIds(userIds);
        return userDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IUser> getByTermsAndIds(String service, Collection<String> terms,
                                        Collection<Long> userIds, Valid valid, Removed removed, UserSortOrderKey orderKey, Order order, long offset, int limit) {
        // Both terms and ids must be non-empty; if either is missing the result is empty, and
        // otherwise both filters apply together.
        if (CollectionUtils.isEmpty(terms) || CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        IUserQuery query = newQuery(service, valid, removed, orderKey, order, offset, limit);
        query.setUserIds(userIds);
        query.setSearchTerms(terms);
        return userDao.selectByQuery(getConnection(), query);
    }


    //setter

    public void setUserDao(IUserDao userDao) {
        // The DAO used by every select and count in this class.
        this.userDao = userDao;
    }

    public void setAvailableUserDao(IAvailableUserDao availableUserDao) {
        // Used only by getAvailableServices.
        this.availableUserDao = availableUserDao;
    }

    public void setGroupLogic(IGroupLogic groupLogic) {
        // Supplies groups for the group-based list and count methods.
        this.groupLogic = groupLogic;
    }

    public void setSettingsLogic(ISettingsLogic settingsLogic) {
        // Source of the password policy read on each password check.
        this.settingsLogic = settingsLogic;
    }

    public void setLockoutLogic(ILockoutLogic lockoutLogic) {
        // Holds the per-user login-attempt counter that the password checks read, increment and
        // reset.
        this.lockoutLogic = lockoutLogic;
    }

    public void setDirectoryDatabaseService(IDirectoryDatabaseService directoryDatabaseService) {
        // Provides the connection fetched for each DAO call.
        this.directoryDatabaseService = directoryDatabaseService;
    }
}
