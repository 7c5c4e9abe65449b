// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.container.impl;

import java.beans.Introspector;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.container.ComponentNotFoundRuntimeException;
import org.seasar.framework.container.S2Container;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.seasar.framework.exception.ResourceNotFoundRuntimeException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Container built from a dicon file. The components of included files are merged into the
 * including container. Supported: {@code <include path>}, {@code <component name class instance>}
 * (singleton, prototype, outer) with constructor {@code <arg>}s, {@code <property name>},
 * {@code <initMethod name>} and {@code <destroyMethod name>} with {@code <arg>}s. A value is a
 * "quoted" String, true/false, a number, null, a nested {@code <component>}, or else the name of another component.
 * Singletons are created lazily on first lookup, under the container's lock.
 */
public class S2ContainerImpl implements S2Container {

    private static final String OUTER = "outer";

    private static final Object FAIL = new Object();

    private final List<Def> defs = new ArrayList<Def>();

    /** Created singletons, oldest first. */
    private final List<Def> created = new ArrayList<Def>();

    /** A component definition. */
    private static final class Def {
        String name;
        Class<?> type;
        String instance;
        final List<Value> args = new ArrayList<Value>();
        final List<Prop> props = new ArrayList<Prop>();
        final List<Call> inits = new ArrayList<Call>();
        final List<Call> destroys = new ArrayList<Call>();
        Object singleton;
    }

    /** A literal value, a reference to a named component, or a nested component. */
    private record Value(Object literal, String ref, Def nested) {
    }

    private record Prop(String name, Value value) {
    }

    private record Call(String name, List<Value> args) {
    }

    /**
     * Reads a dicon file from the classpath.
     *
     * @throws ResourceNotFoundRuntimeException when the file (or an included one) is absent
     */
    public static S2ContainerImpl load(String path) {
        S2ContainerImpl container = new S2ContainerImpl();
        container.include(path, new HashSet<String>());
        return container;
    }

    private void include(String path, Set<String> seen) {
        if (!seen.add(path)) {
            return;
        }
        URL url = loader().getResource(path.startsWith("/") ? path.substring(1) : path);
        if (url == null) {
            throw new ResourceNotFoundRuntimeException(path);
        }
        Element root;
        try (InputStream in = url.openStream()) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            root = builder.parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
        for (Element e : children(root)) {
            if (e.getTagName().equals("include")) {
                include(e.getAttribute("path"), seen);
            } else if (e.getTagName().equals("component")) {
                defs.add(parseDef(e));
            }
        }
    }

