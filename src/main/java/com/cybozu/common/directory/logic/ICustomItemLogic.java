/*
 * Read-only contract for custom item definitions and their per-user values. Definitions are listed
 * by the Published and Editable filters, optionally narrowed to one CustomItemType. Values are
 * fetched for a collection of user IDs and can be narrowed further by item IDs. A caller can
 * therefore list the items first and then load the values for the users it holds.
 */
package com.cybozu.common.directory.logic;

import com.cybozu.common.directory.Editable;
import com.cybozu.common.directory.Published;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.util.CustomItemType;

import java.util.Collection;
import java.util.List;

public interface ICustomItemLogic {
  /**
   * カスタム項目の一覧を取得します。
   *
   * @return カスタム項目一覧を表すListオブジェクト
   */
  List<CustomItemDto> getAllItems(Published published, Editable editable);

  /**
   * 種別を指定してカスタム項目の一覧を取得します。
   *
   * @return カスタム項目一覧を表すListオブジェクト
   */
  List<CustomItemDto> getItemsByType(Published published, Editable editable, CustomItemType itemType);

  /**
   * 指定されたユーザIDに関連するカスタムアイテムの値を取得します。
   *
   * @param userIds
   * @return カスタムアイテムの値一覧を表すListオブジェクト
   */
  List<CustomItemValueDto> getValuesByUserIds(Collection<Long> userIds);

  /**
   * 指定されたユーザID及びカスタムアイテムに関連するカスタムアイテムの値を取得します。
   *
   * @param userIds
   * @param itemIds
   * @return カスタムアイテムの値一覧を表すListオブジェクト
   */
  List<CustomItemValueDto> getValuesByUserIdsItemIds(Collection<Long> userIds, Collection<Long> itemIds);
}
