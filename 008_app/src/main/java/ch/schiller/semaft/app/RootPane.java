/*
 * Lays out the main window: a header on top, an activity bar on the left that can collapse, a
 * navigation bar at the bottom, and a content pane that fills the rest, with the main menu and a
 * dialog backdrop drawn over them. Setting the activity property drives the content. It hands the
 * activity to both bars, swaps in its current view's node and listens for later view changes of
 * that activity. The activity bar slides through activityBarXOffset, either animated by a timeline
 * on each toggle or dragged directly by touch. ESC, clicks outside the bar and action edit mode
 * changes toggle it. The pane also attaches the inactivity listener as an input filter to
 * whichever window currently hosts its scene.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.fx.components.configurableaction.ComponentContainer;
import ch.schiller.semaft.activity.ActivityBar;
import ch.schiller.semaft.activity.NavigationBar;
import ch.schiller.semaft.app.menu.SemaFTMenu;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.ui.ContentPane;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.header.Header;
import ch.schiller.ui.mainmenu.MainMenu;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Workflow;
import ch.schiller.ui.workflow.WorkflowDataModel;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.effect.BoxBlur;
import javafx.scene.effect.Effect;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * Root container of SemaFT. This Pane contains the header, the activity bar and the current activity view.
 */
public final class RootPane extends Pane implements IApplicationWindow {

	private final SemaFTMenu mainMenu;
	private final Header header;
	private final ContentPane contentPane;
	private final ActivityBar activityBar;
	/**
	 * One reusable timeline; animateActivityBar stops it and replaces its single key frame, so
	 * only one slide runs at a time.
	 */
	private final Timeline activityBarTimeline;
	private final NavigationBar navigationBar;

	private final Region dialogBackground;

	/**
	 * The activity being shown; each change goes through changeActivity, which also moves
	 * activityViewChangeListener onto the new activity.
	 */
	private final ObjectProperty<Activity<? extends WorkflowDataModel>> activity = new SimpleObjectProperty<>();

	/**
	 * Registered on at most one activity's currentViewProperty at a time, namely the shown
	 * activity, so its view changes reach changeActivityView.
	 */
	private final ChangeListener<ActivityView> activityViewChangeListener = (o, oldView, newView) -> changeActivityView(oldView, newView);
	/**
	 * Keeps the inactivity listener, looked up as a service, filtering every input event of the
	 * window that currently hosts this pane, detaching it from the old window and attaching it to
	 * the new one.
	 */
	private final ChangeListener<Window> windowChangeListener = (o, oldWindow, newWindow) -> {
		if (oldWindow != null) {
			oldWindow.removeEventFilter(InputEvent.ANY, ServiceLookup.lookup(ApplicationInactivityListener.class));
		}
		if (newWindow != null) {
			newWindow.addEventFilter(InputEvent.ANY, ServiceLookup.lookup(ApplicationInactivityListener.class));
		}
	};
	/**
	 * Shared with both bars through bidirectional content bindings, so the navigation bar and the
	 * activity bar see one list of used action keys.
	 */
	private final ObservableList<String> usedActionKeys = FXCollections.observableArrayList();
	/**
	 * Horizontal slide of the activity bar in pixels: 0 means collapsed to its min width, width
	 * minus min width means fully open; it feeds the bar's layoutX binding.
	 */
	private final DoubleProperty activityBarXOffset = new SimpleDoubleProperty();

	/**
	 * Target state of the activity bar; a touch drag moves the offset freely, and release sets
	 * this flag and snaps the offset to match it.
	 */
	private boolean activityBarOpen;

	/**
	 * Effects the children had before showBlurEffect, put back by hideBlurEffect.
	 */
	private Effect contentPaneEffect;
	private Effect activityBarEffect;
	private Effect headerEffect;
	private Effect navigationBarEffect;
	private Effect mainMenuEffect;
	private Effect dialogStackPaneEffect;

