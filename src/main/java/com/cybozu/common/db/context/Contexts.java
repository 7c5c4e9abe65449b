/*
 * Keeps one GeneralContext per thread in a ThreadLocal and fills it through GeneralContextBuilder.
 * Building links a parent, takes the thread id as id, resolves the domain ID and application name,
 * loads properties and attaches an S2 container, and only then marks the context running. exists
 * and currentContext see a context only while it runs. Destroying removes the thread's slot, whose
 * overridden remove first clears the context by running destroy hooks in reverse order and tearing
 * down a container the context created itself.
 */
package com.cybozu.common.db.context;

import com.cybozu.common.core.Constants;
import com.cybozu.common.core.PropertiesUtil;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.factory.S2ContainerFactory;
import org.seasar.framework.container.factory.SingletonS2ContainerFactory;
import org.seasar.framework.exception.EmptyRuntimeException;
import org.seasar.framework.exception.ResourceNotFoundRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Contexts {

    private static final Logger log = LoggerFactory.getLogger(Contexts.class);

    private static final String PROPERTIES_NAME = "/middleware.properties";
    private static final String PROPERTIES_PREFIX = "common.";
    private static final String COMPONENTS_NAME = "middleware.dicon";
    private static final String DUMMY_COMPONENTS_NAME = "empty.dicon";

    private Contexts() {
        throw new AssertionError();
    }

    // スレッドごとの Context
    private static final ThreadLocal<GeneralContext> contexts = new ThreadLocal<GeneralContext>() {

        // Each thread starts with an idle, non-running GeneralContext, so get never returns null
        // and exists can simply test isRunning.
        @Override
        protected GeneralContext initialValue() {
            log.trace("initialValue");
            return new GeneralContext();
        }

        /**
         * Context を clear() してから削除する。
         */
        @Override
        public void remove() {
            // Clearing runs before the slot is dropped. A failure in any dispose or container step
            // is only logged, and super.remove in finally still drops the slot, so the thread's
            // next get yields a fresh context.
            try {
                this.get().clear();
            } catch (Throwable t) {
                log.warn("context clear failed.", t);
            } finally {
                super.remove();
            }
        }
    };

    public static Context currentContext() {
        if (exists()) {
            return contexts.get();
        }

        throw new IllegalStateException("no context." +
                " id=" + Thread.currentThread().getId() +
                ", name=" + Thread.currentThread().getName());
    }

    /**
     * The get here creates the idle default context on first use, so even a check leaves an entry
     * in the thread's slot.
     */
    public static boolean exists() {
        GeneralContext context = contexts.get();
        if (context.isRunning()) {
            return true;
        }
        return false;
    }

    public static String info(Object... args) {
        return currentContext().info(args);
    }

    /**
     * Only the type is checked here; parent, domain and application are validated when build runs.
     */
    public static ContextBuilder newBuilder(ContextType contextType) {
        Validate.notNull(contextType);
        log.debug("newBuilder, type=" + contextType);
        return new GeneralContextBuilder(contextType);
    }


    static class GeneralContextBuilder implements ContextBuilder {

        private final ContextType type;
        private Context parent;
        private String domainId;
        private String appName;
        private Properties props;

        public GeneralContextBuilder(ContextType type) {
            Validate.notNull(type, "type");
            this.type = type;
        }

        @Override
        public ContextBuilder setParentContext(Context parentContext) {
            // Copies the parent's values into a new non-running GeneralContext rather than keeping
            // the reference, so a proxy or wrapper passed in is read now. The properties and
            // container objects it returns are stored as is and shared. A null argument is ignored
            // and leaves any earlier parent in place.
            if (parentContext != null) {
                GeneralContext parentValue = new GeneralContext();
                parentValue.id = parentContext.getId();
                parentValue.type = parentContext.getType();
                parentValue.domainId = parentContext.getDomainId();
                parentValue.appName = parentContext.getApplicationName();
                parentValue.configDirectory = parentContext.getConfigDirectory();
                parentValue.properties = parentContext.getProperties();
                parentValue.container = parentContext.getContainer();
                parentValue.hasOwnContainer = false;
                parentValue.isRunning = false;
                parent = parentValue; // shallow copy
            }
            return this;
        }

        @Override
        public GeneralContextBuilder setDomainId(String domainId) {
            this.domainId = domainId;
            return this;
        }

        @Override
        public GeneralContextBuilder setApplicationName(String applicationName) {
            this.appName = applicationName;
            return this;
        }

        @Override
        public GeneralContext build() {
            // Fills the calling thread's slot instead of a new object, so the result is exactly
            // what currentContext returns on this thread until it is destroyed.
            GeneralContext context = contexts.get();

            if (context.isRunning()) {
                throw new IllegalStateException("already running."); // context can't use repeatedly
            }

            try {
                build(context); // throws IOException, IllegalStateException
            } catch (Throwable t) {
                // On a failed build the slot is cleared so the next build starts fresh; the
                // throwable is then rethrown unchecked.
                contexts.remove();
                // Guava's propagate rethrows RuntimeException and Error unchanged and wraps
                // checked ones, such as an IOException from loading, in a RuntimeException.
                Throwables.propagate(t);
            }

            log.debug("build - " + context);
            return context;
        }

        /**
         * Parent and isRoot are set first because the domain, application, properties and
         * container steps all read target.parent. isRunning is set last, so a failure partway
         * leaves the context not running and the caller's catch clears it.
         */
        private void build(GeneralContext target) throws IOException {

            // parent
            if (type.equals(ContextType.WORKER)) {
                // A WORKER without a parent becomes a root that is its own parent; an APPLICATION
                // always does, ignoring any parent set on the builder.
                if (parent == null) { // root
                    target.parent = target; // set self as parent
                    target.isRoot = true;
                } else {
                    target.parent = parent;
                    target.isRoot = false;
                }
            } else { // APPLICATION
                target.parent = target; // set self as parent
                target.isRoot = true;
            }

            // id
            target.id = Thread.currentThread().getId();

            // type
            target.type = type;

            // domain id
            target.domainId = StringUtils.trim(domainId);
            if (StringUtils.isBlank(target.domainId)) {
                // For a root, parent is the target itself, whose domainId was just set to the
                // blank trimmed value, so the result is empty. A child given null or "  " under a
                // parent in domain d1 gets d1. The application name is resolved the same way.
                String inherit = target.parent.getDomainId();
                target.domainId = (StringUtils.isBlank(inherit)) ? "" : inherit;
            }

            // application name
            target.appName = StringUtils.trim(appName);
            if (StringUtils.isBlank(target.appName)) {
                String inherit = target.parent.getApplicationName();
                target.appName = (StringUtils.isBlank(inherit)) ? "" : inherit;
            }

            // properties
            target.configDirectory = FileUtils.getFile(Constants.CONFIG_ROOT_DIRECTORY, target.domainId);
            target.properties = new Properties();
            // Later putAll calls override earlier ones. Precedence from lowest to highest is
            // classpath middleware.properties, then common.* system properties, then the domain
            // directory's middleware.properties, then the appName .properties file. Properties
            // passed to setProperties are put after all of these, for children too.
            if (target.isRoot) {

                // クラスパス上の middleware.properties
                target.properties.putAll(PropertiesUtil.load(PROPERTIES_NAME));

                // common.* も拾っておく
                for (Object key : System.getProperties().keySet()) {
                    if (StringUtils.startsWith((String) key, PROPERTIES_PREFIX)) {
                        target.properties.put(key, System.getProperty((String) key));
                    }
                }

                // middleware.properties
                target.properties.putAll(PropertiesUtil.load(FileUtils.getFile(target.configDirectory, PROPERTIES_NAME)));

                // appName.properties
                if (StringUtils.isNotEmpty(target.appName)) {
                    target.properties.putAll(PropertiesUtil.load(FileUtils.getFile(target.configDirectory, target.appName + ".properties")));
                }

            } else { // isChild

                // A child must have its parent's type and may name a different domain or
                // application only where the parent's is empty. For example, parent (d1, "")
                // accepts child (d1, app), while parent (d1, app) rejects child (d1, other). The
                // parent's properties are copied into the child's own Properties, so later puts on
                // the child do not reach the parent.
                if (!target.parent.getType().equals(target.type)) {
                    throw new IllegalStateException(target.parent.getType() + " -> " + target.type);
                }
                if (!target.parent.canInheritToDomain(target.domainId)) {
                    throw new IllegalStateException(target.parent.getDomainId() + " -> " + target.domainId);
                }
                if (!target.parent.canInheritToApplication(target.appName)) {
                    throw new IllegalStateException(target.parent.getApplicationName() + " -> " + target.appName);
                }

                target.properties.putAll(target.parent.getProperties());
            }

            // set option if has
            if (MapUtils.isNotEmpty(props)) {
                target.properties.putAll(props);
            }

            // container
            if (type.equals(ContextType.WORKER)) {
                // A child with the same domain and application as its parent shares the parent's
                // container without owning it, so clearing the child leaves that container alive.
                // A root WORKER, or a child that changed domain or application, gets a container
                // of its own.
                if (!target.isRoot && target.isEquivalentTo(target.parent)) {
                    log.debug("container - " + target.parent + " -> " + target);
                    target.container = target.parent.getContainer();
                } else {
                    // root または parent と異なる場合は独自に作る
                    setWorkerContainer(target);
                }
            } else { // APPLICATION
                // APPLICATION contexts use the process-wide singleton container without owning it;
                // only when getContainer throws EmptyRuntimeException do they create an owned one.
                try {
                    log.debug("container - SingletonS2ContainerFactory");
                    target.container = SingletonS2ContainerFactory.getContainer();
                } catch (EmptyRuntimeException e) {
                    // シングルトンコンテナが無い場合は独自に作る
                    setWorkerContainer(target);
                }
            }

            target.isRunning = true;
        }

        /**
         * Falls back to empty.dicon when middleware.dicon cannot be found, then initializes the
         * container and sets hasOwnContainer so that clear destroys it later.
         */
        private static void setWorkerContainer(GeneralContext target) {
            try {
                log.debug("container - middleware.dicon");
                target.container = S2ContainerFactory.create(COMPONENTS_NAME);
            } catch (ResourceNotFoundRuntimeException e) {
                log.debug("container - empty.dicon");
                target.container = S2ContainerFactory.create(DUMMY_COMPONENTS_NAME);
            }
            target.container.init();
            target.hasOwnContainer = true;
        }

        @Override
        public ContextBuilder setProperties(Properties properties) {
            this.props = properties;
            return this;
        }
    }

    static class GeneralContext implements Context {

        private Context parent;
        private long id;
        private ContextType type;
        private File configDirectory;
        private Properties properties;
        private S2Container container;
        private boolean isRunning;

        private String domainId;
        private String appName;
        private boolean isRoot;

        /**
         * Created on the first hookBeforeDestroy call; hooks are kept in registration order and
         * null ones are skipped.
         */
        private List<ContextDisposable> disposables;
        private boolean hasOwnContainer;

        /**
         * Removes the calling thread's slot, which runs clear through the overridden
         * ThreadLocal.remove; once the context is not running this does nothing.
         */
        @Override
        public void destroy() {
            if (isRunning()) {
                Contexts.contexts.remove();
            }
        }

        /**
         * Hooks run last-registered first. Then, only for an owned container, every
         * ContextDisposable component in it is disposed before the container is destroyed, and the
         * fields are reset so isRunning is false. An exception stops the remaining steps;
         * ThreadLocal.remove logs it and drops the slot regardless.
         */
        private void clear() {

            // hook
            if (CollectionUtils.isNotEmpty(disposables)) {
                for (ContextDisposable disposable : Lists.reverse(disposables)) {
                    disposable.dispose();
                }
            }

            // container
            if (hasOwnContainer) {

                // collect and close lazy-available resources
                ContextDisposable[] disposables = (ContextDisposable[]) container.findAllComponents(ContextDisposable.class);
                for (ContextDisposable disposable : disposables) {
                    disposable.dispose();
                }

                // 自分で作ったコンテナのときだけ破棄する
                container.destroy();
                container = null;
                hasOwnContainer = false;
            }

            // self
            parent = null;
            id = 0;
            type = null;
            domainId = null;
            appName = null;
            configDirectory = null;
            properties = null;
            isRunning = false;
        }

        @Override
        public String getDomainId() {
            // Never null: before build and after clear the field is null and an empty string is
            // returned.
            return Strings.nullToEmpty(domainId);
        }

        @Override
        public String getApplicationName() {
            return Strings.nullToEmpty(appName);
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Override
        public boolean isCrossDomain() {
            // Empty or null means the context is bound to no single domain, which lets
            // canInheritToDomain accept any child domain.
            return StringUtils.isEmpty(domainId);
        }

        @Override
        public boolean isCrossApplication() {
            return StringUtils.isEmpty(appName);
        }

        @Override
        public boolean isEquivalentTo(Context context) {
            return StringUtils.equals(domainId, context.getDomainId()) &&
                    StringUtils.equals(appName, context.getApplicationName());
        }

        @Override
        public boolean canInheritToDomain(String domainId) {
            return isCrossDomain() || StringUtils.equals(this.domainId, domainId);
        }

        @Override
        public boolean canInheritToApplication(String applicationName) {
            return isCrossApplication() || StringUtils.equals(this.appName, applicationName);
        }

        /**
         * An empty target is never writable. Otherwise WORKER contexts and contexts with no
         * application may write to any application, and others only to their own; e.g. an
         * APPLICATION context for app may write to app but not to other.
         */
        @Override
        public boolean canWriteTo(String applicationName) {
            if (StringUtils.isEmpty(applicationName)) {
                return false;
            }
            return type.equals(ContextType.WORKER) ||
                    isCrossApplication() ||
                    StringUtils.equals(this.appName, applicationName);
        }

        @Override
        public void hookBeforeDestroy(ContextDisposable disposable) {
            if (disposable == null) {
                return;
            }
            if (disposables == null) {
                disposables = Lists.newLinkedList();
            }
            disposables.add(disposable);
        }

        @Override
        public String info(Object... args) {
            // The 16 extra characters cover brackets, commas, id and a possible "null", with 32
            // more when arguments follow. Arguments are appended without separators, so domain d1,
            // app app, id 42 and args ("x", 1) give "[d1,app,42] x1". Raw fields are used, so a
            // cleared context prints null.
            int expectedLength = StringUtils.length(domainId) + StringUtils.length(appName) + 16; // ",,,[]" & null => "null"
            if (ArrayUtils.isNotEmpty(args)) {
                expectedLength += 32;
            }

            final StringBuilder info = new StringBuilder(expectedLength).
                    append('[').append(domainId).
                    append(',').append(appName).
                    append(',').append(id).
                    append(']');

            if (ArrayUtils.isNotEmpty(args)) {
                info.append(' ');
                for (Object arg : args) {
                    info.append(arg);
                }
            }

            return info.toString();
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this, ToStringStyle.DEFAULT_STYLE).
                    append("id", id).
                    append("type", type).
                    append("domainId", domainId).
                    append("appName", appName).
                    append("isRoot", isRoot).
                    append("container", container).
                    append("hasOwnContainer", hasOwnContainer).
                    toString();
        }

        public Context getParent() {
            return parent;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public ContextType getType() {
            return type;
        }

        @Override
        public File getConfigDirectory() {
            return configDirectory;
        }

        @Override
        public Properties getProperties() {
            return properties;
        }

        @Override
        public S2Container getContainer() {
            return container;
        }

        @Override
        public boolean isRunning() {
            return isRunning;
        }
    }
}
