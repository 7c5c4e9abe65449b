/*
 * Answers a GET with status 200 and a one-property JSON object whose "version" key holds
 * Constants.VERSION. The object is encoded by JSONIC and written with println, so the body ends in
 * a line break.
 */
package com.cybozu.common.deploy.servlet;

import com.cybozu.common.core.Constants;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.arnx.jsonic.JSON;

public class VersionServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
        Map<String, Object> map = Maps.newHashMap();
        map.put("version", Constants.VERSION);
        rsp.setStatus(HttpServletResponse.SC_OK);
        rsp.setContentType("application/json");
        rsp.getWriter().println(JSON.encode(map));
    }
}
