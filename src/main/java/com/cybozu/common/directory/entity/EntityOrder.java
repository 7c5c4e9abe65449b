package com.cybozu.common.directory.entity;

/**
 * Entityの並び順を表す。 {@link IEntity#getSortOrder()} の値を保持する
 *
 */
public class EntityOrder<T extends IEntity> {
    private long entityId;
    private int order;

    /**
     * for JavaBeans
     */
    public EntityOrder() {
        // The no-argument constructor leaves entityId and order at 0 until the setters are called.
        super();
    }

    /**
     * コンストラクタ
     *
     * @param entity IEntityの実装クラス
     */
    public EntityOrder(T entity) {
        // Both getters return boxed values that are unboxed here. A null id or a null sortOrder
        // throws NullPointerException.
        this.entityId = entity.getId();
        // An entity whose sortOrder was never set carries Integer.MAX_VALUE from AbstractEntity.
        this.order = entity.getSortOrder();
    }

    /**
     * @return entityId
     */
    public long getEntityId() {
        return entityId;
    }

    /**
     * @return order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @param entityId セットする entityId
     */
    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    /**
     * @param order セットする order
     */
    public void setOrder(int order) {
        this.order = order;
    }
}
