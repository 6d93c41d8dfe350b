/*
 * Builds a profile settings panel: a translucent box with a nickname field, a RAM slider, a
 * fullscreen checkbox and a row of two image buttons held at the bottom. The save button reads the
 * three controls and passes them to ProfileFunc.saveProfile, and the exit button calls
 * ProfileFunc.exitProfile. The panel starts hidden, and show and hide switch it while keeping a
 * flag in step, so ProfileFunc.loadProfile runs only when a hidden panel is opened. The font is
 * loaded later on the FX thread and applied to every control once found.
 */
package ru.dortevex.core.gui;

import java.io.InputStream;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import ru.dortevex.core.utils.ProfileFunc;

public class ProfileUI extends BaseUI {

    /**
     * Vertical container owned by this class; the field rows and button row are appended to it in
     * creation order, so that order is their on-screen order.
     */
    private final VBox rootLayout;
    /**
     * Tracks the shown state so repeated show or hide calls do nothing, and loadProfile is not run
     * again while the panel stays open.
     */
    private boolean visible = false;

    private Label nicknameLabel;
    private TextField nicknameField;

    private Label ramLabel;
    private Slider ramSlider;

    private Label fullscreenLabel;
    private CheckBox fullscreenCheckBox;

    private Button saveButton;
    private Button exitButton;

    public ProfileUI() {
        rootLayout = new VBox(20);
        rootLayout.setPadding(new Insets(20, 30, 20, 30));
        rootLayout.setBackground(new Background(new BackgroundFill(
                Color.rgb(0, 0, 0, 0.5),
                new CornerRadii(20, 20, 0, 0, false),
                null
        )));
        rootLayout.setPrefHeight(300);
        rootLayout.setMaxHeight(300);
        rootLayout.setAlignment(Pos.TOP_CENTER);
        rootLayout.setVisible(false);

        // Fields must be created before buttons: the buttons row and its spacer are appended after
        // the field rows and sit below them, and attachButtonActions reads the field controls.
        createFields();
        createButtons();
        loadFont();

        // Moves the whole panel 60 px down from where its parent lays it out, without changing its
        // size.
        rootLayout.setTranslateY(60);
    }

    private void createFields() {
        createNicknameField();
        createRamField();
        createFullscreenField();
    }

    private void createNicknameField() {
        nicknameLabel = new Label("Ваш никнейм:");
        nicknameLabel.setTextFill(Color.WHITE);
        nicknameLabel.setMinHeight(18);

        nicknameField = new TextField();
        nicknameField.setPromptText("Введите никнейм");
        fixHeight(nicknameField, 32);
        removeFocusGlow(nicknameField);

        VBox nicknameBox = new VBox(5, nicknameLabel, nicknameField);
        nicknameBox.setAlignment(Pos.CENTER_LEFT);
        rootLayout.getChildren().add(nicknameBox);
    }

    private void createRamField() {
        // The label text is set to 4 GB by hand because the slider listener only fires on changes,
        // not for the starting value of 4.
        ramLabel = new Label("Выделенное количество ОЗУ (рекомендуется не менее 4 ГБ): 4 ГБ");
        ramLabel.setTextFill(Color.WHITE);
        ramLabel.setMinHeight(18);

        // Range 2 to 12 with start 4; major ticks every 2 with no minor ticks and snapping, so
        // dragging lands on 2, 4, 6, 8, 10 or 12.
        ramSlider = new Slider(2, 12, 4);
        ramSlider.setStyle("-fx-tick-label-font-size: 16px;-fx-tick-label-fill: white;");
        ramSlider.setMajorTickUnit(2);
        ramSlider.setMinorTickCount(0);
        ramSlider.setSnapToTicks(true);
        ramSlider.setShowTickMarks(true);
        ramSlider.setShowTickLabels(true);
        fixHeight(ramSlider, 40);

        // The value is cut to an int for display, so a snapped 6.0 shows as "6 ГБ".
        ramSlider.valueProperty().addListener((obs, oldVal, newVal) ->
                ramLabel.setText("Выделенное количество ОЗУ (рекомендуется не менее 4 ГБ): " + newVal.intValue() + " ГБ")
        );

        VBox ramBox = new VBox(5, ramLabel, ramSlider);
        ramBox.setAlignment(Pos.CENTER_LEFT);
        rootLayout.getChildren().add(ramBox);
    }

