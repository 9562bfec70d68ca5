/*
 * Shows FVC recording as an incentive screen. The first row puts an incentive pane next to the
 * inherited scale controls, and the second row adds a test criteria pane after the inherited
 * charts. Each pane property is bound to the data model or the FVC data controller through
 * bindWhenDisplayed. On each resume, the guideline read from the recorded events decides three
 * things: whether the volume-time chart shows all data, which time scales are offered and whether
 * the volume axis is inverted.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.fvc;

import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.recording.spiro.acquire.SpirometryFvcDataController;
import ch.schiller.recording.spiro.acquire.incentive.IncentivePane;
import ch.schiller.recording.spiro.ui.SpirometryRecorderHeader;
import ch.schiller.recording.spiro.ui.TestCriteriaPane;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderView;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryScaleChangeTool;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public final class SpirometryFvcIncentiveView extends AbstractSpirometryRecorderView<SpirometryFvcDataController, SpirometryFvcRecorderModel> {

	/**
	 * Refilled on every resume from the recorded events' guideline; it stays empty under GRS_2015.
	 */
	private final ObservableList<ESpirometryTime> availableTimes = FXCollections.observableArrayList(new ArrayList<>());
	/**
	 * Created in createFirstRowNodes and reset in onPause, so onPause relies on the first row
	 * having been built beforehand.
	 */
	private IncentivePane incentivePane;

	public SpirometryFvcIncentiveView(final Navigator navigator, final SpirometryFvcDataController dataController, final SpirometryFvcRecorderModel dataModel, final SpirometryRecorderHeader header) {
		super(navigator, dataController, dataModel, header, ESpirometryFvcRecorderViews.IncentiveView, ESchillerIcon.INCENTIVE.createIconLabel());
	}

	@Override protected ESpirometryTableType getTableType() { return ESpirometryTableType.FVC; }
	@Override protected List<ESpirometryVolume> getAvailableVolumes() { return SpirometryScaleSettings.FVC_VOLUME.getSettingValues(); }
	@Override protected ObservableList<ESpirometryTime> getAvailableTimes() { return availableTimes; }
	@Override protected DoubleBinding referenceBinding() { return getDataModel().fvcReferenceBinding(); }
	@Override protected DoubleBinding lowerLimitBinding() { return getDataModel().fvcLowerLimitBinding(); }
	@Override protected ObjectProperty<ESpirometryVolume> volumeProperty() { return getDataModel().fvcVolumeProperty(); }
	@Override protected ObjectProperty<ESpirometryTime> timeProperty() { return getDataModel().fvcTimeProperty(); }

	/**
	 * Example: with GRS_2015 the chart shows all data and the time list is emptied; with any other
	 * guideline showAllData is false and the list takes every configured FVC_TIME value.
	 */
	@Override public void onResume() {
		super.onResume();
		final ESpirometryGuideline guideline = SpirometryUtils.getGuideline(getDataModel().eventsProperty().get());
		getVtChart().showAllDataProperty().set(guideline == ESpirometryGuideline.GRS_2015);
		// This also uses the events' guideline above, so the chart and the time choices
		// follow the same guideline.
		if(guideline == ESpirometryGuideline.GRS_2015 ) availableTimes.clear();
		else availableTimes.setAll(SpirometryScaleSettings.FVC_TIME.getSettingValues());
		getVtChart().invertedVolumeProperty().set(guideline.useInvertedFvcVolume());
		// Queued with runLater, so the time axis range from 0 up to the chart's available time is
		// set only after the current event handling returns, following the settings above.
		Platform.runLater(() -> {
			getVtChart().minTimeProperty().set(0);
			getVtChart().maxTimeProperty().set(getVtChart().availableTimeBinding().get());
		});
	}

	@Override public void onPause() {
		super.onPause();
		incentivePane.reset();
	}

	/**
	 * The incentive pane comes first and is set to grow horizontally, followed by whatever nodes
	 * the base view builds for the scale change tool.
	 */
	@Override protected List<Node> createFirstRowNodes(SpirometryScaleChangeTool scaleChangeTool) {
		incentivePane = new IncentivePane();
		bindWhenDisplayed(incentivePane.referenceMeasurementsProperty(), getDataModel().referenceMeasurementsProperty());
		bindWhenDisplayed(incentivePane.peakExpiratoryFlowProperty(), getDataController().peakExpiratoryFlowProperty());
		bindWhenDisplayed(incentivePane.forcedVitalCapacityProperty(), getDataController().forcedVitalCapacityProperty());
		bindWhenDisplayed(incentivePane.runningProperty(), getDataController().runningProperty());
		HBox.setHgrow(incentivePane, Priority.ALWAYS);
		final List<Node> nodes = new ArrayList<>();
		nodes.add(incentivePane);
		nodes.addAll(super.createFirstRowNodes(scaleChangeTool));
		return nodes;
	}

	/**
	 * Splits the first row into two columns of 50.0 each; the incentive pane takes the first one.
	 */
	@Override protected List<ColumnConstraints> getFirstRowColumnConstraints() {
		return Arrays.asList(
				UIUtils.newColConstraint(50.0),
				UIUtils.newColConstraint(50.0)
				);
	}

	/**
	 * Copies the base chart list into a new modifiable list before appending the test criteria
	 * pane, so the pane shows after the charts. The six bindings feed it the age plus the
	 * start-of-test, forced expiration time and end-of-test volume values with their ok flags.
	 */
	@Override protected List<Node> createSecondRowNodes() {
		final TestCriteriaPane testCriteriaPane = new TestCriteriaPane();
		bindWhenDisplayed(testCriteriaPane.ageProperty(), getDataModel().ageProperty());
		bindWhenDisplayed(testCriteriaPane.startOfTestOkProperty(), getDataController().startOfTestOkProperty());
		bindWhenDisplayed(testCriteriaPane.forcedExpirationTimeProperty(), getDataController().forcedExpirationTimeProperty());
		bindWhenDisplayed(testCriteriaPane.forcedExpirationTimeOkProperty(), getDataController().forcedExpirationTimeOkProperty());
		bindWhenDisplayed(testCriteriaPane.endOfTestVolumeProperty(), getDataController().endOfTestVolumeProperty());
		bindWhenDisplayed(testCriteriaPane.endOfTestVolumeOkProperty(), getDataController().endOfTestVolumeOkProperty());
		final List<Node> charts = new ArrayList<>(super.createSecondRowNodes());
		charts.add(testCriteriaPane);
		return charts;
	}

	/**
	 * Goes together with referenceBinding and lowerLimitBinding, which supply the model's FVC
	 * reference and lower limit.
	 */
	@Override protected boolean hasReferenceSupport() { return true; }
	/**
	 * Yields "SpirometryFvcIncentiveView".
	 */
	@Override protected String getViewId() { return SpirometryFvcIncentiveView.class.getSimpleName(); }

}
