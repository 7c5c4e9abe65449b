/*
 * Lists the kinds of custom item, each fixed with a flag read through isSyncAvailable; only
 * SINGLE_LINE_TEXT sets it.
 */
package com.cybozu.common.directory.util;

/**
 * カスタムアイテムの種類定義。
 *
 */
public enum CustomItemType {

    /** ユーザー一行テキスト */
    SINGLE_LINE_TEXT(true),
    /** ユーザーセレクト*/
    USER_SELECT(false);

    private final boolean syncAvailable;

    private CustomItemType(boolean syncAvailable) {
        this.syncAvailable = syncAvailable;
    }

    public boolean isSyncAvailable() {
        return syncAvailable;
    }
}