	public RootPane() {
		getStyleClass().add("ft-rootpane");

		mainMenu = new SemaFTMenu();
		mainMenu.prefHeightProperty().bind(heightProperty());

		header = new Header();
		header.prefWidthProperty().bind(widthProperty());

		// The navigation bar must be built before the activity bar, whose height binding subtracts
		// navigationBar's height; both also need header to exist already.
		navigationBar = createNavigationBar();
		activityBar = createActivityBar();
		ActionEditModeProperty actionEditModeProperty = ServiceLookup.lookup(ActionEditModeProperty.class);
		// Each edit mode change toggles the bar, but toggleActivityBarState refuses to close an
		// open bar while edit mode is on.
		actionEditModeProperty.addListener(e -> toggleActivityBarState());
		setOnKeyPressed(new SlideInsCloser());

		contentPane = new ContentPane();
		contentPane.getStyleClass().add("content-pane");
		// Content starts right of the collapsed bar's min-width strip. An opened bar slides over
		// the content instead of pushing it, because it comes later in the child list and is drawn
		// on top.
		contentPane.layoutXProperty().bind(activityBar.minWidthProperty());
		contentPane.layoutYProperty().bind(header.heightProperty());
		contentPane.prefWidthProperty().bind(widthProperty().subtract(activityBar.minWidthProperty()));
		// Height leaves room for the header above and the navigation bar below.
		contentPane.prefHeightProperty().bind(heightProperty().subtract(header.heightProperty()).subtract(navigationBar.heightProperty()));

		dialogBackground = new Region();
		dialogBackground.getStyleClass().add("lightweight-dialog-background");
		// Mouse transparent, so the backdrop only dims the view and never takes clicks.
		dialogBackground.setMouseTransparent(true);
		dialogBackground.prefWidthProperty().bind(widthProperty());
		dialogBackground.prefHeightProperty().bind(heightProperty());
		dialogBackground.setVisible(false);

		// Child order sets the z-order: content at the bottom, then the header and bars, the main
		// menu above them and the dialog backdrop on top.
		getChildren().addAll(contentPane, header, activityBar, navigationBar, mainMenu, dialogBackground);

		activityBarTimeline = new Timeline();
		activityBarTimeline.setCycleCount(1);

		//Update content when activity is changed
		activity.addListener((observable, oldValue, newValue) -> changeActivity(oldValue, newValue));
		// Adding a listener does not report the window that is already set, so changed is called
		// by hand to detach from the old scene's window and attach to the new one at once.
		sceneProperty().addListener((observable, oldScene, newScene) -> {
			if (oldScene != null) {
				oldScene.windowProperty().removeListener(windowChangeListener);
				windowChangeListener.changed(oldScene.windowProperty(), oldScene.getWindow(), null);
			}
			if (newScene != null) {
				newScene.windowProperty().addListener(windowChangeListener);
				windowChangeListener.changed(newScene.windowProperty(), null, newScene.getWindow());
			}

		});
	}

	@Override
	public void showDialogBackground() {
		dialogBackground.setVisible(true);
	}

	@Override
	public void hideDialogBackground() {
		dialogBackground.setVisible(false);
	}

	/**
	 * Saves each child's current effect, then puts one shared BoxBlur on all six children. Calls
	 * must pair with hideBlurEffect: a second show before a hide would store the blur itself as
	 * the effect to restore.
	 */
	@Override
	public void showBlurEffect() {
		BoxBlur boxblur = new BoxBlur();
		boxblur.setWidth(8);
		boxblur.setHeight(8);
		boxblur.setIterations(3);

		contentPaneEffect = contentPane.getEffect();
		activityBarEffect = activityBar.getEffect();
		headerEffect = header.getEffect();
		navigationBarEffect = navigationBar.getEffect();
		mainMenuEffect = mainMenu.getEffect();
		dialogStackPaneEffect = dialogBackground.getEffect();

		contentPane.setEffect(boxblur);
		activityBar.setEffect(boxblur);
		header.setEffect(boxblur);
		navigationBar.setEffect(boxblur);
		mainMenu.setEffect(boxblur);
		dialogBackground.setEffect(boxblur);
	}

	@Override
	public void hideBlurEffect() {
		contentPane.setEffect(contentPaneEffect);
		activityBar.setEffect(activityBarEffect);
		header.setEffect(headerEffect);
		navigationBar.setEffect(navigationBarEffect);
		mainMenu.setEffect(mainMenuEffect);
		dialogBackground.setEffect(dialogStackPaneEffect);
	}

	public MainMenu getMainMenu() {
		return mainMenu;
	}

	@Override
	public Header getHeader() {
		return header;
	}


	/**
	 * Acts only while the bar is open; toggleActivityBarState can still keep it open while action
	 * edit mode is on.
	 */
	public void closeActivityBar() {
		if (activityBarOpen) {
			toggleActivityBarState();
		}
	}

	private void changeActivity(final Activity<?> oldActivity, final Activity<?> newActivity) {
		// Both bars show only for a non-null activity other than the home screen.
		boolean barsAreVisible = newActivity != null && newActivity.getActivityType() != EInitialActivity.HomeScreen;
		activityBar.setVisible(barsAreVisible);
		activityBar.setActivity(newActivity);
		navigationBar.setVisible(barsAreVisible);
		navigationBar.setActivity(newActivity);

		//Set current View of new Workflow
		if (oldActivity == null) {
			ActivityView currentView = newActivity == null ? null : newActivity.getCurrentView();
			contentPane.setContent(currentView == null ? null : currentView.getNode());
		} else if (newActivity == null) {
			contentPane.clear();
		} else if (newActivity.getCurrentView() == null) {
			contentPane.switchContent(new Region());
		} else {
			contentPane.switchContent(newActivity.getCurrentView().getNode());
		}

		//Add and remove listeners for current ActivityViews
		if (oldActivity != null) {
			oldActivity.currentViewProperty().removeListener(activityViewChangeListener);
		}
		if (newActivity != null) {
			newActivity.currentViewProperty().addListener(activityViewChangeListener);
		}
	}

