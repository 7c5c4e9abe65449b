-- The village master database (named `village`, host from <config>/village.json): the relay
-- queue that the dir-relay-worker job writes. ctime and utime (unlock time) are UTC.

CREATE TABLE IF NOT EXISTS _qt_village_operation (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    message MEDIUMBLOB NOT NULL,
    ctime DATETIME NOT NULL,
    utime DATETIME NOT NULL,
    gid VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
