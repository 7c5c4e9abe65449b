/*
 * Job runner that builds a fresh Context from the given ContextBuilder in init and destroys it in
 * destroy, so getContext returns a usable context only between those two calls.
 */
package com.cybozu.common.async;

import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.ContextBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsynchronousJobRunner extends JobRunner {

    private static final Logger log = LoggerFactory.getLogger(AsynchronousJobRunner.class);

    private final ContextBuilder builder;

    private Context context;

    public AsynchronousJobRunner(JobFactory factory, ContextBuilder builder) {

        super(factory);

        this.builder = builder;
    }

    @Override
    protected void init() {

        context = builder.build();

        log.debug("init - " + context);
    }

    @Override
    protected void destroy() {

        log.debug("destroy - " + context);

        // Before init runs, context is still null and this call throws NullPointerException.
        context.destroy();
    }

    @Override
    public Context getContext() {

        return context;
    }
}
