/*
 * Turns a decoded IndexMessage into a SolrJ UpdateRequest, one behaviour per constant, chosen by
 * IndexJob from the message's method name. ADD and DELETE fold every argument map into one
 * request, while COMMIT and OPTIMIZE accept exactly one argument.
 */
package com.cybozu.common.fts.job;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.fts.logic.SolrInputFieldBuilder;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

public enum IndexMethod {

  ADD() {
    @Override
    public UpdateRequest buildUpdateRequest(IndexMessage msg) {
      UpdateRequest req = new UpdateRequest();
      for (Map<String, Object> arg : msg.getArg()) {
        createRequest(req, arg);
      }
      return req;
    }

    // Adds one Solr document per argument. Fields from the doc map come from solrInputFieldBuilder
    // and then fields from the file map come from fileInputFieldBuilder, so a name produced by
    // both keeps the file value. An absent or empty map adds no fields, and an argument with
    // neither map still adds an empty document.
    private void createRequest(UpdateRequest req, Map<String, Object> arg) {
      Map<String, SolrInputField> fields = Maps.newHashMap();

      SolrInputFieldBuilder builder = (SolrInputFieldBuilder) S2Util.getComponent("solrInputFieldBuilder");
      Map<String, Object> map = (Map<String, Object>) arg.get("doc");
      if (MapUtils.isNotEmpty(map)) {
        fields.putAll(builder.build(map));
      }

      builder = (SolrInputFieldBuilder) S2Util.getComponent("fileInputFieldBuilder");
      map = (Map<String, Object>) arg.get("file");
      if (MapUtils.isNotEmpty(map)) {
        fields.putAll(builder.build(map));
      }

      req.add(new SolrInputDocument(fields));
    }
  },

  DELETE() {
    @Override
    public UpdateRequest buildUpdateRequest(IndexMessage msg) {
      UpdateRequest req = new UpdateRequest();
      for (Map<String, Object> arg : msg.getArg()) {
        createRequest(req, arg);
      }
      return req;
    }

    private void createRequest(UpdateRequest req, Map<String, Object> arg) {
      final String id = (String) arg.get("id");
      final String query = (String) arg.get("query");
      // Blank id and blank query together are rejected; when both are given, the request deletes
      // by id and also by query.
      if (StringUtils.isBlank(id) && StringUtils.isBlank(query)) {
        throw new IllegalArgumentException("both id and query are null");
      }
      if (StringUtils.isNotBlank(id)) {
        req.deleteById(id);
      }
      if (StringUtils.isNotBlank(query)) {
        req.deleteByQuery(query);
      }
    }
  },

  COMMIT() {
    @Override
    public UpdateRequest buildUpdateRequest(IndexMessage msg) {
      // An empty argument list fails here too, as does a list of two or more.
      if (msg.getArg().size() != 1) {
        throw new RuntimeException("Invalid json message. COMMIT and OPTIMIZE jobs "
            + "are not supported lists arguments.");
      }
      List<Map<String, Object>> args = msg.getArg();
      UpdateRequest req = new UpdateRequest();
      // Only a Boolean true turns waitSearcher on; a missing or false value leaves it off.
      boolean waitSeacher = BooleanUtils.isTrue((Boolean) args.get(0).get("waitSearcher"));
      req.setAction(AbstractUpdateRequest.ACTION.COMMIT, false, waitSeacher);
      req.setMethod(SolrRequest.METHOD.GET);
      return req;
    }
  },

  OPTIMIZE() {
    @Override
    public UpdateRequest buildUpdateRequest(IndexMessage msg) {
      // Builds the same commit request as COMMIT, under the same single-argument rule.
      return COMMIT.buildUpdateRequest(msg);
    }
  };

  public abstract UpdateRequest buildUpdateRequest(IndexMessage msg);
}
