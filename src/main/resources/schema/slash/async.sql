-- The database shared by the applications of a domain: <domain>_slash.

CREATE TABLE IF NOT EXISTS _failed_queue (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    appName VARCHAR(255) NOT NULL,
    queueId BIGINT NOT NULL,
    jobName VARCHAR(255) NOT NULL,
    message MEDIUMTEXT,
    ctime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    stacktrace MEDIUMTEXT,
    threadName VARCHAR(255),
    jobId VARCHAR(255),
    errorNumber VARCHAR(255),
    causeMessage TEXT,
    UNIQUE KEY (appName, queueId),
    KEY (jobName, ctime)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
