/*
 * Checks that an AbstractAuditLogger subclass, written as an application would write it, sends
 * each record both to the Log4j audit logger and to the domain's _audit_log table, and that
 * initialize rejects a malformed remote address. Each test builds its logger from the components
 * of a worker context opened for domain "audit", application "app". That context is destroyed
 * after every test, and the domain is prepared once before all of them.
 */
package com.cybozu.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.shard.ShardService;
import com.cybozu.common.log.dao.AuditLogDao;
import com.cybozu.common.log.dao.AuditLogSettingDao;
import com.cybozu.common.log.dto.LogRecordDto;
import com.cybozu.common.test.Databases;
import com.cybozu.common.test.TestDomain;
import com.cybozu.common.test.Worker;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.seasar.framework.container.S2Container;

public class AuditLoggerTest {

    /** A caller's logger, as an application writes it: it stores every record in both places. */
    static class AppAuditLogger extends AbstractAuditLogger {
        /**
         * An empty notify keeps the tests to what store writes.
         */
        @Override
        public void notify(LogRecordDto dto, HttpServletRequest request) {
        }

        @Override
        public void info(String action, String result, String information) {
            store(createLogRecordDto(INFO_LEVEL, action, result, information));
        }

        @Override
        public void critical(String action, String result, String information) {
            store(createLogRecordDto(CRITICAL_LEVEL, action, result, information));
        }

        /**
         * Reads the domain id from the current context, so it works only while a context is open,
         * as newLogger arranges. The record goes to storeDB and then to storeFile under the same
         * domain id.
         */
        private void store(LogRecordDto dto) {
            String domainId = Contexts.currentContext().getDomainId();
            storeDB(domainId, dto);
            storeFile(domainId, dto);
        }
    }

    @BeforeClass
    public static void prepare() throws Exception {
        TestDomain.prepare("audit", "audit");
    }

    @After
    public void close() {
        // Destroys the context that newLogger opened through Worker.open, so the next test starts
        // without one.
        Contexts.currentContext().destroy();
    }

    /**
     * The logger is created with new rather than by the container, so the shard service and both
     * DAOs are taken from the opened context's container and injected by hand.
     */
    private static AppAuditLogger newLogger() {
        Context context = Worker.open("audit", "app");
        S2Container container = context.getContainer();
        AppAuditLogger logger = new AppAuditLogger();
        logger.setShardService((ShardService) container.getComponent(ShardService.class));
        logger.setDao((AuditLogDao) container.getComponent(AuditLogDao.class));
        logger.setSettingDao((AuditLogSettingDao) container.getComponent(AuditLogSettingDao.class));
        return logger;
    }

    @Test
    public void callersLoggerStoresInDatabaseAndAuditLog() throws Exception {
        AppAuditLogger logger = newLogger();
        // Service, application, user id 7 and remote address given here are the values the stored
        // row must carry.
        logger.initialize("office", "schedule", 7L, "192.0.2.10");
        StringWriter out = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
        // Attaching to the audit logger's name captures what storeFile writes. The finally removes
        // the appender so later logging does not land in this StringWriter.
        Logger.getLogger(AuditLogger.AUDIT_LOG_SERVICE_NAME).addAppender(appender);
        try {
            logger.critical("login", "failure", "bad password");
        } finally {
            Logger.getLogger(AuditLogger.AUDIT_LOG_SERVICE_NAME).removeAppender(appender);
        }
        // Under SimpleLayout a critical record shows as WARN, so the critical level reaches Log4j
        // as WARN.
        assertEquals("WARN - domainId=audit, action=login, result=failure, information=bad password",
                out.toString().trim());

        // Reads the raw table of the "audit" application database and maps the row with the
        // logger's own DAO. The final rs.next() check requires exactly one row.
        try (Connection conn = Databases.connect(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM audit_audit._audit_log")) {
            assertTrue(rs.next());
            LogRecordDto row = logger.getDao().createRecord(rs);
            assertEquals(Long.valueOf(7), row.getUserId());
            assertEquals("192.0.2.10", row.getRemoteAddr());
            assertEquals("office", row.getServiceName());
            assertEquals("schedule", row.getApplicationName());
            assertEquals(Integer.valueOf(AuditLogger.CRITICAL_LEVEL), row.getPriority());
            assertEquals("login", row.getAction());
            assertEquals("failure", row.getResult());
            assertEquals("bad password", row.getInformation());
            // The creation time is only required to lie within 60 s of the test's clock.
            assertTrue(Math.abs(row.getCreatedAt().getMillis() - System.currentTimeMillis()) < 60000);
            assertTrue(!rs.next());
        }
    }

    @Test
    public void invalidRemoteAddressIsRefused() {
        AppAuditLogger logger = newLogger();
        try {
            // Text after a semicolon makes the address invalid, so initialize must throw
            // IllegalArgumentException; reaching fail means it was accepted.
            logger.initialize("office", "schedule", 7L, "192.0.2.10; DROP");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
