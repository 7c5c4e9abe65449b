-- Archived audit log files, one a partition day (REPLACE overwrites by partitionDate).

CREATE TABLE IF NOT EXISTS _audit_log_archive_info (
    partitionDate DATE NOT NULL PRIMARY KEY,
    `size` BIGINT NOT NULL,
    blobId VARCHAR(255) NOT NULL,
    `format` VARCHAR(16) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
