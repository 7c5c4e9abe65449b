/*
 * Queue job that applies one JSON IndexMessage to Solr. It decodes the message, picks the
 * IndexMethod by case-insensitive name, builds the UpdateRequest, adds the forward parameter and
 * sends the request to the server that serverFactory creates for the flag true and the shard key.
 * While the request runs, a timer logs a warning every interval milliseconds and is cancelled
 * however the call ends. A Solr status from 400 to 499, or one known error message, marks the job
 * aborted; every other failure is rethrown.
 */
package com.cybozu.common.fts.job;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.async.mq.Cause;
import com.cybozu.common.core.util.EnumUtil;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.fts.logic.Server;
import com.cybozu.common.fts.logic.ServerFactory;
import com.cybozu.common.fts.proxy.Forward;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.Range;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.arnx.jsonic.JSON;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.SolrException;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexJob extends AbstractJob {

  private static final String KEY_FTS_OBSERVE_INTERVAL = "common.fts.observe.interval";

  private static final int DEFAULT_FTS_OBSERVE_INTERVAL = 60 * 1000;

  private static final String PARAM_FORWARD = "forward";

  private int interval;

  private final Logger logger;

  @Binding
  ServerFactory serverFactory;

  public IndexJob() {
    this(DEFAULT_FTS_OBSERVE_INTERVAL, LoggerFactory.getLogger(IndexJob.class));
  }

  @VisibleForTesting
  IndexJob(int interval, Logger logger) {
    this.interval = interval;
    this.logger = logger;
  }

  @Override
  public void init() throws Exception {
    super.init();
    Properties prop = Contexts.currentContext().getProperties();
    // A missing or non-numeric property gives the 60000 ms default, replacing whatever interval
    // the constructor set.
    interval = NumberUtils.toInt(prop.getProperty(KEY_FTS_OBSERVE_INTERVAL), DEFAULT_FTS_OBSERVE_INTERVAL);
  }

  @Override
  public void run(JobRequest req, JobResponse rsp) throws Exception {
    rsp.setAttemptLimit(Integer.MAX_VALUE);

    IndexMessage msg = JSON.decode(req.getMessage(), IndexMessage.class);

    final IndexMethod method =
        EnumUtil.valueOfOrElseIgnoreCase(IndexMethod.class, msg.getMethod(), null);

    // An unknown or missing method name resolves to null and ends in an IllegalArgumentException,
    // which is thrown out rather than turned into an abort.
    if (method == null) {
      throw new IllegalArgumentException("method=" + msg.getMethod());
    }

    UpdateRequest solrReq = method.buildUpdateRequest(msg);
    // A message without a shard key uses shard 0, the same default the service applies.
    long shardKey = Optional.fromNullable(msg.getShardKey()).or(0L);
    final Server server = serverFactory.createServer(true, shardKey);

    solrReq.setParam(PARAM_FORWARD, getForwardParameter(msg));

    Timer timer = new Timer();
    startTimer(timer);
    try {
      server.request(solrReq);
    } catch (SolrException e) {
      handleError(rsp, e);
    } catch (RuntimeException e) {
      // Only this one message is turned into a failed status; any other RuntimeException is
      // rethrown so the queue tries again.
      if (e.getMessage() != null && e.getMessage().endsWith("or the data in not in 'javabin' format")) {
        setExceptionInfo(rsp, new SolrException(SolrException.ErrorCode.UNKNOWN, e));
      } else {
        throw e;
      }
    } finally {
      // new Timer() starts a non-daemon thread, which would otherwise keep running and logging
      // after the request.
      timer.cancel();
    }
  }

  /**
   * Unknown or absent forward values fall back to getDefaultForward; the enum name is sent
   * lowercased, so BOTH becomes both.
   */
  private String getForwardParameter(IndexMessage msg) {
    final Forward f =
        EnumUtil.valueOfOrElseIgnoreCase(Forward.class, msg.getForward(), getDefaultForward());
    return f.name().toLowerCase();
  }

  private void handleError(JobResponse rsp, SolrException e) {
    if (!isRetriable(e.code())) {
      setExceptionInfo(rsp, e);
    } else {
      throw e;
    }
  }

  private void setExceptionInfo(JobResponse rsp, SolrException e) {
    final String message = "Solr returns status code : " + e.code() + ", abort.";
    rsp.setStatus(JobResponse.SC_ABORT);
    rsp.setCause(Cause.valueOf("INDEX-SOLR-4XX", message, e));
    logger.error(message, e);
  }

  /**
   * Only 4xx statuses are final: 404 gives false and the job aborts, while 500 or 503 give true
   * and the exception is rethrown.
   */
  private boolean isRetriable(int statusCode) {
    return !Range.closed(400, 499).contains(statusCode);
  }

  /**
   * The first warning fires after one interval and then once per interval, each showing the time
   * since the start; with 60000 ms, the second warning reports about 120000 msecs.
   */
  private void startTimer(Timer timer) {
    final long startTime = System.currentTimeMillis();
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        long currentTime = System.currentTimeMillis();
        logger.warn("The Solr was not responding. " + (currentTime - startTime) + " msecs waited.");
      }
    }, interval, interval);
  }

  protected Forward getDefaultForward() {
    return Forward.BOTH;
  }

  int getInterval() {
    return this.interval;
  }
}
