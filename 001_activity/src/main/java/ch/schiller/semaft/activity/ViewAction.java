/*
 * Turns an ActivityView into a configurable action whose graphic is a clickable row, with the
 * view's name on the left and the view's graphic on the right under a tooltip. The constructor
 * ties the row's visibility, layout participation, disabled state, texts and an "active" style
 * class to the view's properties, and dispose releases those bindings. Clicking the row activates
 * the view in the window's current activity and closes the activity bar.
 */
package ch.schiller.semaft.activity;

import ch.schiller.fx.components.configurableaction.IConfigurableAction;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.EActivityViewState;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class ViewAction implements IConfigurableAction {

    private static final String STYLE_CLASS = "activitybar-view-item";
    private static final String ACTIVE_STYLE_CLASS = "active";

    private final ActivityView view;
    private final BorderPane entry;
    private final Label leftLabel;
    private final Label rightLabel;
    private final Tooltip tooltip;
    private final BooleanProperty active = new SimpleBooleanProperty();

    public ViewAction(final IApplicationWindow applicationWindow, final ActivityView view) {
        this.view = view;
        tooltip = new Tooltip();
        leftLabel = new Label();
        rightLabel = new Label();
        rightLabel.setTooltip(tooltip);
        entry = new BorderPane();
        // Picking on bounds lets a click anywhere in the row's rectangle hit it, including the
        // empty gap between the two labels.
        entry.setPickOnBounds(true);
        entry.setMouseTransparent(false);
        entry.setLeft(leftLabel);
        entry.setRight(rightLabel);
        // The node id is the same string that getKey returns, so the row can be looked up by the
        // action's key.
        entry.setId(view.getViewType().getKey());
        entry.getStyleClass().add(ViewAction.STYLE_CLASS);
        entry.setOnMouseClicked(e -> {
            // The activity is read when the click happens, so the view is activated in whichever
            // activity is current at that moment; consuming the event keeps the click from
            // reaching parent nodes.
            applicationWindow.activityProperty().get().activateView(view);
            applicationWindow.closeActivityBar();
            e.consume();
        });

        // Zero anchors on all four sides stretch the row to fill an AnchorPane parent.
        AnchorPane.setTopAnchor(entry, 0.0);
        AnchorPane.setBottomAnchor(entry, 0.0);
        AnchorPane.setLeftAnchor(entry, 0.0);
        AnchorPane.setRightAnchor(entry, 0.0);

        // The listener is added before active is bound below, so a view that is already Running
        // gets the style as soon as the binding sets active to true; the contains check keeps the
        // class from being added twice.
        active.addListener((obs, oldV, newV) -> {
            if (!newV) {
                entry.getStyleClass().remove(ViewAction.ACTIVE_STYLE_CLASS);
            } else {
                if (!entry.getStyleClass().contains(ViewAction.ACTIVE_STYLE_CLASS)) {
                    entry.getStyleClass().add(ViewAction.ACTIVE_STYLE_CLASS);
                }
            }
        });

        // Visible and managed follow the same flag, so a view that is not selectable is hidden and
        // also takes no layout space.
        entry.visibleProperty().bind(view.selectableProperty());
        entry.managedProperty().bind(view.selectableProperty());
        entry.disableProperty().bind(view.disableProperty());
        leftLabel.textProperty().bind(view.displayNameProperty());
        rightLabel.graphicProperty().bind(view.graphicProperty());
        tooltip.textProperty().bind(displayNameProperty());
        // Active is true only while the view's state equals Running.
        active.bind(view.activityViewStateProperty().isEqualTo(EActivityViewState.Running));
    }

    @Override
    public String getKey() {
        return view.getViewType().getKey();
    }

    @Override
    public StringProperty displayNameProperty() {
        return view.displayNameProperty();
    }

    @Override
    public ReadOnlyBooleanProperty hasPrivilegeExpression() {
        // A new property that is always true is returned, so no privilege limits this action.
        return new SimpleBooleanProperty(true);
    }

    @Override
    public Node createConfigMenuGraphic() {
        return SchillerIconViewFactory.createGlyph(ESchillerIcon.VIEW);
    }

    @Override
    public Node getActionGraphic() {
        return entry;
    }

    @Override
    public void dispose() {
        // Each binding made in the constructor is released here, so the row stops following the
        // view's properties.
        entry.visibleProperty().unbind();
        entry.managedProperty().unbind();
        entry.disableProperty().unbind();
        leftLabel.textProperty().unbind();
        rightLabel.graphicProperty().unbind();
        tooltip.textProperty().unbind();
        active.unbind();
    }
}
