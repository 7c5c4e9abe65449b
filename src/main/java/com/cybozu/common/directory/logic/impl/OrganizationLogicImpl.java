/*
 * Reads organizations from the directory database and works out their hierarchy paths. Each lookup
 * builds a fresh OrganizationQueryImpl and sets filters, sort keys and paging on it. It then hands
 * the query, with a connection from the injected database service, to the organization DAO, which
 * returns rows or a count. Tree navigation rests on two stored columns: the hierarchy path, a
 * chain of base-62 encoded ids each ending in a separator, and the depth. Descendants are found
 * with a path-prefix match plus a depth range, while ancestors are found by following parent ids
 * one lookup at a time.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.directory.CommonConst;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.dao.IOrganizationDao;
import com.cybozu.common.directory.dao.IOrganizationUserRelationDao;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.entity.OrganizationUserRelation;
import com.cybozu.common.directory.logic.IOrganizationLogic;
import com.cybozu.common.directory.logic.IOrganizationQuery;
import com.cybozu.common.directory.logic.IUserLogic;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;
import com.google.common.collect.Lists;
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
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.mutable.MutableLong;
import org.seasar.framework.container.annotation.tiger.Binding;

public class OrganizationLogicImpl implements IOrganizationLogic {
    private static final String HIERARCHY_PATH_SEPARATOR = "/";
    /**
     * Digit alphabet for base-62 hierarchy ids, where a character's index is its digit value; it
     * is filled once per instance by the initializer below.
     */
    private final List<Character> hChars;
    private final int hSize;

    @Binding
    private IOrganizationDao orgDao;
    @Binding
    private IOrganizationUserRelationDao orgUserRelationDao;
    @Binding
    private IUserLogic userLogic;
    @Binding
    private IDirectoryDatabaseService directoryDatabaseService;

    {
        // A TreeSet orders by char code, so the list ends up as 0-9, then A-Z, then a-z: index 10
        // is 'A', index 35 is 'Z' and index 36 is 'a'.
        Set<Character> chars = Sets.newTreeSet();
        for (char i = '0'; i <= '9'; ++i)
            chars.add(i);
        for (char i = 'a'; i <= 'z'; ++i)
            chars.add(i);
        for (char i = 'A'; i <= 'Z'; ++i)
            chars.add(i);
        this.hChars = Collections.unmodifiableList(Lists.newArrayList(chars));
        this.hSize = hChars.size();
    }

    public OrganizationLogicImpl() {
    }

    private Connection getConnection() {
        return directoryDatabaseService.getConnection();
    }

    /**
     * A new query is made for every call because a query object only accumulates filters and sort
     * keys and has no reset.
     */
    private IOrganizationQuery newQuery() {
        return new OrganizationQueryImpl();
    }

    /**
     * Returns the first row, or null when the list is null or empty; any further rows are ignored.
     */
    private <T> T headOrNull(final List<T> list) {
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }

    /**
     * get list of IOrganization from database records	<br>
     */
    @Override
    public List<IOrganization> get(final Removed removed,
            final long offset, final long limit, final SortOrderKey key, final Order order) {
        final IOrganizationQuery query = newQuery();
        query.setRemoved(removed);
        // Note the argument order: setLimitOffset takes limit first and offset second, the reverse
        // of this method's parameters.
        query.setLimitOffset(limit, offset);
        query.setSortOrder(key.getName(), order);

        return orgDao.selectByQuery(getConnection(), query);
    }

    /**
     * get count of organizations.	<br>
     */
    @Override
    public long count(final Removed removed) {
        final IOrganizationQuery query = newQuery();
        query.setRemoved(removed);

        return orgDao.countByQuery(getConnection(), query);
    }

    /**
     * get count of organizations by search terms	<br>
     */
    @Override
    public long countByTerms(final Collection<String> terms, final Removed removed) {
        // Empty terms return 0 without querying; passing them on would build a query with no
        // search filter and count every row.
        if (CollectionUtils.isEmpty(terms))
            return 0;

        final IOrganizationQuery query = newQuery();
        query.setSearchTerms(terms);
        query.setRemoved(removed);

        return orgDao.countByQuery(getConnection(), query);
    }

    /**
     * get count of children organizations.	<br>
     */
    @Override
    public long countChildren(final long orgId, final Removed removed) {
        final IOrganization org = getById(orgId);
        if (org == null)
            return 0;

        final IOrganizationQuery query = newQuery();
        // The path prefix matches the organization itself and all its descendants; pinning the
        // depth to exactly one level below keeps only direct children, so for an organization at
        // depth 2 only depth-3 rows are counted.
        query.setPrefixOfHierarchyPath(org.getHierarchyPath());
        query.setDepthRange(org.getDepth() + 1, org.getDepth() + 1);
        query.setRemoved(removed);

        return orgDao.countByQuery(getConnection(), query);
    }

    /**
     * 親Organizationを取得します。
     */
    @Override
    public List<IOrganization> getParents(long orgId) {
        // Walks upward with one getById per level, starting with orgId's own organization, and
        // stops at a parent id of 0 or at an id with no row. The list is then reversed so the
        // topmost ancestor comes first and the starting organization last; an unknown orgId yields
        // an empty list.
        final List<IOrganization> orgs = Lists.newArrayList();
        IOrganization org = null;

        do {
            org = getById(orgId);
            if (org == null)
                break;

            orgs.add(org);
            orgId = org.getParentOrg();
        } while (orgId != 0L);

        Collections.reverse(orgs);

        return orgs;
    }

    /**
     * 下位の全ての子Organizationを取得します。
     */
    @Override
    public List<IOrganization> getChildren(final long orgId, final SortOrderKey key, final Order order) {
        IOrganization org = getById(orgId);
        if (org == null) {
            return Collections.emptyList();
        }

        final IOrganizationQuery query = newQuery();
        query.setRemoved(Removed.FALSE);
        query.setPrefixOfHierarchyPath(org.getHierarchyPath());
        // A null upper bound leaves depth open, so descendants at every level are returned, but
        // only rows not marked removed.
        query.setDepthRange(org.getDepth() + 1, null);
        // Depth is sorted first so nearer levels come before deeper ones, and key orders rows
        // within a level; if key is itself depth, the second call only overwrites the direction,
        // because the sort map keeps the first insertion position.
        query.setSortOrder("depth", Order.ASC);
        query.setSortOrder(key.getName(), order);
        return orgDao.selectByQuery(getConnection(), query);
    }

    /**
     * 指定したレベル数までの子Organizationを取得します。
     */
    @Override
    public List<IOrganization> getChildren(final long orgId, final int level, final SortOrderKey key, final Order order) {
        final List<IOrganization> children = Lists.newArrayList();
        // A level below 1 asks for no generations, so an empty list is returned without querying.
        if (level < 1) {
            return children;
        }

        final IOrganization org = getById(orgId);
        if (org != null) {
            final IOrganizationQuery query = newQuery();
            query.setRemoved(Removed.FALSE);
            query.setPrefixOfHierarchyPath(org.getHierarchyPath());
            // Levels count from org: an organization at depth 2 with level 2 selects depths 3 and
            // 4.
            query.setDepthRange(org.getDepth() + 1, org.getDepth() + level);
            query.setSortOrder("depth", Order.ASC);
            query.setSortOrder(key.getName(), order);
            children.addAll(orgDao.selectByQuery(getConnection(), query));
        }

        return children;
    }

    @Override
    public IOrganization getByCode(final String code) {
        final IOrganizationQuery query = newQuery();
        query.addOrganizationCode(code);

        return headOrNull(orgDao.selectByQuery(getConnection(), query));
    }

    @Override
    public IOrganization getById(final long orgId) {
        final IOrganizationQuery query = newQuery();
        query.addOrganizationId(orgId);

        return headOrNull(orgDao.selectByQuery(getConnection(), query));
    }

    /**
     * get root organization.	<br>
     */
    @Override
    public IOrganization getRoot() {
        return getById(CommonConst.ROOT_ORGANIZATION_ID);
    }

    @Override
    public IOrganization getPriorityByUserId(final long userId) {
        // The user is found whatever its valid and removed flags, so a removed user's primary
        // organization is still resolved; a missing user or an unset primary organization gives
        // null.
        IUser user = userLogic.getById(null, userId, Valid.IGNORE, Removed.IGNORE);
        if (user == null) {
            return null;
        }

        Long pOrgId = user.getPrimaryOrganization();
        if (pOrgId == null) {
            return null;
        }

        return getById(pOrgId);
    }

    @Override
    public List<IOrganization> getByCodes(final Collection<String> codes,
            final Removed removed, final SortOrderKey key, final Order order) {
        if (CollectionUtils.isEmpty(codes))
            return Collections.emptyList();

        final IOrganizationQuery query = newQuery();
        query.setOrganizationCodes(codes);
        query.setRemoved(removed);
        query.setSortOrder(key.getName(), order);

        return orgDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IOrganization> getByIds(final Collection<Long> orgIds,
            final Removed removed, final SortOrderKey key, final Order order) {
        if (CollectionUtils.isEmpty(orgIds))
            return Collections.emptyList();

        final IOrganizationQuery query = newQuery();
        query.setOrganizationIds(orgIds);
        query.setRemoved(removed);
        query.setSortOrder(key.getName(), order);

        return orgDao.selectByQuery(getConnection(), query);
    }

    /**
     * ユーザが所属するOrganizationを全て取得します。<br>
     * ※ ユーザの優先Organizationを取得する場合はgetPriorityByUserId() を使用してください。
     */
    @Override
    public List<IOrganization> getByUserId(final long userId, final Removed removed, final SortOrderKey key, final Order order) {
        // Membership comes from the user relation table, which the query joins because a user id
        // is set.
        final IOrganizationQuery query = newQuery();
        query.setUserId(userId);
        query.setRemoved(removed);
        query.setSortOrder(key.getName(), order);

        return orgDao.selectByQuery(getConnection(), query);
    }

    @Override
    public List<IOrganization> getByTerms(final Collection<String> terms,
            final Removed removed, final long offset, final long limit, final SortOrderKey key, final Order order) {
        if (CollectionUtils.isEmpty(terms))
            return Collections.emptyList();

        final IOrganizationQuery query = newQuery();
        query.setSearchTerms(terms);
        query.setRemoved(removed);
        query.setLimitOffset(limit, offset);
        query.setSortOrder(key.getName(), order);

        return orgDao.selectByQuery(getConnection(), query);
    }

    @Override
    public boolean isChildOf(final long childId, final long parentId) {
        // getParents includes the starting organization itself, so equal ids are rejected here to
        // keep an organization from counting as its own child.
        if (parentId == childId) {
            return false;
        }

        // Any ancestor counts, not only the direct parent: if C's parent is B and B's parent is A,
        // isChildOf(C, A) is true.
        final List<IOrganization> orgs = getParents(childId);
        for (final IOrganization org : orgs) {
            if (org.getId() == parentId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isBuiltIn(final IOrganization org) {
        if (org == null) {
            return false;
        }

        final Long orgId = org.getId();
        if (orgId == null) {
            return false;
        }

        return ArrayUtils.contains(CommonConst.BUILTIN_ORGANIZATIONS, orgId);
    }

    /**
     * IDを0-9, a-z, A-Zによる62進数の文字列に変換し、末尾に区切り文字を付けます。
     */
    @Override
    public String encodeHierarchyId(final long orgId) {
        // Negative ids fail with IllegalArgumentException. Id 0, the parent value that ends the
        // upward walk in getParents, encodes to an empty string, and the root encodes to the bare
        // separator so that paths begin with "/".
        Validate.isTrue(0L <= orgId);
        if (orgId == 0L)
            return "";
        if (orgId == CommonConst.ROOT_ORGANIZATION_ID)
            return HIERARCHY_PATH_SEPARATOR;
        return buildHierarchyId(orgId, new StringBuilder(HIERARCHY_PATH_SEPARATOR));
    }

    /**
     * Emits base-62 digits least significant first and reverses the buffer at the end. The
     * separator seeded in the buffer is reversed to the end. With hChars ordered 0-9, A-Z, a-z,
     * id 63 yields digits '1','1', so the result is "11/".
     */
    private String buildHierarchyId(final long operand, final StringBuilder cache) {
        if (operand == 0L)
            return StringUtils.reverse(cache.toString());

        // Example: id 5 gives digit '5' and a next operand of 0, so "/5" is reversed to "5/".
        // Subtracting mod before dividing gives the same result as plain integer division for
        // non-negative operands.
        int mod = (int)(operand % this.hSize);
        cache.append(hChars.get(mod));
        long nextOperand = (operand - mod) / this.hSize;
        return buildHierarchyId(nextOperand, cache);
    }

    @Override
    public long decodeHierarchyId(final String hid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String encodeHierarchyPath(IOrganization org) {
        Validate.notNull(org);
        // A stored non-blank path wins; otherwise the path is built recursively as the parent's
        // path followed by this organization's encoded id.
        String hpath = org.getHierarchyPath();
        if (StringUtils.isNotBlank(hpath))
            return hpath;

        Long orgId = org.getId();
        long parentId = org.getParentOrg();
        Validate.notNull(orgId);
        Validate.notNull(parentId);

        String hid = encodeHierarchyId(orgId);
        // A top-level organization, one with parent 0, has only its own encoded id as its path.
        if (parentId == 0L)
            return hid;

        // If the parent row is missing, getById returns null and the recursive call fails
        // Validate.notNull with IllegalArgumentException. Under a root whose path is "/", id 63
        // yields "/11/".
        IOrganization parent = getById(parentId);
        return encodeHierarchyPath(parent) + hid;
    }

    @Override
    public List<IOrganization> decodeHierarchyPath(String hpath) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<Long, Long> getOrgChildrenCount(Collection<Long> parentIds, Removed removed) {
        if (CollectionUtils.isEmpty(parentIds)) {
            return Collections.emptyMap();
        }

        IOrganizationQuery query = newQuery();
        query.setParentIds(parentIds);
        query.setRemoved(removed);
        List<IOrganization> children = orgDao.selectByQuery(getConnection(), query);

        // Each requested parent is seeded with zero first, so parents without children still
        // appear with 0 and the increment below always finds an entry; duplicate ids collapse into
        // one key.
        Map<Long, MutableLong> mutableResult = Maps.newHashMap();
        for (Long parentId : parentIds) {
            mutableResult.put(parentId, new MutableLong());
        }
        // Only direct children are counted because the query filters on parent id: two rows with
        // parent 7 give 7 → 2.
        for (IOrganization child : children) {
            MutableLong count = mutableResult.get(child.getParentOrg());
            count.increment();
        }

        Map<Long, Long> result = Maps.newHashMap();
        for (Long parentId : parentIds) {
            MutableLong count = mutableResult.get(parentId);
            result.put(parentId, count.toLong());
        }
        return result;
    }

    @Override
    public List<OrganizationUserRelation> getRelationsByOrgIds(Collection<Long> orgIds) {
        return this.orgUserRelationDao.selectByOrganizationIds(getConnection(), orgIds);
    }

    public IOrganizationDao getOrgDao() {
        return orgDao;
    }
}
