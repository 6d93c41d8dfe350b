/*
 * Stand-in for the GameProfile module, a separate product: it holds the nickname and the RAM in MB
 * that the launcher saves, and keeps them in profile.properties in the game folder.
 */
package ru.dortevex.gameprofile;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import ru.dortevex.core.api.IModule;
import ru.dortevex.core.utils.Logger;

public class GameProfile implements IModule {
    private static final File PROFILE_FILE = new File(System.getenv("APPDATA"), ".bocchicraft/profile.properties");

    private final Properties profile = new Properties();

    @Override
    public String getName() {
        return "GameProfile";
    }

    @Override
    public void init() {
        if (PROFILE_FILE.exists()) {
            try (FileReader reader = new FileReader(PROFILE_FILE, StandardCharsets.UTF_8)) {
                profile.load(reader);
            } catch (IOException e) {
                Logger.error("GameProfile: не удалось прочитать профиль: " + e.getMessage());
            }
        }
    }

    @Override
    public Object getProperty(String key) {
        // ram is 4096 MB until a profile is saved.
        return key.equals("ram") ? Integer.valueOf(profile.getProperty("ram", "4096")) : profile.getProperty(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        profile.setProperty(key, String.valueOf(value));
        PROFILE_FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(PROFILE_FILE, StandardCharsets.UTF_8)) {
            profile.store(writer, null);
        } catch (IOException e) {
            Logger.error("GameProfile: не удалось сохранить профиль: " + e.getMessage());
        }
    }
}
