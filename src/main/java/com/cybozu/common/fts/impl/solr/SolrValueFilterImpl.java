/*
 * Renders one field clause of a Solr query as name:"value", with a NOT prefix when the filter is
 * made negative. The value is first converted through the type that Field.getType returns for the
 * name, so if the converted value is a"b, the clause is id:"a\"b".
 */
package com.cybozu.common.fts.impl.solr;

import com.cybozu.common.fts.Field;
import com.cybozu.common.fts.SearchFilter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class SolrValueFilterImpl implements SearchFilter {

  private final String name;

  private String value;

  protected boolean positive = true;

  private boolean useQuote = true;

  /**
   * Rejects a null or empty name, which is also the key setValue uses to look up the type.
   */
  public SolrValueFilterImpl(String name) {
    Validate.notEmpty(name);
    this.name = name;
  }

  /**
   * A null value is ignored and leaves any earlier value in place.
   */
  public SolrValueFilterImpl setValue(Object value) {
    if (value != null) {
      this.value = Field.getType(name).toInternal(value).toString();
    }
    return this;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();

    if (!positive) {
      builder.append("NOT ");
    }
    builder.append(name).append(":");
    if (useQuote()) {
      builder.append("\"");
    }
    // inside the quotes, a quote or a backslash of the value is escaped
    builder.append(useQuote() ? StringUtils.replaceEach(value, new String[] {"\\", "\""}, new String[] {"\\\\", "\\\""}) : value);
    if (useQuote()) {
      builder.append("\"");
    }
    return builder.toString();
  }

  @Override
  public SolrValueFilterImpl setPositive(boolean positive) {
    this.positive = positive;
    return this;
  }

  public boolean useQuote() {
    return useQuote;
  }

  public void setUseQuote(boolean useQuote) {
    this.useQuote = useQuote;
  }
}
