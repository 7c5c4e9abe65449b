package com.cybozu.common.exception;

/**
 * 文言ID解決型の{@link RuntimeException}
 */
public class CBRuntimeException extends RuntimeException {

    /**
     * The trailing characters of an error code are the resource key, and everything before them is
     * the bundle name.
     */
    private static final long serialVersionUID = -8360311886397204363L;

    /**
     * エラーコード末尾のキーの文字数
     */
    private static final int CB_ERROR_KEY_LENGTH = 5;

    /** 説明の引数 */
    private String[] causeArgs = null;
    /** 対応の引数 */
    private String[] counterMeasureArgs = null;
    /** 開発者向けの説明・対応の引数 */
    private String[] developerInfoArgs = null;
    /** 障害の引数 */
    private String[] diagnosisArgs = null;

    /** エラーコード */
    private String errorCode;
    /** エラーバンドル */
    private String bundle;
    /** リソースキー */
    private String key;
    /** 出力するエラーコード */
    private String outputErrorCode;

    /**
     * 引数が{@link Throwable}のみのコンストラクタ
     *
     * @param th エラーの原因となる{@link Throwable}
     */
    public CBRuntimeException(Throwable th) {
        // Only this constructor leaves errorCode, bundle and key null, because setErrorCode is
        // never called.
        super(th);
    }

    /**
     * エラーコードだけを指定するコンストラクタ
     *
     * @param errorCode エラーコード
     */
    public CBRuntimeException(String errorCode) {
        // The chain passes null for each argument array left out. The setters ignore null, so
        // those fields stay null.
        this(errorCode, null);
    }

    /**
     * 障害の引数付きのコンストラクタ
     *
     * @param errorCode エラーコード
     * @param diagnosisArgs 障害の引数
     */
    public CBRuntimeException(String errorCode, String[] diagnosisArgs) {
        this(errorCode, diagnosisArgs, null);
    }

    /**
     * 障害・説明の引数付きのコンストラクタ
     *
     * @param errorCode エラーコード
     * @param diagnosisArgs 障害の引数
     * @param causeArgs 説明の引数
     */
    public CBRuntimeException(String errorCode, String[] diagnosisArgs, String[] causeArgs) {
        this(errorCode, diagnosisArgs, causeArgs, null);
    }

    /**
     * 障害・説明・対応の引数付きのコンストラクタ
     *
     * @param errorCode エラーコード
     * @param diagnosisArgs 障害の引数
     * @param causeArgs 説明の引数
     * @param counterMeasureArgs 対応の引数
     */
    public CBRuntimeException(String errorCode, String[] diagnosisArgs, String[] causeArgs,
                              String[] counterMeasureArgs) {
        this(errorCode, diagnosisArgs, causeArgs, counterMeasureArgs, null);
    }

    /**
     * 障害・説明・対応・開発者向けの引数付きのコンストラクタ
     *
     * @param errorCode エラーコード
     * @param diagnosisArgs 障害の引数
     * @param causeArgs 説明の引数
     * @param counterMeasureArgs 対応の引数
     * @param developerInfoArgs 開発者向けの説明・対応の引数
     */
    public CBRuntimeException(String errorCode, String[] diagnosisArgs, String[] causeArgs,
                              String[] counterMeasureArgs, String[] developerInfoArgs) {
        // A null errorCode throws NullPointerException here, before any other field is set.
        this.setErrorCode(errorCode);
        this.setDiagnosisArgs(diagnosisArgs);
        this.setCauseArgs(causeArgs);
        this.setCounterMeasureArgs(counterMeasureArgs);
        this.setDeveloperInfoArgs(developerInfoArgs);
        // Captures the stack trace again at this point. The arguments passed in do not affect it.
        Throwable t = fillInStackTrace();
        setStackTrace(t.getStackTrace());
    }

    /**
     * For setting ErrorCode
     *
     * @param errorCode
     */
    private void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        int end = errorCode.length();
        // For example, a 12-character code gives begin 7: bundle is the first 7 characters and key
        // the last 5. An exactly 5-character code gives an empty bundle.
        int begin = end - CB_ERROR_KEY_LENGTH;
        this.bundle = errorCode.substring(0, begin);
        this.key = errorCode.substring(begin, end);
    }

    /**
     * For setting causeArgs
     *
     * @param causeArgs
     */
    public void setCauseArgs(String...causeArgs) {
        // A null argument keeps the earlier value instead of clearing it, so once set, these
        // arguments cannot be reset to null through this setter.
        if (causeArgs != null) {
            this.causeArgs = causeArgs;
        }
    }

    /**
     * For setting counterMeasureArgs
     *
     * @param counterMeasureArgs
     */
    public void setCounterMeasureArgs(String...counterMeasureArgs) {
        if (counterMeasureArgs != null) {
            this.counterMeasureArgs = counterMeasureArgs;
        }
    }

    /**
     * For setting developerInfoArgs
     *
     * @param developerInfoArgs
     */
    public void setDeveloperInfoArgs(String...developerInfoArgs) {
        if (developerInfoArgs != null) {
            this.developerInfoArgs = developerInfoArgs;
        }
    }

    /**
     * For setting diagnosisArgs
     *
     * @param diagnosisArgs
     */
    public void setDiagnosisArgs(String...diagnosisArgs) {
        if (diagnosisArgs != null) {
            this.diagnosisArgs = diagnosisArgs;
        }
    }

    /**
     * 説明引数を返します
     *
     * @return 説明引数
     */
    public String[] getCauseArgs() {
        // Returns the stored array itself, so changes by the caller are seen by this exception.
        return this.causeArgs;
    }

    /**
     * 対応引数を返します
     *
     * @return 対応引数
     */
    public String[] getCounterMeasureArgs() {
        return this.counterMeasureArgs;
    }

    /**
     * 開発者向け引数を返します
     *
     * @return 開発者向け引数
     */
    public String[] getDeveloperInfoArgs() {
        return this.developerInfoArgs;
    }

    /**
     * 障害引数を返します
     *
     * @return 障害引数
     */
    public String[] getDiagnosisArgs() {
        return this.diagnosisArgs;
    }

    /**
     * この例外もととなるエラーコードを返します
     *
     * @return エラーコード
     */
    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * ソースとなるエラーコードからバンドル名を返します
     *
     * @return バンドル名
     */
    public String getBundle() {
        return this.bundle;
    }

    /**
     * ソースとなるエラーコードからキーを返します。
     *
     * @return キー
     */
    public String getKey() {
        return this.key;
    }

    /**
     * 出力するエラーコードを返します。
     *
     * @return 出力するエラーコード
     */
    public String getOutputErrorCode() {
        return this.outputErrorCode;
    }

    /**
     * 出力するエラーコードをセットします。
     *
     * @param outputErrorCode 出力するエラーコード
     */
    public void setOutputErrorCode(String outputErrorCode) {
        // Set independently of errorCode and null until called. The constructors never fill it in.
        this.outputErrorCode = outputErrorCode;
    }
}
