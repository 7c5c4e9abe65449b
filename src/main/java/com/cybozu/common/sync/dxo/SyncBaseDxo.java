package com.cybozu.common.sync.dxo;

import com.cybozu.common.directory.entity.EntityOrder;
import com.cybozu.common.directory.entity.IEntity;
import com.google.common.collect.Lists;

import java.util.List;

import org.seasar.framework.beans.util.Beans;

/**
 * Seasar2のbeanマッピングサポートをするDxo基底クラスです。
 *
 */
public class SyncBaseDxo {

    /**
     * 値がnullのプロパティには設定しない、ListのDTOの変換時に使用します。
     *
     * @param <T1>
     *            変換先の型
     * @param <T2>
     *            変換元の型
     * @param cls
     *            変換先の型クラス
     * @param src
     *            変換元
     * @return 変換済みList
     */
    public <T1, T2> List<T1> convertListExcludesNull(final Class<T1> cls,
            List<T2> src) {
        // Each element is converted independently, so the result has the same size and order as
        // src; a null src list throws, and an empty one gives an empty list.
        List<T1> dto = Lists.newArrayList();
        for (T2 u : src) {
            T1 to = convertExcludesNull(cls, u);
            dto.add(to);
        }
        return dto;
    }

    /**
     * 値がnullのプロパティには設定しない、DTOの変換時に使用します。
     *
     * @param <T1>
     *            変換先の型
     * @param <T2>
     *            変換元の型
     * @param cls
     *            変換先の型クラス
     * @param src
     *            変換元
     * @return 変換済みオブジェクト
     */
    public <T1, T2> T1 convertExcludesNull(final Class<T1> cls, T2 src) {
        // Properties that are null on src are skipped, so the defaults of a freshly created cls
        // instance are kept instead of being overwritten with null.
        return Beans.createAndCopy(cls, src).excludesNull().execute();
    }

    /**
     * User, Group, Org等からEntityOrder[User, Group..]を作成します。
     *
     * @param <T>
     *            User, Group, Org
     * @param entities
     *            Sync処理を行う項目一覧
     * @return Entityの順番情報
     */
    public <T extends IEntity> List<EntityOrder<T>> convertToEntityOrder(
            List<T> entities) {
        List<EntityOrder<T>> entityOrders = Lists.newArrayList();
        for (T entity : entities) {
            // Each entity is wrapped as it stands; the entity itself determines the order value,
            // and the list order here only follows the input order.
            EntityOrder<T> entityOrder = new EntityOrder<T>(entity);
            entityOrders.add(entityOrder);
        }
        return entityOrders;
    }

}
