/*
 * Delegates every Context call, toString included, to the context that Contexts holds for the
 * calling thread at the moment of the call. One shared proxy instance can therefore stand for a
 * different context on each thread. Any call throws IllegalStateException when the calling thread
 * has no running context.
 */
package com.cybozu.common.db.context;

import java.io.File;
import java.util.Properties;

import org.seasar.framework.container.S2Container;

/**
 * 現在のスレッドの Context に委譲するプロキシ。
 */
public class ContextProxy implements Context {

    /**
     * The context is looked up anew on each call, never cached, so the proxy follows a context
     * rebuilt later on the same thread.
     */
    private Context currentContext() {
        return Contexts.currentContext();
    }

    @Override
    public ContextType getType() {
        return currentContext().getType();
    }

    @Override
    public String getDomainId() {
        return currentContext().getDomainId();
    }

    @Override
    public String getApplicationName() {
        return currentContext().getApplicationName();
    }

    @Override
    public Properties getProperties() {
        return currentContext().getProperties();
    }

    @Override
    public File getConfigDirectory() {
        return currentContext().getConfigDirectory();
    }

    @Override
    public boolean isReadOnly() {
        return currentContext().isReadOnly();
    }

    @Override
    public void destroy() {
        // Destroys the calling thread's current context; after that, further calls on this proxy
        // throw until a new context is built on the thread.
        currentContext().destroy();
    }

    @Override
    public long getId() {
        return currentContext().getId();
    }

    @Override
    public S2Container getContainer() {
        return currentContext().getContainer();
    }

    @Override
    public boolean isCrossDomain() {
        return currentContext().isCrossDomain();
    }

    @Override
    public boolean isCrossApplication() {
        return currentContext().isCrossApplication();
    }

    @Override
    public boolean isEquivalentTo(Context context) {
        return currentContext().isEquivalentTo(context);
    }

    @Override
    public boolean canInheritToDomain(String domainId) {
        return currentContext().canInheritToDomain(domainId);
    }

    @Override
    public boolean canInheritToApplication(String applicationName) {
        return currentContext().canInheritToApplication(applicationName);
    }

    @Override
    public boolean canWriteTo(String applicationName) {
        return currentContext().canWriteTo(applicationName);
    }

    @Override
    public boolean isRunning() {
        return currentContext().isRunning();
    }


    @Override
    public void hookBeforeDestroy(ContextDisposable disposable) {
        currentContext().hookBeforeDestroy(disposable);
    }

    @Override
    public String info(Object... args) {
        return currentContext().info(args);
    }

    @Override
    public String toString() {
        // This also delegates, so printing the proxy on a thread without a running context throws
        // instead of producing text.
        return currentContext().toString();
    }

}
