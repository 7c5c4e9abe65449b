-- Directory sync (common/sync) in the database shared by the applications of a domain: <domain>_slash.

-- One row per queued sync message that failed or was skipped (SyncDaoImpl.insertResult replaces by qid).
CREATE TABLE IF NOT EXISTS _dir_sync_result (
    qid BIGINT NOT NULL PRIMARY KEY,
    type VARCHAR(32) NOT NULL,
    time DATETIME NOT NULL,
    operation VARCHAR(32) NOT NULL,
    operand VARCHAR(32) NOT NULL,
    operator BIGINT,
    errorTarget VARCHAR(255),
    errorCode VARCHAR(32),
    errorMessage TEXT,
    numAttempts INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Flags of the sync: fatal_error_sync, attempt_full_sync ("true" or "false").
CREATE TABLE IF NOT EXISTS _dir_sync_status (
    `key` VARCHAR(255) NOT NULL PRIMARY KEY,
    value VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
