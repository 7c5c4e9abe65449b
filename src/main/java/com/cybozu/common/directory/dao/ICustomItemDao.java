package com.cybozu.common.directory.dao;

import com.cybozu.common.directory.Editable;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.util.CustomItemType;

import java.sql.Connection;
import java.util.List;

import javax.annotation.Nullable;

/**
 * カスタムアイテム定義情報のDAO.
 */
public interface ICustomItemDao {

  /**
   * カスタムアイテムを全件取得する.<br/>
   * 取得結果は、sortOrder, idの昇順(同順位の場合idが若い方が先)にソートされる.<br/>
   * publishedが{@link Published#BOTH}の場合,publishedが公開/非公開両方となるような取得を行う.
   *
   * @param conn コネクション
   * @param published 公開状態からの絞り込み条件
   * @param editable 編集可能か
   * @param type カスタムアイテムの値種別<br/>
   * 特に指定しない場合はnullを指定
   * @return 取得結果
   */
  List<CustomItemDto> selectAll(Connection conn, Published published,
      Editable editable, @Nullable CustomItemType type);
}
