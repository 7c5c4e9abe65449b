/*
 * Turns the entity orders a subclass extracts from a SyncMessage into a JAXB SortOrderList whose
 * entries hold the entity id and order as strings. process attaches the whole list to a SyncData
 * through setSortOrderList. appendInternalData writes each entry as a separate fragment element
 * named by getElementName. The full-sync path writes nothing for orders.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.directory.entity.EntityOrder;
import com.cybozu.common.directory.entity.IEntity;
import com.cybozu.common.sync.generate.SyncDataStrategy;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.jaxb.SortOrderList;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncMessage;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.collections.CollectionUtils;

/**
 * 順序情報を同期する場合、順番を並び替えるためのJAXBオブジェクトを生成します。
 * 
 */
abstract class AbstractEntityOrderStrategy<T extends IEntity> implements
        SyncDataStrategy {

    protected final ObjectFactory factory = new ObjectFactory();

    protected abstract Collection<EntityOrder<T>> getEntityOrders(
            SyncMessage src);

    protected abstract void setSortOrderList(SyncData dest,
            SortOrderList sortOrderList);

    protected abstract String getElementName();

    private SortOrderList convert(Collection<EntityOrder<T>> entityOrders) {
        SortOrderList result = factory.createSortOrderList();
        List<SortOrderList.SortOrder> sortOrderList = result.getSortOrder();
        for (EntityOrder<T> entityOrder : entityOrders) {
            SortOrderList.SortOrder sortOrder = factory
                    .createSortOrderListSortOrder();
            // For example, an entity with id 5 at order 2 becomes entityId "5" and order "2".
            sortOrder.setEntityId(String.valueOf(entityOrder.getEntityId()));
            sortOrder.setOrder(String.valueOf(entityOrder.getOrder()));
            sortOrderList.add(sortOrder);
        }
        return result;
    }

    @Override
    public void process(SyncMessage src, SyncData dest) {
        Collection<EntityOrder<T>> entityOrders = getEntityOrders(src);
        // Null or empty order collections leave dest untouched.
        if (CollectionUtils.isNotEmpty(entityOrders)) {
            SortOrderList sortOrderList = convert(entityOrders);
            setSortOrderList(dest, sortOrderList);
        }
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        Collection<EntityOrder<T>> entityOrders = getEntityOrders(src);
        // Unlike process, this calls isEmpty directly, so getEntityOrders must not return null
        // here.
        if (!entityOrders.isEmpty()){
            SortOrderList sortOrderList = convert(entityOrders);
            XMLGenerator generator = XMLGenerator.getInstance();
            // Each entry becomes its own element rather than one wrapping list element, so three
            // orders yield three sibling elements with the subclass's element name.
            for (SortOrderList.SortOrder sortOrder : sortOrderList.getSortOrder()){
                generator.appendXML(writer, this.getElementName(), sortOrder,
                        SortOrderList.SortOrder.class);
            }
        }
    }

    @Override
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException,
            SQLException {
        // フルSyncでは順序情報を出力しない
    }
}
