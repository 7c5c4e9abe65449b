/*
 * Streams an UpdateRequest as an HTTP entity body through the given RequestWriter. For XML, it
 * wraps the written content in a stream element and, when the request parameters ask for optimize
 * or commit, appends that command before the closing tag; other formats get only the writer's
 * output.
 */
package com.cybozu.common.fts.impl.solr;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.http.entity.ContentProducer;
import org.apache.solr.client.solrj.request.RequestWriter;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.params.UpdateParams;

class UpdateRequestProducer implements ContentProducer {

  private final UpdateRequest request;

  private final RequestWriter writer;

  private final boolean isXML;

  public UpdateRequestProducer(UpdateRequest request, RequestWriter writer, boolean isXML) {
    this.request = request;
    this.writer = writer;
    this.isXML = isXML;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    if (isXML) {
      writeXMLHeader(out);
    }
    writer.write(request, out);
    if (isXML) {
      // Append a commit or optimize command requested through the request parameters.
      SolrParams params = request.getParams();
      if (params != null) {
        String fmt = getFormat(params);
        if (fmt != null) {
          // waitSearcher is false when the parameter is absent.
          boolean waitSearcher = params.getBool(UpdateParams.WAIT_SEARCHER, false);
          byte[] content = String.format(Locale.ROOT, fmt, waitSearcher + "").getBytes("UTF-8");
          out.write(content);
        }
      }
      writeXMLFooter(out);
    }
    out.flush();
  }

  private void writeXMLHeader(OutputStream out) throws IOException {
    out.write("<stream>".getBytes("UTF-8"));
  }

  private void writeXMLFooter(OutputStream out) throws IOException {
    out.write("</stream>".getBytes("UTF-8"));
  }

  /**
   * Optimize is checked first, so a request with both flags yields only an optimize element; with
   * commit=true and waitSearcher=true the text written is <commit waitSearcher="true" />.
   */
  private String getFormat(SolrParams params) {
    if (params.getBool(UpdateParams.OPTIMIZE, false)) {
      return "<optimize waitSearcher=\"%s\" />";
    } else if (params.getBool(UpdateParams.COMMIT, false)) {
      return "<commit waitSearcher=\"%s\" />";
    }
    return null;
  }
}
