/*
 * Carries relations for organization sync messages. Each relation ties one subject id to a list of
 * object ids and, if needed, a map from object id to a title string. Unlike the entity messages,
 * the relations field has no initializer, so getRelations returns null until setRelations is
 * called or the field is filled in some other way.
 */
package com.cybozu.common.sync.message;

import java.util.List;
import java.util.Map;

/**
 * 関係同期メッセージ
 *
 */
public class SyncOrgRelationMessage {
	/** 関係エンティティリスト */
	private List<Relation> relations;

	public List<Relation> getRelations() {
		return relations;
	}

	public void setRelations(List<Relation> relations) {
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
		/** 客体IDとタイトルのマップ */
		private Map<Long, String> objectTitles;

		/**
		 * @return subjectId
		 */
		public Long getSubjectId() {
			return subjectId;
		}

		/**
		 * @return objectIds
		 */
		public List<Long> getObjectIds() {
			return objectIds;
		}

		/**
		 * Keyed by object id. Nothing here checks that its keys match objectIds, so a lookup for a
		 * listed id can still return null.
		 */
		public Map<Long, String> getObjectTitles() {
			return objectTitles;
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

		public void setObjectTitles(Map<Long, String> objectTitles) {
			this.objectTitles = objectTitles;
		}
	}
}
