package ru.dortevex.core.api;

/**
 * A launcher module: a separate jar that ModuleLoader loads from libs/ and that the core reaches
 * through named properties.
 */
public interface IModule {
    /**
     * Modules are found by this name, and lookup ignores case.
     */
    String getName();

    /**
     * A module whose init throws is logged and left out of the loaded modules.
     */
    void init();

    Object getProperty(String key);

    void setProperty(String key, Object value);
}
