/*
 * Disables background jobs in response to a GET, either for a whole domain or for one app in it,
 * as named by the request path. The path is parsed into a DomainAppInfo. When an app name is
 * present, only that app's jobs are disabled; otherwise the whole domain's jobs are. A null parse
 * result or a blank domain ID makes the request do nothing, and no response body is written in any
 * case.
 */
package com.cybozu.common.deploy.servlet;

import com.cybozu.common.async.JobControlService;
import com.cybozu.common.async.impl.JobControlServiceImpl;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ドメインまたはアプリ単位でジョブを停止させるServlet
 */
public class StopServlet extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(StopServlet.class);

    private static final long serialVersionUID = -6572642274348888709L;
    private JobControlService jobControlService = new JobControlServiceImpl();

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
        DomainAppInfo domainAppInfo = DomainAppInfo.parsePath(req.getPathInfo());
        if (domainAppInfo != null && StringUtils.isNotBlank(domainAppInfo.getDomainId())) {
            if (StringUtils.isNotBlank(domainAppInfo.getAppName())) {
                jobControlService.setJobDisabled(domainAppInfo.getDomainId(), domainAppInfo.getAppName(), true);
            } else {
                jobControlService.setJobDisabled(domainAppInfo.getDomainId(), true);
            }
            log.info("Jobs in {} are stopped.", domainAppInfo.domainAndAppString());
        }
    }
}
