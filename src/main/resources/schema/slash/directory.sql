-- The directory in the database shared by the applications of a domain: <domain>_slash.
-- The relation tables have no id column: the SQL of group conditions tests a bare `id`.

CREATE TABLE IF NOT EXISTS _dir_user (
    id BIGINT NOT NULL PRIMARY KEY,
    code VARCHAR(255) NOT NULL,
    name VARCHAR(255),
    password VARCHAR(255),
    salt VARCHAR(255),
    legacyPassword VARCHAR(255),
    legacySalt VARCHAR(255),
    timezone VARCHAR(255),
    locale VARCHAR(255),
    langLocale VARCHAR(255),
    dateTimeLocale VARCHAR(255),
    numberLocale VARCHAR(255),
    surname VARCHAR(255),
    middleName VARCHAR(255),
    givenname VARCHAR(255),
    surNameReading VARCHAR(255),
    givenNameReading VARCHAR(255),
    initials VARCHAR(255),
    description TEXT,
    photo VARCHAR(255),
    photoMime VARCHAR(255),
    photoMd5 VARCHAR(255),
    email VARCHAR(255),
    phone VARCHAR(255),
    url VARCHAR(255),
    employeeNumber VARCHAR(255),
    employeeType VARCHAR(255),
    extensionNumber VARCHAR(255),
    office VARCHAR(255),
    extendedData TEXT,
    mobilePhone VARCHAR(255),
    callto VARCHAR(255),
    temporaryPassword BOOLEAN NOT NULL DEFAULT FALSE,
    ignorePasswordExpire BOOLEAN NOT NULL DEFAULT FALSE,
    primaryOrganization BIGINT,
    joinDate DATE,
    birthDate DATE,
    passwordMtime DATETIME,
    valid BOOLEAN NOT NULL DEFAULT TRUE,
    ctime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    mtime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    removed BOOLEAN NOT NULL DEFAULT FALSE,
    localNameLocale VARCHAR(255),
    localName VARCHAR(255),
    sortOrder INT NOT NULL DEFAULT 2147483647,
    KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- hpath: the ids from the root down, each in base 62 followed by '/'; the root's is '/'.
-- Base 62 tells upper from lower case, so hpath compares case-sensitively.
CREATE TABLE IF NOT EXISTS _dir_organization (
    id BIGINT NOT NULL PRIMARY KEY,
    code VARCHAR(255) NOT NULL,
    name VARCHAR(255),
    localNameLocale VARCHAR(255),
    localName VARCHAR(255),
    description TEXT,
    parentOrg BIGINT NOT NULL DEFAULT 0,
    hpath VARCHAR(1024) COLLATE utf8mb4_bin NOT NULL,
    depth INT NOT NULL,
    ctime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    mtime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    removed BOOLEAN NOT NULL DEFAULT FALSE,
    sortOrder INT NOT NULL DEFAULT 2147483647,
    KEY (code),
    KEY (parentOrg)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS _dir_title (
    id BIGINT NOT NULL PRIMARY KEY,
    code VARCHAR(255) NOT NULL,
    name VARCHAR(255),
    localNameLocale VARCHAR(255),
    localName VARCHAR(255),
    description TEXT,
    ctime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    mtime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    removed BOOLEAN NOT NULL DEFAULT FALSE,
    sortOrder INT NOT NULL DEFAULT 2147483647,
    KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- type: FALSE static (members in _dir_group_user_relation), TRUE dynamic (members by groupCondition)
CREATE TABLE IF NOT EXISTS _dir_group (
    id BIGINT NOT NULL PRIMARY KEY,
    code VARCHAR(255) NOT NULL,
    name VARCHAR(255),
    localNameLocale VARCHAR(255),
    localName VARCHAR(255),
    description TEXT,
    type BOOLEAN NOT NULL DEFAULT FALSE,
    published BOOLEAN NOT NULL DEFAULT TRUE,
    groupCondition TEXT,
    ctime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    mtime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    removed BOOLEAN NOT NULL DEFAULT FALSE,
    sortOrder INT NOT NULL DEFAULT 2147483647,
    KEY (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS _dir_org_user_relation (
    organizationId BIGINT NOT NULL,
    userId BIGINT NOT NULL,
    titleId BIGINT NOT NULL,
    sortOrder INT NOT NULL DEFAULT 2147483647,
    PRIMARY KEY (organizationId, userId),
    KEY (userId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS _dir_group_user_relation (
    groupId BIGINT NOT NULL,
    userId BIGINT NOT NULL,
    sortOrder INT NOT NULL DEFAULT 2147483647,
    PRIMARY KEY (groupId, userId),
    KEY (userId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The services a user may use; a service counts only where available_services has its row.
CREATE TABLE IF NOT EXISTS _dir_available_user (
    userId BIGINT NOT NULL,
    service VARCHAR(255) NOT NULL,
    PRIMARY KEY (userId, service)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The licences of the domain: a service is available when its row has max_user other than 0.
CREATE TABLE IF NOT EXISTS available_services (
    service VARCHAR(255) NOT NULL PRIMARY KEY,
    max_user INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- type: a CustomItemType name (SINGLE_LINE_TEXT, USER_SELECT)
CREATE TABLE IF NOT EXISTS custom_item (
    id BIGINT NOT NULL PRIMARY KEY,
    code VARCHAR(255) NOT NULL,
    name VARCHAR(255),
    sortOrder INT NOT NULL DEFAULT 2147483647,
    published BOOLEAN NOT NULL DEFAULT TRUE,
    editable BOOLEAN NOT NULL DEFAULT TRUE,
    type VARCHAR(64) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS custom_item_value (
    userId BIGINT NOT NULL,
    itemId BIGINT NOT NULL,
    value TEXT,
    PRIMARY KEY (userId, itemId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS system_settings (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    value TEXT,
    UNIQUE KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- lastAttemptTime is written in UTC (UTC_TIMESTAMP()).
CREATE TABLE IF NOT EXISTS login_attempts (
    userId BIGINT NOT NULL PRIMARY KEY,
    numAttempts INT NOT NULL DEFAULT 0,
    lastAttemptTime DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The certificates issued to users, as DirectoryServiceImpl.isCertificateIssued reads them.
CREATE TABLE IF NOT EXISTS view_dir_cert (
    certId BIGINT NOT NULL PRIMARY KEY,
    userId BIGINT NOT NULL,
    KEY (userId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The built-in entities (CommonConst): the administrator user, the root organization, the
-- no-title title, and the Administrators and Everyone groups with the administrator in them.
INSERT IGNORE INTO _dir_user (id, code, name) VALUES (7532782697181632512, 'Administrator', 'Administrator');
INSERT IGNORE INTO _dir_organization (id, code, name, parentOrg, hpath, depth)
    VALUES (7532782697181632512, 'Root', 'Root', 0, '/', 0);
INSERT IGNORE INTO _dir_title (id, code, name) VALUES (7532782697181632512, 'NoTitle', '');
INSERT IGNORE INTO _dir_group (id, code, name) VALUES (7532782697181632512, 'Administrators', 'Administrators');
INSERT IGNORE INTO _dir_group (id, code, name) VALUES (7532782697181632513, 'Everyone', 'Everyone');
INSERT IGNORE INTO _dir_group_user_relation (groupId, userId) VALUES (7532782697181632512, 7532782697181632512);
INSERT IGNORE INTO _dir_group_user_relation (groupId, userId) VALUES (7532782697181632513, 7532782697181632512);
