/*
 * Extends the HTTP Solr client so that update requests are built and sent here instead of by the
 * parent class. They are POSTed to the base URL plus /update, with the parser's wt and version
 * parameters, and their body is streamed by UpdateRequestProducer. A small set of status codes is
 * accepted; any other code raises RemoteSolrException after the body is consumed. Accepted
 * responses are parsed, except that with no parser the raw content stream is returned for the
 * caller to read. Non-update requests go through the parent unchanged.
 */
package com.cybozu.common.fts.impl.solr;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.util.EntityUtils;
import org.apache.solr.client.solrj.ResponseParser;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BinaryResponseParser;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.util.NamedList;

public class CyDECSolrServer extends HttpSolrServer {
    private static final long serialVersionUID = -3216283568039540745L;

    /**
     * Charset used by getReason when URL-decoding its fallback message.
     */
    static final String UTF_8 = "UTF-8";

    /**
     * Codes that pass checkStatusCode: 200, 400, 409, 301 and 302. Every code except 200 still
     * reaches parseResponse, which parses the body and then throws, so a 400 or 409 carries Solr's
     * own error message instead of only the HTTP reason phrase.
     */
    private static final Set<Integer> ACCEPTABLE_STATUSCODE;
    static {
        Set<Integer> set = Sets.newHashSet();
        set.add(HttpStatus.SC_OK);
        set.add(HttpStatus.SC_BAD_REQUEST);
        set.add(HttpStatus.SC_CONFLICT);
        set.add(HttpStatus.SC_MOVED_PERMANENTLY);
        set.add(HttpStatus.SC_MOVED_TEMPORARILY);
        ACCEPTABLE_STATUSCODE = Collections.unmodifiableSet(set);
    }

    /**
     * Constructor.
     * @param baseURL String
     */
    public CyDECSolrServer(final String baseURL) {
        super(baseURL);
    }

    /**
     * Constructor.
     * @param baseURL String
     * @param client HttpClient
     */
    public CyDECSolrServer(final String baseURL, final HttpClient client) {
        // Defaults to BinaryResponseParser, so update responses are requested and read in Solr's
        // binary javabin format.
        super(baseURL, client, new BinaryResponseParser());
    }

    /**
     * Constructor.
     * @param baseURL String
     * @param client HttpClient
     * @param parser ResponseParser
     */
    public CyDECSolrServer(final String baseURL, final HttpClient client, final ResponseParser parser) {
        super(baseURL, client, parser);
    }

    /**
     * Override method.
     *
     * Update requests are posted directly to /update; other requests use the default handling.
     */
    @Override
    public NamedList<Object> request(
                       final SolrRequest request,
                       final ResponseParser processor) throws SolrServerException, IOException {
        // Only UpdateRequest instances, including subclasses, take the custom path.
        if (!(request instanceof UpdateRequest)) {
            return super.request(request, processor);
        }

        final HttpPost method = createPostData((UpdateRequest) request);
        // Uses the parent's HttpClient, so both paths share the same connection settings.
        final HttpResponse response = getHttpClient().execute(method);
        // On a rejected status, the entity is consumed before rethrowing so the connection is
        // released back to the client.
        try {
            checkStatusCode(response);
        } catch (RemoteSolrException e) {
            EntityUtils.consume(response.getEntity());
            throw e;
        }
        // With a null parser, the open content stream is returned under "stream"; the caller must
        // read and close it. In this case the status has only been checked against the accepted
        // set.
        if (processor == null) {
            NamedList<Object> rsp = new NamedList<>();
            rsp.add("stream", response.getEntity().getContent());
            return rsp;
        }
        // parseResponse closes the body and throws for any status other than 200.
        return parseResponse(response, processor, method.getURI());
    }

