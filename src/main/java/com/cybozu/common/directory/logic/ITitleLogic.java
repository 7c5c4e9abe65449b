package com.cybozu.common.directory.logic;

import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.entity.ITitle;

import java.util.Collection;
import java.util.List;

/**
 * Read access to titles by code, by ID, by organization and user, and by removal status. The batch
 * lookups take sort options.
 */
public interface ITitleLogic {
  /**
   * 与えられたコードを元に役職を取得します。
   *
   * @param code 取得したい役職のコード
   * @return 発見された役職。
   */
  ITitle getByCode(String code);

  /**
   * 与えられたIDを元に役職を取得します。
   *
   * @param id 取得したい役職のID
   * @return 発見された役職。
   */
  ITitle getById(long id);

  /**
   * 与えられた組織IDとユーザー IDを元に、そのユーザーが持っている組織の ITitle を取得します。
   *
   * @param orgId 取得しようとする役職の所属組織ID
   * @param userId 取得しようとする役職を持っているユーザーのID
   * @return ユーザーと関連付けられていた組織の ITitle
   */
  ITitle getByOrgUser(long orgId, long userId);

  /**
   * 与えられたコードを元に役職を取得します。
   *
   * @param codes 取得したい役職のコード
   * @param sortKey ソート条件
   * @param order ソート順
   * @return 発見された役職。
   */
  List<ITitle> getByCodes(Collection<String> codes, SortOrderKey sortKey, Order order);

  /**
   * 与えられたIDを元に役職を取得します。
   *
   * @param ids 取得したい役職ID
   * @param sortKey ソート条件
   * @param order ソート順
   * @return 発見された役職。
   */
  List<ITitle> getByIds(Collection<Long> ids, SortOrderKey sortKey, Order order);

  /**
   * 与えられたオプションを元に、全ての役職を取得します。
   *
   * @param removeStatus remove済の状態を指定します。
   * @param offset 取得開始位置
   * @param limit 取得件数上限
   * @param sortKey ソート条件
   * @param order ソート順
   * @return 役職を意味するITitle型のリスト
   */
  List<ITitle> getByRemoveStatus(Removed removeStatus, long offset, long limit, SortOrderKey sortKey, Order order);

  /**
   * 与えられたオプションを元に、全ての役職を取得します。
   *
   * @param includeNoTitle no titleを含める場合にtrue, 含めない場合にfalseを渡します。
   * @param removeStatus remove済の状態を指定します。
   * @param offset 取得開始位置
   * @param limit 取得件数上限
   * @param sortKey ソート条件
   * @param order ソート順
   * @return 役職を意味するITitle型のリスト
   */
  List<ITitle> getByRemoveStatus(boolean includeNoTitle, Removed removeStatus, long offset, long limit, SortOrderKey sortKey, Order order);

  /**
   * 渡されたオブジェクトがビルトイン役職であるかを判定する。
   *
   * @param title 判定対象の役職オブジェクト
   * @return ビルトイン役職の場合はtrue、それ以外の場合はfalse
   */
  boolean isBuiltIn(ITitle title);
}
