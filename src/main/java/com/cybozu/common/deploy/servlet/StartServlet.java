/*
 * Starts a supported job for one domain and application named by the path info /domain/app/job,
 * and answers with a JSON object. executeJob parses the path and runs the checks in
 * assertCanStartJob. It then builds an asynchronous runner with a worker context and two
 * observers, submits the runner to this servlet's thread pool and stores the returned Future on
 * it. Any exception during these steps produces a 500 response with success false and the
 * exception message; otherwise the response is 200 with success true.
 */
package com.cybozu.common.deploy.servlet;

import com.cybozu.common.async.AsynchronousJobRunner;
import com.cybozu.common.async.JobControlService;
import com.cybozu.common.async.JobFactory;
import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.JobRunnerDao;
import com.cybozu.common.async.JobRunnerDaoObserver;
import com.cybozu.common.async.PauseFileObserver;
import com.cybozu.common.async.impl.CrossContextJobRunnerDaoImpl;
import com.cybozu.common.async.impl.JobControlServiceImpl;
import com.cybozu.common.async.impl.JobEntryImpl;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.async.routine.RoutineWorker;
import com.cybozu.common.core.Constants;
import com.cybozu.common.db.context.ContextBuilder;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.arnx.jsonic.JSON;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ジョブを開始するServlet。<br>
 * パス情報 {@code /&lt;ドメイン&gt;/&lt;アプリケーション&gt;/&lt;ジョブ名&gt;} でジョブを指定し、<br>
 * {@link RoutineWorker#JOB_NAME} か {@code start-queue-worker} を非同期ジョブランナーで開始する。<br>
 * {@link AsynchronousJobRunner} がその実行状態を管理し、必要な時に停止することができる。<br>
 * 結果は JSON で返す。
 *
 */
public class StartServlet extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(StartServlet.class);
    private static final long serialVersionUID = -5803883802669825616L;
    private static final String SUCCESS_KEY = "success";
    private static final String ERROR_MESSAGE_KEY = "errorMessage";
    /**
     * At most one registered runner per domain and application is allowed for these jobs.
     * start-queue-worker is not listed here, so several of it may be started.
     */
    private static final Set<String> SINGLE_EXECUTION_JOBS = ImmutableSet.of(RoutineWorker.JOB_NAME);
    private static final Set<String> SUPPORTED_JOBS = ImmutableSet.of(RoutineWorker.JOB_NAME, "start-queue-worker");
    private ExecutorService executorService = Executors.newCachedThreadPool();
    private JobRunnerDao jobRunnerDao = new CrossContextJobRunnerDaoImpl();
    private JobControlService jobControlService = new JobControlServiceImpl();

    /**
     * 指定されたジョブを開始する。
     *
     * @param req HTTPリクエスト情報
     * @param res HTTPレスポンス
     * @throws IOException
     */
    @Override
    protected void doGet(HttpServletRequest req, final HttpServletResponse res) throws IOException {
        executeJob(req, res);
    }

    /**
     * Checks run in this order and stop at the first failure: path shape, configuration file,
     * supported job name, disabled flag, then already-running runners. A null info fails the first
     * test, and its message reads "Invalid path null".
     */
    private void assertCanStartJob(DomainAppInfo info) {
        if (info == null || StringUtils.isBlank(info.getDomainId())
                || StringUtils.isBlank(info.getAppName())
                || StringUtils.isBlank(info.getJobName())) {
            throw new IllegalArgumentException("Invalid path " + info);
        }
        // For /d1/app/job this requires d1/app.json under the configuration root; a missing file
        // is reported as the domain/app not existing.
        File file = getJsonFile(info);
        if (!file.exists()) {
            throw new RuntimeException("Domain/app '" + info.domainAndAppString() + "' does not exist.");
        }
        String jobName = info.getJobName();
        if (!SUPPORTED_JOBS.contains(jobName)) {
            throw new RuntimeException("Job '" + info.getJobName() + "' is not supported.");
        }
        if (jobControlService.isJobDisabled(info.getDomainId(), info.getAppName())) {
            throw new RuntimeException("Jobs in this domain/app are disabled.");
        }
        assertJobIsNotAlreadyRunning(info);
    }

    @VisibleForTesting
    File getJsonFile(DomainAppInfo info) {
        // Resolves to CONFIG_ROOT_DIRECTORY/domainId/appName.json; the method is package-visible
        // for tests.
        return FileUtils.getFile(Constants.CONFIG_ROOT_DIRECTORY, info.getDomainId(), info.getAppName() + ".json");
    }

    private void assertJobIsNotAlreadyRunning(DomainAppInfo info) {
        Set<JobRunner> runners = jobRunnerDao.selectByContext(info.getDomainId(), info.getAppName());
        // Runner names are collected into a set because only membership matters; a null runner
        // maps to a null name.
        Set<String> runningJobNames = Sets.newHashSet(Iterables.transform(runners, new Function<JobRunner, String>() {
            @Override
            @Nullable
            public String apply(@Nullable JobRunner input) {
                return input != null ? input.getName() : null;
            }
        }));
        String jobName = info.getJobName();
        // Jobs that are not single-execution skip this check, so they are never rejected as
        // already running.
        if (SINGLE_EXECUTION_JOBS.contains(jobName) && runningJobNames.contains(jobName)) {
            throw new RuntimeException("Job " + jobName + " is already running.");
        }
    }

    private JobRunner createJobRunner(DomainAppInfo info) {
        ContextBuilder contextBuilder = Contexts.newBuilder(ContextType.WORKER)
                .setDomainId(info.getDomainId())
                .setApplicationName(info.getAppName());
        // An entry with just the job name set is handed to the factory, which the runner uses to
        // create the job.
        JobEntryImpl entry = new JobEntryImpl();
        entry.setJobName(info.getJobName());
        JobFactory jobFactory = new JobFactoryImpl(entry);
        JobRunner runner = new AsynchronousJobRunner(jobFactory, contextBuilder);
        // The DAO observer ties the runner to the same DAO that assertJobIsNotAlreadyRunning
        // queries.
        runner.addObserver(new JobRunnerDaoObserver(jobRunnerDao));
        runner.addObserver(new PauseFileObserver());
        return runner;
    }


    @VisibleForTesting
    void executeJob(HttpServletRequest req, HttpServletResponse res) throws IOException {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            DomainAppInfo info = DomainAppInfo.parsePath(req.getPathInfo());
            assertCanStartJob(info);
            JobRunner runner = createJobRunner(info);
            Future<?> future = executorService.submit(runner);
            // The Future is attached only after submission, because submit is what creates it.
            runner.setFuture(future);
            res.setStatus(HttpServletResponse.SC_OK);
            result.put(SUCCESS_KEY, true);
            log.info("Job '{}' is started in {}.", info.getJobName(), info.domainAndAppString());
        } catch (Exception e) {
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            result.put(SUCCESS_KEY, false);
            result.put(ERROR_MESSAGE_KEY, e.getMessage());
            log.error(e.getMessage(), e);
        }
        // The content type and body are written after the try block, so both outcomes produce
        // JSON.
        res.setContentType("application/json");
        res.getWriter().println(JSON.encode(result));
    }

}
