/*
 * Holds one batch of organization changes for a sync message: DTOs to add, DTOs to update and
 * organization ids to remove. The no-argument constructor gives three empty, mutable lists. The
 * other constructor and the setters replace them with the caller's own lists, without copying, and
 * accept null.
 */
package com.cybozu.common.sync.message;

import com.cybozu.common.sync.dto.SyncOrganizationDto;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * OrganizationEntity同期メッセージ
 *
 */
public class SyncOrganizationMessage {
	/** 新規保存エンティティ */
	private List<SyncOrganizationDto> addEntities = Lists.newArrayList();
	/** 更新エンティティ */
	private List<SyncOrganizationDto> updateEntities = Lists.newArrayList();
	/** 削除対象ID */
	private List<Long> removeIds = Lists.newArrayList();

	public SyncOrganizationMessage() {
	}

	/**
	 * A null argument replaces the empty default, so readers of that list must handle null.
	 */
	public SyncOrganizationMessage(List<SyncOrganizationDto> addEntities, List<SyncOrganizationDto> updateEntities, List<Long> removeIds) {
		this.addEntities = addEntities;
		this.updateEntities = updateEntities;
		this.removeIds = removeIds;
	}

	/**
	 * Returns the stored list itself; changing it changes this message.
	 */
	public List<SyncOrganizationDto> getAddEntities() {
		return addEntities;
	}

	public List<SyncOrganizationDto> getUpdateEntities() {
		return updateEntities;
	}

	public List<Long> getRemoveIds() {
		return removeIds;
	}

	public void setAddEntities(List<SyncOrganizationDto> addEntities) {
		this.addEntities = addEntities;
	}

	public void setUpdateEntities(List<SyncOrganizationDto> updateEntities) {
		this.updateEntities = updateEntities;
	}

	public void setRemoveIds(List<Long> removeIds) {
		this.removeIds = removeIds;
	}
}