	/**
	 * Only the shown activity's view listener calls this, so activity.get() is that activity when
	 * the indices are read. A change from no view sets the content directly, any change to no view
	 * clears it, and a change between two views switches in the new node.
	 */
	private void changeActivityView(final ActivityView oldActivityView, final ActivityView newActivityView) {
		if (oldActivityView == null && newActivityView == null) {
			contentPane.clear();
		} else if (oldActivityView == null) {
			contentPane.setContent(newActivityView.getNode());
		} else if (newActivityView == null) {
			contentPane.clear();
		} else {
			int oldIndex = activity.get().getActivityViews().indexOf(oldActivityView);
			int newIndex = activity.get().getActivityViews().indexOf(newActivityView);

			if (oldIndex < newIndex) {
				contentPane.switchContent(newActivityView.getNode());
			} else {
				contentPane.switchContent(newActivityView.getNode());
			}
		}
	}

	/**
	 * Flips the target state and animates to it. While action edit mode is on, an open bar stays
	 * open, so neither the edit-mode listener, ESC nor an outside click can hide it then.
	 */
	private void toggleActivityBarState() {
		if (ServiceLookup.lookup(ActionEditModeProperty.class).get() && activityBarOpen) {
			return;
		}
		activityBarOpen = !activityBarOpen;
		animateActivityBar();
	}

	/**
	 * Animates activityBarXOffset over 200 ms from its current value to the target. A timeline
	 * without a frame at time zero starts from the property's current value, so a bar that was
	 * half dragged moves on smoothly. Example: width 300 and min width 60 give a target of 240
	 * when opening and 0 when closing.
	 */
	private void animateActivityBar() {
		activityBarTimeline.stop();

		double endValue = activityBarOpen ?
				activityBar.getWidth() - activityBar.getMinWidth() :
				0;

		KeyValue kv = new KeyValue(activityBarXOffset, endValue, Interpolator.EASE_BOTH);
		KeyFrame kf = new KeyFrame(Duration.millis(200), kv);
		activityBarTimeline.getKeyFrames().setAll(kf);

		activityBarTimeline.play();
	}

	@Override
	public ObjectProperty<Activity<? extends WorkflowDataModel>> activityProperty() {
		return activity;
	}

	@Override
	public boolean setWorkflow(final Workflow workflow) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Workflow getWorkflow() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ReadOnlyObjectProperty<Workflow<?>> workflowProperty() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isBusy() {
		// This window never reports itself as busy.
		return false;
	}

