/*
 * Combines builder and context in one object. The setters forward to a builder from
 * Contexts.newBuilder and return the wrapper, and build stores the built context and returns the
 * wrapper itself. Every Context method then delegates to that stored context, so these calls must
 * come after build; before it the field is null and they throw NullPointerException.
 */
package com.cybozu.common.db.context;

import java.io.File;
import java.util.Properties;

import org.seasar.framework.container.S2Container;

public class ContextWrapper implements Context, ContextBuilder {

    private final ContextBuilder builder;
    /**
     * Null until build succeeds.
     */
    private Context context;

    public ContextWrapper(ContextType type) {
        // The builder is fixed at construction, so the context type cannot change afterwards.
        builder = Contexts.newBuilder(type);
    }

    @Override
    public ContextBuilder setParentContext(Context context) {
        builder.setParentContext(context);
        return this;
    }

    @Override
    public ContextBuilder setDomainId(String domainId) {
        builder.setDomainId(domainId);
        return this;
    }

    @Override
    public ContextBuilder setApplicationName(String applicationName) {
        builder.setApplicationName(applicationName);
        return this;
    }

    @Override
    public Context build() {
        // The built context is the calling thread's slot in Contexts, so the wrapper is tied to
        // the thread that called build. Calling build again while that context runs throws
        // IllegalStateException.
        context = builder.build();
        return this;
    }


    @Override
    public long getId() {
        return context.getId();
    }

    @Override
    public S2Container getContainer() {
        return context.getContainer();
    }

    @Override
    public String getDomainId() {
        return context.getDomainId();
    }

    @Override
    public String getApplicationName() {
        return context.getApplicationName();
    }

    @Override
    public Properties getProperties() {
        return context.getProperties();
    }

    @Override
    public File getConfigDirectory() {
        return context.getConfigDirectory();
    }

    @Override
    public boolean isReadOnly() {
        return context.isReadOnly();
    }

    @Override
    public boolean isCrossDomain() {
        return context.isCrossDomain();
    }

    @Override
    public boolean isCrossApplication() {
        return context.isCrossApplication();
    }

    @Override
    public boolean isEquivalentTo(Context context) {
        // this.context is required because the parameter shadows the field of the same name.
        return this.context.isEquivalentTo(context);
    }

    @Override
    public boolean canInheritToDomain(String domainId) {
        return context.canInheritToDomain(domainId);
    }

    @Override
    public boolean canInheritToApplication(String applicationName) {
        return context.canInheritToApplication(applicationName);
    }

    @Override
    public boolean canWriteTo(String applicationName) {
        return context.canWriteTo(applicationName);
    }

    @Override
    public void destroy() {
        context.destroy();
    }

    @Override
    public ContextType getType() {
        return context.getType();
    }

    @Override
    public boolean isRunning() {
        return context.isRunning();
    }

    @Override
    public void hookBeforeDestroy(ContextDisposable disposable) {
        context.hookBeforeDestroy(disposable);
    }

    @Override
    public ContextBuilder setProperties(Properties properties) {
        builder.setProperties(properties);
        return this;
    }

    @Override
    public String info(Object... args) {
        return context.info(args);
    }

    @Override
    public String toString() {
        return context.toString();
    }
}
