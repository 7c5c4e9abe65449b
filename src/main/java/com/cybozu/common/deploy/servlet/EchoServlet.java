package com.cybozu.common.deploy.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Answers what it is sent, for checking that the server is reachable: the body of a POST, or the
 * path after /echo/ of a GET.
 */
public class EchoServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
        // Path info /abc answers abc. Without path info the answer is empty rather than "null".
        echo(rsp, StringUtils.removeStart(StringUtils.defaultString(req.getPathInfo()), "/"));
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
        // Read with the request's own character encoding.
        echo(rsp, IOUtils.toString(req.getReader()));
    }

    private void echo(HttpServletResponse rsp, String body) throws IOException {
        rsp.setStatus(HttpServletResponse.SC_OK);
        rsp.setContentType("text/plain");
        // Must come before getWriter, which fixes the encoding. The answer is UTF-8 whatever the
        // request used.
        rsp.setCharacterEncoding("UTF-8");
        rsp.getWriter().print(body);
    }
}
