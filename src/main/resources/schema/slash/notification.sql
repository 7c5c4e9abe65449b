-- Push notifications: the device keys of the users, by application (service) and mobile app.

CREATE TABLE IF NOT EXISTS push_notification_key (
    userId BIGINT NOT NULL,
    deviceKey VARCHAR(255) NOT NULL,
    appName VARCHAR(255) NOT NULL,
    serviceName VARCHAR(255) NOT NULL,
    os VARCHAR(32),
    KEY (userId, serviceName),
    KEY (deviceKey)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
