package com.cybozu.gaia.query;

import com.cybozu.gaia.query.exception.TokenException;

import org.antlr.runtime.RecognitionException;

/**
 * ANTLR フレームワークの構文木生成処理内で発生した {@link RecognitionException} や {@link TokenException} を
 * ラップする例外です。
 *
 */
class ParseRuntimeException extends RuntimeException {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     */
    public ParseRuntimeException(RecognitionException cause) {
        // Wraps the checked exception so it can cross ANTLR-generated methods that do not declare
        // it; parse() unwraps it.
        super(cause);
    }

    /**
     * コンストラクタ
     */
    public ParseRuntimeException(TokenException cause) {
        super(cause);
    }

    /**
     * 各抽出処理で投げられる例外をこの例外から再構成します。
     *
     * @throws RecognitionException ANTLR にて再生成された予期された例外
     * @throws TokenException ANTLR にて再生成された予期された例外
     */
    public void rethrow() throws RecognitionException, TokenException {
        Throwable cause = getCause();
        if (cause instanceof RecognitionException) {
            // The original checked exception is thrown again with its own stack trace, not the
            // wrapper's.
            throw (RecognitionException) cause;
        } else if (cause instanceof TokenException) {
            throw (TokenException) cause;
        }
    }
}
