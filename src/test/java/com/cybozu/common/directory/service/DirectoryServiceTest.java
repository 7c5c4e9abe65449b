/*
 * Checks the directory and domain services against the fixed rows that DirectoryData.prepare loads
 * into dir_slash once for the class: lookups, counts, paging, ordering, sign-in, lockout, settings
 * and licences. Each test gets services by opening a worker context for an application, and close
 * destroys it after every test. The two tests that insert rows delete them in finally, while the
 * sign-in tests change login_attempts and read it back through scalar. Most expected lists are
 * compared in order, so they check both which rows match and how they are sorted.
 */
package com.cybozu.common.directory.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.CommonConst;
import com.cybozu.common.directory.DirectoryData;
import com.cybozu.common.directory.Editable;
import com.cybozu.common.directory.GroupType;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.PrefixSearchKey;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.ServiceName;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.UserSortOrderKey;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.dto.CompanyInfoDto;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.dto.LicenseDto;
import com.cybozu.common.directory.entity.IEntity;
import com.cybozu.common.directory.exception.PasswordExpiredException;
import com.cybozu.common.directory.exception.PasswordLegacyException;
import com.cybozu.common.directory.exception.UserLockedOutException;
import com.cybozu.common.directory.passwordpolicy.ExpireTime;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.passwordpolicy.LockoutMinutes;
import com.cybozu.common.directory.util.CustomItemType;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.Worker;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The directory and domain services as a caller gets them from the container, on the data of
 * data.sql.
 */
public class DirectoryServiceTest {

    /**
     * The worker contexts use this domain, and the data sits in dir_slash.
     */
    private static final String DOMAIN = "dir";

    private static final long ROOT = CommonConst.ROOT_ORGANIZATION_ID;

    @BeforeClass
    public static void prepare() throws Exception {
        DirectoryData.prepare(DOMAIN);
    }

    @After
    public void close() {
        Contexts.currentContext().destroy();
    }

    /** The directory as the application "slash" sees it: no service limits its users. */
    private static IDirectoryService directory() {
        return directory("slash");
    }

    /**
     * Opens a new context for each call; the service answers as the named application sees the
     * directory.
     */
    private static IDirectoryService directory(String app) {
        Worker.open(DOMAIN, app);
        return S2Util.getComponent(IDirectoryService.class);
    }

    /**
     * Keeps list order, so comparing the result with a list checks the sorting as well.
     */
    private static List<String> codes(List<? extends IEntity> entities) {
        List<String> codes = new ArrayList<String>();
        for (IEntity entity : entities) {
            codes.add(entity.getCode());
        }
        return codes;
    }

