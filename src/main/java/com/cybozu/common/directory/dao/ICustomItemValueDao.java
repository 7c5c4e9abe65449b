package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.dto.CustomItemValueDto;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

/**
 * カスタムアイテムの値のDAO
 */
public interface ICustomItemValueDao {

  /**
   * 指定されたユーザIDとカスタムアイテムIDの値を取得する.
   *
   * @param conn コネクション
   * @param userIds ユーザIDの集合
   * @param itemIds カスタムアイテムIDの集合
   * @return カスタムアイテムの値の集合
   */
  List<CustomItemValueDto> selectByUserIdsItemIds(Connection conn, Collection<Long> userIds,
      Collection<Long> itemIds);

  /**
   * 指定ユーザIDのカスタムアイテム値をすべて取得する.
   *
   * @param conn コネクション
   * @param userIds ユーザIDのコレクション
   * @return カスタムアイテム値
   */
  List<CustomItemValueDto> selectByUserIds(Connection conn, Collection<Long> userIds);
}
