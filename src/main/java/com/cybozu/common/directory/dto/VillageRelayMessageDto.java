package com.cybozu.common.directory.dto;

import com.cybozu.common.core.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * Directory から Village Queue へ送信するJSONのDto
 *
 */
public class VillageRelayMessageDto {
    /** 証明書の返信先(Functional Api)のControllerからの相対Path. */
    public static final String DEFAULT_RETURN_PATH = "/api/village/task.json";

    /** 証明書の新規作成(Operation) */
    public static final String CREATE_OPERATION = "SKYLAB_CERT_NEW";
    /** 証明書の更新(Operation) */
    public static final String REPLACE_OPERATION = "SKYLAB_CERT_REPLACE";
    /** 証明書の失効(Operation) */
    public static final String REVOKE_OPERATION = "SKYLAB_CERT_REVOKE";

    /**
     * uuid, operation, returnPath, returnDomainId and operator are sent as strings. operation is
     * expected to be one of the *_OPERATION constants.
     */
    private String uuid;
    private String operation;
    private String returnPath;
    private String returnDomainId;
    private String operator;
    /**
     * Every value in this map is encoded into the JSON as well, so it must hold types JSON.encode
     * can serialize.
     */
    private Map<String, Object> data;

    /**
     * @return JSONにシリアライズしてから、byte[]に変換する。
     * @throws IOException IO例外
     */
    public byte[] serialize() throws IOException {
        // JSON.encode reads this object's bean properties, so every public getter becomes a JSON
        // key. Adding or renaming a getter changes the message the queue receives.
        return StringUtil.getBytes(JSON.encode(this));
    }

    /**
     * @return uuid
     */
    public String getUuid() {
        return uuid;
    }
    /**
     * @return operation
     */
    public String getOperation() {
        return operation;
    }
    /**
     * @return returnPath
     */
    public String getReturnPath() {
        return returnPath;
    }
    /**
     * @return returnDomainId
     */
    public String getReturnDomainId() {
        return returnDomainId;
    }
    /**
     * @return operator
     */
    public String getOperator() {
        return operator;
    }
    /**
     * @return data
     */
    public Map<String, Object> getData() {
        return data;
    }
    /**
     * @param uuid セットする uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    /**
     * @param operation セットする operation
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }
    /**
     * @param returnPath セットする returnPath
     */
    public void setReturnPath(String returnPath) {
        this.returnPath = returnPath;
    }
    /**
     * @param returnDomainId セットする returnDomainId
     */
    public void setReturnDomainId(String returnDomainId) {
        this.returnDomainId = returnDomainId;
    }
    /**
     * @param operator セットする operator
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }
    /**
     * @param data セットする data
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
