/*
 * Passes the second and third URI path segments to the notify service on GET, answering 400 unless
 * there are exactly three segments.
 */
package com.cybozu.common.deploy.servlet;

import com.cybozu.common.deploy.notify.NotifyServiceImpl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class NotifyServlet extends HttpServlet {
    private static final long serialVersionUID = 7537935198532548023L;
    private final NotifyServiceImpl service = new NotifyServiceImpl();

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        // StringUtils.split drops empty segments, so "/ctx/a/b" and "//ctx/a//b/" both give [ctx,
        // a, b], and the first element is not passed on. A null URI splits to null, which isEmpty
        // catches before length is read.
        String[] path = StringUtils.split(req.getRequestURI(), "/");
        if (ArrayUtils.isEmpty(path) || path.length != 3) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } else {
            service.notify(path[1], path[2]);
            resp.setStatus(HttpServletResponse.SC_OK);
        }
    }
}
