/*
 * Writes the full-sync section for one entity type. writeFullXML opens an element named by the
 * subclass, pages through entities that are not removed and then removed ones, and closes the
 * element. Each page is split into entities to update and ids to delete, wrapped in a SyncMessage
 * by createSyncDto, and handed to the subclass's appendInternalData to write.
 */
package com.cybozu.common.sync.generate.strategy;

import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.entity.IEntity;
import com.cybozu.common.sync.generate.SyncDataStrategy;
import com.cybozu.common.sync.jaxb.ObjectFactory;
import com.cybozu.common.sync.message.SyncMessage;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.seasar.framework.util.tiger.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractEntityDataStrategy<T extends IEntity> implements
        SyncDataStrategy {

    private static final Logger log = LoggerFactory
            .getLogger(AbstractEntityDataStrategy.class);

    // 一度に取得するエンティティの件数
    private static final long SYNC_NUM_ONCE_SLICE = 100L;

    protected final ObjectFactory factory = new ObjectFactory();

    protected abstract String getElementName();

    protected abstract List<T> selectEntities(Removed isRemoved,
            long offset, long limit) throws SQLException;

    protected abstract SyncMessage createSyncDto(List<T> entities, List<Long> ids);

    @Override
    public void writeFullXML(XMLStreamWriter writer) throws XMLStreamException,
            SQLException {
        writer.writeStartElement(this.getElementName());
        appendUpdateEntity(writer);
        appendRemoveId(writer);
        writer.writeEndElement();
    }

    private void appendUpdateEntity(XMLStreamWriter writer) throws SQLException {
        appendSelectEntities(writer, Removed.FALSE);
    }

    private void appendRemoveId(XMLStreamWriter writer) throws SQLException {
        appendSelectEntities(writer, Removed.TRUE);
    }

    private void appendSelectEntities(XMLStreamWriter writer, Removed isRemoved)
            throws SQLException {
        int offset = 0;
        // Each page advances the offset by the size of the page just read, and the loop stops at
        // the first empty page. With 250 matching rows the offsets are 0, 100 and 200, and then
        // offset 250 returns nothing.
        for (List<T> entities = selectEntities(isRemoved, offset,
                SYNC_NUM_ONCE_SLICE); !entities.isEmpty(); entities = selectEntities(
                isRemoved, offset, SYNC_NUM_ONCE_SLICE)) {
            // The list is non-empty inside the loop, so get(0) always has an entity to log.
            log.info("[SYNC]append entity of " + this.getElementName() + " : "
                    + entities.get(0).getId() + "-");
            Pair<List<T>, List<Long>> separated = separateByRemoved(entities);
            SyncMessage syncDto = createSyncDto(separated.getFirst(),
                    separated.getSecond());
            appendInternalData(syncDto, writer);
            offset += entities.size();
        }
    }

    /**
     * Splits by each entity's own isRemoved flag, not by the Removed filter that selected it, and
     * keeps the input order within each list.
     */
    private Pair<List<T>, List<Long>> separateByRemoved(List<T> entities) {
        List<T> update = Lists.newArrayList();
        List<Long> delete = Lists.newArrayList();
        for (T entity : entities) {
            if (entity.isRemoved()) {
                delete.add(entity.getId());
            } else {
                update.add(entity);
            }
        }
        return new Pair<List<T>, List<Long>>(update, delete);
    }
}
