/*
 * Publishes the checkConfigs check, which records this module's name in CHECKS_RAN when run.
 */
package ru.dortevex.checkconfigs;

import ru.dortevex.core.TestModules;

public class CheckConfigs extends TestModules {
    @Override
    public void init() {
        setProperty("checkConfigs", (Runnable) () -> CHECKS_RAN.add(getName()));
    }
}
