package com.cybozu.common.directory.entity;

import org.joda.time.DateTime;

/**
 * Village Queueに送信する内容を保持するクラス
 *
 */
public class VillageRelayQueue {
    private Long id;
    private byte[] body;
    private DateTime createTime;
    private DateTime unlockTime;
    private String groupId;

    /**
     * The no-argument constructor leaves every field null.
     */
    public VillageRelayQueue() { }

    /**
     * @param body 処理キューの本体
     */
    public VillageRelayQueue(byte[] body) {
        // Only body is set; id, the times and groupId stay null.
        super();
        this.body = body;
    }

    /**
     * @param message メッセージ
     */
    public VillageRelayQueue(VillageRelayQueue message) {
        super();
        this.id = message.id;
        // The copy shares the same body array with the source, so changing the bytes of one
        // changes the other. The DateTime fields are immutable, so sharing them is harmless.
        this.body = message.body;
        this.createTime = message.createTime;
        this.unlockTime = message.unlockTime;
        this.groupId = message.groupId;
    }

    /** @return idを取得します。 */
    public Long getId() {
        return id;
    }

    /** @return bodyを取得します。 */
    public byte[] getBody() {
        return body;
    }

    /** @return createTimeを取得します。 */
    public DateTime getCreateTime() {
        return createTime;
    }

    /** @return unlockTimeを取得します。 */
    public DateTime getUnlockTime() {
        return unlockTime;
    }

    /** @return groupIdを取得します。 */
    public String getGroupId() {
        return groupId;
    }

    /** @param id セットする id */
    public void setId(Long id) {
        this.id = id;
    }

    /** @param body セットする body */
    public void setBody(byte[] body) {
        this.body = body;
    }

    /** @param createTime セットする createTime */
    public void setCreateTime(DateTime createTime) {
        this.createTime = createTime;
    }

    /** @param unlockTime セットする unlockTime */
    public void setUnlockTime(DateTime unlockTime) {
        this.unlockTime = unlockTime;
    }

    /** @param groupId セットする groupId */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