    private void createFullscreenField() {
        fullscreenLabel = new Label("Полноэкранный режим:");
        fullscreenLabel.setTextFill(Color.WHITE);
        fullscreenLabel.setMinHeight(18);

        fullscreenCheckBox = new CheckBox();
        fixHeight(fullscreenCheckBox, 18);
        removeFocusGlow(fullscreenCheckBox);

        HBox fullscreenBox = new HBox(10, fullscreenLabel, fullscreenCheckBox);
        fullscreenBox.setAlignment(Pos.CENTER_LEFT);
        rootLayout.getChildren().add(fullscreenBox);
    }

    private void createButtons() {
        saveButton = createImageButton("/images/saveprofile.png", 300);
        exitButton = createImageButton("/images/exitprofile.png", 300);

        // Привязываем действия
        attachButtonActions();

        StackPane saveContainer = new StackPane(saveButton);
        saveContainer.setPrefSize(300, 50);
        saveContainer.setMinSize(300, 50);
        saveContainer.setMaxSize(300, 50);

        StackPane exitContainer = new StackPane(exitButton);
        exitContainer.setPrefSize(300, 50);
        exitContainer.setMinSize(300, 50);
        exitContainer.setMaxSize(300, 50);

        HBox buttonRow = new HBox(30, saveContainer, exitContainer);
        buttonRow.setAlignment(Pos.CENTER);

        // The spacer grows to fill all spare height in the 300 px panel, which pushes the button
        // row to the bottom.
        Region spacerTop = new Region();
        VBox.setVgrow(spacerTop, Priority.ALWAYS);

        rootLayout.getChildren().addAll(spacerTop, buttonRow);
    }

    private void attachButtonActions() {
        saveButton.setOnAction(e -> ProfileFunc.saveProfile(
                nicknameField.getText(),
                (int) ramSlider.getValue(),
                fullscreenCheckBox.isSelected()
        ));

        exitButton.setOnAction(e -> ProfileFunc.exitProfile());
    }

    /**
     * Setting min, pref and max to the same height stops layouts from stretching or squeezing the
     * control.
     */
    private void fixHeight(Control c, double h) {
        c.setMinHeight(h);
        c.setPrefHeight(h);
        c.setMaxHeight(h);
    }

    private void removeFocusGlow(Control c) {
        // This replaces the control's whole inline style, so any earlier setStyle on it is lost.
        c.setStyle("-fx-focus-color: transparent;-fx-faint-focus-color: transparent;");
    }

    private void loadFont() {
        // Runs after the constructor on the FX thread, so every control that applyFont touches
        // already exists.
        Platform.runLater(() -> {
            try (InputStream s = getClass().getResourceAsStream("/fonts/RussoOne-Regular.ttf")) {
                if (s != null) {
                    Font f = Font.loadFont(s, 14);
                    if (f != null) applyFont(f);
                }
            } catch (Exception ignored) {}
        });
    }

    private void applyFont(Font f) {
        nicknameLabel.setFont(f);
        nicknameField.setFont(f);
        ramLabel.setFont(f);
        fullscreenLabel.setFont(f);
        fullscreenCheckBox.setFont(f);
        saveButton.setFont(f);
        exitButton.setFont(f);
    }

    // ----------------- Геттеры -----------------
    public TextField getNicknameField() { return nicknameField; }
    public Slider getRamSlider() { return ramSlider; }
    public CheckBox getFullscreenCheckBox() { return fullscreenCheckBox; }

    public VBox getRoot() { return rootLayout; }

    /**
     * The first call after hide makes the panel visible, sets the flag and asks ProfileFunc to
     * load the profile; later calls while open do nothing.
     */
    public void show() {
        if (!visible) {
            rootLayout.setVisible(true);
            visible = true;

            // загружаем профиль при открытии
            ProfileFunc.loadProfile();
        }
    }

    public void hide() {
        if (visible) {
            rootLayout.setVisible(false);
            visible = false;
        }
    }
}
