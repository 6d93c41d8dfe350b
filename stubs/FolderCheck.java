/*
 * Stand-in shared by the CheckClient, CheckMods and CheckConfigs stand-ins. The real modules check
 * the game against the game's server, which is not rebuilt here: each check only counts the files
 * in its part of the game folder and logs the count.
 */
package ru.dortevex.stubs;

import java.io.File;

import ru.dortevex.core.api.IModule;
import ru.dortevex.core.utils.Logger;

public class FolderCheck implements IModule {
    private final String name;
    private final String property;
    private final Runnable check;

    protected FolderCheck(String name, String property, String folder) {
        this.name = name;
        this.property = property;
        File dir = new File(System.getenv("APPDATA"), ".bocchicraft/" + folder);
        check = () -> {
            String[] files = dir.list();
            Logger.info(name + ": в " + dir + " файлов: " + (files == null ? 0 : files.length));
        };
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void init() {
    }

    @Override
    public Object getProperty(String key) {
        return property.equals(key) ? check : null;
    }

    @Override
    public void setProperty(String key, Object value) {
    }
}
