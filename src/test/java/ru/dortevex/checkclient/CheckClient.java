/*
 * Publishes the checkClient check, which records this module's name in CHECKS_RAN when run.
 */
package ru.dortevex.checkclient;

import ru.dortevex.core.TestModules;

public class CheckClient extends TestModules {
    @Override
    public void init() {
        setProperty("checkClient", (Runnable) () -> CHECKS_RAN.add(getName()));
    }
}