	/**
	 * Hidden until changeActivity shows it. layoutY tracks the pane height minus the bar's own
	 * height, which pins the bar to the bottom; it spans the full width and follows the global
	 * action edit mode.
	 */
	private NavigationBar createNavigationBar() {
		NavigationBar bar = new NavigationBar(this);
		bar.setVisible(false);

		bar.layoutYProperty().bind(heightProperty().subtract(bar.heightProperty()));

		bar.actionEditModeProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class));

		bar.prefWidthProperty().bind(widthProperty());
		Bindings.bindContentBidirectional(bar.getUsedActionKeys(), usedActionKeys);

		return bar;
	}

	/**
	 * Hidden until changeActivity shows it; it sits below the header and fills the height between
	 * the header and the navigation bar.
	 */
	private ActivityBar createActivityBar() {
		ActivityBar bar = new ActivityBar(this);
		bar.setVisible(false);

		bar.layoutYProperty().bind(header.heightProperty());
		bar.actionEditModeProperty().bind(ServiceLookup.lookup(ActionEditModeProperty.class));

		bar.setMinHeight(0);
		bar.prefHeightProperty().bind(
				heightProperty()
						.subtract(header.heightProperty())
						.subtract(navigationBar.heightProperty())
		);

		// layoutX = minWidth - width + offset. Example: width 300, min width 60; an offset of 0
		// gives x -240, so only a 60 px strip shows, and an offset of 240 gives x 0, fully
		// visible.
		bar.layoutXProperty().bind(
				bar.widthProperty()
						.multiply(-1)
						.add(bar.minWidthProperty())
						.add(activityBarXOffset)
		);
		Bindings.bindContentBidirectional(bar.getUsedActionKeys(), usedActionKeys);

		// Touch platforms get one filter that handles taps and drags; otherwise a click inside the
		// bar toggles it and a filter on the whole pane closes it on clicks elsewhere.
		if (Platform.isSupported(ConditionalFeature.INPUT_TOUCH)) {
			bar.addEventFilter(TouchEvent.ANY, new ActivityBarTouchHandler());
		} else {
			bar.addEventFilter(MouseEvent.MOUSE_CLICKED, new OpenActivityBarMouseHandler());
			this.addEventFilter(MouseEvent.MOUSE_CLICKED, new CloseActivityBarMouseHandler());
		}

		return bar;
	}


	/**
	 * Filter on the bar: a click anywhere inside it toggles the bar, except on ComponentContainer
	 * targets, which never toggle it.
	 */
	private class OpenActivityBarMouseHandler implements EventHandler<MouseEvent> {
		@Override
		public void handle(final MouseEvent event) {
			if (event.getTarget() instanceof ComponentContainer) {
				return;
			}
			toggleActivityBarState();
		}
	}

	/**
	 * Filter on the whole pane that closes an open bar on outside clicks; clicks on a
	 * ComponentContainer, on the bar itself or on a GridPane whose parent is the bar leave it as
	 * it is.
	 */
	private class CloseActivityBarMouseHandler implements EventHandler<MouseEvent> {
		@Override
		public void handle(final MouseEvent event) {
			if (event.getTarget() instanceof ComponentContainer) {
				return;
			}

			if (activityBarOpen && event.getTarget() == activityBar) {
				return;
			}
			if (activityBarOpen && event.getTarget() instanceof GridPane) {
				GridPane grid = (GridPane) event.getTarget();
				if (grid.getParent() != activityBar) {
					toggleActivityBarState();
				}
			} else if (activityBarOpen) {
				toggleActivityBarState();
			}
		}
	}

	/**
	 * Filters single-touch events on the bar and consumes each of them, so a drag slides the bar
	 * directly and a tap is handled here.
	 */
	private class ActivityBarTouchHandler implements EventHandler<TouchEvent> {
		/**
		 * Scene position of the previous touch, used to turn each move into a delta.
		 */
		private TouchPoint lastPoint;
		private boolean isDragging;

		@Override
		public void handle(final TouchEvent event) {
			// Multi-touch events are returned early and left unconsumed.
			if (event.getTouchCount() > 1) {
				return;
			}

			if (event.getEventType() == TouchEvent.TOUCH_PRESSED) {
				lastPoint = event.getTouchPoint();
				isDragging = false;

			} else if (event.getEventType() == TouchEvent.TOUCH_MOVED) {
				isDragging = true;
				activityBarTimeline.stop();

				TouchPoint newPoint = event.getTouchPoint();
				// The offset follows the finger by the scene x delta, clamped to [0, width - min
				// width]. Example: width 300, min 60, offset 100; moving 50 right gives 150, and
				// moving another 200 gives 240, not 350.
				double diff = newPoint.getSceneX() - lastPoint.getSceneX();
				double offset = Math.min(
						Math.max(0, activityBarXOffset.get() + diff),
						activityBar.getWidth() - activityBar.getMinWidth()
				);
				activityBarXOffset.set(offset);
				lastPoint = newPoint;

			} else if (event.getEventType() == TouchEvent.TOUCH_RELEASED) {
				if (isDragging) {
					// The bar snaps open when dragged past a third of its full width, e.g. more
					// than 100 px for width 300, then animates to 0 or to width - min width.
					activityBarOpen = activityBarXOffset.get() > activityBar.getWidth() / 3;
					animateActivityBar();
				} else {
					// A tap on the bar background toggles it. A tap on a child is fired again as a
					// primary single MOUSE_CLICKED at the touch point with the touch pick result,
					// so children still receive a click.
					if (event.getTarget() == activityBar) {
						toggleActivityBarState();
					} else {
						Event.fireEvent(event.getTarget(),
								new MouseEvent(
										MouseEvent.MOUSE_CLICKED,
										event.getTouchPoint().getSceneX(),
										event.getTouchPoint().getSceneY(),
										event.getTouchPoint().getScreenX(),
										event.getTouchPoint().getScreenY(),
										MouseButton.PRIMARY,
										1,
										event.isShiftDown(),
										event.isControlDown(),
										event.isAltDown(),
										event.isMetaDown(),
										true,
										false, false, false, false, true,
										event.getTouchPoint().getPickResult()
								));
					}
				}
				// Reset so the next press starts as a tap until a move is seen.
				isDragging = false;
			}
			event.consume();
		}
	}


	/**
	 * Key handler on the root pane: ESC closes an open activity bar (subject to the edit mode
	 * rule) and hides the main menu.
	 */
	private class SlideInsCloser implements EventHandler<KeyEvent> {
		@Override
		public void handle(final KeyEvent event) {
			if (event.getCode() == KeyCode.ESCAPE) {
				if (activityBarOpen) {
					toggleActivityBarState();
				}
				mainMenu.hideMenu();
			}
		}
	}



}
