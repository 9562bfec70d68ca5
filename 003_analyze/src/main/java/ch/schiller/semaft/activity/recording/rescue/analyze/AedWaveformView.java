/*
 * Shows recorded rescue data as up to three stacked wave panes (filtered rhythm ECG,
 * defibrillator, impedance) above one shared timeline, with a header of measurements and events
 * and a toolbar of wave tools. onCreate builds the panes first, then the timeline, then the tools,
 * because the timeline synchronizers, the row-height bindings and the tools all read the pane
 * fields. Pane data and header values come from the rescue model through bindWhenDisplayed.
 * onResume and onPause attach and detach the selected-event listener and the event-tool content
 * bindings, and onPause also clears the panes' sample data. Listeners on the ECG pane's active
 * tool switch on the matching tools of whichever other pane is showing, so toolbar actions still
 * reach the visible data when the ECG pane is hidden.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.layer.EventMarkerPane;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.timeline.TimeLineSynchronizer;
import ch.schiller.fx.components.wavewidget.tool.AddEventTool;
import ch.schiller.fx.components.wavewidget.tool.HeartrateIntervalSupplier;
import ch.schiller.fx.components.wavewidget.tool.IWaveDataWidgetTool;
import ch.schiller.fx.components.wavewidget.tool.IntervalTool;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.SelectSingleLeadTool;
import ch.schiller.recording.rescue.SupportedRescueEvents;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.rescue.RescueEventSettings;
import ch.schiller.semaft.settings.rescue.RescueScaleSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.value.ChangeListener;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

/**
 * A widget showing recorded data.
 */
public class AedWaveformView extends ActivityView {

	/**
	 * Model that every binding in this view reads from or writes to: sample data, events, filters,
	 * scale values, the selected lead and the timeline start.
	 */
	private final SemaRescueModel rescueModel;
	/**
	 * The three panes are created hidden. Row heights, event marker panes, tool visibility and
	 * tool routing all follow their visibility properties.
	 */
	private AedWavePane ecgWavePane;
	private AedWavePane defiWavePane;
	private AedWavePane impedanceWavePane;
	private TimeLine timeLine;
	/**
	 * Kept as a field because onResume and onPause bind and unbind its predefined texts and event
	 * types.
	 */
	private AddEventTool addEventTool;

	/**
	 * Held in a field so onPause can remove the same listener instance that onResume added.
	 */
	private final ChangeListener<Event> eventListener = (observable, oldValue, newValue) -> showSelectedEvent();

	public AedWaveformView(final Navigator navigator, final SemaRescueModel rescueModel) {
		super(navigator, ERescueAnalyzeViews.AedWaveformView, ESchillerIcon.ECG_1.createIconLabel());
		this.rescueModel = rescueModel;
	}

