// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.beans.util;

import java.beans.Introspector;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Copies same-named properties between beans. A property is copied when src has a getter
 * ({@code getX()}, or {@code isX()} returning boolean or Boolean) and dest a setter; a Number is
 * converted to the setter's number type and any value to String; other mismatches are skipped.
 */
public final class Beans {

    private static final Object SKIP = new Object();

    private Beans() {
    }

    public static Copy copy(Object src, Object dest) {
        return new Copy(src, dest);
    }

    public static <T> CreateAndCopy<T> createAndCopy(Class<T> destClass, Object src) {
        return new CreateAndCopy<T>(destClass, src);
    }

    /**
     * Options shared by both copy builders.
     */
    public abstract static class AbstractCopy<S extends AbstractCopy<S>> {

        private final Object src;

        private final Set<String> excludes = new HashSet<String>();

        private boolean excludesNull;

        AbstractCopy(Object src) {
            this.src = src;
        }

        /** Skips the named properties. */
        @SuppressWarnings("unchecked")
        public S excludes(String... propertyNames) {
            excludes.addAll(Arrays.asList(propertyNames));
            return (S) this;
        }

        /** Skips properties whose value on src is null. */
        @SuppressWarnings("unchecked")
        public S excludesNull() {
            excludesNull = true;
            return (S) this;
        }

        void copyTo(Object dest) {
            for (Method getter : src.getClass().getMethods()) {
                String name = propertyName(getter);
                if (name == null || excludes.contains(name)) {
                    continue;
                }
                Object value = invoke(getter, src);
                if (value == null && excludesNull) {
                    continue;
                }
                String setterName = "set" + getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3);
                for (Method setter : dest.getClass().getMethods()) {
                    if (setter.getName().equals(setterName) && setter.getParameterCount() == 1
                            && !Modifier.isStatic(setter.getModifiers())) {
                        Object converted = convert(value, setter.getParameterTypes()[0]);
                        if (converted != SKIP) {
                            invoke(setter, dest, converted);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies into an existing bean.
     */
    public static class Copy extends AbstractCopy<Copy> {

        private final Object dest;

        Copy(Object src, Object dest) {
            super(src);
            this.dest = dest;
        }

        public void execute() {
            copyTo(dest);
        }
    }

    /**
     * Creates a bean with its no-argument constructor and copies into it.
     */
    public static class CreateAndCopy<T> extends AbstractCopy<CreateAndCopy<T>> {

        private final Class<T> destClass;

        CreateAndCopy(Class<T> destClass, Object src) {
            super(src);
            this.destClass = destClass;
        }

        public T execute() {
            try {
                Constructor<T> constructor = destClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                T dest = constructor.newInstance();
                copyTo(dest);
                return dest;
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Returns the property name of a getter, or null when the method is not one. */
    private static String propertyName(Method m) {
        String n = m.getName();
        if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.isBridge()) {
            return null;
        }
        Class<?> t = m.getReturnType();
        if (n.startsWith("get") && n.length() > 3 && t != void.class && !n.equals("getClass")) {
            return Introspector.decapitalize(n.substring(3));
        }
        if (n.startsWith("is") && n.length() > 2 && (t == boolean.class || t == Boolean.class)) {
            return Introspector.decapitalize(n.substring(2));
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type.isPrimitive() ? SKIP : null;
        }
        Class<?> boxed = MethodType.methodType(type).wrap().returnType();
        if (boxed.isInstance(value)) {
            return value;
        }
        Object number = toNumber(value, boxed);
        if (number != null) {
            return number;
        }
        return type == String.class ? value.toString() : SKIP;
    }

    /**
     * A number as the given boxed number type; null when the value is no number or the type is
     * none. The container converts its values with it too.
     */
    public static Object toNumber(Object value, Class<?> boxed) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (boxed == Integer.class) {
                return n.intValue();
            } else if (boxed == Long.class) {
                return n.longValue();
            } else if (boxed == Double.class) {
                return n.doubleValue();
            } else if (boxed == Float.class) {
                return n.floatValue();
            } else if (boxed == Short.class) {
                return n.shortValue();
            } else if (boxed == Byte.class) {
                return n.byteValue();
            } else if (boxed == BigDecimal.class) {
                return new BigDecimal(n.toString());
            }
        }
        return null;
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            m.trySetAccessible();
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