    private static Def parseDef(Element e) {
        Def def = new Def();
        def.name = e.getAttribute("name").isEmpty() ? null : e.getAttribute("name");
        def.instance = e.getAttribute("instance").isEmpty() ? "singleton" : e.getAttribute("instance");
        try {
            def.type = Class.forName(e.getAttribute("class").trim(), false, loader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        for (Element child : children(e)) {
            switch (child.getTagName()) {
            case "arg":
                def.args.add(parseValue(child));
                break;
            case "property":
                def.props.add(new Prop(child.getAttribute("name"), parseValue(child)));
                break;
            case "initMethod":
            case "destroyMethod":
                List<Value> args = new ArrayList<Value>();
                for (Element arg : children(child)) {
                    if (arg.getTagName().equals("arg")) {
                        args.add(parseValue(arg));
                    }
                }
                Call call = new Call(child.getAttribute("name"), args);
                (child.getTagName().equals("initMethod") ? def.inits : def.destroys).add(call);
                break;
            default:
                break;
            }
        }
        return def;
    }

    /**
     * Values are read with this small literal grammar only; Seasar2 evaluates the text of a dicon
     * value as an OGNL expression, so method calls, operators and other expressions are not
     * understood here.
     */
    private static Value parseValue(Element e) {
        for (Element child : children(e)) {
            if (child.getTagName().equals("component")) {
                return new Value(null, null, parseDef(child));
            }
        }
        String s = e.getTextContent().trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return new Value(s.substring(1, s.length() - 1), null, null);
        } else if (s.equals("true") || s.equals("false")) {
            return new Value(Boolean.valueOf(s), null, null);
        } else if (s.isEmpty() || s.equals("null")) {
            return new Value(null, null, null);
        } else if (s.matches("-?\\d+")) {
            long l = Long.parseLong(s);
            Object number = l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
            return new Value(number, null, null);
        } else if (s.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?")) {
            return new Value(Double.valueOf(s), null, null);
        }
        return new Value(null, s, null);
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : S2ContainerImpl.class.getClassLoader();
    }

    @Override
    public Object getComponent(Object componentKey) {
        if (componentKey == S2Container.class) {
            return this;
        }
        Def def = componentKey instanceof Class ? byType((Class<?>) componentKey, null)
                : byName((String) componentKey, null);
        if (def == null) {
            throw new ComponentNotFoundRuntimeException(componentKey);
        }
        return instance(def);
    }

    @Override
    public synchronized Object[] findAllComponents(Object componentKey) {
        Class<?> type = (Class<?>) componentKey;
        List<Object> found = new ArrayList<Object>();
        // Only singletons already created by an earlier lookup are searched, so components never
        // looked up are left out; Seasar2 returns every registered component of the type, creating
        // the ones not yet made.
        for (Def def : created) {
            if (type.isInstance(def.singleton)) {
                found.add(def.singleton);
            }
        }
        return found.toArray((Object[]) Array.newInstance(type, found.size()));
    }

    @Override
    public void injectDependency(Object outerComponent) {
        injectDependency(outerComponent, outerComponent.getClass());
    }

    @Override
    public void injectDependency(Object outerComponent, Class<?> componentClass) {
        for (Def def : defs) {
            if (def.type == componentClass) {
                assemble(def, outerComponent);
                return;
            }
        }
        throw new ComponentNotFoundRuntimeException(componentClass);
    }

    /**
     * The body is empty, so calling init creates nothing; Seasar2's own container creates its
     * singleton components when init is called.
     */
    @Override
    public void init() {
        // singletons are created on first lookup
    }

    @Override
    public synchronized void destroy() {
        for (int i = created.size() - 1; i >= 0; i--) {
            Def def = created.get(i);
            for (Call call : def.destroys) {
                call(def.singleton, call);
            }
            def.singleton = null;
        }
        created.clear();
    }

    /** Returns the named lookable component other than self, or null. */
    private Def byName(String name, Def self) {
        for (Def def : defs) {
            if (def != self && name.equals(def.name) && !OUTER.equals(def.instance)) {
                return def;
            }
        }
        return null;
    }

    /** Returns the first lookable component of a type other than self, or null. */
    private Def byType(Class<?> type, Def self) {
        for (Def def : defs) {
            // The first matching definition wins when several share a type; Seasar2 instead throws
            // TooManyRegistrationRuntimeException for an ambiguous type key.
            if (def != self && type.isAssignableFrom(def.type) && !OUTER.equals(def.instance)) {
                return def;
            }
        }
        return null;
    }

    private Object instance(Def def) {
        if (def.instance.equals("prototype")) {
            return create(def);
        }
        synchronized (this) {
            if (def.singleton == null) {
                try {
                    create(def);
                } catch (RuntimeException | Error e) {
                    def.singleton = null;
                    created.remove(def);
                    throw e;
                }
            }
            return def.singleton;
        }
    }

    private Object create(Def def) {
        Object component = null;
        List<Object> args = new ArrayList<Object>();
        for (Value v : def.args) {
            args.add(resolve(v));
        }
        try {
            for (Constructor<?> constructor : def.type.getDeclaredConstructors()) {
                Object[] converted = convertAll(args, constructor.getParameterTypes());
                if (converted != null) {
                    constructor.setAccessible(true);
                    component = constructor.newInstance(converted);
                    break;
                }
            }
            if (component == null) {
                throw new NoSuchMethodException(def.type.getName() + " constructor of " + args.size() + " arguments");
            }
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!def.instance.equals("prototype")) {
            // registered before wiring so that cycles end here
            def.singleton = component;
            created.add(def);
        }
        assemble(def, component);
        return component;
    }

    /** Sets the properties, auto-binds the rest, then calls the init methods. */
    private void assemble(Def def, Object component) {
        Set<String> done = new HashSet<String>();
        for (Prop prop : def.props) {
            setProperty(component, prop.name(), resolve(prop.value()));
            done.add(prop.name());
        }
        for (Class<?> c = component.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Binding.class) && !Modifier.isStatic(f.getModifiers())
                        && done.add(f.getName())) {
                    Object value = lookup(def, f.getName(), f.getType());
                    if (value != null) {
                        set(f, component, value);
                    }
                }
            }
        }
        for (Method m : component.getClass().getMethods()) {
            String n = m.getName();
            if (!n.startsWith("set") || n.length() == 3 || m.getParameterCount() != 1
                    || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass().getName().startsWith("java.")) {
                continue;
            }
            String name = Introspector.decapitalize(n.substring(3));
            Class<?> type = m.getParameterTypes()[0];
            if (done.contains(name) || type.isPrimitive() || type.isArray()
                    || (!type.isInterface() && type.getName().startsWith("java."))) {
                continue;
            }
            Object value = lookup(def, name, type);
            if (value != null) {
                invoke(m, component, value);
                done.add(name);
            }
        }
        for (Call call : def.inits) {
            call(component, call);
        }
    }

    /** Auto-binding: the container, else a component of that name, else one of that interface. */
    private Object lookup(Def self, String name, Class<?> type) {
        if (type == S2Container.class) {
            return this;
        }
        Def def = byName(name, self);
        if (def != null && type.isAssignableFrom(def.type)) {
            return instance(def);
        }
        def = type.isInterface() ? byType(type, self) : null;
        return def != null ? instance(def) : null;
    }

    private Object resolve(Value value) {
        if (value.nested() != null) {
            return instance(value.nested());
        } else if (value.ref() != null) {
            return getComponent(value.ref());
        }
        return value.literal();
    }

    private void setProperty(Object component, String name, Object value) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : component.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                Object converted = convert(value, m.getParameterTypes()[0]);
                if (converted != FAIL) {
                    invoke(m, component, converted);
                    return;
                }
            }
        }
        for (Class<?> c = component.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && convert(value, f.getType()) != FAIL) {
                    set(f, component, convert(value, f.getType()));
                    return;
                }
            }
        }
        throw new IllegalStateException("no property " + name + " on " + component.getClass().getName());
    }

    /** Calls the public method of that name whose parameters accept the arguments. */
    private void call(Object component, Call call) {
        List<Object> args = new ArrayList<Object>();
        for (Value v : call.args()) {
            args.add(resolve(v));
        }
        for (Method m : component.getClass().getMethods()) {
            if (!m.getName().equals(call.name()) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] converted = new Object[args.size()];
            for (int i = 0; i < converted.length && converted != null; i++) {
                converted[i] = convert(args.get(i), m.getParameterTypes()[i]);
                if (converted[i] == FAIL) {
                    converted = null;
                }
            }
            if (converted != null) {
                invoke(m, component, converted);
                return;
            }
        }
        throw new IllegalStateException("no method " + call.name() + " on " + component.getClass().getName());
    }

    /** Converts arguments to parameter types; null when they do not fit. */
    private static Object[] convertAll(List<Object> args, Class<?>[] types) {
        if (types.length != args.size()) {
            return null;
        }
        Object[] converted = new Object[types.length];
        for (int i = 0; i < converted.length; i++) {
            converted[i] = convert(args.get(i), types[i]);
            if (converted[i] == FAIL) {
                return null;
            }
        }
        return converted;
    }

    /** Converts a value to a parameter or field type; FAIL when it does not fit. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type.isPrimitive() ? FAIL : null;
        }
        Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        if (boxed.isInstance(value)) {
            return value;
        }
        Object number = Beans.toNumber(value, boxed);
        if (number != null) {
            return number;
        }
        return type == String.class && (value instanceof Number || value instanceof Boolean) ? value.toString() : FAIL;
    }

    private static void set(Field f, Object target, Object value) {
        try {
            f.setAccessible(true);
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(Method m, Object target, Object... args) {
        try {
            m.trySetAccessible();
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        } else if (t instanceof Error) {
            throw (Error) t;
        }
        return new IllegalStateException(t);
    }
}