    private HttpPost createPostData(final UpdateRequest updateRequest) {
        // requestWriter and parser are fields inherited from HttpSolrServer. isXml is passed to
        // UpdateRequestProducer and is true only when the writer's content type equals that exact
        // string.
        final String contentType = requestWriter.getUpdateContentType();
        final boolean isXml = "application/xml; charset=UTF-8".equals(contentType);

        // Copies the request's params, so setting wt and version below never changes the
        // UpdateRequest itself.
        final ModifiableSolrParams origParams = new ModifiableSolrParams(updateRequest.getParams());

        EntityTemplate template = new EntityTemplate(
                new UpdateRequestProducer(updateRequest, requestWriter, isXml));

        // The parser 'wt=' and 'version=' params are used instead of the original
        // params
        ModifiableSolrParams requestParams = new ModifiableSolrParams(origParams);
        // Replaces any wt or version the caller set, so the server answers in the format this
        // parser reads; with BinaryResponseParser, for example, wt is javabin.
        requestParams.set(CommonParams.WT, parser.getWriterType());
        requestParams.set(CommonParams.VERSION, parser.getVersion());

        // The handler path is always /update; any path set on the UpdateRequest is not used.
        // toQueryString with false escapes the values and starts the string with "?", giving a URL
        // such as base/update?wt=...&version=....
        final HttpPost method = new HttpPost(getBaseURL() + "/update" + ClientUtils.toQueryString(requestParams, false));
        // EntityTemplate writes the body through the producer while the request is being sent,
        // instead of building it in memory first.
        method.setEntity(template);
        method.addHeader("User-Agent", HttpSolrServer.AGENT);
        method.addHeader("Content-Type", contentType);
        return method;
    }

    private void checkStatusCode(final HttpResponse response) {
        final int statusCode = response.getStatusLine().getStatusCode();
        if (ACCEPTABLE_STATUSCODE.contains(statusCode)) {
            return;
        }
        String phrase = response.getStatusLine().getReasonPhrase();
        final String template = "Server at %s returned non ok status:%d, message: %s";
        // Example: a 503 gives "Server at B returned non ok status:503, message: Service
        // Unavailable", where B is the base URL. The exception carries no cause.
        String message = String.format(template, getBaseURL(), statusCode, phrase);
        throw new HttpSolrServer.RemoteSolrException(statusCode, message, null);
    }

    private NamedList<Object> parseResponse(final HttpResponse response,
                                            final ResponseParser processor,
                                            final URI uri) throws IllegalStateException, IOException {
        int statusCode = response.getStatusLine().getStatusCode();

        // try-with-resources closes the body stream whether parsing succeeds or throws.
        try (InputStream respBody = response.getEntity().getContent()) {
            // The charset comes from the entity's Content-Type header and is null when the header
            // names none.
            NamedList<Object> rsp = processor.processResponse(respBody, EntityUtils.getContentCharSet(response.getEntity()));
            // Codes other than 200 are parsed first, so that getReason can read Solr's error
            // message from the body.
            if (statusCode != HttpStatus.SC_OK) {
                RemoteSolrException rss = new RemoteSolrException(
                        statusCode, getReason(rsp, response, uri), null);
                throw rss;
            }
            return rsp;
        }
    }

    /**
     * Prefers the "msg" entry of the response's "error" list. Any exception while reading it, such
     * as a ClassCastException from an unexpected type, is swallowed and the fallback below is used
     * instead.
     */
    private String getReason(NamedList<Object> rsp, HttpResponse response, URI uri)
            throws UnsupportedEncodingException {
        // try to get the reason
        try {
            NamedList<Object> err = (NamedList<Object>) rsp.get("error");
            if (err != null) {
                // An error list without a "msg" entry returns null rather than the fallback.
                return (String) err.get("msg");
            }
        } catch (Exception ex) {}

        // Fallback message: the reason phrase, a blank line, then the request URI, URL-decoded so
        // that escaped parameters read plainly. A "%" not followed by two hex digits makes decode
        // throw IllegalArgumentException.
        StringBuilder msg = new StringBuilder();
        msg.append(response.getStatusLine().getReasonPhrase());
        msg.append("\n\n");
        msg.append("request: " + uri);

        return URLDecoder.decode(msg.toString(), UTF_8);
    }
}