    /**
     * {db} becomes the backquoted dir_slash; gives -1 when the query returns no row.
     */
    private static long scalar(String sql) throws Exception {
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(sql.replace("{db}", "`" + DOMAIN + "_slash`"))) {
            return rs.next() ? rs.getLong(1) : -1;
        }
    }

    @Test
    public void users() {
        IDirectoryService dir = directory();
        // The filters decide visibility: u3 is found only when validity is ignored, and u4 only
        // when removed users are included.
        assertEquals("u1", dir.getUserById(1, Valid.TRUE, Removed.FALSE).getCode());
        assertEquals(Long.valueOf(1), dir.getUserByCode("u1", Valid.TRUE, Removed.FALSE).getId());
        assertNull(dir.getUserByCode("u3", Valid.TRUE, Removed.FALSE));
        assertEquals("u3", dir.getUserByCode("u3", Valid.IGNORE, Removed.FALSE).getCode());
        assertNull(dir.getUserByCode("u4", Valid.IGNORE, Removed.FALSE));
        assertEquals("u4", dir.getUserByCode("u4", Valid.IGNORE, Removed.TRUE).getCode());

        // The term "jon" matches one valid user, u2, and the count agrees.
        assertEquals(Arrays.asList("u2"), codes(dir.getUsersByTerms(Arrays.asList("jon"), Valid.TRUE,
                Removed.FALSE, UserSortOrderKey.ID, Order.ASC, 0, 10)));
        assertEquals(1, dir.countUsersByTerms(Arrays.asList("jon"), Valid.TRUE, Removed.FALSE));
        // The prefix range "A" to "C" on names, with validity ignored, yields three users in name
        // order.
        assertEquals(Arrays.asList("Administrator", "u1", "u2"), codes(dir.getUsersByPrefix(PrefixSearchKey.NAME,
                "A", "C", Valid.IGNORE, Removed.FALSE, UserSortOrderKey.NAME, Order.ASC, 0, 10)));

        // admin, u1, u2, u5, u6, u7 are valid and not removed
        assertEquals(6, dir.countUsers(Valid.TRUE, Removed.FALSE));
        // Ignoring validity adds u3 to the six; removed u4 stays out.
        assertEquals(7, dir.countUsers(Valid.IGNORE, Removed.FALSE));
        // In descending name order the seven users run u7, u6, u5, u3, u2, u1, Administrator;
        // offset 1 with limit 3 skips u7.
        assertEquals(Arrays.asList("u6", "u5", "u3"), codes(dir.getUsers(Valid.IGNORE, Removed.FALSE,
                UserSortOrderKey.NAME, Order.DESC, 1, 3)));
        // a negative limit takes every user after the offset
        assertEquals(Arrays.asList("u2", "u1", "Administrator"), codes(dir.getUsers(Valid.IGNORE, Removed.FALSE,
                UserSortOrderKey.NAME, Order.DESC, 4, -1)));
        // Sorted by sortOrder, not by the order of the ids given; ignoring both filters lets u3
        // in.
        assertEquals(Arrays.asList("u2", "u3", "u1"), codes(dir.getUsersByIds(Arrays.asList(1L, 2L, 3L),
                Valid.IGNORE, Removed.IGNORE, UserSortOrderKey.SORTORDER, Order.ASC)));
        // Removed u4 is filtered out, and sorting by join date puts u2 first.
        assertEquals(Arrays.asList("u2", "u1"), codes(dir.getUsersByCodes(Arrays.asList("u1", "u2", "u4"),
                Valid.TRUE, Removed.FALSE, UserSortOrderKey.JOINDATE, Order.ASC)));
    }

    @Test
    public void organizations() {
        IDirectoryService dir = directory();
        assertEquals(Long.valueOf(ROOT), dir.getRootOrganization().getId());
        // Without a depth, getChildren returns every descendant of the root, here including devA.
        assertEquals(Arrays.asList("dev", "sales", "devA"), codes(dir.getChildren(ROOT, SortOrderKey.CODE, Order.ASC)));
        // A depth of 1 keeps only the direct children.
        assertEquals(Arrays.asList("dev", "sales"), codes(dir.getChildren(ROOT, 1, SortOrderKey.CODE, Order.ASC)));
        assertEquals(Arrays.asList("Root", "sales"), codes(dir.getOrganizations(Removed.FALSE, 2, -1, SortOrderKey.CODE, Order.ASC)));
        // Lists the ancestors from the root down and ends with the organization itself.
        assertEquals(Arrays.asList("Root", "dev", "devA"), codes(dir.getParents(2)));
        // direct children only, as getOrgChildrenCount counts them
        assertEquals(2, dir.countChildren(ROOT, Removed.FALSE));
        // The counts come back as a map keyed by organization id.
        assertEquals(Long.valueOf(2), dir.getOrgChildrenCount(Arrays.asList(ROOT), Removed.FALSE).get(ROOT));

        // isChildOf(organizationId, parentId): devA lies under dev and the root, not the reverse
        assertTrue(dir.isChildOf(2, 1));
        assertTrue(dir.isChildOf(2, ROOT));
        assertFalse(dir.isChildOf(1, 2));
        assertFalse(dir.isChildOf(3, 1));
        // An organization is not its own child.
        assertFalse(dir.isChildOf(1, 1));

        assertEquals("dev", dir.getPriorOrganizationByUserId(1).getCode());
        assertEquals(Arrays.asList("dev"), codes(dir.getOrganizationsByUserId(1, Removed.FALSE, SortOrderKey.ID, Order.ASC)));
        assertEquals(Arrays.asList("u1"), codes(dir.getUsersByOrganizationId(1, Valid.TRUE, Removed.FALSE,
                UserSortOrderKey.ID, Order.ASC, 0, 10)));
        // User 1 holds the title manager in organization 1.
        assertEquals("manager", dir.getTitleByOrganizationUser(1, 1).getCode());
        // Title 11 in organization 2 holds u2; the same title in organization 1 holds nobody.
        assertEquals(Arrays.asList("u2"), codes(dir.getUsersByOrganizationTitle(2, 11, Valid.TRUE, Removed.FALSE,
                UserSortOrderKey.ID, Order.ASC, 0, 10)));
        assertTrue(codes(dir.getUsersByOrganizationTitle(1, 11, Valid.TRUE, Removed.FALSE,
                UserSortOrderKey.ID, Order.ASC, 0, 10)).isEmpty());
        // the users in no organization
        assertEquals(Arrays.asList("Administrator", "u5", "u7"), codes(dir.getIndependentUsers(Valid.TRUE,
                Removed.FALSE, UserSortOrderKey.NAME, Order.ASC, 0, 10)));
    }

    @Test
    public void childrenComeByDepthThenByTheKey() {
        IDirectoryService dir = directory();
        // sortOrder: sales 1, dev 2, devA 1; a deeper organization never comes before a shallower one
        assertEquals(Arrays.asList("sales", "dev", "devA"), codes(dir.getChildren(ROOT, SortOrderKey.SORTORDER, Order.ASC)));
        // Descending order reverses only within a depth, so devA still comes last.
        assertEquals(Arrays.asList("dev", "sales", "devA"), codes(dir.getChildren(ROOT, SortOrderKey.SORTORDER, Order.DESC)));
        assertEquals(Arrays.asList("devA"), codes(dir.getChildren(1, SortOrderKey.SORTORDER, Order.ASC)));
        // A depth of 0 returns nothing; an unknown parent id returns an empty list, not null.
        assertTrue(dir.getChildren(ROOT, 0, SortOrderKey.ID, Order.ASC).isEmpty());
        assertTrue(dir.getChildren(99, SortOrderKey.ID, Order.ASC).isEmpty());
    }

    @Test
    public void hpathTellsUpperFromLowerCase() throws Exception {
        IDirectoryService dir = directory();
        // in base 62, 10 is "A" and 36 is "a"; 11 is "B" and 37 is "b"
        DirectoryData.exec(DOMAIN, "INSERT INTO _dir_organization (id, code, parentOrg, hpath, depth) VALUES "
                + "(10, 'upper', " + ROOT + ", '/A/', 1), (11, 'upperChild', 10, '/A/B/', 2), "
                + "(36, 'lower', " + ROOT + ", '/a/', 1), (37, 'lowerChild', 36, '/a/b/', 2)");
        try {
            // Only upperChild is a child of 10, although lowerChild's hpath differs from it only
            // by case.
            assertEquals(Arrays.asList("upperChild"), codes(dir.getChildren(10, SortOrderKey.ID, Order.ASC)));
            assertEquals(1, dir.countChildren(10, Removed.FALSE));
            // The map count agrees with countChildren.
            assertEquals(Long.valueOf(1), dir.getOrgChildrenCount(Arrays.asList(10L), Removed.FALSE).get(10L));
        } finally {
            // Deleted in finally so the shared data stays as loaded for the other tests.
            DirectoryData.exec(DOMAIN, "DELETE FROM _dir_organization WHERE id IN (10, 11, 36, 37)");
        }
    }

    @Test
    public void staticGroups() {
        IDirectoryService dir = directory();
        assertTrue(dir.belongsToGroup(1, 20));
        // belongsToGroup takes either a group id or the group object.
        assertTrue(dir.belongsToGroup(2, dir.getGroupByCode("g1")));
        assertFalse(dir.belongsToGroup(3, 20));
        // An unknown group gives false, not an error.
        assertFalse(dir.belongsToGroup(1, 99));
        assertEquals(Arrays.asList("u1", "u2"), codes(dir.getUsersByGroupId(20, Valid.TRUE, Removed.FALSE,
                UserSortOrderKey.CODE, Order.ASC, 0, 10)));
        assertEquals(2, dir.countUsersByGroupId(20, Valid.TRUE, Removed.FALSE));
        assertEquals(Arrays.asList("g1"), codes(dir.getGroupsByUserId(1, GroupType.STATIC,
                Published.BOTH, Removed.FALSE, SortOrderKey.CODE, Order.ASC)));
        // Offset 1 with limit -1 skips the first group in id order and takes the rest of both
        // group types.
        assertEquals(Arrays.asList("Administrators", "Everyone"), codes(dir.getGroups(GroupType.BOTH, Published.BOTH, Removed.FALSE,
                SortOrderKey.ID, Order.ASC, 1, -1)));
        // The built-in group and user ids come from CommonConst.
        assertTrue(dir.isBuiltInGroup(dir.getGroupById(CommonConst.EVERYONE_GROUP_ID)));
        assertTrue(dir.belongsToGroup(CommonConst.ADMIN_USER_ID, CommonConst.ADMINISTRATORS_GROUP_ID));
    }

    @Test
    public void titlesAndCustomItems() {
        IDirectoryService dir = directory();
        assertEquals(Long.valueOf(10), dir.getTitleByCode("manager").getId());
        assertEquals("staff", dir.getTitleById(11).getCode());
        assertTrue(dir.isBuiltInTitle(dir.getTitleById(CommonConst.NOTITLE_TITLE_ID)));
        // the boolean says whether the no-title title is included
        assertEquals(Arrays.asList("manager", "staff", "NoTitle"), codes(dir.getTitlesByRemoveStatus(true,
                Removed.FALSE, 0, 10, SortOrderKey.SORTORDER, Order.ASC)));
        assertEquals(Arrays.asList("manager", "staff"), codes(dir.getTitlesByRemoveStatus(false,
                Removed.FALSE, 0, 10, SortOrderKey.SORTORDER, Order.ASC)));
        // Offset 1 with limit -1 drops manager and keeps the rest.
        assertEquals(Arrays.asList("staff", "NoTitle"), codes(dir.getTitlesByRemoveStatus(true,
                Removed.FALSE, 1, -1, SortOrderKey.SORTORDER, Order.ASC)));
        // Only removed titles are listed here.
        assertEquals(Arrays.asList("old"), codes(dir.getTitlesByRemoveStatus(false,
                Removed.TRUE, 0, 10, SortOrderKey.SORTORDER, Order.ASC)));

        List<CustomItemDto> items = dir.getAllCustomItems(Published.BOTH, Editable.IGNORE);
        assertEquals(2, items.size());
        assertEquals("hobby", items.get(0).getCode());
        assertEquals(CustomItemType.USER_SELECT, items.get(1).getType());
        // Of the two custom items, only one is both public and editable.
        assertEquals(1, dir.getAllCustomItems(Published.PUBLIC, Editable.EDITABLE).size());
        assertEquals("mentor", dir.getCustomItemsByType(Published.BOTH, Editable.IGNORE,
                CustomItemType.USER_SELECT).get(0).getCode());
        // Three custom item values in all for users 1 and 2.
        assertEquals(3, dir.getCustomItemValuesByUserIds(Arrays.asList(1L, 2L)).size());
        // Narrowed to item 30 for user 1, only the chess value is left.
        List<CustomItemValueDto> values = dir.getCustomItemValuesByUserIdsItemIds(Arrays.asList(1L), Arrays.asList(30L));
        assertEquals(1, values.size());
        assertEquals("chess", values.get(0).getValue());
    }

    @Test
    public void signIn() throws Exception {
        IDirectoryService dir = directory();
        // A wrong password raises numAttempts to 1, and a right one resets it to 0.
        assertFalse(dir.authenticate("u1", "wrong", Valid.TRUE));
        assertEquals(1, scalar("SELECT numAttempts FROM {db}.login_attempts WHERE userId = 1"));
        assertTrue(dir.authenticate("u1", "pass1", Valid.TRUE));
        assertEquals(0, scalar("SELECT numAttempts FROM {db}.login_attempts WHERE userId = 1"));
        // An invalid user or an unknown code gives false rather than an exception.
        assertFalse(dir.authenticate("u3", "pass3", Valid.TRUE));
        assertFalse(dir.authenticate("nobody", "pass1", Valid.TRUE));
        try {
            dir.authenticate("u6", "pass6", Valid.TRUE);
            fail("expired");
        } catch (PasswordExpiredException e) {
            // a password older than the policy's ExpireTime (one year by default)
        }
        try {
            dir.authenticate("u5", "old", Valid.TRUE);
            fail("legacy");
        } catch (PasswordLegacyException e) {
            // the right legacy password: the user must set a new one
        }
        // A wrong legacy password just gives false.
        assertFalse(dir.authenticate("u5", "wrong", Valid.TRUE));
    }

    @Test
    public void lockoutAfterTheAttemptsOfThePolicyUntilTheMinutesPass() throws Exception {
        IDirectoryService dir = directory();
        // Three failures reach the policy's lockout threshold of 3.
        for (int i = 0; i < 3; i++) {
            assertFalse(dir.authenticate("u7", "wrong", Valid.TRUE));
        }
        try {
            // Even the right password is refused while locked out, and the exception carries the
            // attempt count and the limit.
            dir.authenticate("u7", "pass7", Valid.TRUE);
            fail("locked out");
        } catch (UserLockedOutException e) {
            assertEquals(3, e.getNumAttempts());
            assertEquals(3, e.getLockoutLimit());
        }
        // LockoutMinutes is 3: a lockout whose last attempt is older ends
        DirectoryData.exec(DOMAIN, "UPDATE login_attempts SET lastAttemptTime = UTC_TIMESTAMP() - INTERVAL 2 MINUTE WHERE userId = 7");
        try {
            dir.authenticate("u7", "pass7", Valid.TRUE);
            fail("still locked out");
        } catch (UserLockedOutException e) {
            // within the minutes
        }
        // 4 minutes ago is past the lockout, so sign-in succeeds and numAttempts goes back to 0.
        DirectoryData.exec(DOMAIN, "UPDATE login_attempts SET lastAttemptTime = UTC_TIMESTAMP() - INTERVAL 4 MINUTE WHERE userId = 7");
        assertTrue(dir.authenticate("u7", "pass7", Valid.TRUE));
        assertEquals(0, scalar("SELECT numAttempts FROM {db}.login_attempts WHERE userId = 7"));
    }

    @Test
    public void domainSettings() {
        Worker.open(DOMAIN, "slash");
        IDomainService domain = S2Util.getComponent(IDomainService.class);
        assertEquals("Example Inc.", domain.getSystemSettingByName("com.cybozu.slash.companyName"));
        // An unknown setting gives an empty string, or the default when one is passed.
        assertEquals("", domain.getSystemSettingByName("no.such.setting"));
        assertEquals("x", domain.getSystemSettingByName("no.such.setting", "x"));
        assertEquals("dir.example.com", domain.getFqdn());

        CompanyInfoDto company = domain.getCompanyInfo();
        assertEquals("Example Inc.", company.getName());
        assertEquals("", company.getUrl());
        assertEquals("logo1", company.getLogo().getBlobKey());

        IPasswordPolicy policy = domain.getPasswordPolicy();
        assertEquals(3, policy.getLockoutAttempts().getValue());
        assertEquals(LockoutMinutes.MIN_3, policy.getLockoutMinutes());
        assertEquals(ExpireTime.ONE_YEAR, policy.getExpireTime());
        // The content type is taken from the file name's extension.
        assertEquals("image/gif", domain.getContentType("logo.gif"));
    }

    @Test
    public void licencesComeOnlyFromAvailableServices() throws Exception {
        // A kintone context limits users to those licensed for that service.
        Worker.open(DOMAIN, "kintone");
        IDomainService domain = S2Util.getComponent(IDomainService.class);
        IDirectoryService dir = S2Util.getComponent(IDirectoryService.class);
        try {
            // no row: no service, and the application's users are none
            assertEquals(Collections.emptySet(), domain.getAvailableServices());
            assertTrue(domain.getAvailableServiceLicenses().isEmpty());
            assertEquals(Collections.emptySet(), dir.getAvailableServices(2));
            assertEquals(0, dir.countUsers(Valid.TRUE, Removed.FALSE));
            assertNull(dir.getUserById(1, Valid.TRUE, Removed.FALSE));

            // garoon's max_user of 0 keeps it out of the available services, so only kintone
            // counts.
            DirectoryData.exec(DOMAIN, "INSERT INTO available_services (service, max_user) VALUES ('kintone', 10), ('garoon', 0)");
            assertEquals(Collections.singleton("kintone"), domain.getAvailableServices());
            Set<LicenseDto> licenses = domain.getAvailableServiceLicenses();
            assertEquals(1, licenses.size());
            assertEquals(ServiceName.KINTONE, licenses.iterator().next().getService());
            assertEquals(10, licenses.iterator().next().getMaxUser());
            // User 2 may use kintone only.
            assertEquals(Collections.singleton("kintone"), dir.getAvailableServices(2));
            // the users of the application are those who may use its service
            assertEquals(Arrays.asList("u1", "u2"), codes(dir.getUsers(Valid.TRUE, Removed.FALSE,
                    UserSortOrderKey.CODE, Order.ASC, 0, 10)));
            // User 5 is not among the kintone users, so the lookup gives null.
            assertNull(dir.getUserById(5, Valid.TRUE, Removed.FALSE));
            assertTrue(dir.isAvailableUser("kintone", 1));
            assertFalse(dir.isAvailableUser("garoon", 2));
        } finally {
            // Restores the empty table that the first assertions of this test rely on.
            DirectoryData.exec(DOMAIN, "DELETE FROM available_services");
        }
    }
}
