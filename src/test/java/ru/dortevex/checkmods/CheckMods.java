/*
 * Publishes the checkMods check, which records its name in CHECKS_RAN or, while the static fail
 * flag is set, throws instead.
 */
package ru.dortevex.checkmods;

import ru.dortevex.core.TestModules;

public class CheckMods extends TestModules {
    public static volatile boolean fail;

    @Override
    public void init() {
        setProperty("checkMods", (Runnable) () -> {
            if (fail) throw new IllegalStateException("моды повреждены");
            CHECKS_RAN.add(getName());
        });
    }
}
