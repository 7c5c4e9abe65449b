/*
 * Runs as an asynchronous job that deletes the blobs named in the job message, then drops each
 * blob's extraction cache. init must run before run: it builds the extractor from the injected
 * factory and reads the pause between deletions from the context properties. run accepts either
 * one bare blob ID or a JSON array of IDs and passes each one to delete, which treats 200 and 404
 * as done and throws on any other status.
 */
package com.cybozu.common.blob.async;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.blob.BlobUtil;
import com.cybozu.common.blob.IBlobService;
import com.cybozu.common.blob.extract.Extractor;
import com.cybozu.common.blob.extract.ExtractorFactory;
import com.cybozu.common.db.context.Contexts;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import net.arnx.jsonic.JSON;

import org.apache.commons.lang.math.NumberUtils;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * blobの削除を行う非同期ジョブ.
 *
 */
public class BlobRemoveHandler extends AbstractJob {

	private static final Logger log = LoggerFactory.getLogger(BlobRemoveHandler.class);

	/** BLOB削除間隔(ミリ秒)のプロパティキー. */
	private static final String KEY_BLOB_REMOVE_INTERVAL = "common.blob.remove.interval";

	/** デフォルトのBLOB削除間隔. */
	private static final int DEFAULT_BLOB_REMOVE_INTERVAL = 50;

	/** blobService. */
	@Binding
	private IBlobService blobService;

	@Binding
	private ExtractorFactory extractorFactory;

	/** Extractor. */
	private Extractor extractor;

	/** BLOB削除間隔(ミリ秒). */
	private long interval;

	@Override
	public void init() throws Exception {
		extractor = extractorFactory.createExtractor();
		 Properties prop = Contexts.currentContext().getProperties();
		// A missing or non-numeric property falls back to 50, so the loop pauses 50 ms per ID; for
		// example, 20 IDs add about one second.
		interval = NumberUtils.toInt(prop.getProperty(KEY_BLOB_REMOVE_INTERVAL), DEFAULT_BLOB_REMOVE_INTERVAL);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(JobRequest req, JobResponse rsp) throws Exception {
		rsp.setAttemptLimit(Integer.MAX_VALUE);

		String message = req.getMessage();
		if (BlobUtil.matchBlobIdPattern(message)) {
			delete(message);
		} else {
			// The message must then be a JSON array of strings; an ID that fails the pattern check
			// makes delete throw, which stops the rest of the list after the earlier IDs are
			// already deleted.
			List<String> blobIds = JSON.decode(message);
			for (String blobId : blobIds) {
				delete(blobId);
				// 連続して大量のblob削除を行わないよう間隔を空ける
				Thread.sleep(interval);
			}
		}
	}

	/**
	 * blobを削除する.
	 *
	 * <p>存在しないIDも許容するため、正常にレスポンスが帰った場合は処理されたと見なす。</p>
	 *
	 * @param blobId 削除対象のブロブID
	 * @throws IOException IO例外
	 */
	private void delete(String blobId) throws IOException {
		if (! BlobUtil.matchBlobIdPattern(blobId)) {
			throw new IllegalArgumentException("Invalid blob ID. " + blobId);
		}
		// Only the status decides the outcome: 404 counts as success so an ID that is already gone
		// does not fail the job, while any other code throws before the cache is touched.
		int status = blobService.get(blobId).remove();
		switch (status) {
		case 200:
			log.debug(Contexts.info("deleted ", blobId));
			break;
		case 404:
			log.info(Contexts.info("not found ", blobId));
			break;
		default:
			throw new RuntimeException("status=" + status + ", blobId=" + blobId);
		}
		// Reached only after the removal returned 200 or 404; an IOException from the cache is
		// logged and not rethrown, so it does not fail the job.
		try {
			extractor.deleteCache(blobId);
			log.debug("deleted a cache - " + blobId);
		} catch (IOException e) {
			// キャッシュ削除の失敗は握りつぶす
			log.info("ignored IOException - " + e.getMessage());
		}
	}

	/**
	 * {@link IBlobService}を設定する.
	 *
	 * @param blobService blobService
	 */
	void setBlobService(final IBlobService blobService) {
		this.blobService = blobService;
	}

	/**
	 * {@link ExtractorFactory}を設定する.
	 *
	 * @param extractorFactory extractorFactory
	 */
	void setExtractorFactory(final ExtractorFactory extractorFactory) {
		// init reads this factory, so a replacement must be set before init to take effect.
		this.extractorFactory = extractorFactory;
	}

}
