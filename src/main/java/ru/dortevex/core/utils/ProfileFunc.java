package ru.dortevex.core.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

import ru.dortevex.core.api.IModule;
import ru.dortevex.core.api.ModuleLoader;
import ru.dortevex.core.gui.LauncherUI;
import ru.dortevex.core.gui.ProfileUI;

/**
 * Утилита для управления игровым профилем (ник, RAM, полноэкранный режим).
 * Связка между GameProfile модулем и ProfileUI интерфейсом.
 */
public class ProfileFunc {

    private static LauncherUI launcherUI;
    private static ProfileUI profileUI;

    /**
     * Lies in the game folder, so it follows APPDATA the same way.
     */
    private static final Path OPTIONS_FILE = LauncherFunc.GAME_DIR.resolve("options.txt");

    /**
     * Инициализация интерфейса.
     */
    public static void init(LauncherUI launcher, ProfileUI profile) {
        launcherUI = launcher;
        profileUI = profile;
    }

    /**
     * Загрузка профиля из модуля GameProfile.
     */
    public static void loadProfile() {
        IModule profileModule = ModuleLoader.getModule("GameProfile");
        if (profileModule == null || profileUI == null) {
            Logger.warn("Не удалось загрузить профиль: GameProfile или ProfileUI не найден");
            return;
        }

        Object savedNick = profileModule.getProperty("nickname");
        if (savedNick != null)
            profileUI.getNicknameField().setText((String) savedNick);

        Object ram = profileModule.getProperty("ram");
        // A missing "ram" property leaves the slider as it is. Stored value is in MB, slider is in
        // GB, so 4096 becomes 4.0.
        if (ram != null)
            profileUI.getRamSlider().setValue((int) ram / 1024.0);

        profileUI.getFullscreenCheckBox().setSelected(loadFullscreen());
    }

    /**
     * Сохраняет данные профиля в модуль.
     */
    public static void saveProfile(String nickname, int ramGb, boolean isFullScreen) {
        // A null or blank nickname skips the save silently: no property, RAM or fullscreen value
        // is written and no toast is shown.
        if (nickname != null && !nickname.trim().isEmpty()) {
            IModule profileModule = ModuleLoader.getModule("GameProfile");
            if (profileModule != null) {
                profileModule.setProperty("nickname", nickname);
                // ramGb is stored as MB, so 4 becomes 4096, the unit loadProfile expects.
                profileModule.setProperty("ram", ramGb * 1024);
                saveFullscreen(isFullScreen);

                Logger.info("Сохранён профиль через GameProfile:");
                Logger.info("Ник: " + profileModule.getProperty("nickname"));
                Logger.info("RAM: " + profileModule.getProperty("ram") + " MB");
                Logger.info("Fullscreen: " + isFullScreen);

                showToastFx("Профиль сохранён ✔");
            } else {
                Logger.warn("GameProfile модуль не найден");
            }
        }
    }

    /**
     * Выход из профиля и возврат в лаунчер.
     */
    public static void exitProfile() {
        Logger.info("Выход из профиля");
        if (profileUI != null && launcherUI != null) {
            profileUI.hide();
            launcherUI.show();
        } else
            Logger.error("LauncherUI или ProfileUI не инициализированы!");
    }

    /**
     * Загружает значение fullscreen из файла options.txt.
     */
    private static boolean loadFullscreen() {
        if (Files.exists(OPTIONS_FILE))
            try {
                List<String> lines = Files.readAllLines(OPTIONS_FILE);
                for (String line : lines) {
                    // The first matching line wins; later duplicates are ignored, matching
                    // saveFullscreen, which rewrites only the first.
                    if (line.startsWith("fullscreen:")) {
                        // Only the text between the first and second colon is taken. A bare
                        // "fullscreen:" line has no second element and throws
                        // ArrayIndexOutOfBoundsException, which the IOException handler does not
                        // catch.
                        String value = line.split(":")[1].trim();
                        return value.equalsIgnoreCase("true");
                    }
                }
            } catch (IOException e) {
                Logger.error("Ошибка чтения options.txt: " + e.getMessage());
            }
        // Missing file, unreadable file or no fullscreen line all give false.
        return false;
    }

    /**
     * Сохраняет параметр fullscreen в файл options.txt.
     */
    private static void saveFullscreen(boolean enabled) {
        try {
            // Creates the folder and an empty file on first save so readAllLines below does not
            // fail.
            if (!Files.exists(OPTIONS_FILE)) {
                Files.createDirectories(OPTIONS_FILE.getParent());
                Files.createFile(OPTIONS_FILE);
            }

            List<String> lines = Files.readAllLines(OPTIONS_FILE);
            boolean found = false;
            for (int i = 0; i < lines.size(); i++)
                if (lines.get(i).startsWith("fullscreen:")) {
                    lines.set(i, "fullscreen:" + (enabled ? "true" : "false"));
                    found = true;
                    break;
                }

            if (!found)
                lines.add("fullscreen:" + (enabled ? "true" : "false"));

            // Rewrites the whole file, keeping every other line in its original order.
            Files.write(OPTIONS_FILE, lines);
        } catch (IOException e) {
            Logger.error("Ошибка записи options.txt: " + e.getMessage());
        }
    }

    /**
     * Показывает тост-уведомление (JavaFX) в нижнем правом углу ProfileUI.
     */
    public static void showToastFx(String message) {
        // Runs on the JavaFX thread, so callers may invoke this from any thread. profileUI must be
        // set by init() and already attached to a shown window, or the lookup below fails.
        Platform.runLater(() -> {
            Label label = new Label(message);
            label.setStyle("-fx-background-color: rgba(30,30,30,0.9);-fx-text-fill: white;-fx-padding: 10 20 10 20;-fx-background-radius: 8;-fx-font-size: 14px;");

            StackPane root = new StackPane(label);
            root.setStyle("-fx-background-color: transparent;");
            Popup popup = new Popup();
            popup.getContent().add(root);
            popup.setAutoHide(true);

            Window window = profileUI.getRoot().getScene().getWindow();
            popup.show(window);

            root.applyCss();
            root.layout();

            // Position is computed after show() plus applyCss()/layout(), because root has no
            // width or height until it is laid out; the popup ends up 20 px from the right edge
            // and 40 px from the bottom of the window.
            popup.setX(window.getX() + window.getWidth() - root.getWidth() - 20);
            popup.setY(window.getY() + window.getHeight() - root.getHeight() - 40);

            FadeTransition fade = new FadeTransition(Duration.seconds(2.5), root);
            fade.setFromValue(1);
            fade.setToValue(0);
            fade.setOnFinished(e -> popup.hide());
            fade.play();
        });
    }
}
