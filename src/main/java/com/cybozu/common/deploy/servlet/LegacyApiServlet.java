/*
 * Handles the GET commands start, stop and status, selected by path info, with domain, application
 * and action taken from query parameters. Start builds an asynchronous runner for a worker
 * context, attaches observers and submits it to a shared cached thread pool, keeping the Future on
 * the runner. Stop and status later look runners up through the shared DAO by domain and
 * application. Status prints one tab-separated line per distinct runner name, domain and
 * application, followed by a count.
 */
package com.cybozu.common.deploy.servlet;

import com.cybozu.common.async.AsynchronousJobRunner;
import com.cybozu.common.async.JobFactory;
import com.cybozu.common.async.JobRunner;
import com.cybozu.common.async.JobRunnerDao;
import com.cybozu.common.async.JobRunnerDaoObserver;
import com.cybozu.common.async.PauseFileObserver;
import com.cybozu.common.async.impl.CrossContextJobRunnerDaoImpl;
import com.cybozu.common.async.impl.JobFactoryImpl;
import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextBuilder;
import com.cybozu.common.db.context.ContextType;
import com.cybozu.common.db.context.Contexts;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * スケジュールジョブのためのServlet。<br>
 * ドメイン、およびアプリケーション名を指定することで、対応するアプリケーションのジョブの<br>
 * ステータスの参照、停止、および明示的な実行ができる。
 *
 * <dl>
 * <dt>ステータスの参照:</dt>
 * <dd>{@code /(id|ip)/status/?domain=&lt;ドメイン&gt;&application=&lt;アプリケーション&gt;}</dd>
 * <dd>ジョブの実行状態のステータスを返す。（無駄に整形されたつもりのTSVを返す）</dd>
 *
 * <dt>ジョブの開始:</dt>
 * <dd>{@code /(id|ip)/start/?domain=&lt;ドメイン&gt;&application=&lt;アプリケーション&gt;&action=&lt;ジョブ名&gt;}</dd>
 * <dd>指定したジョブを実行中ジョブとして起動。すると、{@link AsynchronousJobRunner} が<br>
 *      その実行状態を管理し、必要な時に停止することができる。</dd>
 *
 * <dt>ジョブの停止:</dt>
 * <dd>{@code /(id|ip)/stop/?domain=&lt;ドメイン&gt;&application=&lt;アプリケーション&gt;[&action=&lt;ジョブ名&gt;]}</dd>
 * <dd>指定したドメインのアプリケーションで実行中のジョブを中断する。<br>
 *      実行状態を取り出し、停止させるので、管理されていないジョブは実行を中断しない。</dd>
 *
 * </dl>
 *
 */
@Deprecated
public class LegacyApiServlet extends HttpServlet {

	/**
	 * 受け付けるコマンドのパターン
	 */
	private static final Pattern pathInfoPattern = Pattern.compile("^/(start|stop|status)/?$");
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so every instance shares it; it is handed to each started runner's DAO observer, and
	 * stop and status query it by domain and application.
	 */
	private static JobRunnerDao jobRunnerDao = new CrossContextJobRunnerDaoImpl();
	/**
	 * A cached pool creates threads as needed, so concurrently started jobs do not queue behind
	 * one another.
	 */
	private static final ExecutorService executorService = Executors.newCachedThreadPool();

	/**
	 * ジョブの実行状態を参照するか、ジョブの開始・停止を制御する。
	 *
	 * @param req HTTPリクエスト情報
	 * @param rsp HTTPレスポンス
	 * @throws ServletException 
	 * @throws IOException
	 */
	@Override
	protected void doGet(HttpServletRequest req, final HttpServletResponse rsp) throws ServletException, IOException {
		// The anchored pattern accepts only /start, /stop or /status with an optional trailing
		// slash. Anything else, including null path info turned into an empty string, falls
		// through to the HttpServlet default, which rejects the GET.
		Matcher m = pathInfoPattern.matcher(StringUtils.defaultString(req.getPathInfo()));
		if (!m.find()) {
			super.doGet(req, rsp);
			return;
		}
		
		String command = m.group(1);
		String domainId = req.getParameter("domain");
		String appName = req.getParameter("application");
		String jobName = req.getParameter("action");

		if (StringUtils.equals(command, "status")) {
			// Identical name/domain/application keys are grouped, and each runner adds one entry,
			// so the printed count is the number of runners sharing a key. For example, two
			// runners named w in d1/app print "w\td1\tapp\t2".
			Multimap<String, Integer> lines = ArrayListMultimap.create();
			for (JobRunner runner : jobRunnerDao.selectByContext(domainId, appName)) {
				Context context = runner.getContext();
				String key = String.format("%s\t%s\t%s", runner.getName(), context.getDomainId(), context.getApplicationName());
				lines.put(key, 1);
			}

			rsp.setStatus(HttpServletResponse.SC_OK);
			rsp.setContentType("text/plain");
			PrintWriter writer = rsp.getWriter();

			// Line order follows the multimap's key set and is not sorted.
			for (String key : lines.keySet()) {
				writer.println(key + "\t" + lines.get(key).size());
			}
		} else if (StringUtils.equals(command, "start")) {
			ContextBuilder builder = Contexts.newBuilder(ContextType.WORKER)
								.setDomainId(domainId)
								.setApplicationName(appName);
			JobFactory factory = new JobFactoryImpl(jobName);
			JobRunner runner = new AsynchronousJobRunner(factory, builder);

			runner.addObserver(new JobRunnerDaoObserver(jobRunnerDao));
			runner.addObserver(new PauseFileObserver());

			// setFuture must come after submit because the Future exists only once the runner is
			// queued; stop later cancels through getFuture.
			Future<?> future = executorService.submit(runner);
			runner.setFuture(future);

			rsp.setStatus(HttpServletResponse.SC_OK);
		} else if (StringUtils.equals(command, "stop")) {
			for (JobRunner runner : jobRunnerDao.selectByContext(domainId, appName)) {
				// A missing or empty action stops every listed runner of the domain and
				// application; otherwise only runners with exactly that name are stopped.
				// cancel(true) also interrupts a runner that is already executing.
				if (StringUtils.isEmpty(jobName) || StringUtils.equals(jobName, runner.getName())) {
					runner.getFuture().cancel(true);
				}
			}
			rsp.setStatus(HttpServletResponse.SC_OK);
		} else {
			rsp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
}
