/*
 * Carries a group's query string and argument list. toJSON encodes the instance with JSONIC, which
 * reads the getters to produce "query" and "args" properties. The empty constructor and the
 * setters let an instance be filled step by step.
 */
package com.cybozu.common.directory;

import java.util.List;

import net.arnx.jsonic.JSON;

public class GroupCondition {
    private String query;
    private List<Object> args;

    public GroupCondition() {
    }

    public GroupCondition(String query, List<Object> args) {
        this.query = query;
        this.args = args;
    }

    public String toJSON() {
        return JSON.encode(this);
    }

    public String getQuery() {
        return query;
    }

    public List<Object> getArgs() {
        return args;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setArgs(List<Object> args) {
        this.args = args;
    }

}
