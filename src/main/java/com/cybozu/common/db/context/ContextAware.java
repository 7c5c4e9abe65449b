package com.cybozu.common.db.context;

/**
 * マーカーインターフェース。
 */
public interface ContextAware {

}
