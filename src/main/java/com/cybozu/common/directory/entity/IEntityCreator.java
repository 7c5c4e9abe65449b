package com.cybozu.common.directory.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Entityの生成クラスに都度実装する.
 *
 */
public interface IEntityCreator<T extends IEntity> {
    /**
     * @param rs SQLResultセット
     * @return Entity
     * @throws SQLException SQL例外
     */
    T create(ResultSet rs) throws SQLException;

    /**
     * AppContextを初期化する。
     */
    void initAppContext();
}
