/*
 * Carries one synchronization outcome: a result Type, when it happened, which SyncMessage
 * operation ran on which operand and by which operator, error target, code and message, and an
 * attempt count. ISyncDao.insertResult records these and selectResult returns them in pages.
 */
package com.cybozu.common.sync.dto;

import com.cybozu.common.sync.message.SyncMessage;

import org.joda.time.DateTime;

public class SyncResultDto {

  /** 同期結果のステータス種類 */
  public enum Type {
    /**
     * Four outcome kinds; the enum order is the ordinal order if ordinals are ever used.
     */
    SUCCESS,
    RECOVERABLE,
    FATAL,
    SKIP,
  }

  /**
   * Every field is an object type with no initializer, so whatever is not set, numAttempts
   * included, reads as null.
   */
  private Long qid;
  private Type type;
  private DateTime time;
  /**
   * operation and operand reuse SyncMessage's Operation and Type enums rather than new ones.
   */
  private SyncMessage.Operation operation;
  private SyncMessage.Type operand;
  private Long operator;
  private String errorTarget;
  private String errorCode;
  private String errorMessage;
  private Integer numAttempts;

  public Long getQid() {
    return qid;
  }

  public Type getType() {
    return type;
  }

  public DateTime getTime() {
    return time;
  }

  public SyncMessage.Operation getOperation() {
    return operation;
  }

  public SyncMessage.Type getOperand() {
    return operand;
  }

  public Long getOperator() {
    return operator;
  }

  public String getErrorTarget() {
    return errorTarget;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public Integer getNumAttempts() {
    return numAttempts;
  }

  public void setQid(Long qid) {
    this.qid = qid;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public void setTime(DateTime time) {
    this.time = time;
  }

  public void setOperation(SyncMessage.Operation operation) {
    this.operation = operation;
  }

  public void setOperand(SyncMessage.Type operand) {
    this.operand = operand;
  }

  public void setOperator(Long operator) {
    this.operator = operator;
  }

  public void setErrorTarget(String errorTarget) {
    this.errorTarget = errorTarget;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public void setNumAttempts(Integer numAttempts) {
    this.numAttempts = numAttempts;
  }
}
