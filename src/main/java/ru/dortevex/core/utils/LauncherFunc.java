/*
 * Static actions for the launcher's buttons: starting the game, switching to the profile panel,
 * opening the website, game folder or log file, quitting, and removing the game folder. init must
 * be called first with both panels, or profile only logs an error. play finds two modules by name,
 * reads the nickname and RAM from one and calls launch on the other by reflection, then ends the
 * JVM. Failures in each action are logged rather than thrown.
 */
package ru.dortevex.core.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.application.Platform;

import ru.dortevex.core.api.IModule;
import ru.dortevex.core.api.ModuleLoader;
import ru.dortevex.core.gui.LauncherUI;
import ru.dortevex.core.gui.ProfileUI;

public class LauncherFunc {

    private static LauncherUI launcherUI;
    private static ProfileUI profileUI;

    public static void init(LauncherUI launcher, ProfileUI profile) {
        launcherUI = launcher;
        profileUI = profile;
    }

    public static void play() {
        try {
            IModule launchModule = ModuleLoader.getModule("GameLaunch");
            IModule profileModule = ModuleLoader.getModule("GameProfile");

            if (launchModule == null || profileModule == null) {
                Logger.error("GameLaunch или GameProfile не найден");
                return;
            }

            String nickname = (String) profileModule.getProperty("nickname");
            // Unboxes the property; if it is null or not an Integer, the exception is caught below
            // and only logged.
            int ramMb = (int) profileModule.getProperty("ram");

            // getMethod finds only a public launch(String, int) method; a missing one throws
            // NoSuchMethodException, which is logged.
            Method launchMethod = launchModule.getClass().getMethod("launch", String.class, int.class);
            launchMethod.invoke(launchModule, nickname, ramMb);
            // The launcher exits only if launch returns normally; an exception from launch arrives
            // wrapped in InvocationTargetException and is logged, leaving the launcher open.
            System.exit(0);

        } catch (Exception e) {
            Logger.error("Ошибка при запуске игры: " + e);
        }
    }

    public static void profile() {
        Logger.info("Открыты настройки профиля");
        if (launcherUI != null && profileUI != null) {
            launcherUI.hide();
            profileUI.show();
        } else {
            Logger.error("LauncherUI или ProfileUI не инициализированы!");
        }
    }

    public static void openSite() {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI("https://launcher.example/"));
                Logger.info("Открытие сайта https://launcher.example/");
            } else {
                Logger.error("Открытие браузера не поддерживается на этой системе");
            }
        } catch (Exception e) {
            Logger.error("Ошибка при открытии сайта: " +
                    e.getClass().getName() + " - " + e.getMessage());
        }
    }

    public static void exit() {
        Logger.info("Закрытие лаунчера по кнопке");
        // Platform.exit stops the FX toolkit first, then System.exit ends the JVM even if other
        // non-daemon threads are still running.
        Platform.exit();
        System.exit(0);
    }

    public static void openGameDir() {
        try {
            if (Desktop.isDesktopSupported()) {
                // Desktop.open throws IllegalArgumentException when the folder does not exist,
                // which the catch below logs.
                Desktop.getDesktop().open(GAME_DIR.toFile());
                Logger.info("Открыта папка игры: " + GAME_DIR);
            } else {
                Logger.error("Открытие папки игры не поддерживается на этой системе");
            }
        } catch (IOException | IllegalArgumentException e) {
            Logger.error("Ошибка при открытии папки игры: " + e.getMessage());
        }
    }

    public static void openLogFile() {
        try {
            if (Desktop.isDesktopSupported()) {
                File log = LOG_FILE.toFile();
                // The existence check comes first so a missing log file gives a warning instead of
                // an exception from Desktop.open.
                if (!log.exists()) {
                    Logger.warn("Файл логов не найден: " + LOG_FILE);
                    return;
                }
                Desktop.getDesktop().open(log);
                Logger.info("Открыт файл логов: " + LOG_FILE);
            } else {
                Logger.error("Открытие файла логов не поддерживается на этой системе");
            }
        } catch (IOException e) {
            Logger.error("Ошибка при открытии файла логов: " + e.getMessage());
        }
    }

    public static void deleteGameCompletelyWindows() {
        try {
            if (!GAME_DIR.toFile().exists()) {
                Logger.warn("Папка игры не найдена: " + GAME_DIR);
                return;
            }

            // Создаем временный .bat
            Path tempBat = Files.createTempFile("delete_game", ".bat");

            // Lines are joined with CRLF for cmd; both paths are quoted so spaces in them work,
            // and the script deletes its own file as its last step.
            String batContent = String.join("\r\n",
                    "@echo off",
                    "timeout /t 1 /nobreak >nul", // небольшой таймаут чтобы Java завершился
                    "echo Удаляем папку игры...",
                    "rmdir /s /q \"" + GAME_DIR + "\"",
                    "del /f /q \"" + tempBat + "\""
            );

            Files.write(tempBat, batContent.getBytes());

            // Запускаем .bat
            new ProcessBuilder("cmd", "/c", tempBat.toString()).inheritIO().start();

            Logger.info("Запуск временного процесса удаления игры...");
            // завершаем Java
            Platform.exit();
            // The JVM ends right after starting the script, which then runs on by itself.
            System.exit(0);
        } catch (Exception e) {
            Logger.error("Не удалось удалить игру полностью: " + e.getMessage());
        }
    }

    /**
     * Without APPDATA the game folder is relative to the working folder, as ModuleLoader's libs
     * folder is.
     */
    static final Path GAME_DIR = Paths.get(System.getenv().getOrDefault("APPDATA", ""), ".bocchicraft");

    /**
     * Must be declared after GAME_DIR, since static fields are set in text order and GAME_DIR
     * would still be null here otherwise.
     */
    static final Path LOG_FILE = GAME_DIR.resolve("bclauncher/launcher.log");
}
