package ru.dortevex.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import ru.dortevex.core.api.IModule;
import ru.dortevex.core.api.ModuleLoader;

/**
 * Test double of a module, and the fixture that puts the doubles as jars into libs/ with their
 * version.json, the way the launcher finds its modules.
 */
public abstract class TestModules implements IModule {
    /**
     * Read once, when the class loads. The noappdata child job never touches this class, so an
     * unset APPDATA there does no harm.
     */
    public static final Path APPDATA = Paths.get(System.getenv("APPDATA"));
    public static final Path GAME_DIR = APPDATA.resolve(".bocchicraft");
    /**
     * Checks may run off the test thread, so the list must allow concurrent adds and reads.
     */
    public static final List<String> CHECKS_RAN = new CopyOnWriteArrayList<>();

    private final Map<String, Object> properties = new HashMap<>();

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public void init() {
    }

    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /** Installs the doubles once, between entries the loader must leave out, and loads them. */
    public static synchronized void load() throws IOException {
        // Runs only once per JVM: both test classes call load, and the second call finds modules
        // already loaded.
        if (ModuleLoader.getModules().isEmpty()) {
            // Wipes everything under APPDATA, so jars, logs and profiles left by earlier runs
            // can't affect results.
            delete(APPDATA);
            // The order here is the order the loader must keep. DortevexCore and Missing get no
            // jar, because they have no test class at the derived path.
            install("DortevexCore", "CheckClient", "Missing", "CheckMods", "NotModule",
                    "CheckConfigs", "BrokenInit", "GameProfile", "GameLaunch");
            ModuleLoader.loadModules();
        }
    }

    /** Lists every name in version.json and writes a jar for each name that has a test class. */
    private static void install(String... names) throws IOException {
        Path libs = Files.createDirectories(APPDATA.resolve(".bocchicraft/bclauncher/libs"));
        StringBuilder json = new StringBuilder("{");
        for (String name : names) {
            // For names A and B this gives {"A":"1.0","B":"1.0"}; every name but the first is
            // preceded by a comma.
            json.append(json.length() > 1 ? "," : "").append('"').append(name).append("\":\"1.0\"");
            // Test modules live in ru.dortevex.<lowercased name>; for example, CheckMods maps to
            // ru/dortevex/checkmods/CheckMods.class.
            String entry = "ru/dortevex/" + name.toLowerCase() + "/" + name + ".class";
            try (InputStream in = TestModules.class.getResourceAsStream("/" + entry)) {
                // With no compiled class, the name stays in version.json without a jar.
                if (in == null) continue;
                try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(libs.resolve(name + ".jar")))) {
                    jar.putNextEntry(new JarEntry(entry));
                    in.transferTo(jar);
                }
            }
        }
        Files.writeString(libs.resolve("version.json"), json.append('}'));
    }

    private static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse order deletes files before the folders that hold them; failed deletes are
            // ignored.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    public static String log() throws IOException {
        return log(APPDATA);
    }

    /** The launcher's log under the given APPDATA, empty while there is none. */
    public static String log(Path appdata) throws IOException {
        Path log = appdata.resolve(".bocchicraft/bclauncher/launcher.log");
        return Files.exists(log) ? Files.readString(log, StandardCharsets.UTF_8) : "";
    }
}
