/*
 * Describes one directory sync event. It names an operation, a target type and the operating user
 * id, and carries whichever payloads that event needs: user, organization and group changes,
 * relations in both directions, password policy, company, display orders, custom items and blob
 * ids. toJson turns the whole object into JSON through SyncJsonUtil, and create builds an instance
 * back from UTF-8 bytes the same way. No field has a default value, so any payload that was never
 * set stays null, and code that reads one must check it first.
 */
package com.cybozu.common.sync.message;

import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.entity.Company;
import com.cybozu.common.directory.entity.EntityOrder;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.sync.util.SyncJsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 同期メッセージEntity
 *
 */
public class SyncMessage {
	/** 操作 */
	private Operation operation;
	/** 種別 */
	private Type type;
	/** 操作ユーザID */
	private Long operator;
	/** 同期ユーザメッセージ */
	private SyncUserMessage syncUserMessage;
	/** 同期組織メッセージ */
	private SyncOrganizationMessage syncOrganizationMessage;
	/** 同期組織ユーザ関係メッセージ */
	private SyncOrgRelationMessage orgUserRelation;
	/** 同期ユーザ組織関係メッセージ */
	private SyncOrgRelationMessage userOrgRelation;
	/** 同期グループメッセージ */
	private SyncGroupMessage syncGroupMessage;
	/** 同期グループユーザ関係メッセージ */
	private SyncGroupRelationMessage groupUserRelation;
	/** 同期ユーザグループ関係メッセージ */
	private SyncGroupRelationMessage userGroupRelation;
	/** 同期パスワードポリシーメッセージ */
	private IPasswordPolicy passwordPolicy;
	/** 同期Companyメッセージ */
	private Company company;
	/**
	 * hasBlobData depends on this list alone: it reports true only when the list is non-null and
	 * holds at least one id.
	 */
	private List<String> blobIds;
	/**
	 * Holds entity-order entries for organizations; it is null unless setOrgOrders was called or
	 * the decoded JSON supplied it.
	 */
	private Collection<EntityOrder<IOrganization>> orgOrders;
	/**
	 * Holds the same kind of order entries, but for groups.
	 */
	private Collection<EntityOrder<IGroup>> groupOrders;
	private List<CustomItemDto> customItems;

	/**
	 * オペレーション種別
	 *
	 */
	public enum Operation {
		/** 追加 */
		INSERT,
		/** 更新 */
		UPDATE,
		/** 削除 */
		DELETE,
		/** インポート */
		IMPORT,
		/** フル同期 */
		FULL_SYNC,
	}

	/**
	 * 種別
	 *
	 */
	public enum Type {
		/** ユーザ */
		USER,
		/** グループ */
		GROUP,
		/** 組織 */
		ORGANIZATION,
		/** 肩書 */
		TITLE,
		/** ユーザ-所属組織関係 */
		UO_RELATION,
		/** 所属組織-ユーザ関係 */
		OU_RELATION,
		/** ユーザ-所属グループ関係 */
		UG_RELATION,
		/** グループ-含ユーザ関係 */
		GU_RELATION,
		/** 管理組織-含ユーザ関係 */
		SU_RELATION,
		/** パスワードポリシー変更 */
		PASSWORD_POLICY,
		/** Company変更 */
		COMPANY,
		/** 全同期 */
		FULL_SYNC,
		GROUP_ORDER,
		ORG_ORDER,
		CUSTOM_ITEM,
		USER_AND_UO_RELATION,
	}

	/**
	 * Passes the whole object, including null payloads, to SyncJsonUtil.encode with its flag set
	 * to false; what that flag changes is decided inside SyncJsonUtil.
	 */
	public String toJson() {
		return SyncJsonUtil.encode(this, false);
	}

	/**
	 * CollectionUtils.isNotEmpty treats null and an empty list the same way. For example, null or
	 * [] gives false, while a list with one id gives true.
	 */
	public boolean hasBlobData() {
		return CollectionUtils.isNotEmpty(blobIds);
	}

	/**
	 * The bytes are read as UTF-8 before parsing, so a sender must encode toJson output as UTF-8
	 * for the text to come back intact. If SyncJsonUtil.decode fails, the failure reaches the
	 * caller through that method.
	 */
	public static SyncMessage create(byte[] data) {
		try {
			return SyncJsonUtil.decode(new String(data, "UTF-8"), SyncMessage.class);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 は常にサポートされるためここには到達しない
			throw new RuntimeException(e);
		}
	}

	/**
	 * May be null when the decoded JSON had no operation field, so a switch on it needs a null
	 * check first.
	 */
	public Operation getOperation() {
		return operation;
	}

	public Type getType() {
		return type;
	}

	public Long getOperator() {
		return operator;
	}

	public SyncUserMessage getSyncUserMessage() {
		return syncUserMessage;
	}

	public SyncOrganizationMessage getSyncOrganizationMessage() {
		return syncOrganizationMessage;
	}

	public SyncOrgRelationMessage getOrgUserRelation() {
		return orgUserRelation;
	}

	public SyncOrgRelationMessage getUserOrgRelation() {
		return userOrgRelation;
	}

	public SyncGroupMessage getSyncGroupMessage() {
		return syncGroupMessage;
	}

	public SyncGroupRelationMessage getGroupUserRelation() {
		return groupUserRelation;
	}

	public SyncGroupRelationMessage getUserGroupRelation() {
		return userGroupRelation;
	}

	public IPasswordPolicy getPasswordPolicy() {
		return passwordPolicy;
	}

	public Company getCompany() {
		return company;
	}

	public List<String> getBlobIds() {
		return blobIds;
	}

	public Collection<EntityOrder<IOrganization>> getOrgOrders() {
		return orgOrders;
	}

	public Collection<EntityOrder<IGroup>> getGroupOrders() {
		return groupOrders;
	}

	public List<CustomItemDto> getCustomItems() {
		return customItems;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setOperator(Long operator) {
		this.operator = operator;
	}

	public void setSyncUserMessage(SyncUserMessage syncUserMessage) {
		this.syncUserMessage = syncUserMessage;
	}

	public void setSyncOrganizationMessage(SyncOrganizationMessage syncOrganizationMessage) {
		this.syncOrganizationMessage = syncOrganizationMessage;
	}

	public void setOrgUserRelation(SyncOrgRelationMessage orgUserRelation) {
		this.orgUserRelation = orgUserRelation;
	}

	public void setUserOrgRelation(SyncOrgRelationMessage userOrgRelation) {
		this.userOrgRelation = userOrgRelation;
	}

	public void setSyncGroupMessage(SyncGroupMessage syncGroupMessage) {
		this.syncGroupMessage = syncGroupMessage;
	}

	public void setGroupUserRelation(SyncGroupRelationMessage groupUserRelation) {
		this.groupUserRelation = groupUserRelation;
	}

	public void setUserGroupRelation(SyncGroupRelationMessage userGroupRelation) {
		this.userGroupRelation = userGroupRelation;
	}

	public void setPasswordPolicy(IPasswordPolicy passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public void setBlobIds(List<String> blobIds) {
		this.blobIds = blobIds;
	}

	public void setOrgOrders(Collection<EntityOrder<IOrganization>> orgOrders) {
		this.orgOrders = orgOrders;
	}

	public void setGroupOrders(Collection<EntityOrder<IGroup>> groupOrders) {
		this.groupOrders = groupOrders;
	}

	public void setCustomItems(List<CustomItemDto> customItems) {
		this.customItems = customItems;
	}

}
