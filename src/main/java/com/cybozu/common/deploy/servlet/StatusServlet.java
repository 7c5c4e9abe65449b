/*
 * Reports job activity as pretty-printed JSON in three parts: runners currently registered with
 * the DAO, finished-job counts from its job history, and domain/apps whose jobs are disabled.
 * Current entries are deduplicated by domain, application and job name and carry no count, while
 * finished entries carry the history count. Both lists are sorted by domain, application, then job
 * name, and the two internal worker job names are filtered out. Null fields, such as the count of
 * a current entry or an absent stopped list, are left out of the output.
 */
package com.cybozu.common.deploy.servlet;

import com.cybozu.common.async.JobControlService;
import com.cybozu.common.async.JobHistory;
import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.JobRunnerDao;
import com.cybozu.common.async.impl.CrossContextJobRunnerDaoImpl;
import com.cybozu.common.async.impl.JobControlServiceImpl;
import com.cybozu.common.db.context.Context;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import net.arnx.jsonic.JSON;

/**
 * 実行中のジョブを参照するためのServlet。
 */
public class StatusServlet extends HttpServlet {
    private static final long serialVersionUID = 5195446750586158584L;
    /**
     * This DAO type offers both the context query and the job history used below.
     */
    private JobRunnerDao.CrossContextJobRunnerDao jobRunnerDao = new CrossContextJobRunnerDaoImpl();
    private JobControlService jobControlService = new JobControlServiceImpl();
    /**
     * These worker job names are removed from both the current and the finished lists.
     */
    private static final Set<String> INTERNAL_JOB_NAMES
            = Collections.unmodifiableSet(Sets.newHashSet("start-queue-worker", "start-schedule-worker"));
    /**
     * Compares by domain, then application, then job name; a later field is compared only when all
     * earlier fields are equal.
     */
    private static final Comparator<JobStatus> STATUS_COMPARATOR = new Comparator<JobStatus>() {
        @Override
        public int compare(JobStatus jobStatus, JobStatus jobStatus2) {
            return ComparisonChain.start()
                    .compare(jobStatus.getDomain(), jobStatus2.getDomain())
                    .compare(jobStatus.getApp(), jobStatus2.getApp())
                    .compare(jobStatus.getJobName(), jobStatus2.getJobName())
                    .result();
        }
    };

    /**
     * 実行ジョブと実行済み一覧を参照する
     *
     * @param req HTTPリクエスト情報
     * @param rsp HTTPレスポンス
     * @throws IOException
     */
    @Override
    protected void doGet(HttpServletRequest req, final HttpServletResponse rsp) throws IOException {
        StatusResult result = new StatusResult();
        // Filtering runs after sorting and keeps the relative order of the remaining entries.
        result.setCurrent(ignoreInternalJobs(getCurrentJobStatuses()));
        result.setFinished(ignoreInternalJobs(getFinishedJobStatuses()));
        List<String> stoppedDomainApps = jobControlService.disabledDomainApps();
        // An empty list leaves stopped null, and suppressNull then omits it instead of writing an
        // empty array.
        if (!stoppedDomainApps.isEmpty()) {
            result.setStopped(stoppedDomainApps);
        }

        rsp.setStatus(HttpServletResponse.SC_OK);
        rsp.setContentType("application/json");
        PrintWriter writer = rsp.getWriter();
        JSON json = new JSON();
        json.setPrettyPrint(true);
        json.setSuppressNull(true);
        json.format(result, writer);
    }

    private List<JobStatus> getCurrentJobStatuses() {
        // Equality covers domain, application and job name, so two runners of the same job in the
        // same context become one entry; that is why current entries have no count.
        Set<DomainAppInfo> jobSet = new HashSet<DomainAppInfo>();
        for (JobRunner runner : jobRunnerDao.selectByContext(null, null)) {
            Context context = runner.getContext();
            String jobName = runner.getName();
            DomainAppInfo domainApp = DomainAppInfo.create(context.getDomainId(), context.getApplicationName(), jobName);
            jobSet.add(domainApp);
        }
        List<JobStatus> jobStatuses = new ArrayList<JobStatus>();
        for (DomainAppInfo domainAppInfo : jobSet) {
            JobStatus jobStatus = new JobStatus(domainAppInfo);
            jobStatuses.add(jobStatus);
        }
        Collections.sort(jobStatuses, STATUS_COMPARATOR);
        return jobStatuses;
    }

    private List<JobStatus> ignoreInternalJobs(List<JobStatus> jobStatuses) {
        List<JobStatus> result = new ArrayList<JobStatus>();
        for (JobStatus status : jobStatuses) {
            if (!INTERNAL_JOB_NAMES.contains(status.getJobName())) {
                result.add(status);
            }
        }
        return result;
    }

    private List<JobStatus> getFinishedJobStatuses() {
        List<JobStatus> result = new ArrayList<JobStatus>();
        JobHistory history = jobRunnerDao.getJobHistory();
        for (JobHistory.JobHistoryKey historyKey : history.getKeys()) {
            int count = history.getCount(historyKey);
            // History keys with a zero or negative count are skipped.
            if (count > 0) {
                JobStatus status = new JobStatus(historyKey.getDomain(), historyKey.getApp(), historyKey.getJobName(), count);
                result.add(status);
            }
        }
        Collections.sort(result, STATUS_COMPARATOR);
        return result;
    }

    /**
     * Root object of the JSON response; its three lists become the current, finished and stopped
     * properties.
     */
    @Data
    @EqualsAndHashCode
    @ToString
    static class StatusResult {
        private List<JobStatus> current;
        private List<JobStatus> finished;
        private List<String> stopped;

    }

    /**
     * One JSON row: count stays null for a current job and holds the history count for a finished
     * one.
     */
    @Data
    @EqualsAndHashCode
    @ToString
    static class JobStatus {
        private String domain;
        private String app;
        private String jobName;
        private Integer count;

        JobStatus() {
        }

        JobStatus(DomainAppInfo domainAppInfo) {
            // Delegates with a null count, which suppressNull drops from the output.
            this(domainAppInfo, null);
        }

        JobStatus(DomainAppInfo domainAppInfo, @Nullable Integer count) {
            this(domainAppInfo.getDomainId(), domainAppInfo.getAppName(), domainAppInfo.getJobName(), count);
        }

        JobStatus(String domain, String app, String jobName, @Nullable Integer count) {
            this.domain = domain;
            this.app = app;
            this.jobName = jobName;
            this.count = count;
        }
    }
}
