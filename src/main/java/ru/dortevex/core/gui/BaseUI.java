/*
 * Shared factory methods for the launcher's widgets, used directly and inherited by the panel
 * classes. Image buttons load a classpath image scaled to a given width and zoom slightly on
 * hover. The status label pulses its opacity forever and carries StackPane constraints that pin it
 * to the bottom center.
 */
package ru.dortevex.core.gui;

import java.io.InputStream;
import java.net.URL;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ScaleTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;

import ru.dortevex.core.utils.Logger;

public class BaseUI {

    private static final double STATUS_FONT_SIZE = 36;
    private static final double STATUS_BOTTOM_MARGIN = 30;

    /**
     * The path is resolved from the classpath root; w is the fit width, and the height follows
     * from the image's aspect ratio.
     */
    public static Button createImageButton(String path, double w) {
        URL url = BaseUI.class.getResource(path);
        if (url == null) {
            Logger.error("Resource not found: " + path);
            // When the image is missing, a plain text button is still returned, so callers always
            // get a usable Button; the error is only logged.
            return new Button("Missing");
        }

        ImageView iv = new ImageView(new Image(url.toExternalForm()));
        iv.setPreserveRatio(true);
        iv.setFitWidth(w);

        return createButtonWithImage(iv);
    }

    private static Button createButtonWithImage(ImageView iv) {
        Button b = new Button(null, iv);
        // A transparent background leaves only the image visible; with focus traversal off, Tab
        // never lands on the button.
        b.setStyle("-fx-background-color: transparent;");
        b.setFocusTraversable(false);

        // Hover growth is 2.5% over 150ms, e.g. a 400px-wide button grows to 410px.
        ScaleTransition up = new ScaleTransition(Duration.millis(150), b);
        up.setToX(1.025);
        up.setToY(1.025);

        ScaleTransition down = new ScaleTransition(Duration.millis(150), b);
        down.setToX(1.0);
        down.setToY(1.0);

        // No start scale is set, so each transition starts from the button's current scale;
        // playFromStart restarts it on every enter or exit.
        b.setOnMouseEntered(e -> up.playFromStart());
        b.setOnMouseExited(e -> down.playFromStart());

        return b;
    }

    /**
     * Создаёт пульсирующий статус с шрифтом RussoOne
     */
    public static Label createBlinkingStatus(String text) {
        Label label = new Label(text);
        label.setTextFill(Color.WHITE); // цвет можно менять

        // Попытка загрузить кастомный шрифт
        try (InputStream is = BaseUI.class.getResourceAsStream("/fonts/RussoOne-Regular.ttf")) {
            if (is != null) {
                // The font is loaded at 36pt; a null result leaves the label's default font in
                // place.
                Font font = Font.loadFont(is, STATUS_FONT_SIZE);
                if (font != null) {
                    label.setFont(font);
                }
            } else {
                Logger.warn("Шрифт RussoOne-Regular.ttf не найден");
            }
        } catch (Exception e) {
            Logger.warn("Ошибка загрузки шрифта статуса: " + e.getMessage());
        }

        // Моргание
        FadeTransition fade = new FadeTransition(Duration.seconds(0.9), label);
        // Each fade takes 0.9s and reverses, giving a 1.8s pulse that never drops below 25%
        // opacity; it starts at creation, even while the text is empty.
        fade.setFromValue(1.0);
        fade.setToValue(0.25);
        fade.setAutoReverse(true);
        fade.setCycleCount(Animation.INDEFINITE);
        fade.play();

        // Позиция снизу по центру
        StackPane.setAlignment(label, Pos.BOTTOM_CENTER);
        // These constraints take effect only when the label's parent is a StackPane; the 30px
        // margin lifts it above the bottom edge.
        StackPane.setMargin(label, new Insets(0, 0, STATUS_BOTTOM_MARGIN, 0));

        return label;
    }
}
