package com.cybozu.common.blob.extract;

/**
 * {@link Extractor}のファクトリのインタフェース.
 *
 */
public interface ExtractorFactory {

	/**
	 * {@link Extractor}を作成する.
	 *
	 * @return {@link Extractor}のインスタンス
	 */
	Extractor createExtractor();

}
