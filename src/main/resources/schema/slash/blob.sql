-- Blobs stored for a while: TemporaryStoredBlobLogic removes those older than three days.

CREATE TABLE IF NOT EXISTS temporary_stored_blob (
    blobKey VARCHAR(64) NOT NULL PRIMARY KEY,
    `date` DATETIME NOT NULL,
    KEY (`date`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
