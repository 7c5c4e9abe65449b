/*
 * Gives Job empty init, clean and destroy hooks, so subclasses need only implement run.
 */
package com.cybozu.common.async;

public abstract class AbstractJob implements Job {

    @Override
    public void init() throws Exception {
    }

    @Override
    public void clean() throws Exception {
    }

    @Override
    public void destroy() throws Exception {
    }
}
