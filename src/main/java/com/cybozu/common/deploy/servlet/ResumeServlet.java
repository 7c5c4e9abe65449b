/*
 * Re-enables jobs either for a whole domain or for one application in it, taking both values from
 * the path info through DomainAppInfo. If the path does not parse or has a blank domain, nothing
 * is re-enabled and nothing is logged. No response body is written in any case.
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
 * 停止中のドメインを再開するためのServlet。<br>
 * ドメインとアプリケーションはパス情報で指定する。
 *
 * <dl>
 * <dt>ドメインの再開:</dt>
 * <dd>{@code /&lt;ドメイン&gt;}</dd>
 * <dd>ドメイン下のアプリケーションのジョブを再開する</dd>
 *
 * <dt>アプリケーションの再開:</dt>
 * <dd>{@code /&lt;ドメイン&gt;/&lt;アプリケーション&gt;}</dd>
 * <dd>アプリケーションのジョブを再開する</dd>
 *
 * </dl>
 *
 */
public class ResumeServlet extends HttpServlet {
    private static final Logger log = LoggerFactory.getLogger(ResumeServlet.class);
    private static final long serialVersionUID = -2665407136570758051L;
    private JobControlService jobControlService = new JobControlServiceImpl();

    /**
     * ドメインを再開する
     *
     * @param req HTTPリクエスト情報
     * @param rsp HTTPレスポンス
     * @throws IOException
     */
    @Override
    protected void doGet(HttpServletRequest req, final HttpServletResponse rsp) throws IOException {
        DomainAppInfo domainAppInfo = DomainAppInfo.parsePath(req.getPathInfo());
        // parsePath returns null for any path without a leading /domain segment, including null
        // path info, so the null check must come before the getters.
        if (domainAppInfo != null && StringUtils.isNotBlank(domainAppInfo.getDomainId())) {
            // "/d1/app" re-enables only app in d1, while "/d1" or "/d1/" re-enables at domain
            // level. Anything after the application segment is ignored.
            if (StringUtils.isNotBlank(domainAppInfo.getAppName())) {
                jobControlService.setJobDisabled(domainAppInfo.getDomainId(),
                        domainAppInfo.getAppName(), false);
            } else {
                jobControlService.setJobDisabled(domainAppInfo.getDomainId(), false);
            }
            // Logs "d1/app" for an application, or just "d1" for a domain.
            log.info("Jobs in {} are resumed.", domainAppInfo.domainAndAppString());
        }
    }
}
