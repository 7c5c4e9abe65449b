/*
 * Implements the search service over Solr. Writes are not sent to Solr here: they are encoded as a
 * JSON IndexMessage and enqueued through the queue service on the caller's database connection,
 * while searches query a Solr server synchronously. Every add and delete overload funnels into
 * addFileEntry or deleteByFilter. A missing shard key defaults to 0, and the bulk flag picks one
 * of two queue job names. search turns its keyword, filter and condition into a SolrQuery through
 * SolrQueryProxy and wraps the reply in a SearchResponseImpl.
 */
package com.cybozu.common.fts.impl.solr;

import com.cybozu.common.async.mq.QueueService;
import com.cybozu.common.fts.ISearchService;
import com.cybozu.common.fts.SearchCondition;
import com.cybozu.common.fts.SearchEntry;
import com.cybozu.common.fts.SearchEntryPair;
import com.cybozu.common.fts.SearchFilter;
import com.cybozu.common.fts.SearchResponse;
import com.cybozu.common.fts.impl.SearchConditionImpl;
import com.cybozu.common.fts.impl.SearchDocumentEntryImpl;
import com.cybozu.common.fts.impl.SearchFileEntryImpl;
import com.cybozu.common.fts.impl.SearchResponseImpl;
import com.cybozu.common.fts.job.IndexMessage;
import com.cybozu.common.fts.job.IndexMethod;
import com.cybozu.common.fts.logic.Server;
import com.cybozu.common.fts.logic.ServerFactory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.apache.commons.collections.CollectionUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.seasar.framework.container.annotation.tiger.Binding;

public class SolrServiceImpl implements ISearchService {

  /**
   * Solr parameter names that set the markup placed before and after each highlighted term.
   */
  private static final String PRE_HIGHLIGHT_PARAMETER = "hl.tag.pre";

  private static final String POST_HIGHLIGHT_PARAMETER = "hl.tag.post";

  /**
   * Sent with every search so Solr parses the main query with the parser named by
   * QUERY_PARSER_VALUE instead of its default one.
   */
  private static final String QUERY_PARSER_KEY = "defType";

  private static final String QUERY_PARSER_VALUE = "normalizeQParser";
  
  /**
   * Job names passed to enqueue: non-bulk writes use ADDRESS and bulk writes use BULK_ADDRESS, as
   * getJobName chooses.
   */
  private static final String ADDRESS = "fts-indexer";

  private static final String BULK_ADDRESS = "fts-bulk-indexer";

  /**
   * Injected by the container; search asks it for a server per shard key.
   */
  @Binding
  ServerFactory serverFactory;

  /**
   * The result of its enqueue call is what every write method returns.
   */
  @Binding
  QueueService queueService;

  public void setQueueService(QueueService queueService) {
    this.queueService = queueService;
  }

  @Override
  public SearchEntry newDocumentEntry(String id) {
    return new SearchDocumentEntryImpl(id);
  }

  @Override
  public SearchEntry newFileEntry() {
    return new SearchFileEntryImpl();
  }

  private String getJobName(boolean isBulk) {
    if (isBulk) {
      return BULK_ADDRESS;
    }
    return ADDRESS;
  }

  @Override
  public long addDocumentEntry(Connection conn, SearchEntry doc, boolean isBulk) {
    return addDocumentEntry(conn, Lists.newArrayList(doc), 0L, isBulk);
  }

  @Override
  public long addDocumentEntry(Connection conn, SearchEntry doc, long shardKey, boolean isBulk) {
    return addDocumentEntry(conn, Lists.newArrayList(doc), shardKey, isBulk);
  }

  @Override
  public long addDocumentEntry(Connection conn, List<SearchEntry> documents, boolean isBulk) {
    return addDocumentEntry(conn, documents, 0L, isBulk);
  }

  /**
   * Wraps each document in a pair with no file, so its argument map holds only a doc entry. The
   * whole list becomes one message, not one per document, and an empty list still enqueues a
   * message with an empty argument list.
   */
  @Override
  public long addDocumentEntry(Connection conn, List<SearchEntry> documents,
      long shardKey, boolean isBulk) {
    List<SearchEntryPair> pairs = Lists.newArrayList();
    for (SearchEntry doc : documents) {
      pairs.add(new SearchEntryPair(doc, null));
    }
    return addFileEntry(conn, pairs, shardKey, isBulk);
  }

  @Override
  public long addFileEntry(
      Connection conn, SearchEntry doc, SearchEntry file, boolean isBulk) {
    return addFileEntry(conn, doc, file, 0L, isBulk);
  }

  @Override
  public long addFileEntry(
      Connection conn, SearchEntry doc, SearchEntry file,
      long shardKey, boolean isBulk) {
    return addFileEntry(
        conn, Lists.newArrayList(new SearchEntryPair(doc, file)), shardKey,
        isBulk);
  }

  @Override
  public long addFileEntry(Connection conn, List<SearchEntryPair> pairs, boolean isBulk) {
    return addFileEntry(conn, pairs, 0L, isBulk);
  }

