package com.cybozu.common.async.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;

/**
 * A utilities class of Jobs to process HTTP requests.
 */
public class HttpJobUtil {
    public static final String PREFIX = "httpJob/";
    private static final String MAX_THREADS_CONCURRENT_SUFFIX = "/c";

    private HttpJobUtil() {
        throw new AssertionError();
    }

    // jobName
    /**
     * @param jobName a name of a job, usually the queueName in the queue table.
     * @param defaultMaxThreads default value of maxThreads
     * @return the parsed max threads number
     */
    public static int jobNameToMaxThreads(String jobName, int defaultMaxThreads) {
        if (jobName.endsWith(MAX_THREADS_CONCURRENT_SUFFIX)) {
            return defaultMaxThreads;
        }

        return 1;
    }

    /**
     * Collapses every dynamic HTTP job name to the bare prefix, e.g. "httpJob/3/x/1" becomes
     * "httpJob/".
     */
    public static String summarizeJobName(String jobName) {
        if (jobName.startsWith(PREFIX)) {
            return PREFIX;
        }

        return jobName;
    }

    public static boolean isDynamicHttpJob(String jobName) {
        return jobName.startsWith(PREFIX);
    }


    // unitId
    /**
     * Builds the job name prefix for a specified unit id.
     * @param unitId a identical number to distinguish a unit
     * @return the job name prefix with the unit id
     * @see com.cybozu.common.async.http.HttpJobUtil#unitId(String)
     */
    public static String prefixWithUnitId(int unitId) {
        return PREFIX + unitId + "/";
    }

    /**
     * The whole name must match, e.g. "httpJob/12/foo/c" gives 12. Overlong digit strings make
     * NumberUtils.toInt return 0.
     */
    private static final Pattern UNIT_ID_PATTERN = Pattern.compile(PREFIX + "([0-9]+)/.*");

    /**
     * Parses the unit id from jobName compatible with {@link #prefixWithUnitId(int)}
     * @param jobName a name of a job, usually the queueName in the queue table.
     * @return the parsed unitId.
     */
    public static int unitId(String jobName) {
        final Matcher m = UNIT_ID_PATTERN.matcher(jobName);
        if (m.matches()) {
            return NumberUtils.toInt(m.group(1));
        }

        throw new IllegalArgumentException("jobName " + jobName + " is invalid");
    }

    /**
     * Generates a jobName.
     *
     * @param unitId a value of {@link HttpJobUtil#unitId(String)}
     * @param subName a name without '/'.
     * @param concurrency the value to specify the maximum number of threads
     * @return a job name
     */
    public static String generateHttpJobName(int unitId, String subName, Concurrency concurrency) {
        if (subName.contains("/")) {
            throw new IllegalArgumentException("SubName must not contains '/'.");
        }

        return prefixWithUnitId(unitId)
                + subName
                + "/"
                + concurrency.getSuffix();
    }

    public enum Concurrency {
        SERIAL("1"), CONCURRENT("c");

        private final String suffix;

        private Concurrency(String suffix) {
            this.suffix = suffix;
        }

        String getSuffix() {
            return suffix;
        }
    }
}
