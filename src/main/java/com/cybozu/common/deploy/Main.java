/*
 * Starts the deploy worker process. After logging setup and an optional startup delay, it either
 * runs an embedded Jetty server or, when a command-line argument is given, runs one job and exits.
 * The server path builds one connector from ServerSettings and mounts the messaging and
 * execution-control servlets. It can also replay a bootstrap file against the server's own /start/
 * endpoint, then blocks until the server stops. Success ends in System.exit(0); exceptions are
 * logged and rethrown.
 */
package com.cybozu.common.deploy;

import com.cybozu.common.async.JobFactory;
import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.core.Constants;
import com.cybozu.common.core.LogOption;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.deploy.logic.BootstrapStrategy;
import com.cybozu.common.deploy.logic.Request;
import com.cybozu.common.deploy.logic.impl.BootstrapRequest;
import com.cybozu.common.deploy.notify.NotifyListener;
import com.cybozu.common.deploy.servlet.EchoServlet;
import com.cybozu.common.deploy.servlet.LegacyApiServlet;
import com.cybozu.common.deploy.servlet.NotifyServlet;
import com.cybozu.common.deploy.servlet.ResumeServlet;
import com.cybozu.common.deploy.servlet.StartServlet;
import com.cybozu.common.deploy.servlet.StatusServlet;
import com.cybozu.common.deploy.servlet.StopServlet;
import com.cybozu.common.deploy.servlet.VersionServlet;

import java.io.File;
import java.io.IOException;

import javax.servlet.Servlet;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

    public static void main(String[] args) throws Exception {
        // Registered first so the shutdown line is logged on a normal JVM exit, including the
        // System.exit(0) below.
        Runtime.getRuntime().addShutdownHook(new ShutdownLoggingHandler());

        // LoggerFactoryを初期化させる
        LogOption logOpt = new LogOption();
        logOpt.load(System.getProperties());
        logOpt.init();

        Logger logger = LoggerFactory.getLogger(Main.class);
        // First use of ServerSettings, so the system properties are read here, after logging is
        // configured; toString lists every field.
        logger.info("setting - " + ServerSettings.getInstance());

        try {
            // 起動遅延
            StartupDelayer delayer = new StartupDelayer();
            // Blocks before any server or job starts; an InterruptedException or TimeoutException
            // from it is logged and rethrown below.
            delayer.delay();

            // 引数で指定されたスケジューラ処理を実行して終了する
            if (ArrayUtils.isEmpty(args)) {
                new Main().run();

            } else {
                // Only the first argument is used; it goes to JobFactoryImpl, and the process
                // exits after that one run.
                action(args[0]);
            }

        } catch (Exception e) {
            logger.error("Unhandled exception", e);
            throw e;
        }

        System.exit(0);
    }

    /**
     * The listener is closed by try-with-resources before the finally block stops and destroys the
     * server, whether run succeeds or fails.
     */
    private void run() throws Exception {
        Server server = getServer();
        try (NotifyListener listener = new NotifyListener()) {
            // アプリケーションの起動
            server.start();

            // 初回起動時の自動実行設定処理
            String bootstrap = ServerSettings.getInstance().getBootstrap();
            if (StringUtils.isNotBlank(bootstrap)) {
                // Index 0 is the single ServerConnector added in getServer, so bootstrap calls go
                // to this server's own configured host and port.
                NetworkConnector connector = (NetworkConnector) server.getConnectors()[0];
                BootstrapStrategy handler = new BootstrapStrategy(connector.getHost(), connector.getPort());
                // Any exception from parsing the file or from a start call ends run here. Listen
                // and join are skipped, and the finally block stops the server.
                Request request = BootstrapRequest.parse(new File(bootstrap));
                handler.handleRequest(request);
            }

            // サーバ側からのイベントを受け取る受け口
            listener.listen();

            // サーバからの応答待ち
            server.join();

        } finally {
            server.stop();
            server.destroy();
        }
    }

    /**
     * Runs one job in worker mode: a WORKER context for the constant domain and application is
     * built first and destroyed in finally, even if the factory or runner throws.
     */
    private static void action(String arg) throws Exception {
        Context context = Contexts.newBuilder(ContextType.WORKER)
                .setDomainId(Constants.DOMAIN_ID)
                .setApplicationName(Constants.APPLICATION_NAME)
                .build();
        try {
            JobFactory factory = new JobFactoryImpl(arg);
            JobRunner runner = new JobRunner(factory);
            runner.call();
        } finally {
            context.destroy();
        }
    }

    private Server getServer() throws IOException {
        Server server = new Server();
        server.setStopTimeout(3L);
        // Stop-at-shutdown lets Jetty stop this server from a JVM shutdown hook, so System.exit
        // from DeployService.stop also shuts it down.
        server.setStopAtShutdown(true);

        server.addConnector(getConnector(server));

        server.setHandler(getHandlerList(server));
        return server;
    }

    private Connector getConnector(Server server) {
        ServerConnector conn = new ServerConnector(server);
        ServerSettings settings = ServerSettings.getInstance();
        conn.setIdleTimeout(settings.getIdleTimeout());
        conn.setHost(settings.getHost());
        conn.setPort(settings.getPort());
        return conn;
    }

    private HandlerList getHandlerList(Server server) throws IOException {
        HandlerList handlers = new HandlerList();
        handlers.addHandler(getHandler(server));
        return handlers;
    }

    /**
     * /status is an exact-path mapping; every other servlet uses a prefix mapping that also
     * receives sub-paths. For example, /start/d1/a1/deploy reaches StartServlet.
     */
    private ServletContextHandler getHandler(Server server) throws IOException {
        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/");
        handler.setServer(server);

        // メッセージ送受信用
        addServlet(handler, new LegacyApiServlet(), "/api/*");
        addServlet(handler, new EchoServlet(), "/echo/*");
        addServlet(handler, new NotifyServlet(), "/notify/*");
        addServlet(handler, new VersionServlet(), "/version/*");

        // 実行制御
        addServlet(handler, new StatusServlet(), "/status");
        addServlet(handler, new StopServlet(), "/stop/*");
        addServlet(handler, new StartServlet(), "/start/*");
        addServlet(handler, new ResumeServlet(), "/resume/*");

        return handler;
    }

    private void addServlet(ServletContextHandler handler, Servlet servlet, String path) {
        handler.addServlet(new ServletHolder(servlet), path);
    }
}
