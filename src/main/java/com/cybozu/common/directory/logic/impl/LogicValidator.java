/*
 * Has no members, and its constructor throws AssertionError, so no instance is ever created.
 */
package com.cybozu.common.directory.logic.impl;

public class LogicValidator {

    private LogicValidator(){
        throw new AssertionError();
    }

}
