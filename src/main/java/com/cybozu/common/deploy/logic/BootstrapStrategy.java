/*
 * Turns each combination chosen by Strategy into an HTTP GET against the /start/ endpoint of the
 * given host and port. Every override delegates to executeByContext, passing null for the parts
 * its combination lacks. executeByContext sends a request only when action, domain and application
 * are all non-blank, so only fully specified combinations produce traffic.
 */
package com.cybozu.common.deploy.logic;

import java.net.URI;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public class BootstrapStrategy extends Strategy {

    /**
     * Host and port of the target server; Main passes the values of its own connector.
     */
    private final String host;

    private final int port;

    private static final String START_PATH = "/start/";

    public BootstrapStrategy(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    protected void callOnce() throws Exception {
        executeByContext(null, null, null);
    }

    @Override
    protected void callByDomain(String domainId) throws Exception {
        executeByContext(null, domainId, null);
    }

    @Override
    protected void callByApplication(String appName) throws Exception {
        executeByContext(null, null, appName);
    }

    @Override
    protected void callByContext(String domainId, String appName) throws Exception {
        executeByContext(null, domainId, appName);
    }

    @Override
    protected void executeByAction(String actionName) throws Exception {
        executeByContext(actionName, null, null);
    }

    @Override
    protected void executeByDomain(String actionName, String domainId) throws Exception {
        executeByContext(actionName, domainId, null);
    }

    @Override
    protected void executeByApplication(String actionName, String appName) throws Exception {
        executeByContext(actionName, null, appName);
    }

    @Override
    protected void executeByContext(String actionName, String domainId, String appName) throws Exception {
        HttpClient client = new DefaultHttpClient();
        URIBuilder builder = new URIBuilder();
        if (StringUtils.isBlank(domainId) || StringUtils.isBlank(appName) || StringUtils.isBlank(actionName)) {
            return;
        }
        // call executable
        String path = START_PATH + domainId + "/" + appName + "/" + actionName;
        builder.setScheme("http").setHost(host).setPort(port).setPath(path);
        URI uri = builder.build();
        HttpGet method = new HttpGet(uri);
        try {
            HttpResponse response = client.execute(method);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                // Any status other than 200 aborts with an exception, which leaves Strategy's
                // loops, so later combinations are not sent.
                throw new Exception("Server returned " + status + ".");
            }
        } finally {
            // Releases the connection and the client whether the call succeeded or failed.
            method.releaseConnection();
            client.getConnectionManager().shutdown();
        }
    }

}
