// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.exception;

import java.sql.SQLException;

/**
 * Unchecked wrapper of a {@link SQLException}.
 */
public class SQLRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SQLRuntimeException(SQLException cause) {
        super(cause);
    }
}
