/*
 * Builds and shows the launcher window and runs the startup checks. It loads plugin modules first,
 * then lays out a stretched background, a logo area on top and a bottom area that stacks the
 * launcher panel, the profile panel and a blinking status label. The same two panel instances go
 * to both helper classes. A background thread then runs three optional module checks in a fixed
 * order, updating the status text as it goes, and finally reveals the launcher panel.
 */
package ru.dortevex.core;

import java.net.URL;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import ru.dortevex.core.api.IModule;
import ru.dortevex.core.api.ModuleLoader;
import ru.dortevex.core.gui.BaseUI;
import ru.dortevex.core.gui.LauncherUI;
import ru.dortevex.core.gui.ProfileUI;
import ru.dortevex.core.utils.LauncherFunc;
import ru.dortevex.core.utils.Logger;
import ru.dortevex.core.utils.ProfileFunc;

public class DortevexCore extends Application {
    /**
     * Paths are absolute from the classpath root; a missing background or window icon is skipped
     * instead of failing startup.
     */
    private static final String ICON_PATH = "/images/icon.png";
    private static final String BACKGROUND_PATH = "/images/background.png";
    private static final String LOGO_ICON = "/images/logo.png";

    @Override
    public void start(Stage stage) {
        // Loading happens before the check thread starts, so lookups on that thread see the
        // finished module list; a repeat call returns early once any module is loaded.
        ModuleLoader.loadModules();
        List<IModule> modules = ModuleLoader.getModules();

        StackPane root = new StackPane();
        // The background is added first so it sits behind every other node in the StackPane; with
        // aspect ratio off and both fit sizes bound, it stretches to the root's full size.
        URL bgUrl = getClass().getResource(BACKGROUND_PATH);
        if (bgUrl != null) {
            ImageView bg = new ImageView(new Image(bgUrl.toExternalForm()));
            bg.setPreserveRatio(false);
            bg.fitWidthProperty().bind(root.widthProperty());
            bg.fitHeightProperty().bind(root.heightProperty());
            root.getChildren().add(bg);
        }

        VBox mainLayout = new VBox();
        mainLayout.setFillWidth(true);

        StackPane topArea = new StackPane();
        // With the fixed 600px scene, the top area gets about 180px (0.3 × 600) and the bottom
        // about 420px (0.7 × 600).
        topArea.prefHeightProperty().bind(mainLayout.heightProperty().multiply(0.3));
        Button logoButton = BaseUI.createImageButton(LOGO_ICON, 800);
        topArea.getChildren().add(logoButton);

        StackPane bottomArea = new StackPane();
        bottomArea.prefHeightProperty().bind(mainLayout.heightProperty().multiply(0.7));

        mainLayout.getChildren().addAll(topArea, bottomArea);
        root.getChildren().add(mainLayout);

        LauncherUI launcherUI = new LauncherUI();
        ProfileUI profileUI = new ProfileUI();
        // Both panels share one StackPane cell and overlap, so which one is seen depends on their
        // show/hide calls.
        bottomArea.getChildren().addAll(launcherUI.getRoot(), profileUI.getRoot());
        launcherUI.hide();
        profileUI.hide();

        LauncherFunc.init(launcherUI, profileUI);
        ProfileFunc.init(launcherUI, profileUI);

        Label statusLabel = BaseUI.createBlinkingStatus("");
        // Added after the panels, the label draws above them; BaseUI has already pinned it to
        // bottom center.
        bottomArea.getChildren().add(statusLabel);

        Scene scene = new Scene(root, 1000, 600);
        URL iconUrl = getClass().getResource(ICON_PATH);
        if (iconUrl != null) stage.getIcons().add(new Image(iconUrl.toExternalForm()));
        stage.setTitle("DortevexCore");
        stage.setScene(scene);
        // A fixed 1000x600 size keeps the 30/70 split and the button widths in the panels
        // constant.
        stage.setResizable(false);
        stage.show();

        Logger.info("DortevexCore запущен, модулей загружено: " + modules.size());

        // Последовательная проверка
        new Thread(() -> {
            // The checks run off the JavaFX thread so the window stays responsive while each
            // Runnable works; every label change goes through Platform.runLater because scene
            // nodes may only be touched on that thread.
            try {
                // CheckClient
                Platform.runLater(() -> statusLabel.setText("ПРОВЕРКА КЛИЕНТА"));
                // getModule matches the module's own getName() ignoring case; a missing module or
                // a property that is not a Runnable skips this step silently.
                IModule checkClientModule = ModuleLoader.getModule("CheckClient");
                if (checkClientModule != null) {
                    Object checkClientProp = checkClientModule.getProperty("checkClient");
                    if (checkClientProp instanceof Runnable) {
                        ((Runnable) checkClientProp).run();
                    }
                }

                // CheckMods
                Platform.runLater(() -> statusLabel.setText("ПРОВЕРКА МОДОВ"));
                IModule checkModsModule = ModuleLoader.getModule("CheckMods");
                if (checkModsModule != null) {
                    Object checkModsProp = checkModsModule.getProperty("checkMods");
                    if (checkModsProp instanceof Runnable) {
                        ((Runnable) checkModsProp).run();
                    }
                }

                // CheckConfigs
                Platform.runLater(() -> statusLabel.setText("ПРОВЕРКА КОНФИГУРАЦИЙ"));
                IModule checkConfigsModule = ModuleLoader.getModule("CheckConfigs");
                if (checkConfigsModule != null) {
                    Object checkConfigsProp = checkConfigsModule.getProperty("checkConfigs");
                    if (checkConfigsProp instanceof Runnable) {
                        ((Runnable) checkConfigsProp).run();
                    }
                }
            } catch (Exception e) {
                // An exception in any check skips the checks after it; only its message is logged.
                Logger.error("Ошибка последовательной проверки: " + e.getMessage());
            } finally {
                // Running in finally means the launcher panel appears whether the checks passed,
                // were skipped or threw; the profile panel stays hidden.
                Platform.runLater(() -> {
                    statusLabel.setText("");
                    launcherUI.show();
                    profileUI.hide();
                });
            }
        }).start();
    }
}
