package com.cybozu.gaia.query.node;

/**
 * 論理演算子を表す enum です。
 */
public enum LogicalOperator {

	/** 「not」 */
	NOT("not"),

	/** 「and」 */
	AND("and"),

	/** 「or」 */
	OR("or");

	/** 文字列 */
	private final String text;

	/**
	 * コンストラクタ
	 *
	 * @param text 表記文字列
	 */
	LogicalOperator(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Returns the lowercase query keyword; JSON output uses the constant name instead.
		return text;
	}
}