  /**
   * Builds one argument map per pair from the toMap results and leaves out a key whose entry is
   * null, so the ADD handler sees it as absent. All maps go into a single ADD message tagged with
   * the shard key, which is JSON-encoded before it is enqueued.
   */
  @Override
  public long addFileEntry(
      Connection conn, List<SearchEntryPair> pairs, long shardKey, boolean isBulk) {
    List<Map<String, Object>> args = Lists.newArrayList();
    for (SearchEntryPair pair : pairs) {
      Map<String, Object> arg = Maps.newHashMap();
      SearchEntry doc = pair.getDoc();
      if (doc != null) {
        arg.put("doc", doc.toMap());
      }
      SearchEntry file = pair.getFile();
      if (file != null) {
        arg.put("file", file.toMap());
      }
      args.add(arg);
    }
    IndexMessage msg = new IndexMessage();
    msg.setMethod(IndexMethod.ADD.toString());
    msg.setArg(args);
    msg.setShardKey(shardKey);
    return queueService.enqueue(conn, JSON.encode(msg), getJobName(isBulk));
  }

  @Override
  public SearchFilter newFilter(String name, Object value) {
    return new SolrValueFilterImpl(name).setValue(value);
  }

  @Override
  public SearchFilter newFilter(
      String name, Object lowerBound, Object upperBound,
      SearchFilter.BoundPolicy boundPolicy) {
    return new SolrRangeFilterImpl(name).setLowerBound(lowerBound).
        setUpperBound(upperBound).setBoundPolicy(boundPolicy);
  }

  @Override
  public SearchFilter newFilter(Collection<SearchFilter> filters, SearchFilter.Operator operator) {
    return new SolrGroupFilterImpl().addFilters(filters).setOperator(operator);
  }

  @Override
  public long deleteByFilter(Connection conn, SearchFilter filter, boolean isBulk) {
    return deleteByFilter(conn, filter, 0L, isBulk);
  }

  /**
   * The filter's toString text becomes the delete query. setArg stores this single map as a
   * one-element argument list, which the DELETE handler reads under the key query.
   */
  @Override
  public long deleteByFilter(
      Connection conn, SearchFilter filter, long shardKey, boolean isBulk) {
    Map<String, Object> arg = Maps.newHashMap();
    arg.put("query", filter.toString());
    IndexMessage msg = new IndexMessage();
    msg.setMethod(IndexMethod.DELETE.toString());
    msg.setArg(arg);
    msg.setShardKey(shardKey);
    return queueService.enqueue(conn, JSON.encode(msg), getJobName(isBulk));
  }

  @Override
  public long deleteByIds(Connection conn, Collection<String> ids, boolean isBulk) {
    return deleteByIds(conn, ids, 0L, isBulk);
  }

  @Override
  public long deleteByIds(
      Connection conn, Collection<String> ids, long shardKey, boolean isBulk) {
    // Null or empty ids enqueue nothing and return 0.
    if (CollectionUtils.isEmpty(ids)) {
      return 0;
    }
    // Each id becomes an id value filter, and the filters are joined with OR into one
    // delete-by-query message, so for ids a and b it matches a document whose id is either one.
    List<SearchFilter> filters = Lists.newArrayList();
    for (String id : ids) {
      filters.add(newFilter("id", id));
    }
    return deleteByFilter(conn, newFilter(filters, SearchFilter.Operator.OR), shardKey, isBulk);
  }

  @Override
  public SearchCondition newCondition() {
    return new SearchConditionImpl();
  }

  @Override
  public SearchResponse search(String keyword, SearchFilter filter, SearchCondition condition) {
    return search(keyword, filter, condition, 0L);
  }

  @Override
  public SearchResponse search(String keyword, SearchFilter filter,
                               SearchCondition condition, long shardKey) {
    // Start of the elapsed time stored in the response, which covers building the query, the
    // server call and converting the reply, unlike the query time Solr reports.
    final long startTime = System.currentTimeMillis();
    SolrQueryProxy queryProxy = new SolrQueryProxy(keyword, filter, condition);
    SolrQuery query = new SolrQuery();
    query.setQuery(queryProxy.getQuery());
    query.setFilterQueries(queryProxy.getFilterQuery());
    query.setFields(queryProxy.getFields());
    query.setRows(queryProxy.getRows());
    query.setStart(queryProxy.getStart());

    Map<String, SolrQuery.ORDER> sortFields = queryProxy.getSortFields();
    for (Map.Entry<String, SolrQuery.ORDER> entry : sortFields.entrySet()) {
      query.addSort(entry.getKey(), entry.getValue());
    }
    // Highlight parameters are sent only when the condition asks for highlighting; each listed
    // field is added separately.
    if (queryProxy.isHighlight()) {
      query.setHighlight(true);
      query.add(PRE_HIGHLIGHT_PARAMETER, queryProxy.getHighlightSimplePre());
      query.add(POST_HIGHLIGHT_PARAMETER, queryProxy.getHighlightSimplePost());
      for (String field : queryProxy.getHighlitFields()) {
        query.addHighlightField(field);
      }
    }
    query.add(QUERY_PARSER_KEY, QUERY_PARSER_VALUE);

    QueryResponse solrRsp = null;
    try {
      // Passes false here, where the index job passes true, and picks the server by shard key; IO
      // and Solr errors are rethrown unchecked with the cause kept.
      final Server server = serverFactory.createServer(false, shardKey);
      solrRsp = server.query(query);
    } catch (IOException | SolrServerException e) {
      throw new RuntimeException(e);
    }

    SolrResponseProxy rspProxy = new SolrResponseProxy(solrRsp);

    SearchResponseImpl rsp = new SearchResponseImpl();
    rsp.setDocuments(rspProxy.getDocuments());
    rsp.setNumFound(rspProxy.getNumFound());
    rsp.setMaxScore(rspProxy.getMaxScore());
    rsp.setQueryTime(rspProxy.getQueryTime());
    rsp.setElapsedTime(System.currentTimeMillis() - startTime);
    return rsp;
  }
}
