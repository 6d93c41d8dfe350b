/*
 * The main launcher panel, built once and then shown or hidden by its owner. Two rows of 400px
 * image buttons (play/site, profile/exit) sit at the top with a growing spacer pushing each pair
 * apart, and three 300px utility buttons sit centered at the bottom. Every button hands its click
 * to a static LauncherFunc method; some run on a fresh thread and the delete action first asks for
 * confirmation. Visibility is tracked in a flag so show and hide only act on a real change.
 */
package ru.dortevex.core.gui;

import java.net.URL;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import ru.dortevex.core.utils.LauncherFunc;

public class LauncherUI extends BaseUI {
    private static final String PLAY_ICON = "/images/play.png";
    private static final String PROFILE_ICON = "/images/profile.png";
    private static final String EXIT_ICON = "/images/exit.png";
    private static final String SITE_ICON = "/images/site.png";
    private static final String GAMEDIR_ICON = "/images/gamedir.png";
    private static final String LOGFILE_ICON = "/images/logfile.png";
    private static final String DELGAME_ICON = "/images/deletegame.png";

    private final VBox rootLayout;
    /**
     * Mirrors rootLayout's visibility and starts false to match the setVisible(false) below;
     * changing visibility through getRoot() directly would put it out of sync, and show or hide
     * could then do nothing.
     */
    private boolean visible = false;

    private final Button playButton;
    private final Button profileButton;
    private final Button exitButton;
    private final Button siteButton;
    private final Button gameDirButton;
    private final Button logFileButton;
    private final Button deleteGameButton;

    public LauncherUI() {
        rootLayout = new VBox();
        rootLayout.setSpacing(20);
        // Padding is 50px on top, 30px at the sides and none at the bottom, so the bottom row sits
        // on the panel's lower edge.
        rootLayout.setPadding(new Insets(50, 30, 0, 30));
        rootLayout.setVisible(false);

        // The buttons must exist before attachActions and the layout methods run, because those
        // read these fields.
        playButton = createImageButton(PLAY_ICON, 400);
        profileButton = createImageButton(PROFILE_ICON, 400);
        exitButton = createImageButton(EXIT_ICON, 400);
        siteButton = createImageButton(SITE_ICON, 400);
        gameDirButton = createImageButton(GAMEDIR_ICON, 300);
        logFileButton = createImageButton(LOGFILE_ICON, 300);
        deleteGameButton = createImageButton(DELGAME_ICON, 300);

        attachActions();
        createButtonGrid();
        createBottomButtonRow();
    }

    private void attachActions() {
        playButton.setOnAction(e -> LauncherFunc.play());
        profileButton.setOnAction(e -> LauncherFunc.profile());
        // Site, game folder and log file each start a new thread on every click, keeping the
        // JavaFX thread free; play, profile and exit run directly on the JavaFX thread.
        siteButton.setOnAction(e -> new Thread(LauncherFunc::openSite).start());
        exitButton.setOnAction(e -> LauncherFunc.exit());
        gameDirButton.setOnAction(e -> new Thread(LauncherFunc::openGameDir).start());
        logFileButton.setOnAction(e -> new Thread(LauncherFunc::openLogFile).start());
        deleteGameButton.setOnAction(e -> {
            // Deletion runs only when the dialog returns true, i.e. the user pressed OK.
            if (showConfirmationDialog()) LauncherFunc.deleteGameCompletelyWindows();
        });
    }

    private void createButtonGrid() {
        HBox row1 = createRow(playButton, siteButton);
        HBox row2 = createRow(profileButton, exitButton);
        rootLayout.getChildren().addAll(row1, row2);
    }

    /**
     * The spacer's ALWAYS grow takes all leftover width, pinning the left button to the left
     * padding and the right button to the right padding.
     */
    private HBox createRow(Button leftButton, Button rightButton) {
        HBox row = new HBox();
        row.setAlignment(Pos.CENTER_LEFT);
        row.setSpacing(10);
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        row.getChildren().addAll(leftButton, spacer, rightButton);
        return row;
    }

    private void createBottomButtonRow() {
        Region spacer = new Region();
        // This vertical spacer takes the VBox's leftover height, pushing the utility row to the
        // bottom of the panel.
        VBox.setVgrow(spacer, Priority.ALWAYS);
        HBox bottomRow = new HBox();
        bottomRow.setAlignment(Pos.CENTER);
        bottomRow.setSpacing(20);
        bottomRow.getChildren().addAll(gameDirButton, logFileButton, deleteGameButton);
        rootLayout.getChildren().addAll(spacer, bottomRow);
    }

    private boolean showConfirmationDialog() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Подтверждение");
        alert.setHeaderText(null);
        alert.setContentText("Вы уверены, что хотите удалить игру полностью?");
        // The dialog's own stage comes from its pane's window so it can carry the same icon as the
        // main window.
        Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
        URL iconUrl = getClass().getResource("/images/icon.png");
        if (iconUrl != null) alertStage.getIcons().add(new Image(iconUrl.toExternalForm()));
        // showAndWait blocks until the dialog closes; Cancel or closing the window yields an empty
        // or non-OK result, which returns false.
        return alert.showAndWait().filter(response -> response == ButtonType.OK).isPresent();
    }

    public VBox getRoot() {
        return rootLayout;
    }

    public void show() {
        // Repeated calls change nothing, since the flag short-circuits them.
        if (!visible) {
            rootLayout.setVisible(true);
            visible = true;
        }
    }

    public void hide() {
        if (visible) {
            rootLayout.setVisible(false);
            visible = false;
        }
    }
}