	@Override
	protected Region onCreate() {
		// Order matters: the impedance pane's marker visibility reads the ECG and defi panes, and
		// the shared timeline and every tool need all three panes to exist.
		this.createEcgWavePane();
		this.createDefiWavePane();
		this.createImpedanceWavePane();
		this.createSharedTimeLine();
		final GridPane waveGrid = new GridPane();
		waveGrid.addRow(0, this.ecgWavePane);
		waveGrid.addRow(1, this.defiWavePane);
		waveGrid.addRow(2, this.impedanceWavePane);
		// Each row's percent height is recomputed whenever any pane's visibility changes, so
		// hidden panes collapse to 0% and the visible ones share 100%.
		final RowConstraints row1 = new RowConstraints();
		row1.percentHeightProperty().bind(this.createPercentRowHeightBinding(1));
		final RowConstraints row2 = new RowConstraints();
		row2.percentHeightProperty().bind(this.createPercentRowHeightBinding(2));
		final RowConstraints row3 = new RowConstraints();
		row3.percentHeightProperty().bind(this.createPercentRowHeightBinding(3));
		waveGrid.getRowConstraints().addAll(row1, row2, row3);
		final BorderPane centerPane = new BorderPane();
		centerPane.setCenter(waveGrid);
		centerPane.setBottom(this.timeLine);

		final RescueEventHeaderNode eventHeaderNode = new RescueEventHeaderNode();
		// The selected event is bound in both directions, so picking an event in the header
		// changes the model's selection, which in turn drives showSelectedEvent and the marker
		// panes.
		this.bindBidirectionalWhenDisplayed(eventHeaderNode.selectedEventProperty(), this.rescueModel.selectedEventProperty());
		this.bindWhenDisplayed(eventHeaderNode.eventListProperty(), this.rescueModel.latestEventListProperty());
		this.bindWhenDisplayed(eventHeaderNode.eventFilterProperty(), this.rescueModel.eventFilterProperty());
		this.bindWhenDisplayed(eventHeaderNode.recordingStartTimeProperty(), this.rescueModel.recordingStartTimeProperty());
		this.bindWhenDisplayed(eventHeaderNode.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
		this.register(eventHeaderNode);

		final RescueMeasurementNode measurementNode = new RescueMeasurementNode(this.rescueModel);
		this.register(measurementNode);

		// Created after the shared timeline because each event tool binds to the timeline's time
		// properties.
		this.addEventTool = this.createAddEventTool();
		final VBox toolbar = new VBox(
				this.createScaleChangeTool(),
				this.createMagnifierTool(),
				this.createSelectSingleLeadTool(),
				this.createImpedanceLeadTool(),
				this.createIntervalTool(),
				this.addEventTool);

		final ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().addAll(measurementNode, eventHeaderNode);
		// In the BorderPane constructor the toolbar is the fifth argument, which places it on the
		// left of the waves.
		return new ContentSplitPane(contentHeader, new BorderPane(centerPane, null, null, null, toolbar));
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no requested start time, the timeline is restored from the start time stored in the
		// model, which the timeline itself writes back through the binding in
		// createSharedTimeLine.
		if (this.rescueModel.getNextViewStartTime() == null) {
			this.timeLine.startTimeProperty().set(this.rescueModel.startTimeProperty().get());
		} else {
			// need to be called when the layout is ready
			Platform.runLater(() -> {
				this.centerViewForTime(this.rescueModel.getNextViewStartTime());
				// Clearing the request means a later resume falls back to the stored model start
				// time instead of recentring again.
				this.rescueModel.setNextViewStartTime(null);
			});
		}
		// Added on every resume and removed on every pause, so the listener is never registered
		// twice.
		this.rescueModel.selectedEventProperty().addListener(this.eventListener);
		// Fills the ECG event tool's lists from the settings and the model. The defi and impedance
		// event tools mirror these lists through the content bindings made in createAddEventTool.
		Bindings.bindContent(this.addEventTool.getPredefinedEventTexts(), RescueEventSettings.MANUAL_EVENTS.getItemsProperty());
		Bindings.bindContent(this.addEventTool.getEventTypes(), this.rescueModel.getSelectedEventTypes());
	}

	@Override
	public void onPause() {
		super.onPause();
		this.rescueModel.selectedEventProperty().removeListener(this.eventListener);
		// Setting the sample data to null fires the pane listeners, which reset the signal lists
		// and the lead tools' available signals to empty lists.
		this.ecgWavePane.sampleDataProperty().set(null);
		this.defiWavePane.sampleDataProperty().set(null);
		this.impedanceWavePane.sampleDataProperty().set(null);
		Bindings.unbindContent(this.addEventTool.getPredefinedEventTexts(), RescueEventSettings.MANUAL_EVENTS.getItemsProperty());
		Bindings.unbindContent(this.addEventTool.getEventTypes(), this.rescueModel.getSelectedEventTypes());
	}
	
	/*
	 * ---------------------- wave panes ----------------------
	 */
	
	private void createEcgWavePane() {
		this.ecgWavePane = new AedWavePane(EScaleUnit.Mm_Per_Millivolt, true);
		this.ecgWavePane.setVisible(false);
		// The ECG pane shows the model's filtered rhythm data, and its event markers show whenever
		// the pane itself is visible.
		this.bindWhenDisplayed(this.ecgWavePane.sampleDataProperty(), this.rescueModel.filteredRhythmSampleDataProperty());
		this.addEventMarkerPane(this.ecgWavePane, this.ecgWavePane.visibleProperty());
		GridPane.setVgrow(this.ecgWavePane, Priority.ALWAYS);
		GridPane.setHgrow(this.ecgWavePane, Priority.ALWAYS);
		this.register(this.ecgWavePane);
	}
	
	private void createDefiWavePane() {
		this.defiWavePane = new AedWavePane(EScaleUnit.Mm_Per_Millivolt, true);
		this.defiWavePane.setVisible(false);
		// Added before the binding, so a value that arrives through the binding also updates the
		// signal list. Null data gives an empty list.
		this.defiWavePane.sampleDataProperty().addListener((observable, oldValue, newValue) -> {
			this.defiWavePane.setSignals(newValue == null ? Collections.emptyList() : newValue.getMetaData().getSignalIds());
		});
		this.bindWhenDisplayed(this.defiWavePane.sampleDataProperty(), this.rescueModel.defiSampleDataProperty());
		// Markers are drawn only on the topmost visible pane: the defi pane gets them only while
		// the ECG pane is hidden.
		this.addEventMarkerPane(this.defiWavePane, this.defiWavePane.visibleProperty().and(this.ecgWavePane.visibleProperty().not()));
		GridPane.setVgrow(this.defiWavePane, Priority.ALWAYS);
		GridPane.setHgrow(this.defiWavePane, Priority.ALWAYS);
		this.register(this.defiWavePane);
	}
	
	private void createImpedanceWavePane() {
		this.impedanceWavePane = new AedWavePane(EScaleUnit.Mm_Per_Ohm, false);
		this.impedanceWavePane.setVisible(false);
		this.impedanceWavePane.sampleDataProperty().addListener((observable, oldValue, newValue) -> {
			this.impedanceWavePane.setSignals(newValue == null ? Collections.emptyList() : newValue.getMetaData().getSignalIds());
		});
		this.impedanceWavePane.setLeadColor(AedRhythmEcgPane.IMPEDANCE_COLOR);
		this.bindWhenDisplayed(this.impedanceWavePane.sampleDataProperty(), this.rescueModel.impedanceSampleDataProperty());
		// The impedance pane gets markers only when it is visible and both panes above it are
		// hidden, so at most one marker pane is ever shown.
		this.addEventMarkerPane(this.impedanceWavePane, this.impedanceWavePane.visibleProperty().and(this.ecgWavePane.visibleProperty().not()).and(this.defiWavePane.visibleProperty().not()));
		GridPane.setVgrow(this.impedanceWavePane, Priority.ALWAYS);
		GridPane.setHgrow(this.impedanceWavePane, Priority.ALWAYS);
		this.register(this.impedanceWavePane);
	}
	
	/**
	 * The marker pane is overlaid on the widget's curve group at layer 1. Binding managed as well
	 * as visible keeps a hidden marker pane out of layout calculations.
	 */
	private void addEventMarkerPane(final AedWavePane wavePane, final BooleanExpression visible) {
		final EventMarkerPane eventMarkerPane = new EventMarkerPane(wavePane.getWidget().getCurveGroup(), SupportedRescueEvents.SUPPORTED_EVENTS);
		eventMarkerPane.visibleProperty().bind(visible);
		eventMarkerPane.managedProperty().bind(visible);
		wavePane.getWidget().addFXLayer(1, eventMarkerPane);
		this.bindWhenDisplayed(eventMarkerPane.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
		this.bindWhenDisplayed(eventMarkerPane.eventListProperty(), this.rescueModel.latestEventListProperty());
		this.bindWhenDisplayed(eventMarkerPane.startTimeProperty(), this.rescueModel.startTimeProperty());
		this.bindWhenDisplayed(eventMarkerPane.selectedEventProperty(), this.rescueModel.selectedEventProperty());
		this.bindWhenDisplayed(eventMarkerPane.eventFilterProperty(), this.rescueModel.eventFilterProperty());
		this.bindWhenDisplayed(eventMarkerPane.recordingStartTimeProperty(), this.rescueModel.recordingStartTimeProperty());
		this.register(eventMarkerPane);
	}

	/**
	 * Example: with the ECG and impedance panes visible and the defi pane hidden, rows 1 and 3 get
	 * 100/2 = 50 and row 2 gets 0. With no pane visible, showRow is false for every row, so the
	 * division by a zero count is never reached.
	 */
	private DoubleBinding createPercentRowHeightBinding(final int rowIndex) {
		return Bindings.createDoubleBinding(() -> {
			final boolean showRow = (rowIndex == 1 && this.ecgWavePane.isVisible())
					|| (rowIndex == 2 && this.defiWavePane.isVisible())
					|| (rowIndex == 3 && this.impedanceWavePane.isVisible());
			return showRow ? (100d / this.getVisibleWidgetCount()) : 0d;
		}, this.ecgWavePane.visibleProperty(), this.defiWavePane.visibleProperty(), this.impedanceWavePane.visibleProperty());
	}

	/**
	 * Returns how many of the three panes are visible, from 0 to 3.
	 */
	private int getVisibleWidgetCount() {
		int count = 0;
		if (this.ecgWavePane.isVisible()) {
			count++;
		}
		if (this.defiWavePane.isVisible()) {
			count++;
		}
		if (this.impedanceWavePane.isVisible()) {
			count++;
		}
		return count;
	}

	/**
	 * One TimeLineSynchronizer is attached to each pane's visibility, so the shared timeline is
	 * paired with whichever pane timelines change visibility.
	 */
	private void createSharedTimeLine() {
		this.timeLine = new TimeLine();
		this.bindWhenDisplayed(this.timeLine.recordingStartTimeProperty(), this.rescueModel.recordingStartTimeProperty());
		this.bindWhenDisplayed(this.timeLine.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
		this.ecgWavePane.visibleProperty().addListener(new TimeLineSynchronizer(this.timeLine, this.ecgWavePane.getTimeLine(), visible -> visible));
		this.defiWavePane.visibleProperty().addListener(new TimeLineSynchronizer(this.timeLine, this.defiWavePane.getTimeLine(), visible -> visible));
		this.impedanceWavePane.visibleProperty().addListener(new TimeLineSynchronizer(this.timeLine, this.impedanceWavePane.getTimeLine(), visible -> visible));
		// The binding targets the model, so scrolling the shared timeline stores its start time in
		// the model for the next resume.
		this.bindWhenDisplayed(this.rescueModel.startTimeProperty(), this.timeLine.startTimeProperty());
	}
	

	/*
	 * ---------------------- tools ----------------------
	 */
	private RescueScaleChangeTool createScaleChangeTool() {
		// A single scale tool serves all three panes. On the impedance pane it is installed on the
		// curve group rather than on the widget, and it uses the separate impedance amplitude
		// list.
		final RescueScaleChangeTool scaleChangeTool = new RescueScaleChangeTool();
		scaleChangeTool.installOn(this.ecgWavePane.getWidget(), false);
		scaleChangeTool.installOn(this.defiWavePane.getWidget(), false);
		scaleChangeTool.installOn(this.impedanceWavePane.getWidget().getCurveGroup());
		scaleChangeTool.getAmplitudes().addAll(RescueScaleSettings.RHYTHM_AMPLITUDE.getSettingValues());
		scaleChangeTool.getSpeeds().addAll(RescueScaleSettings.SPEED.getSettingValues());
		scaleChangeTool.getImpedanceAmplitudes().addAll(RescueScaleSettings.IMPEDANCE_AMPLITUDE.getSettingValues());
		// The selected amplitude, speed and impedance amplitude are kept in sync with the model in
		// both directions.
		this.bindBidirectionalWhenDisplayed(scaleChangeTool.selectedAmplitudeProperty(), this.rescueModel.rhythmAmplitudeProperty());
		this.bindBidirectionalWhenDisplayed(scaleChangeTool.selectedSpeedProperty(), this.rescueModel.speedProperty());
		this.bindBidirectionalWhenDisplayed(scaleChangeTool.selectedImpedanceAmplitudeProperty(), this.rescueModel.impedanceAmplitudeProperty());
		this.ecgWavePane.setScaleChangeTool(scaleChangeTool);
		this.defiWavePane.setScaleChangeTool(scaleChangeTool);
		this.impedanceWavePane.setScaleChangeTool(scaleChangeTool);
		return scaleChangeTool;
	}
	
	/**
	 * One magnifier per pane, but only the ECG one is returned for the toolbar. Activating the ECG
	 * magnifier activates the other two, and any other active tool on the ECG widget deactivates
	 * them.
	 */
	private MagnifierTool createMagnifierTool() {
		final MagnifierTool ecgMagnifierTool = new MagnifierTool();
		ecgMagnifierTool.installOn(this.ecgWavePane.getWidget(), false);
		final MagnifierTool defiMagnifierTool = new MagnifierTool();
		defiMagnifierTool.installOn(this.defiWavePane.getWidget(), false);
		final MagnifierTool impedanceMagnifierTool = new MagnifierTool();
		impedanceMagnifierTool.installOn(this.impedanceWavePane.getWidget(), false);
		this.ecgWavePane.getWidget().activeToolProperty().addListener((ChangeListener<IWaveDataWidgetTool>) (observable, oldValue, newValue) -> {
			defiMagnifierTool.setActive(newValue == ecgMagnifierTool);
			impedanceMagnifierTool.setActive(newValue == ecgMagnifierTool);
		});
		return ecgMagnifierTool;
	}

	/**
	 * The tool is shown only while the ECG pane is visible. Binding managed to visible means a
	 * hidden tool takes no space in the toolbar.
	 */
	private SelectSingleLeadTool createSelectSingleLeadTool() {
		final SelectSingleLeadTool tool = new SelectSingleLeadTool();
		tool.installOn(this.ecgWavePane.getWidget(), false);
		tool.visibleProperty().bind(this.ecgWavePane.visibleProperty());
		tool.managedProperty().bind(tool.visibleProperty());
		this.ecgWavePane.sampleDataProperty().addListener((observable, oldValue, newValue) -> {
			final List<ISignal> availableSignals;
			if (newValue == null) {
				availableSignals = Collections.emptyList();
			} else {
				// A recognised lead configuration gives its signals in the order set by the lead
				// order setting. For UNDEFINED, the raw signal ids are offered in their recorded
				// order.
				final ELeadConfiguration leadConfig = ELeadConfiguration.fromSignals(newValue.getMetaData().getSignalIds());
				if (leadConfig == ELeadConfiguration.UNDEFINED) {
					availableSignals = newValue.getMetaData().getSignalIds();
				} else {
					availableSignals = leadConfig.getSignals(EcgGeneralSettings.LEAD_ORDER.get());
				}
			}
			tool.getAvailableSignals().setAll(availableSignals);
		});
		// The chosen lead is stored in the model's rhythm lead, in both directions.
		this.bindBidirectionalWhenDisplayed(tool.selectedSignalProperty(), this.rescueModel.rhythmLeadProperty());
		return tool;
	}

	/**
	 * Offers the impedance data's signal ids. Unlike the ECG lead tool, its selection is not bound
	 * to the model.
	 */
	private SelectSingleLeadTool createImpedanceLeadTool() {
		final SelectSingleLeadTool tool = new SelectSingleLeadTool();
		tool.installOn(this.impedanceWavePane.getWidget(), false);
		tool.visibleProperty().bind(this.impedanceWavePane.visibleProperty());
		tool.managedProperty().bind(tool.visibleProperty());
		this.impedanceWavePane.sampleDataProperty().addListener((observable, oldValue, newValue) -> {
			tool.getAvailableSignals().setAll(newValue == null ? Collections.emptyList() : newValue.getMetaData().getSignalIds());
		});
		return tool;
	}

	/**
	 * Interval tools are created for the ECG and defi panes only, and neither is editable.
	 */
	private IntervalTool createIntervalTool() {
		final IntervalTool ecgIntervalTool = new IntervalTool(new HeartrateIntervalSupplier(null));
		ecgIntervalTool.installOn(this.ecgWavePane.getWidget(), false);
		ecgIntervalTool.editableProperty().set(false);
		final IntervalTool defiIntervalTool = new IntervalTool(new HeartrateIntervalSupplier(null));
		defiIntervalTool.installOn(this.defiWavePane.getWidget(), false);
		defiIntervalTool.editableProperty().set(false);
		// The defi tool follows only while the ECG pane is hidden and the defi pane is visible.
		// Outside that case it keeps whatever active state it already had.
		this.ecgWavePane.getWidget().activeToolProperty().addListener((observable, oldValue, newValue) -> {
			if (!this.ecgWavePane.isVisible() && this.defiWavePane.isVisible()) {
				defiIntervalTool.setActive(newValue == ecgIntervalTool);
			}
		});
		return ecgIntervalTool;
	}

	private AddEventTool createAddEventTool() {
		// Each pane's event tool writes into the model's latest event list and takes its time
		// values from the shared timeline.
		final AddEventTool ecgEventTool = new AddEventTool(this.rescueModel.latestEventListProperty());
		ecgEventTool.startTimeProperty().bind(this.timeLine.startTimeProperty());
		ecgEventTool.recordingStartTimeProperty().bind(this.timeLine.recordingStartTimeProperty());
		ecgEventTool.timeFormatProperty().bind(this.timeLine.timeFormatProperty());
		ecgEventTool.installOn(this.ecgWavePane.getWidget(), false);
		final AddEventTool defiEventTool = new AddEventTool(this.rescueModel.latestEventListProperty());
		defiEventTool.startTimeProperty().bind(this.timeLine.startTimeProperty());
		defiEventTool.recordingStartTimeProperty().bind(this.timeLine.recordingStartTimeProperty());
		defiEventTool.timeFormatProperty().bind(this.timeLine.timeFormatProperty());
		defiEventTool.installOn(this.defiWavePane.getWidget(), false);
		// The defi tool mirrors the ECG tool's lists, which onResume in turn fills from the
		// settings and the model.
		Bindings.bindContent(defiEventTool.getPredefinedEventTexts(), ecgEventTool.getPredefinedEventTexts());
		Bindings.bindContent(defiEventTool.getEventTypes(), ecgEventTool.getEventTypes());
		final AddEventTool impedanceEventTool = new AddEventTool(this.rescueModel.latestEventListProperty());
		impedanceEventTool.startTimeProperty().bind(this.timeLine.startTimeProperty());
		impedanceEventTool.recordingStartTimeProperty().bind(this.timeLine.recordingStartTimeProperty());
		impedanceEventTool.timeFormatProperty().bind(this.timeLine.timeFormatProperty());
		impedanceEventTool.installOn(this.impedanceWavePane.getWidget(), false);
		Bindings.bindContent(impedanceEventTool.getPredefinedEventTexts(), ecgEventTool.getPredefinedEventTexts());
		Bindings.bindContent(impedanceEventTool.getEventTypes(), ecgEventTool.getEventTypes());
		// Only the ecg tool is in the toolbar. The defi tool follows it when the ecg pane is
		// hidden and the defi pane is visible. Otherwise the impedance tool follows it when the
		// ecg and defi panes are hidden and the impedance pane is visible.
		this.ecgWavePane.getWidget().activeToolProperty().addListener((observable, oldValue, newValue) -> {
			if (!this.ecgWavePane.isVisible() && this.defiWavePane.isVisible()) {
				defiEventTool.setActive(newValue == ecgEventTool);
			} else if (!this.ecgWavePane.isVisible() && !this.defiWavePane.isVisible() && this.impedanceWavePane.isVisible()) {
				impedanceEventTool.setActive(newValue == ecgEventTool);
			}
		});
		return ecgEventTool;
	}
	
	/**
	 * Scrolls only the topmost visible pane so that the selected event is in view. A null
	 * selection, or no visible pane, leaves the view unchanged.
	 */
	private void showSelectedEvent() {
		final Event selectedEvent = this.rescueModel.selectedEventProperty().get();
		if (selectedEvent != null) {
			if (this.ecgWavePane.isVisible()) {
				this.ecgWavePane.ensureVisibility(selectedEvent.getTimestamp());
			} else if (this.defiWavePane.isVisible()) {
				this.defiWavePane.ensureVisibility(selectedEvent.getTimestamp());
			} else if (this.impedanceWavePane.isVisible()) {
				this.impedanceWavePane.ensureVisibility(selectedEvent.getTimestamp());
			}
		}
	}

	/**
	 * Example: with a displayed duration of 10000, a total duration of 60000 and a time of 58000,
	 * the start becomes 53000, is clamped to 60000 − 10000 = 50000, and stays 50000. A time of
	 * 3000 gives −2000, which is clamped to 0. If the total duration is shorter than the displayed
	 * duration, the min step goes negative and the max step lifts it back to 0. All values are
	 * integers, so halving an odd displayed duration truncates.
	 */
	private void centerViewForTime(final int time) {
		int startTime = time - this.timeLine.displayedDurationProperty().get() / 2;
		startTime = Math.min(startTime, this.timeLine.durationProperty().get() - this.timeLine.displayedDurationProperty().get()); // if timeline is at the end, the end is shown
		startTime = Math.max(0, startTime); // if time < displayed duration / 2, begin of timeline is shown.  
		this.timeLine.startTimeProperty().set(startTime);
	}
	
}
