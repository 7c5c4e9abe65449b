/*
 * Looks up titles by building a fresh TitleQueryImpl per call, filling in its filters, and passing
 * it with a connection from the directory database service to the title DAO. Single-result lookups
 * keep only the first row of the DAO's list, or return null when that list is empty. List lookups
 * return the DAO's list as it is. Both the DAO and the database service are injected through
 * setters and must be set before use.
 */
package com.cybozu.common.directory.logic.impl;

import com.cybozu.common.directory.CommonConst;
import com.cybozu.common.directory.Order;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.SortOrderKey;
import com.cybozu.common.directory.dao.ITitleDao;
import com.cybozu.common.directory.entity.ITitle;
import com.cybozu.common.directory.logic.ITitleLogic;
import com.cybozu.common.directory.logic.ITitleQuery;
import com.cybozu.common.directory.service.IDirectoryDatabaseService;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * 肩書に対する操作を行うクラス
 */
public class TitleLogicImpl implements ITitleLogic {

  private ITitleDao titleDao;
  private IDirectoryDatabaseService directoryDatabaseService;

  private Connection getConnection() {
    return directoryDatabaseService.getConnection();
  }

  /**
   * A new query per call keeps one lookup's filters out of the next, because the query object
   * accumulates IDs and codes.
   */
  private ITitleQuery newQuery() {
    return new TitleQueryImpl();
  }

  /**
   * Returns the first element, or null for a null or empty list. Any further rows are dropped.
   */
  private <T> T headOrNull(List<T> list) {
    return CollectionUtils.isEmpty(list) ? null : list.get(0);
  }

  @Override
  public ITitle getByCode(String code) {
    ITitleQuery query = newQuery();
    query.addTitleCode(code);
    return headOrNull(titleDao.selectByQuery(getConnection(), query));
  }

  @Override
  public ITitle getById(long id) {
    ITitleQuery query = newQuery();
    query.addTitleId(id);
    return headOrNull(titleDao.selectByQuery(getConnection(), query));
  }

  /**
   * Setting both org and user makes the query inner-join the relation table, so this finds the
   * title linked to that user in that organization.
   */
  @Override
  public ITitle getByOrgUser(long orgId, long userId) {
    ITitleQuery query = newQuery();
    query.setOrgId(orgId);
    query.setUserId(userId);
    return headOrNull(titleDao.selectByQuery(getConnection(), query));
  }

  /**
   * A null or empty collection returns an empty list without touching the database. This guard
   * matters because setTitleCodes ignores empty input, and a query without a code filter would
   * match every title.
   */
  @Override
  public List<ITitle> getByCodes(Collection<String> codes, SortOrderKey key, Order order) {
    if (CollectionUtils.isEmpty(codes)) {
      return Collections.emptyList();
    }

    ITitleQuery query = newQuery();
    query.setTitleCodes(codes);
    query.setOrderKey(key);
    query.setOrder(order);
    return titleDao.selectByQuery(getConnection(), query);
  }

  /**
   * Uses the same guard as getByCodes, applied to IDs.
   */
  @Override
  public List<ITitle> getByIds(Collection<Long> ids, SortOrderKey key, Order order) {
    if (CollectionUtils.isEmpty(ids)) {
      return Collections.emptyList();
    }

    ITitleQuery query = newQuery();
    query.setTitleIds(ids);
    query.setOrderKey(key);
    query.setOrder(order);
    return titleDao.selectByQuery(getConnection(), query);
  }

  /**
   * Delegates with includeNoTitle set to true, so the built-in no-title entry stays in the
   * results.
   */
  @Override
  public List<ITitle> getByRemoveStatus(Removed removed, long offset, long limit, SortOrderKey key, Order order) {
    return getByRemoveStatus(true, removed, offset, limit, key, order);
  }

  @Override
  public List<ITitle> getByRemoveStatus(boolean includeNoTitle, Removed removed, long offset, long limit, SortOrderKey key, Order order) {
    ITitleQuery query = newQuery();
    if (!includeNoTitle) {
      query.excludeNoTitle();
    }
    query.setRemoved(removed);
    // setLimitOffset takes limit first, the reverse of this method's parameter order.
    query.setLimitOffset(limit, offset);
    query.setOrderKey(key);
    query.setOrder(order);
    return titleDao.selectByQuery(getConnection(), query);
  }

  /**
   * Returns false for a null title or for a title without an ID. Otherwise it checks the ID
   * against CommonConst.BUILTIN_TITLES.
   */
  @Override
  public boolean isBuiltIn(ITitle title) {
    if (title == null) {
      return false;
    }

    Long titleId = title.getId();
    if (titleId == null) {
      return false;
    }

    return ArrayUtils.contains(CommonConst.BUILTIN_TITLES, titleId.longValue());
  }

  /**
   * 肩書にアクセスするためのDAOを設定します。
   *
   * @param titleDao 肩書にアクセスするためのDAO
   */
  public void setTitleDao(ITitleDao titleDao) {
    this.titleDao = titleDao;
  }

  /**
   * データベース接続を行うためのServiceを設定します。
   *
   * @param directoryDatabaseService
   *            データベース接続を行うためのService
   */
  public void setDirectoryDatabaseService(
      IDirectoryDatabaseService directoryDatabaseService) {
    this.directoryDatabaseService = directoryDatabaseService;
  }
}
