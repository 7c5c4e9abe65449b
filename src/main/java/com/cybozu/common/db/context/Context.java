/*
 * Declares a per-thread execution context with several parts: its identity (id, type, domain ID,
 * application name) and its configuration (properties, config directory, S2 container). It also
 * covers checks on inheriting or writing between domains and applications, and a lifecycle with
 * destroy hooks.
 */
package com.cybozu.common.db.context;

import java.io.File;
import java.util.Properties;

import org.seasar.framework.container.S2Container;

public interface Context {

    public long getId();

    public ContextType getType();

    public S2Container getContainer();

    public String getDomainId();

    public String getApplicationName();

    public Properties getProperties();

    public File getConfigDirectory();

    public boolean isReadOnly();

    public boolean isCrossDomain();

    public boolean isCrossApplication();

    public boolean isEquivalentTo(Context context);

    public boolean canInheritToDomain(String domainId);

    public boolean canInheritToApplication(String applicationName);

    public boolean canWriteTo(String applicationName);

    public boolean isRunning();

    public void destroy();

    public void hookBeforeDestroy(ContextDisposable disposable);

    public String info(Object... args);
}
