package com.cybozu.common.directory.entity;

/**
 * グループ抽象インターフェイス
 *
 * {@link IEntity} を参照
 */
public interface IGroup extends IEntity {
    /**
     * @param type セットする type(グループの動的/静的の別 true:動的)
     */
    void setType(boolean type);

    /**
     * @return グループの動的/静的の別を返す(true:動的)
     */
    boolean isType();

    /**
     * @param isPublished セットする isPublished(公開/非公開の別 true:公開)
     */
    void setPublished(boolean isPublished);

    /**
     * @return 公開/非公開の別を返す(true:公開)
     */
    boolean isPublished();

    /**
     * @param groupCondition セットする groupCondition
     */
    void setGroupCondition(String groupCondition);

    /**
     * @return groupCondtionを返す
     */
    String getGroupCondition();
}
