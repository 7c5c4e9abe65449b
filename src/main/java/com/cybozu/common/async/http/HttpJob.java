/*
 * Performs one job attempt as an HTTP call. It parses the request message as JSON into a method,
 * URI, headers and body, fills ${key} or ${key:default} placeholders in the URI from the current
 * context's properties, then sends either a POST with a JSON envelope or a plain GET.
 * handleResponse parses the JSON reply and stores the body and status code in fields that run
 * later passes to convert. Because of those fields, an instance should handle one call at a time.
 * convert maps the status and reply onto the JobResponse that JobRunner inspects.
 */
package com.cybozu.common.async.http;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.mq.Cause;
import com.cybozu.common.core.Constants;
import com.cybozu.common.db.context.Contexts;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.arnx.jsonic.JSON;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * An implementation of {@link com.cybozu.common.async.Job} to process a job by sending an HTTP request to specified
 * URL and receiving a response. The request is made by POST (default) or GET method; a POST body is JSON.
 */
public class HttpJob extends AbstractJob implements ResponseHandler<HttpJobResponse> {

    public static final String JOB_NAME = "httpJob";

    // set by Forest, not common http status code
    private static final int FOREST_ERROR_STATUS = 520;
    /**
     * Group 1 is the key (word characters, dots and hyphens) and group 2 is an optional default
     * after a colon; "${api.host:localhost}" gives key api.host and default localhost.
     */
    private static final Pattern propertyPattern = Pattern.compile("\\$\\{([\\w\\.\\-_]+)(?::([^}]*))?}");

    /**
     * Turns RetryPolicy and HttpMethod values into strings and back; other values are handled by
     * the base formatter.
     */
    private JSON asyncJsonFormatter = new HttpJsonFormatter();
    private String jsonString;
    /**
     * Written by handleResponse during execute and read by run right after execute returns.
     */
    private int statusCode;

