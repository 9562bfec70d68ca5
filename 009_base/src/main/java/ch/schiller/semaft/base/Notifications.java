/*
 * Builds a small popup from a title, a text and action buttons, shows it over a window, and hides
 * it again after five seconds. The builder methods only store values. showInformation builds the
 * content, finds the window and passes the popup to the shared NotificationPopupHandler. The
 * handler keeps one list of shown popups for each Pos and places each new popup past the popups
 * already listed there. It takes each popup out of that list when hiding it, whether the call
 * comes from the timer or from the caller.
 */
package ch.schiller.semaft.base;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.animation.PauseTransition;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

import org.controlsfx.control.action.Action;

/**
 * Builder for an information popup with a title, a text and action buttons. Unlike the ControlsFX
 * notifications it returns the shown popup, so the caller can hide it through the
 * {@link NotificationPopupHandler} before one of its actions runs. Like them it hides itself after
 * five seconds.
 */
public final class Notifications {

    /**
     * Gap in pixels between the window edge and the first popup, and between popups stacked at the
     * same position.
     */
    private static final double MARGIN = 10;
    private static final Duration HIDE_AFTER = Duration.seconds(5);

    private String title;
    private String text;
    /**
     * Kept in the order they were added, which is also the left-to-right order of the buttons.
     */
    private final List<Action> actions = new ArrayList<>();
    private Object owner;
    private Pos position = Pos.BOTTOM_RIGHT;

    private Notifications() {
    }

    public static Notifications create() {
        return new Notifications();
    }

    public Notifications title(String title) {
        this.title = title;
        return this;
    }

    public Notifications text(String text) {
        this.text = text;
        return this;
    }

    /**
     * Actions from repeated calls are appended. List.of rejects null elements, so a null action
     * fails here with a NullPointerException.
     */
    public Notifications action(Action... actions) {
        this.actions.addAll(List.of(actions));
        return this;
    }

    /** The owner is a window, a node in one, or any other object; then the focused window is used. */
    public Notifications owner(Object owner) {
        // Only stored here; it becomes a window when showInformation runs, so the focused window
        // is the one at that moment.
        this.owner = owner;
        return this;
    }

    public Notifications position(Pos position) {
        this.position = position;
        return this;
    }

    /**
     * The title and text labels are added only when they are non-null, and the button row only
     * when there is at least one action. When no window can be found, the popup is returned
     * without being shown and no hide timer starts.
     */
    public Popup showInformation() {
        final VBox content = new VBox(5);
        content.getStyleClass().add("notification-bar");
        content.setPadding(new Insets(10));
        content.setStyle("-fx-background-color: -fx-background; -fx-border-color: gray;");
        if (title != null) {
            final Label titleLabel = new Label(title);
            titleLabel.setStyle("-fx-font-weight: bold;");
            content.getChildren().add(titleLabel);
        }
        if (text != null) {
            final Label textLabel = new Label(text);
            textLabel.setWrapText(true);
            content.getChildren().add(textLabel);
        }
        if (!actions.isEmpty()) {
            final HBox buttons = new HBox(5);
            buttons.setAlignment(Pos.CENTER_RIGHT);
            for (final Action action : actions) {
                final Button button = new Button(action.getText());
                // The button runs the action directly and does not close the popup; an action that
                // should close it must hide it through the handler.
                button.setOnAction(action);
                button.setFocusTraversable(false);
                buttons.getChildren().add(button);
            }
            content.getChildren().add(buttons);
        }
        final Popup popup = new Popup();
        // With auto-hide off, a click elsewhere does not close the popup, so it disappears only
        // through the timer or the handler.
        popup.setAutoHide(false);
        popup.getContent().add(content);
        final Window window = resolveOwner();
        if (window != null) {
            NotificationPopupHandler.getInstance().show(popup, window, position);
            final PauseTransition hideAfter = new PauseTransition(HIDE_AFTER);
            // The timer hides through the handler so the popup also leaves its position's stack.
            // If the caller has already hidden it, this hides it again and removes nothing.
            hideAfter.setOnFinished(e -> NotificationPopupHandler.getInstance().hide(popup, position));
            hideAfter.play();
        }
        return popup;
    }

    private Window resolveOwner() {
        if (owner instanceof Window) {
            return (Window) owner;
        }
        // A node whose scene is not in a window gives a null window here, and showInformation then
        // skips showing.
        if (owner instanceof Node && ((Node) owner).getScene() != null) {
            return ((Node) owner).getScene().getWindow();
        }
        // Falls back to the first focused window, then to the first showing one, and gives null
        // when no window is showing.
        return Window.getWindows().stream().filter(Window::isFocused).findFirst()
                .orElse(Window.getWindows().stream().filter(Window::isShowing).findFirst().orElse(null));
    }

    /**
     * Keeps the shown popups per screen position and stacks them there.
     */
    public static final class NotificationPopupHandler {

        private static final NotificationPopupHandler INSTANCE = new NotificationPopupHandler();

        /**
         * One list per position, in the order the popups were shown; only popups not yet hidden
         * through the handler are in it.
         */
        private final Map<Pos, List<Popup>> popups = new EnumMap<>(Pos.class);

        private NotificationPopupHandler() {
        }

        public static NotificationPopupHandler getInstance() {
            return INSTANCE;
        }

        /**
         * The popup's own size is needed for the position, so it is shown first and then moved to
         * its place.
         */
        void show(Popup popup, Window window, Pos position) {
            final List<Popup> shown = popups.computeIfAbsent(position, p -> new ArrayList<>());
            popup.show(window);
            final double width = popup.getWidth();
            final double height = popup.getHeight();
            double offset = MARGIN;
            // Each popup already at this position pushes the new one further from the edge. With
            // two listed popups of heights 60 and 80, offset = 10 + (60 + 10) + (80 + 10) = 170.
            for (final Popup other : shown) {
                offset += other.getHeight() + MARGIN;
            }
            final double x;
            // HPos has LEFT, CENTER and RIGHT, so the default branch is the right edge. For a
            // window at x 100 and width 800 and a popup 300 wide, RIGHT gives 100 + 800 - 300 - 10
            // = 590.
            switch (position.getHpos()) {
                case LEFT:
                    x = window.getX() + MARGIN;
                    break;
                case CENTER:
                    x = window.getX() + (window.getWidth() - width) / 2;
                    break;
                default:
                    x = window.getX() + window.getWidth() - width - MARGIN;
                    break;
            }
            // Only TOP stacks downward from the window top; CENTER, BOTTOM and BASELINE all stack
            // upward from the window bottom.
            final boolean top = position.getVpos() == javafx.geometry.VPos.TOP;
            final double y = top ? window.getY() + offset : window.getY() + window.getHeight() - height - offset;
            popup.setX(x);
            popup.setY(y);
            // Added only after the offset is computed, so the popup does not count its own height.
            shown.add(popup);
        }

        /**
         * Popups still listed keep their current places after a removal; only popups shown later
         * use the shorter stack.
         */
        public void hide(Popup popup, Pos position) {
            if (popup == null) {
                return;
            }
            popup.hide();
            final List<Popup> shown = popups.get(position);
            if (shown != null) {
                shown.remove(popup);
            }
        }
    }
}
