package com.cybozu.gaia.query.node;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * AND, OR, NOT の論理演算子を表すノードです。
 */
public class LogicalNode extends QueryNode {

	/** 演算子 */
	private LogicalOperator op;

	/** 子ノードのリスト */
	private List<QueryNode> children;

	/**
	 * コンストラクタ
	 */
	public LogicalNode() {
		// No-arg form used by JSON deserialization; fields are filled by the setters.
		super(NodeType.LOGICAL);
	}

	/**
	 * コンストラクタ
	 *
	 * @param op 演算子
	 * @param children 子ノードのリスト
	 */
	public LogicalNode(LogicalOperator op, List<QueryNode> children) {
		super(NodeType.LOGICAL);
		this.op = op;
		this.children = children;
	}

	/**
	 * 演算子を取得します。
	 * @return 演算子
	 */
	public LogicalOperator getOp() {
		return op;
	}

	/**
	 * 演算子を設定します。
	 * @param op 演算子
	 */
	public void setOp(LogicalOperator op) {
		this.op = op;
	}

	/**
	 * 子ノードのリストを取得します。
	 * @return 子ノードのリスト
	 */
	public List<QueryNode> getChildren() {
		return children;
	}

	/**
	 * 子ノードのリストを設定します。
	 * @param children 子ノードのリスト
	 */
	public void setChildren(List<QueryNode> children) {
		this.children = children;
	}

	@Override
	protected void toStringHelper(StringBuilder sb) {
		if (op == LogicalOperator.NOT) {
			// NOT prints only its first child; any further children are not shown.
			sb.append(op).append(" ").append(children.get(0));
		} else {
			// Other operators join all children with the operator, e.g. "a = 1 and b = 2 and c =
			// 3".
			sb.append(StringUtils.join(children, new StringBuilder(" ").append(op).append(" ").toString()));
		}
	}
}
