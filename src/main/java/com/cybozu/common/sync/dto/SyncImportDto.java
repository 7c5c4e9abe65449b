/*
 * Holds two ID lists, those updated and those removed.
 */
package com.cybozu.common.sync.dto;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * 更新 ID と削除 ID を格納する dto
 */
public class SyncImportDto {
	
	// 更新ID
	private List<Long> updated = Lists.newArrayList();
	// 削除ID
	private List<Long> removed = Lists.newArrayList();

	/**
	 * Stores the given lists as they are, replacing the empty defaults, so a null argument leaves
	 * that field null.
	 */
	public SyncImportDto(List<Long> updated, List<Long> removed) {
		this.updated = updated;
		this.removed = removed;
	}
	
	/**
	 * Keeps both lists empty and mutable.
	 */
	public SyncImportDto() {
	}

	public List<Long> getUpdated() {
		return updated;
	}

	public List<Long> getRemoved() {
		return removed;
	}

	public void setUpdated(List<Long> updated) {
		this.updated = updated;
	}

	public void setRemoved(List<Long> removed) {
		this.removed = removed;
	}
}