    @Override
    public void run(JobRequest req, JobResponse rsp) throws Exception { // NOSONAR
        // Put the limit of try count to max; the response may set another limit.
        rsp.setAttemptLimit(Integer.MAX_VALUE);

        // properties
        HttpJobMessage msg = asyncJsonFormatter.parse(req.getMessage(), HttpJobMessage.class);
        // A message without a method, or with a method the formatter could not turn into a
        // constant, is sent as POST.
        HttpMethod method = msg.getMethod() == null ? HttpMethod.POST : msg.getMethod(); // default is Post.
        String uri = embedProperties(msg.getUri(), Contexts.currentContext().getProperties());

        HttpUriRequest httpUriRequest;
        switch (method) {
            case POST:
                // The POST body wraps the message body with the queue request's id, start time and
                // attempt count, so the receiver can see how many times the job has been tried.
                HttpJobRequest httpReq = new HttpJobRequest();
                httpReq.setId(req.getId());
                httpReq.setMessage(msg.getBody());
                httpReq.setStartTime(req.getStartTime());
                httpReq.setAttemptCount(req.getAttemptCount());
                HttpPost httpPost = new HttpPost(uri);
                httpPost.setEntity(new StringEntity(asyncJsonFormatter.format(httpReq), Constants.CHARSET));
                httpUriRequest = httpPost;
                break;
            case GET:
                httpUriRequest = new HttpGet(uri);
                break;
            default:
                throw new UnsupportedOperationException(method.toString()); // Unreachable
        }

        if (MapUtils.isNotEmpty(msg.getHeaders())) {
            for (Map.Entry<String, String> entry : msg.getHeaders().entrySet()) {
                httpUriRequest.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // A new client is created for each attempt and its connection manager is shut down in the
        // finally block, even when execute throws, so connections are not kept between attempts.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpJobResponse httpRsp;
        try {
            // Network or parse failures thrown here leave run, and JobRunner then marks the
            // attempt for retry.
            httpRsp = httpClient.execute(httpUriRequest, this);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        convert(httpRsp, rsp, statusCode);
    }

    @Override
    public HttpJobResponse handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        // The whole body is read as a string using the platform default charset; the stream is
        // closed by try-with-resources.
        try (final InputStream input = response.getEntity().getContent()) {
            jsonString = IOUtils.toString(input);
            statusCode = response.getStatusLine().getStatusCode();
            return asyncJsonFormatter.parse(jsonString, HttpJobResponse.class);
        }
    }

    /**
     * <pre>
     * HttpStatus
     * - 200 : The request has succeeded => {@link #convertNormalJson}
     * - 520 : error status set by Forest => {@link #convertErrorJson}
     * - Others : => Retry with FAILED state
     * </pre>
     */
    @VisibleForTesting
    void convert(HttpJobResponse from, JobResponse to, int statusCode) {
        // Example: a 503 reply sets SC_RETRY; since run raised the attempt limit to
        // Integer.MAX_VALUE, JobRunner keeps retrying unless a reply lowers it.
        if (statusCode == HttpStatus.SC_OK) {
            convertNormalJson(from, to);

        } else if (statusCode == FOREST_ERROR_STATUS) {
            convertErrorJson(from, to);

        } else {
            to.setStatus(JobResponse.SC_RETRY);
        }
    }

    private void convertNormalJson(HttpJobResponse from, JobResponse to) {
        final boolean success = from.isSuccess();
        final Result result = from.getResult();

        if (success) {
            // A successful reply without a result throws IllegalArgumentException, which JobRunner
            // treats as a retryable failure.
            Preconditions.checkArgument(result != null);

            // Only fields the reply provides overwrite the response; null fields leave whatever
            // the JobResponse already held.
            if (result.getStatus() != null) {
                to.setStatus(result.getStatus());
            }
            if (result.getAttemptLimit() != null) {
                to.setAttemptLimit(result.getAttemptLimit());
            }
            if (result.getRetryAfter() != null) {
                to.setRetryAfter(result.getRetryAfter()); // Resolution is "SECOND".
            }
            if (result.getRetryPolicy() != null) {
                to.setRetryPolicy(result.getRetryPolicy());
            }

        } else {
            // A reply with HTTP 200 but success false is handled like an error reply: the job
            // aborts with a cause built from the reply.
            to.setCause(createCause(from, statusCode));
            to.setStatus(JobResponse.SC_ABORT);
        }
    }

    private void convertErrorJson(HttpJobResponse from, JobResponse to) {
        to.setStatus(JobResponse.SC_ABORT);
        to.setCause(createCause(from, statusCode));
    }

    @VisibleForTesting
    Cause createCause(HttpJobResponse from, int statusCode) {
        // Example: an empty code, id 7, message "boom" and status 520 give the code "EMPTY-CODE"
        // and the message "id=7,message=boom,status=520".
        final String code = StringUtils.isEmpty(from.getCode()) ? "EMPTY-CODE" : from.getCode();
        final List<String> elements = Lists.newArrayList();
        elements.add("id=" + from.getId());
        elements.add("message=" + from.getMessage());
        elements.add("status=" + statusCode);
        return Cause.valueOf(code, Joiner.on(",").join(elements));
    }

    /**
     * Embeds the value of the properties
     * @param props properties in which you can get the values of the keys.
     * @return String embeds the value.
     */
    protected static String embedProperties(String src, Properties props) {
        Matcher matcher = null;

        // Each pass replaces only the first placeholder, then rescans from the start, so a value
        // that itself contains a placeholder is expanded on a later pass.
        while (true) {
            matcher = propertyPattern.matcher(src); // src == result.

            if (!matcher.find()) {
                return src;
            }

            final String key = matcher.group(1);
            // "${k:}" gives an empty default, not null, so an undefined k becomes an empty string
            // instead of throwing.
            final String defaultValue = matcher.group(2);
            if (!props.containsKey(key) && defaultValue == null) {
                throw new RuntimeException("Undefined property. " + key);
            }

            final String value = props.getProperty(key, defaultValue);
            // A value equal to the placeholder text would be found again on every pass, so it is
            // rejected.
            if (value.equals(matcher.group(0))) {
                throw new RuntimeException("property (" + key + "=" + value + ") causes infinite loop.");
            }

            // quoteReplacement makes any $ or \ in the value literal instead of a group reference.
            src = matcher.replaceFirst(Matcher.quoteReplacement(value)); // result is used in the next loop.
        }
    }
}
