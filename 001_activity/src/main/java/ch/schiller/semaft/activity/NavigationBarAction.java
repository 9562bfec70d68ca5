/*
 * Turns one activity action into a navigation bar entry: a border pane with the action's graphic
 * on the left and its display name in the centre. A single mouse click, or Enter or Space, closes
 * the window's activity bar and then runs the action. The entry's disabled state, visibility,
 * layout participation, text and style classes follow the action through bindings and two
 * listeners, and dispose detaches these again.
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
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

public class NavigationBarAction implements IConfigurableAction {

	/**
	 * Also used by NavigationBar as the minimum width of every column.
	 */
	public static final int MIN_WIDTH = 150;

	public static final String CONFIGURABLE_ICON_STYLE_CLASS = "configurable-icon";

	private static final String CSS_DISABLED = "disabled";

	private static final String STYLE_CLASS = "navigation-item";

	private final ActivityAction action;

	private final ActionStyleListener actionStyleListener;

	private final BorderPane entry;

	private final Label center;

	private final Label left;

	private final DisabledCssListener cssListener;

	public NavigationBarAction(IApplicationWindow appWindow, ActivityAction action) {
		// Rejected outright, so an activity containing such an action cannot be shown in the
		// navigation bar.
		if (action instanceof IActionBarPresentable) {
			throw new UnsupportedOperationException("IActionBarPresentables are not supported by SEMA/CS104");
		}

		this.action = action;

		this.center = new Label();
		this.left = new Label();

		// The graphic is bound only while the label is part of a scene and is unbound and cleared
		// when it leaves, so a detached label holds no reference to the action's graphic node.
		left.sceneProperty().addListener((o, ov, nv) -> {
			if (nv == null) {
				left.graphicProperty().unbind();
				left.graphicProperty().set(null);
			} else {
				left.graphicProperty().bind(action.graphicProperty());
			}
		});

		this.entry = new BorderPane();
		entry.setPickOnBounds(true);
		entry.setMouseTransparent(false);
		entry.setLeft(left);
		entry.setCenter(center);
		entry.setId(action.getKey());
		entry.getStyleClass().add(STYLE_CLASS);
		entry.setFocusTraversable(true);

		entry.setOnMouseClicked(le -> {
			// A double click arrives as a first event with count 1 and a second with count 2, so
			// the action runs once and the extra event is swallowed.
			if (le.getClickCount() > 1) {
				// filter additional mouse event
				le.consume();
				return;
			}

			// close potential open activity bar
			appWindow.closeActivityBar();

			action.handle(null);
			le.consume();
		});

		// Registered as a filter, so Enter and Space are caught on the way down to any child
		// before it can handle them; other keys pass through untouched.
		entry.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
			if (e instanceof KeyEvent) {
				if (e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.SPACE) {
					// close potential open activity bar
					appWindow.closeActivityBar();

					action.handle(null);
					e.consume();
				}

			}

		});
		// Takes the action's style classes as they are now; later changes reach the entry through
		// actionStyleListener.
		entry.getStyleClass().addAll(action.getStyleClass());

		this.cssListener = new DisabledCssListener(entry);
		this.actionStyleListener = new ActionStyleListener(entry);

		AnchorPane.setTopAnchor(entry, 0.0);
		AnchorPane.setBottomAnchor(entry, 0.0);
		AnchorPane.setLeftAnchor(entry, 0.0);
		AnchorPane.setRightAnchor(entry, 0.0);
		action.getStyleClass().addListener(actionStyleListener);

		center.prefHeightProperty().bind(entry.heightProperty());
		center.textProperty().bind(action.displayNameProperty());

		// The listener is attached before the binding, so if binding switches the entry to
		// disabled, the disabled style class is added immediately.
		entry.disableProperty().addListener(cssListener);
		entry.disableProperty().bind(action.disabledProperty());
		entry.visibleProperty().bind(action.visibleProperty());
		// Managed follows visible, so a hidden entry also gives up its space in the layout.
		entry.managedProperty().bind(action.visibleProperty());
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
		// Each call returns a new property fixed at true.
		return new SimpleBooleanProperty(true);
	}

	public Node createConfigMenuGraphic() {
		return SchillerIconViewFactory.createGlyph(ESchillerIcon.STAR);
	}

	public Node getActionGraphic() {
		return entry;
	}

	public void dispose() {
		action.getStyleClass().removeListener(actionStyleListener);
		center.prefHeightProperty().unbind();
		center.textProperty().unbind();
		left.graphicProperty().unbind();
		left.graphicProperty().set(null);
		entry.disableProperty().removeListener(cssListener);
		entry.disableProperty().unbind();
		entry.visibleProperty().unbind();
		entry.managedProperty().unbind();
	}

	private static class DisabledCssListener implements ChangeListener<Boolean> {

		private final Node entry;

		private DisabledCssListener(Node entry) {
			this.entry = entry;
		}

		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
			// The contains checks keep the disabled class at most once, however often the state
			// toggles.
			if (newValue) {
				if (!entry.getStyleClass().contains(CSS_DISABLED)) {
					entry.getStyleClass().add(CSS_DISABLED);
				}
			} else {
				if (entry.getStyleClass().contains(CSS_DISABLED)) {
					entry.getStyleClass().remove(CSS_DISABLED);
				}
			}
		}

	}

	private static class ActionStyleListener implements ListChangeListener<String> {

		private final Node entry;

		private ActionStyleListener(Node entry) {
			this.entry = entry;
		}

		@Override
		public void onChanged(Change<? extends String> c) {
			// Each change segment removes the removed names from the entry and adds the added
			// ones; removeAll drops every occurrence, including any the entry held itself. A
			// permutation or update ends handling of the whole change, skipping later segments.
			while (c.next()) {
				if (c.wasPermutated() || c.wasUpdated()) {
					return;
				}
				entry.getStyleClass().removeAll(c.getRemoved());
				entry.getStyleClass().addAll(c.getAddedSubList());
			}
		}

	}

}
