/*
 * Holds one batch of user changes for a sync message: DTOs to add, DTOs to update and user ids to
 * remove. The lists start empty. The three-argument constructor and the setters store the given
 * lists as they are, without copying, and allow null.
 */
package com.cybozu.common.sync.message;

import com.cybozu.common.sync.dto.SyncUserDto;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * UserEntity同期メッセージ
 *
 */
public class SyncUserMessage {

	/** 新規保存エンティティ */
	private List<SyncUserDto> addEntities = Lists.newArrayList();

	/** 更新エンティティ */
	private List<SyncUserDto> updateEntities = Lists.newArrayList();

	/** 削除対象ID */
	private List<Long> removeIds = Lists.newArrayList();

	public SyncUserMessage() {
	}

	/**
	 * Passing null for any list overrides its empty default.
	 */
	public SyncUserMessage(List<SyncUserDto> addEntities, List<SyncUserDto> updateEntities, List<Long> removeIds) {
		this.addEntities = addEntities;
		this.updateEntities = updateEntities;
		this.removeIds = removeIds;
	}

	/**
	 * Returns the stored list itself, so callers share it with this message.
	 */
	public List<SyncUserDto> getAddEntities() {
		return addEntities;
	}

	public List<SyncUserDto> getUpdateEntities() {
		return updateEntities;
	}

	public List<Long> getRemoveIds() {
		return removeIds;
	}

	public void setAddEntities(List<SyncUserDto> addEntities) {
		this.addEntities = addEntities;
	}

	public void setUpdateEntities(List<SyncUserDto> updateEntities) {
		this.updateEntities = updateEntities;
	}

	public void setRemoveIds(List<Long> removeIds) {
		this.removeIds = removeIds;
	}
}
