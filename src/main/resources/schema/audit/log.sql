-- The audit log of a domain: <domain>_audit. The DAO reads the columns of `SELECT *` by position.

CREATE TABLE IF NOT EXISTS _audit_log (
    createdAt DATETIME NOT NULL,
    userId BIGINT,
    remoteAddr VARCHAR(255) NOT NULL,
    serviceName VARCHAR(255),
    applicationName VARCHAR(255),
    priority INT NOT NULL,
    action VARCHAR(255),
    result VARCHAR(255),
    errorNumber VARCHAR(255),
    information TEXT,
    KEY (createdAt)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
