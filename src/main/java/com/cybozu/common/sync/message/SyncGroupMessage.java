/*
 * Holds one batch of group changes for a sync message: DTOs to add, DTOs to update and group ids
 * to remove. Each list starts empty, but the three-argument constructor and the setters store
 * whatever list they are given, including null.
 */
package com.cybozu.common.sync.message;

import com.cybozu.common.sync.dto.SyncGroupDto;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * GroupEntity同期メッセージ
 *
 */
public class SyncGroupMessage {
	/** 新規保存エンティティ */
	private List<SyncGroupDto> addEntities = Lists.newArrayList();
	/** 更新エンティティ */
	private List<SyncGroupDto> updateEntities = Lists.newArrayList();
	/** 削除対象ID */
	private List<Long> removeIds = Lists.newArrayList();

	public SyncGroupMessage() {
	}

	/**
	 * The lists are kept by reference, not copied, so later changes the caller makes to them also
	 * show up in this message.
	 */
	public SyncGroupMessage(List<SyncGroupDto> addEntities, List<SyncGroupDto> updateEntities, List<Long> removeIds) {
		this.addEntities = addEntities;
		this.updateEntities = updateEntities;
		this.removeIds = removeIds;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this message directly.
	 */
	public List<SyncGroupDto> getAddEntities() {
		return addEntities;
	}

	public List<SyncGroupDto> getUpdateEntities() {
		return updateEntities;
	}

	public List<Long> getRemoveIds() {
		return removeIds;
	}

	public void setAddEntities(List<SyncGroupDto> addEntities) {
		this.addEntities = addEntities;
	}

	public void setUpdateEntities(List<SyncGroupDto> updateEntities) {
		this.updateEntities = updateEntities;
	}

	public void setRemoveIds(List<Long> removeIds) {
		this.removeIds = removeIds;
	}
}
