package com.cybozu.common.sync.message;

import java.util.List;

/**
 * グループ関係同期メッセージ
 *
 */
public class SyncGroupRelationMessage {
	/** 関係エンティティリスト */
	private List<Relation> relations;

	/**
	 * Starts as null; callers that append must set a list first.
	 */
	public List<Relation> getRelations() {
		return relations;
	}

	public void setRelations(List<Relation> relations) {
		// The list is stored by reference, not copied.
		this.relations = relations;
	}

	/**
	 * 関係エンティティ
	 *
	 */
	public static class Relation {
		/** 主体ID */
		private Long subjectId;
		/** 客体ID */
		private List<Long> objectIds;

		/**
		 * @return subjectId
		 */
		public Long getSubjectId() {
			// The group for the group-to-user relation, the user for the user-to-group relation.
			return subjectId;
		}

		/**
		 * @return objectIds
		 */
		public List<Long> getObjectIds() {
			// Starts as null. The list is stored and returned as given, so callers share it and
			// see each other's changes.
			return objectIds;
		}

		/**
		 * @param subjectId setするサブジェクトID
		 */
		public void setSubjectId(Long subjectId) {
			this.subjectId = subjectId;
		}

		/**
		 * @param objectIds setするオブジェクトIDリスト
		 */
		public void setObjectIds(List<Long> objectIds) {
			this.objectIds = objectIds;
		}
	}
}
