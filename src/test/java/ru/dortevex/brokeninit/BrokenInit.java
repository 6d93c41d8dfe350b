/*
 * Module whose init throws, so the loader must log and drop it.
 */
package ru.dortevex.brokeninit;

import ru.dortevex.core.TestModules;

public class BrokenInit extends TestModules {
    @Override
    public void init() {
        throw new IllegalStateException("init failed");
    }
}
