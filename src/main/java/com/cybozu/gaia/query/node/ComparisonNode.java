package com.cybozu.gaia.query.node;

/**
 * 2 つの値を比較した結果を表すノードです。
 */
public class ComparisonNode extends QueryNode {

	/** 演算子 */
	private ComparisonOperator op;

	/** フィールド名 */
	private String key;

	/** バリュー */
	private QueryElement value;

	/**
	 * コンストラクタ
	 */
	public ComparisonNode() {
		// No-arg form used by JSON deserialization; fields are filled by the setters.
		super(NodeType.COMPARISON);
	}

	/**
	 * コンストラクタ
	 *
	 * @param op 演算子
	 * @param key フィールド名
	 * @param value バリュー
	 */
	public ComparisonNode(ComparisonOperator op, String key, QueryElement value) {
		super(NodeType.COMPARISON);
		this.op = op;
		this.key = key;
		this.value = value;
	}

	/**
	 * 演算子を取得します。
	 * @return 演算子
	 */
	public ComparisonOperator getOp() {
		return op;
	}

	/**
	 * 演算子を設定します。
	 * @param op 演算子
	 */
	public void setOp(ComparisonOperator op) {
		this.op = op;
	}

	/**
	 * フィールド名を取得します。
	 * @return フィールド名
	 */
	public String getKey() {
		return key;
	}

	/**
	 * フィールド名を設定します。
	 * @param key フィールド名
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * バリューを取得します。
	 * @return バリュー
	 */
	public QueryElement getValue() {
		return value;
	}

	/**
	 * バリューを設定します。
	 * @param value バリュー
	 */
	public void setValue(QueryElement value) {
		this.value = value;
	}

	@Override
	protected void toStringHelper(StringBuilder sb) {
		// Renders as "key op value" using the operator's text, e.g. "age >= 20"; a null field
		// prints as "null".
		sb.append(key).append(" ").append(op).append(" ").append(value);
	}
}
