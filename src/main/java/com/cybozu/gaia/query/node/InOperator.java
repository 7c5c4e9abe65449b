package com.cybozu.gaia.query.node;

/**
 * in 演算子を表す enum です。
 */
public enum InOperator {

	/** 「in」 */
	IN("in"),

	/** 「not in」 */
	NOT_IN("not in");

	/** 文字列 */
	private final String text;

	/**
	 * コンストラクタ
	 *
	 * @param text 文字列
	 */
	InOperator(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// Returns the query syntax text, used by InNode.toString; JSON uses the constant name
		// instead.
		return text;
	}
}
