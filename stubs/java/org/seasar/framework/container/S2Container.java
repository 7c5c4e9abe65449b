// Stand-in for the unavailable DI container library, written for this project.
package org.seasar.framework.container;

/**
 * A container of components defined in a dicon file.
 */
public interface S2Container {

    /**
     * Returns the component registered under a name (String) or for a type (Class).
     *
     * @throws ComponentNotFoundRuntimeException when there is none
     */
    Object getComponent(Object componentKey);

    /**
     * Returns the already created components of a type, as an array of that type.
     */
    Object[] findAllComponents(Object componentKey);

    /**
     * Wires an object created outside the container using the definition of its class.
     *
     * @throws ComponentNotFoundRuntimeException when the class has no definition
     */
    void injectDependency(Object outerComponent);

    /**
     * Wires an object created outside the container using the definition of the given class.
     *
     * @throws ComponentNotFoundRuntimeException when the class has no definition
     */
    void injectDependency(Object outerComponent, Class<?> componentClass);

    void init();

    /**
     * Calls the destroy methods of the created singletons, newest first.
     */
    void destroy();
}
