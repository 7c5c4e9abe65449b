/*
 * Tests the directory service's group conditions: encodeGroupCondition turns a query-language
 * expression into a stored form whose entity codes are replaced by ids, and decodeGroupCondition
 * turns it back. The class loads the domain data once; each test then opens a worker context as
 * "slash" and destroys it afterwards. The second test writes an encoded condition straight into
 * the group table as a dynamic group and checks that membership queries evaluate it against the
 * current users.
 */
package com.cybozu.common.directory.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.DirectoryData;
import com.cybozu.common.directory.GroupType;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.UserSortOrderKey;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.entity.IEntity;
import com.cybozu.common.directory.exception.CannotReverseToExpressionException;
import com.cybozu.common.directory.exception.IllegalGroupTypeQueryException;
import com.cybozu.common.directory.exception.IllegalKeyOperatorPairException;
import com.cybozu.common.directory.exception.NonExistentEntityCodeException;
import com.cybozu.common.test.Worker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Group conditions in the query language, stored as JSON, and the dynamic groups they define, on
 * the data of data.sql.
 */
public class GroupConditionTest {

    /**
     * The same domain name goes to DirectoryData.prepare, Worker.open and every exec, so all of
     * them act on one data set.
     */
    private static final String DOMAIN = "dir3";

    private IDirectoryService dir;

    @BeforeClass
    public static void prepare() throws Exception {
        // Runs once for the class, so every test shares this data, and a test that changes rows
        // must restore them, as the finally block further down does.
        DirectoryData.prepare(DOMAIN);
    }

    @Before
    public void open() {
        // A fresh context is opened before each test and destroyed in close, so dir is fetched
        // anew for each test.
        Worker.open(DOMAIN, "slash");
        dir = S2Util.getComponent(IDirectoryService.class);
    }

    @After
    public void close() {
        // Destroys the context opened in open, so nothing held by one test's context reaches the
        // next.
        Contexts.currentContext().destroy();
    }

    /**
     * Keeps the order of the input list, so asserting on the result also checks the sort order.
     */
    private static List<String> codes(List<? extends IEntity> entities) {
        List<String> codes = new ArrayList<String>();
        for (IEntity entity : entities) {
            codes.add(entity.getCode());
        }
        return codes;
    }

    @Test
    public void conditionIsStoredWithIdsAndReadBackWithCodes() throws Exception {
        String stored = dir.encodeGroupCondition("user in (\"u1\", \"u2\") and organization <= \"dev\""
                + " or title = \"staff\" or group != \"g1\" or joinDate >= \"2015-04-01T09:00\"");
        // codes become ids; a date keeps its day
        assertTrue(stored, stored.contains("\"1\"") && stored.contains("\"20\"") && stored.contains("\"11\""));
        // Neither the codes nor the time of day survive encoding; "T09" would only remain if the
        // time were kept.
        assertFalse(stored, stored.contains("u1") || stored.contains("dev") || stored.contains("T09"));
        // Decoding restores the codes and gives joinDate back as the day alone.
        assertEquals("user in (\"u1\", \"u2\") and organization <= \"dev\" or title = \"staff\""
                + " or group != \"g1\" or joinDate >= \"2015-04-01\"", dir.decodeGroupCondition(stored));

        try {
            dir.encodeGroupCondition("organization >= \"dev\"");
            fail("organization takes no >=");
        } catch (IllegalKeyOperatorPairException e) {
            // The exception reports the offending key and operator separately.
            assertEquals("organization", e.getKey());
            assertEquals(">=", e.getOperator());
        }
        try {
            // Fails although the first clause is valid, so each clause is checked, not just the
            // first.
            dir.encodeGroupCondition("user = \"u1\" and joinDate != \"2015-04-01\"");
            fail("joinDate takes no !=");
        } catch (IllegalKeyOperatorPairException e) {
            assertEquals("joinDate", e.getKey());
        }
        try {
            dir.encodeGroupCondition("user = \"nobody\"");
            fail("no such user");
        } catch (NonExistentEntityCodeException e) {
            // expected
        }
        try {
            dir.encodeGroupCondition("user = ");
            fail("syntax");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            // Swapping the stored id 20 for one absent from the data makes the reverse mapping
            // fail.
            dir.decodeGroupCondition(stored.replace("\"20\"", "\"99\""));
            fail("group 99 is gone");
        } catch (CannotReverseToExpressionException e) {
            // expected
        }
    }

    @Test
    public void dynamicGroupFollowsItsConditionOnTheUsers() throws Exception {
        // dev and below (u1, u2) or joined before mid 2014 (u2, u5, u6; u7 has no date)
        String stored = dir.encodeGroupCondition("organization <= \"dev\" or joinDate < \"2014-06-01\"");
        // Clears any row with id 21 first, so the insert cannot collide with it.
        DirectoryData.exec(DOMAIN, "DELETE FROM _dir_group WHERE id = 21");
        // Quotes are doubled and backslashes escaped so the stored JSON survives inside the SQL
        // string literal; type TRUE makes the group dynamic.
        DirectoryData.exec(DOMAIN, "INSERT INTO _dir_group (id, code, name, type, groupCondition) VALUES (21, 'dyn', 'Dynamic', TRUE, '"
                + stored.replace("'", "''").replace("\\", "\\\\") + "')");

        // u1 is under dev, and u6 joined early; u7 matches neither clause, and u3 is neither under
        // dev nor an early joiner.
        assertTrue(dir.belongsToGroup(1, 21));
        assertTrue(dir.belongsToGroup(6, dir.getGroupByCode("dyn")));
        assertFalse(dir.belongsToGroup(7, 21));
        assertFalse(dir.belongsToGroup(3, 21));
        assertEquals(Arrays.asList("u1", "u2", "u5", "u6"), codes(dir.getUsersByGroupId(21, Valid.TRUE, Removed.FALSE,
                UserSortOrderKey.CODE, Order.ASC, 0, 10)));
        assertEquals(4, dir.countUsersByGroupId(21, Valid.TRUE, Removed.FALSE));
        // With GroupType.BOTH, u1's groups include the dynamic dyn as well as the static g1,
        // sorted by code.
        assertEquals(Arrays.asList("dyn", "g1"), codes(dir.getGroupsByUserId(1, GroupType.BOTH, Published.BOTH,
                Removed.FALSE, SortOrderKey.CODE, Order.ASC)));

        // the members follow the users: u7 moves under devA
        DirectoryData.exec(DOMAIN, "INSERT INTO _dir_org_user_relation (organizationId, userId, titleId) VALUES (2, 7, 11)");
        try {
            assertTrue(dir.belongsToGroup(7, 21));
            assertEquals(5, dir.countUsersByGroupId(21, Valid.TRUE, Removed.FALSE));
        } finally {
            // Removes the relation again so later tests see u7 without an organization.
            DirectoryData.exec(DOMAIN, "DELETE FROM _dir_org_user_relation WHERE userId = 7");
        }

        // a dynamic group can't be named in a condition
        try {
            // dyn is the dynamic group inserted above, so naming it in a condition is refused.
            dir.encodeGroupCondition("group = \"dyn\"");
            fail("dynamic group in a condition");
        } catch (IllegalGroupTypeQueryException e) {
            // expected
        }
    }
}
