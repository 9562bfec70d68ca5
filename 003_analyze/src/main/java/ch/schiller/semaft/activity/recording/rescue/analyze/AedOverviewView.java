/*
 * Builds an AED analysis screen: an ECG rhythm pane with an event marker bar laid over it, topped
 * by a header holding measurement results, a legend and event navigation. Most pane and header
 * properties are bound one way to the shared rescue model while the view is displayed. The
 * header's selected event is bound both ways, and any change of selection brings that event's time
 * into view in the rhythm pane. A double-click on a curve while the measurement tool is active
 * stores an absolute start time in the model and navigates to a waveform view.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.layer.EventMarkerPane;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.recording.rescue.SupportedRescueEvents;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.contentheader.IContentHeaderNode;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;

import javafx.beans.property.Property;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

/**
 * AED overview showing AED ECG, selected vertical time measurement and AED
 * events.
 */
public final class AedOverviewView extends ActivityView {

	/**
	 * Shared with the header nodes and panes built in onCreate, which read and write its
	 * properties.
	 */
	private final SemaRescueModel rescueModel;

	/**
	 * Null until onCreate runs; onResume, showSelectedEvent and the click handler all dereference
	 * it.
	 */
	private AedRhythmEcgPane aedRhythmEcgPane;

	/**
	 * Creates the view.
	 * 
	 * @param navigator
	 *            the navigator allowing for inner-view navigation
	 * @param rescueModel
	 *            the view model
	 */
	public AedOverviewView(final Navigator navigator, final SemaRescueModel rescueModel) {
		super(
				navigator,
				ERescueAnalyzeViews.AedOverviewView,
				ESchillerIcon.ECG_R.createIconLabel());
		this.rescueModel = rescueModel;
	}

