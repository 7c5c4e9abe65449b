/*
 * Chooses which Extractor component to fetch from the container by reading two boolean properties
 * from the injected context on each call. The on-premise flag wins over the local flag, and when
 * neither is set the remote extractor is returned.
 */
package com.cybozu.common.blob.extract.impl;

import com.cybozu.common.blob.extract.Extractor;
import com.cybozu.common.blob.extract.ExtractorFactory;
import com.cybozu.common.db.context.Context;

import org.apache.commons.lang.BooleanUtils;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.annotation.tiger.Binding;

/**
 * {@link Extractor}ファクトリの実装クラス.
 *
 */
public class ExtractorFactoryImpl implements ExtractorFactory {

	/**
	 * プロパティキー: オンプレミス.
	 */
	public static final String USE_ONPREMISE_EXTRACTION = "common.core.onpremise";

	/** プロパティキー: ローカル抽出. */
	public static final String USE_LOCAL_EXTRACTION = "common.blob.extract.local";

	/**
	 * オンプレミス環境で利用するextractorのコンテナ名.
	 */
	private static final String ONPREMISE_EXTRACTOR_NAME = "onpremiseExtractor";

	/** ローカル抽出に利用するextractorのコンテナ名. */
	private static final String LOCAL_EXTRACTOR_NAME = "localExtractor";

	/** リモート抽出に利用するextractorのコンテナ名. */
	private static final String REMOTE_EXTRACTOR_NAME = "remoteExtractor";

	/** コンテキスト. */
	@Binding
	Context context;

	/** コンテナ. */
	@Binding
	S2Container container;

	/**
	 * コンストラクタ.
	 */
	public ExtractorFactoryImpl() {
	}

	@Override
	public Extractor createExtractor() {
		// toBoolean treats true, on and yes, in any case, as set, and null or any other value as
		// unset; for example, onpremise=yes with local=true still picks the on-premise extractor.
		if (BooleanUtils.toBoolean(context.getProperties().getProperty(USE_ONPREMISE_EXTRACTION))) {
			return (Extractor) container.getComponent(ONPREMISE_EXTRACTOR_NAME);
		} else if (BooleanUtils.toBoolean(context.getProperties().getProperty(USE_LOCAL_EXTRACTION))) {
			return (Extractor) container.getComponent(LOCAL_EXTRACTOR_NAME);
		} else {
			return (Extractor) container.getComponent(REMOTE_EXTRACTOR_NAME);
		}
	}

}
