package com.cybozu.common.async.http;

/*
 * The JSON body that the endpoint of an {@link HttpJob} answers: a success with its result, or an
 * error with its code, id and message.
 */
public class HttpJobResponse {
    /**
     * Primitive, so false unless setSuccess(true) is called.
     */
    private boolean success;
    /**
     * Only success sets this; code, id and message are the error fields.
     */
    private Result result;
    private String code;
    private String id;
    private String message;

    public boolean isSuccess() {
        return success;
    }
    public Result getResult() {
        return result;
    }
    public String getCode() {
        return code;
    }
    public String getId() {
        return id;
    }
    public String getMessage() {
        return message;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public void setResult(Result result) {
        this.result = result;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
