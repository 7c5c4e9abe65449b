package com.cybozu.common.directory.entity;

/**
 * 役職 抽象インターフェイス
 *
 * {@link IEntity} を参照
 */
public interface ITitle extends IEntity {
}
