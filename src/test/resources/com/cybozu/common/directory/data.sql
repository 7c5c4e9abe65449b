-- Directory data of the tests, over the built-in rows of schema/slash/directory.sql.
-- Organizations: Root > dev (1) > devA (2), Root > sales (3); hpath is base 62 ids and '/'.
INSERT INTO _dir_organization (id, code, name, parentOrg, hpath, depth, sortOrder) VALUES
    (1, 'dev', 'Development', 7532782697181632512, '/1/', 1, 2),
    (2, 'devA', 'Development A', 1, '/1/2/', 2, 1),
    (3, 'sales', 'Sales', 7532782697181632512, '/3/', 1, 1);

INSERT INTO _dir_title (id, code, name, sortOrder, removed) VALUES
    (10, 'manager', 'Manager', 1, FALSE),
    (11, 'staff', 'Staff', 2, FALSE),
    (12, 'old', 'Old', 3, TRUE);

-- u1 and u7 sign in with pass1 / pass7; u3 is invalid, u4 removed; u5 has a legacy (MD5)
-- password "old"; u6's password is two years old.
INSERT INTO _dir_user (id, code, name, surNameReading, employeeNumber, office, joinDate, primaryOrganization,
        password, salt, legacyPassword, passwordMtime, valid, removed, sortOrder) VALUES
    (1, 'u1', 'Alice', 'smith', 'E1', 'Tokyo', '2015-05-01', 1,
        UPPER(SHA2('pass1:salt1', 256)), 'salt1', NULL, NOW(), TRUE, FALSE, 3),
    (2, 'u2', 'Bob', 'jones', 'E2', 'Osaka', '2014-01-01', 2, NULL, NULL, NULL, NULL, TRUE, FALSE, 1),
    (3, 'u3', 'Carol', 'brown', 'E3', 'Tokyo', '2016-01-01', NULL, NULL, NULL, NULL, NULL, FALSE, FALSE, 2),
    (4, 'u4', 'Dave', 'white', 'E4', 'Tokyo', '2016-01-01', NULL, NULL, NULL, NULL, NULL, TRUE, TRUE, 4),
    (5, 'u5', 'Eve', 'green', 'E5', 'Osaka', '2013-01-01', NULL, NULL, NULL, MD5('old'), NULL, TRUE, FALSE, 5),
    (6, 'u6', 'Frank', 'black', 'E6', 'Tokyo', '2012-01-01', 3,
        UPPER(SHA2('pass6:salt6', 256)), 'salt6', NULL, NOW() - INTERVAL 2 YEAR, TRUE, FALSE, 6),
    (7, 'u7', 'Grace', 'gray', 'E7', 'Osaka', NULL, NULL,
        UPPER(SHA2('pass7:salt7', 256)), 'salt7', NULL, NOW(), TRUE, FALSE, 7);

INSERT INTO _dir_org_user_relation (organizationId, userId, titleId, sortOrder) VALUES
    (1, 1, 10, 1),
    (2, 2, 11, 1),
    (3, 6, 7532782697181632512, 1);

INSERT INTO _dir_group (id, code, name, type) VALUES (20, 'g1', 'Group 1', FALSE);
INSERT INTO _dir_group_user_relation (groupId, userId) VALUES (20, 1), (20, 2);

INSERT INTO custom_item (id, code, name, sortOrder, published, editable, type) VALUES
    (30, 'hobby', 'Hobby', 1, TRUE, TRUE, 'SINGLE_LINE_TEXT'),
    (31, 'mentor', 'Mentor', 2, FALSE, TRUE, 'USER_SELECT');
INSERT INTO custom_item_value (userId, itemId, value) VALUES (1, 30, 'chess'), (1, 31, '2'), (2, 30, 'go');

INSERT INTO system_settings (name, value) VALUES
    ('com.cybozu.common.directory.passwordpolicy.LockoutAttempts', '3'),
    ('com.cybozu.common.directory.passwordpolicy.LockoutMinutes', '3'),
    ('com.cybozu.slash.fqdn', 'dir.example.com'),
    ('com.cybozu.slash.companyName', 'Example Inc.'),
    ('com.cybozu.slash.companyLogo', '{"blobKey":"logo1"}');

-- The services each user may use; available_services stays empty here (the tests add rows).
INSERT INTO _dir_available_user (userId, service) VALUES (1, 'kintone'), (2, 'kintone'), (2, 'garoon');
