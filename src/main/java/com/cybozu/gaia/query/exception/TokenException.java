/*
 * Checked exception that carries a CommonToken and no message; getToken returns the token given to
 * the constructor.
 */
package com.cybozu.gaia.query.exception;

import org.antlr.runtime.CommonToken;

public class TokenException extends Exception {
    private static final long serialVersionUID = 1L;
    private final CommonToken token;

    public TokenException(CommonToken token) {
        super();
        this.token = token;
    }

    public CommonToken getToken() {
        return token;
    }
}
