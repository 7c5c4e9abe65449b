/*
 * Converts custom item definitions into the CustomItems structure. Items are first filtered by
 * type, then each is converted, with null properties left out. process attaches the result to a
 * SyncData, and appendInternalData streams each item as its own customItem element. writeFullXML
 * reads all items through ISyncDao and writes them inside one customItems element.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.sync.dao.ISyncDao;
import com.cybozu.common.sync.dxo.SyncBaseDxo;
import com.cybozu.common.sync.generate.SyncDataStrategy;
import com.cybozu.common.sync.generate.XMLGenerator;
import com.cybozu.common.sync.jaxb.CustomItems;
import com.cybozu.common.sync.jaxb.CustomItems.CustomItem;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.jaxb.SyncData;
import com.cybozu.common.sync.message.SyncMessage;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class CustomItemsStrategy implements SyncDataStrategy {

    /**
     * Shared factory used only to create the CustomItems container.
     */
    private static final ObjectFactory factory = new ObjectFactory();

    private static final String CUSTOM_ITEM_ELEMENT_NAME = "customItem";
    /**
     * Public wrapper name used by the full export.
     */
    public static final String ELEMENT_NAME = "customItems";

    @Override
    public void process(SyncMessage src, SyncData dest) {
        List<CustomItemDto> dtos = src.getCustomItems();
        if (dtos == null) {
            return;
        }

        dest.setCustomItems(createCustomItems(dtos));
    }

    private CustomItems createCustomItems(List<CustomItemDto> dtos) {
        // Items are filtered by type first, then each one is converted; null properties are not
        // copied, but no item is dropped.
        List<CustomItem> itemList = new SyncBaseDxo().convertListExcludesNull(
                CustomItem.class, filterByCustomItemType(dtos));

        CustomItems result = factory.createCustomItems();
        result.getCustomItem().addAll(itemList);
        return result;
    }

    private List<CustomItemDto> filterByCustomItemType(List<CustomItemDto> items) {
        // Items with no type, or whose type is sync-available, are kept in order; for example
        // [untyped, available, unavailable] keeps the first two.
        List<CustomItemDto> result = Lists.newArrayList();
        for (CustomItemDto item : items) {
            if (item.getType() == null || item.getType().isSyncAvailable()) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void appendInternalData(SyncMessage src, XMLStreamWriter writer) {
        List<CustomItemDto> dtos = src.getCustomItems();
        if (dtos == null) {
            return;
        }
        CustomItems items = createCustomItems(dtos);
        XMLGenerator generator = XMLGenerator.getInstance();
        for (CustomItem item : items.getCustomItem()) {
            generator.appendXML(writer, CUSTOM_ITEM_ELEMENT_NAME, item, CustomItem.class);
        }
    }

    @Override
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException, SQLException {
        // Every stored item is read, then passed through the same type filter as incremental sync.
        ISyncDao syncDao = S2Util.getComponent(ISyncDao.class);
        List<CustomItemDto> dtos = syncDao.selectAllCustomItems();
        CustomItems customItems = createCustomItems(dtos);
        if (customItems != null) {
            XMLGenerator generator = XMLGenerator.getInstance();
            generator.appendXML(writer, ELEMENT_NAME, customItems, CustomItems.class);
        }
    }
}
