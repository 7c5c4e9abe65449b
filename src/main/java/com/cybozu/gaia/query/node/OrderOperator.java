package com.cybozu.gaia.query.node;

/**
 * 並び替えの方向を表す 演算子 を表す enum です。
 */
public enum OrderOperator {

	/** 「asc」 */
	ASC("asc"),

	/** 「desc」 */
	DESC("desc");

	/** 文字列 */
	private final String text;

	/**
	 * コンストラクタ
	 *
	 * @param text 表記文字列
	 */
	OrderOperator(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Returns the query keyword used in text form; JSON output uses the constant name instead.
		return text;
	}
}
