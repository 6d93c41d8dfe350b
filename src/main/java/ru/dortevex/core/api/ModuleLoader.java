/*
 * Finds plugin jars listed in a version.json under the user's app-data libs folder, loads each
 * through its own class loader, instantiates and initialises its main class and keeps it in a
 * shared static list. Startup calls loadModules once; other code then reads the read-only list or
 * looks a module up by name. A failure in one module is logged and skipped without stopping the
 * rest.
 */
package ru.dortevex.core.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.dortevex.core.utils.Logger;

public class ModuleLoader {

    /**
     * If APPDATA is unset, getenv returns null and File(null, child) resolves the folder as a
     * relative path from the working directory.
     */
    private static final File LIBS_DIR = new File(System.getenv("APPDATA"), ".bocchicraft/bclauncher/libs");
    private static final File LOCAL_JSON = new File(LIBS_DIR, "version.json");
    private static final Gson GSON = new Gson();

    /**
     * Filled only by loadModules and read by getModules and getModule.
     */
    private static final List<IModule> modules = new ArrayList<>();

    public static void loadModules() {
        // The guard only trips after at least one module loaded, so a run that loaded nothing lets
        // a later call try again.
        if (!modules.isEmpty()) return;

        if (!LOCAL_JSON.exists()) {
            Logger.error("version.json отсутствует в libs/ — модули не загружены");
            return;
        }

        try (FileReader reader = new FileReader(LOCAL_JSON)) {
            // Only the keys are used, as module names; their values are never read. An empty file
            // makes fromJson return null, and the entrySet call then fails into the outer catch.
            JsonObject localJson = GSON.fromJson(reader, JsonObject.class);

            for (Map.Entry<String, JsonElement> entry : localJson.entrySet()) {
                String moduleName = entry.getKey();

                if (moduleName.equalsIgnoreCase("DortevexCore")) {
                    Logger.info("Пропуск системного модуля: " + moduleName);
                    continue;
                }

                // The jar name is the key plus ".jar", e.g. key "CheckMods" needs CheckMods.jar in
                // the libs folder.
                File jarFile = new File(LIBS_DIR, moduleName + ".jar");
                if (!jarFile.exists()) {
                    Logger.warn("Модуль " + moduleName + " отсутствует");
                    continue;
                }

                URLClassLoader loader = null;
                try {
                    URL jarUrl = jarFile.toURI().toURL();
                    // Each jar gets its own class loader whose parent is the core's, so the
                    // IModule type is shared with it. A module left out closes its loader, which
                    // releases the jar.
                    loader = new URLClassLoader(new URL[]{jarUrl}, ModuleLoader.class.getClassLoader());

                    // The main class name is derived from the module name, e.g. "CheckMods"
                    // becomes ru.dortevex.checkmods.CheckMods.
                    String mainClassName = "ru.dortevex." + moduleName.toLowerCase() + "." + moduleName;
                    // Passing true runs the class's static initialisers now, inside the module's
                    // own loader.
                    Class<?> clazz = Class.forName(mainClassName, true, loader);
                    // The class needs a no-argument constructor; any failure here lands in the
                    // catch below.
                    Object obj = clazz.getDeclaredConstructor().newInstance();

                    if (obj instanceof IModule) {
                        IModule module = (IModule) obj;
                        // init runs before the module is added, so if it throws, the module is not
                        // listed and its loader is closed.
                        module.init();
                        modules.add(module);
                        Logger.info("Модуль загружен: " + module.getName());
                    } else {
                        Logger.warn("Класс " + mainClassName + " не реализует IModule");
                        loader.close();
                    }
                } catch (Exception e) {
                    Logger.error("Ошибка загрузки модуля " + moduleName + ": " + e.getMessage());
                    if (loader != null) try { loader.close(); } catch (IOException ignored) { }
                }
            }
        } catch (Exception e) {
            // Reached when the file cannot be read or parsed; modules loaded before the failure
            // stay in the list.
            Logger.error("Ошибка чтения version.json: " + e.getMessage());
        }
    }

    public static List<IModule> getModules() {
        // Callers get a view they cannot modify; it still reflects the backing list.
        return Collections.unmodifiableList(modules);
    }

    /**
     * A linear scan comparing each module's getName(), not its version.json key, ignoring case; on
     * duplicate names the first loaded wins, and null means no match.
     */
    public static IModule getModule(String name) {
        return modules.stream()
                .filter(m -> m.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }
}
