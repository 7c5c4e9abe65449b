package com.cybozu.gaia.query.node;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * フィールド値が引数のいずれかの値と一致するかを表すノードです。
 */
public class InNode extends QueryNode {

	/** 演算子 */
	private InOperator op;

	/** フィールド名 */
	private String key;

	/** バリュー */
	private List<QueryElement> values;

	/**
	 * コンストラクタ
	 */
	public InNode() {
		// No-arg form used by JSON deserialization; fields are filled by the setters.
		super(NodeType.IN);
	}

	/**
	 * コンストラクタ
	 *
	 * @param op 演算子
	 * @param key フィールド名
	 * @param values バリュー
	 */
	public InNode(InOperator op, String key, List<QueryElement> values) {
		super(NodeType.IN);
		this.op = op;
		this.key = key;
		this.values = values;
	}

	/**
	 * 演算子を取得します。
	 * @return 演算子
	 */
	public InOperator getOp() {
		return op;
	}

	/**
	 * @param op 演算子
	 */
	public void setOp(InOperator op) {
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
	 * @param key フィールド名
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * バリューを取得します。
	 * @return バリュー
	 */
	public List<QueryElement> getValues() {
		return values;
	}

	/**
	 * バリューを設定します。
	 * @param values バリュー
	 */
	public void setValues(List<QueryElement> values) {
		this.values = values;
	}

	@Override
	protected void toStringHelper(StringBuilder sb) {
		// Renders as "key op (v1, v2)", e.g. "id not in (1, 2)"; the list is held by reference,
		// not copied.
		sb.append(key).append(" ").append(op).append(" (").append(StringUtils.join(values, ", ")).append(")");
	}
}
