/*
 * Wraps a workflow ActivityAction as a configurable bar entry: a border pane with the action's
 * name on the left and its graphic on the right. The constructor binds the entry's disabled,
 * visible and managed state, the label text and the tooltip text to the action, and dispose
 * releases those bindings. The graphic is bound only while the right label is in a scene. A single
 * click closes the activity bar through the window and then runs the action.
 */
package ch.schiller.semaft.activity;

import ch.schiller.fx.components.configurableaction.IConfigurableAction;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.IActionBarPresentable;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class ActivityBarAction implements IConfigurableAction {

    /**
     * Also used by the activity bar as the minimum height of every grid row.
     */
    public static final int MIN_HEIGHT = 60;
    public static final String CONFIGURABLE_ICON_STYLE_CLASS = "configurable-icon";
    private static final String STYLE_CLASS = "activitybar-action-item";

    private final ActivityAction action;
    private final BorderPane entry;
    private final Label leftLabel;
    private final Label rightLabel;
    private final Tooltip tooltip;

    public ActivityBarAction(final IApplicationWindow applicationWindow, final ActivityAction action) {
        // Precondition: an action that presents itself in the action bar is rejected before any
        // node is built.
        if (action instanceof IActionBarPresentable)
            throw new UnsupportedOperationException("IActionBarPresentables are not supported by SEMA/CS104");
        
        this.action = action;
        tooltip = new Tooltip();
        leftLabel = new Label();
        rightLabel = new Label();
        rightLabel.setTooltip(tooltip);
        // The graphic binding follows the label's scene, so the label shows the action's graphic
        // node while attached and holds none after removal.
        rightLabel.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene == null) {
                // release the graphic once the label leaves the scene
                rightLabel.graphicProperty().unbind();
                rightLabel.graphicProperty().set(null);
            } else
                // adoption of ActionBarItem to Scene
                // bind existing Graphic to given Action
                rightLabel.graphicProperty().bind(action.graphicProperty());
        });
        entry = new BorderPane();
        // Clicks anywhere within the entry's bounds, including empty space between the labels,
        // reach the click handler.
        entry.setPickOnBounds(true);
        entry.setMouseTransparent(false);
        entry.setLeft(leftLabel);
        entry.setRight(rightLabel);
        // The node id equals the action key.
        entry.setId(action.getKey());
        entry.getStyleClass().add(STYLE_CLASS);

        entry.setOnMouseClicked(e -> {
            if (e.getClickCount() > 1) {
                // consume second mouse click to prevent action from being executed twice
                e.consume();
                return;
            }

            applicationWindow.closeActivityBar(); // hide action bar since an action was clicked

            // The action's handler is called with null instead of the mouse event.
            action.handle(null);
            e.consume();
        });

        // Stretch the entry to fill its anchor pane
        AnchorPane.setTopAnchor(entry, 0.0);
        AnchorPane.setBottomAnchor(entry, 0.0);
        AnchorPane.setLeftAnchor(entry, 0.0);
        AnchorPane.setRightAnchor(entry, 0.0);
        
        entry.disableProperty().bind(action.disabledProperty());
        entry.visibleProperty().bind(action.visibleProperty());
        // A hidden entry also drops out of layout, so it takes no space in its container.
        entry.managedProperty().bind(entry.visibleProperty());
        leftLabel.textProperty().bind(action.displayNameProperty());
        // The tooltip sits on the graphic label and repeats the display name.
        tooltip.textProperty().bind(action.displayNameProperty());
    }
    
    @Override
    public String getKey() {
        return action.getKey();
    }
    
    @Override
    public StringProperty displayNameProperty() {
        return action.displayNameProperty();
    }
    
    @Override
    public ReadOnlyBooleanProperty hasPrivilegeExpression() {
        // Activity bar actions need no privilege
        return new SimpleBooleanProperty(true);
    }
    
    /**
     * Builds the star icon shown for this entry in the configuration menu.
     */
    public Node createConfigMenuGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.STAR);
    }

    /**
     * Returns the live entry pane, whose bindings stay active until dispose is called.
     */
    public Node getActionGraphic() {
        return entry;
    }
    
    /**
     * Releases the constructor's bindings and the graphic binding. The scene listener itself stays
     * registered, so adding the label to a scene again binds the graphic again.
     */
    public void dispose() {
        entry.disableProperty().unbind();
        entry.visibleProperty().unbind();
        entry.managedProperty().unbind();
        leftLabel.textProperty().unbind();
        rightLabel.graphicProperty().unbind();
        rightLabel.graphicProperty().set(null);
        tooltip.textProperty().unbind();
    }
}
