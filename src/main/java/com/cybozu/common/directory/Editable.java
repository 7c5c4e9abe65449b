/*
 * Three states: editable, not editable, or IGNORE.
 */
package com.cybozu.common.directory;

public enum Editable {
    EDITABLE,
    UNEDITABLE,
    IGNORE,
}