	@Override
	protected Region onCreate() {
		// Active only while displayed, so selection changes made while hidden are caught up in
		// onResume instead.
		addListenerWhenDisplayed(rescueModel.selectedEventProperty(), (observable, oldValue, newValue) -> {
			showSelectedEvent();
		});

		// AED rhythm display
		this.aedRhythmEcgPane = new AedRhythmEcgPane(rescueModel);
		register(aedRhythmEcgPane);
		bindWhenDisplayed(aedRhythmEcgPane.recordingStartTimeProperty(), rescueModel.recordingStartTimeProperty());
		bindWhenDisplayed(aedRhythmEcgPane.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
		
		// The direction is reversed here: the model's start time follows the pane's, so scrolling
		// the pane updates the model.
		bindWhenDisplayed((Property)rescueModel.startTimeProperty(), (ObservableValue)aedRhythmEcgPane.startTimeProperty());
		
		// event marker bar
		EventMarkerPane eventMarkerPane = new EventMarkerPane(aedRhythmEcgPane.getWaveDataWidget().getCurveGroup(), SupportedRescueEvents.SUPPORTED_EVENTS);
		register(eventMarkerPane);
		bindWhenDisplayed(eventMarkerPane.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
		bindWhenDisplayed(eventMarkerPane.eventListProperty(), rescueModel.latestEventListProperty());
		// Follows the model, which itself follows the pane, so the markers move in step with the
		// curve.
		bindWhenDisplayed((Property)eventMarkerPane.startTimeProperty(), (ObservableValue)rescueModel.startTimeProperty());
		bindWhenDisplayed(eventMarkerPane.selectedEventProperty(), rescueModel.selectedEventProperty());
		bindWhenDisplayed(eventMarkerPane.eventFilterProperty(), rescueModel.eventFilterProperty());
		bindWhenDisplayed(eventMarkerPane.recordingStartTimeProperty(), rescueModel.recordingStartTimeProperty());
		
		// Inserted at layer index 1 so the markers render inside the wave widget alongside the
		// curves.
		aedRhythmEcgPane.getWaveDataWidget().addFXLayer(1, eventMarkerPane);
		
		// open event at which time we double-clicked
		aedRhythmEcgPane.getWaveDataWidget().addEventFilter(MouseEvent.MOUSE_CLICKED, new AedWaveformEventOpener());

		// measurement results header
		RescueMeasurementNode measurementNode = new RescueMeasurementNode(rescueModel);
		register(measurementNode);

		// event navigation node
		RescueEventHeaderNode eventHeaderNode = new RescueEventHeaderNode();
		// Bidirectional, so stepping through events in the header changes the model's selection,
		// which in turn fires the listener above.
		bindBidirectionalWhenDisplayed(eventHeaderNode.selectedEventProperty(), rescueModel.selectedEventProperty());
		bindWhenDisplayed(eventHeaderNode.eventListProperty(), rescueModel.latestEventListProperty());
		bindWhenDisplayed(eventHeaderNode.eventFilterProperty(), rescueModel.eventFilterProperty());
		bindWhenDisplayed(eventHeaderNode.recordingStartTimeProperty(), rescueModel.recordingStartTimeProperty());
		bindWhenDisplayed(eventHeaderNode.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);

		register(eventHeaderNode);

		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(new IContentHeaderNode[]{measurementNode, new ColorAndEventLegendHeaderNode(), eventHeaderNode});

		return new ContentSplitPane(contentHeader, aedRhythmEcgPane);
	}

	@Override
	public void onResume() {
		// Seeds the pane from the model before super.onResume, so the pane's old start time does
		// not replace the model's value once the model is bound to follow the pane again.
		aedRhythmEcgPane.startTimeProperty().set(rescueModel.startTimeProperty().get());
		super.onResume();

		// Covers any selection change made while the view was hidden.
		showSelectedEvent();
	}

	private void showSelectedEvent() {
		Event selectedEvent = rescueModel.selectedEventProperty().get();
		// No selection means nothing to scroll to.
		if (selectedEvent != null) {
			aedRhythmEcgPane.ensureVisibility(selectedEvent.getTimestamp());
		}
	}

	/**
	 * Added as an event filter, so it receives clicks before the widget's own handlers do.
	 */
	private class AedWaveformEventOpener implements EventHandler<MouseEvent> {
		@Override
		public void handle(MouseEvent e) {
			// Single clicks are left to the widget.
			if (e.getClickCount() != 2) {
				return;
			}
			
			// cursor is active right now?
			if (!(aedRhythmEcgPane.getWaveDataWidget().activeToolProperty().get() instanceof MeasurementTool))
				return;

			// any curve displayed?
			List<IEcgCurveLayer> ecgLayers = aedRhythmEcgPane.getWaveDataWidget().getCurveGroup().getCurveLayerLayout().getEcgCurveLayers();
			// With no curve layers there is no time to map the click to.
			if (ecgLayers.isEmpty())
				return;

			// curve at this time point?
			Integer timeForClick = aedRhythmEcgPane.getWaveDataWidget().getCurveGroup().getCurveLayerLayout().getTimeForCoordinate(new Point2D(
					e.getX(),
					e.getY()));
			// Null when the click point maps to no curve time.
			if (timeForClick != null) {

				// Waveform view available?
				StateMachine machine = ServiceLookup.lookup(StateMachine.class);
				// Null when the waveform view is not currently reachable; the click is then
				// ignored.
				ViewType doubleClickTarget = machine.findFirstNavigateableViewType(ERescueAnalyzeViews.AedWaveformView);
				if (doubleClickTarget != null) {
					// The click time is an offset from the visible start, e.g. start 60000 plus
					// offset 2500 gives 62500.
					int startTime = rescueModel.startTimeProperty().get() + timeForClick.intValue();
					// Stored before navigating so the target view can read it when it opens.
					rescueModel.setNextViewStartTime(startTime);
					machine.getNavigator().navigateTo(doubleClickTarget);
				}
			}
		}
	}
}
