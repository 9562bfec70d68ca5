/*
 * Shows the compression analysis of a rescue model: a header with measurements and the compression
 * pie chart, a table of compression cycles, a detail pane for the selected cycle and a cycles
 * overview pane. Bindings made in onCreate feed the model's durations and intervention to the
 * chart and panes. The table's items are reloaded in onResume and whenever the intervention
 * changes. The table selection drives both the detail pane and the cycles pane. When the latest
 * event list is not valid for the view, a message label covers it instead.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.rescue.analyze.CCCycleProvider;
import ch.schiller.recording.rescue.ui.IRescueModel;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.time.Duration;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public final class CCAnalysisView extends ActivityView {

	private final Label invalid = new Label(I18N.translate(CCAnalysisView.class, "CCAnalysisView.EventListInvalid"));
	private final IRescueModel rescueModel;

	private CCAnalysisTable ccAnalysisTable;

	public CCAnalysisView(final Navigator navigator, final IRescueModel rescueModel) {
		super(navigator, ERescueAnalyzeViews.CCAnalysisView, ESchillerIcon.COMPASS.createIconLabel());
		this.rescueModel = rescueModel;

		// The lambda uses ccAnalysisTable, which is only assigned in onCreate, so it must not run
		// before the view is created.
		addListenerWhenDisplayed(rescueModel.ccInterventionProperty(),
				(obs, oldValue, newValue) -> ccAnalysisTable.getBackingItems().setAll(newValue.getCCCycles()));
	}

	@Override
	protected Region onCreate() {
		RescueMeasurementNode measurementNode = new RescueMeasurementNode(rescueModel, false);
		register(measurementNode);

		CCAnalysisPieChart pieChart = new CCAnalysisPieChart();
		bindWhenDisplayed(pieChart.adequateCompressionProperty(), rescueModel.adequateCompressionDurationProperty());
		bindWhenDisplayed(pieChart.inaccurateCompressionProperty(),
				rescueModel.inaccurateCompressionDurationProperty());
		bindWhenDisplayed(pieChart.badCompressionProperty(), rescueModel.badCompressionDurationProperty());
		bindWhenDisplayed(pieChart.noCompressionProperty(), rescueModel.noCompressionDurationProperty());
		bindWhenDisplayed(pieChart.analysisProperty(), rescueModel.analysisDurationProperty());
		bindWhenDisplayed(pieChart.electrodeDisconnectedProperty(),
				rescueModel.electrodeDisconnectedDurationProperty());
		// The chart's total is the resuscitation duration, or the recording duration when
		// resuscitation is exactly zero; for example, resuscitation 0 and recording 10 min gives a
		// 10 min total. A null resuscitation duration does not equal ZERO, so it passes through
		// unchanged and every share becomes 0.
		bindWhenDisplayed(pieChart.totalDurationProperty(), Bindings
				.when(rescueModel.resuscitationDurationProperty().isEqualTo(Duration.ZERO))
				.then(rescueModel.recordingDurationProperty()).otherwise(rescueModel.resuscitationDurationProperty()));

		HBox header = new HBox(measurementNode.getContent(), pieChart);
		header.getStyleClass().add("header-hbox");
		HBox.setHgrow(measurementNode.getContent(), Priority.ALWAYS);
		HBox.setHgrow(pieChart, Priority.ALWAYS);

		CCCycleDetailPane ccCycleDetailPane = new CCCycleDetailPane();
		register(ccCycleDetailPane);

		ccAnalysisTable = new CCAnalysisTable();

		// The detail pane stays hidden while nothing is selected.
		bindWhenDisplayed(ccCycleDetailPane.visibleProperty(),
				ccAnalysisTable.getSelectionModel().selectedItemProperty().isNotNull());
		bindWhenDisplayed(ccCycleDetailPane.ccCycleProperty(),
				ccAnalysisTable.getSelectionModel().selectedItemProperty());
		register(ccAnalysisTable);

		CCCyclesPane ccCyclesPane = new CCCyclesPane();
		bindWhenDisplayed(ccCyclesPane.recordingStartTimeProperty(), rescueModel.recordingStartTimeProperty());
		bindWhenDisplayed(ccCyclesPane.ccInterventionProperty(), rescueModel.ccInterventionProperty());
		bindWhenDisplayed(ccCyclesPane.selectedCCCycleProperty(),
				ccAnalysisTable.getSelectionModel().selectedItemProperty());
		ContentHeader contentHeader = new ContentHeader();
		contentHeader.getNodes().add(ccCyclesPane);
		VBox content = new VBox(ccAnalysisTable, ccCycleDetailPane);
		VBox.setVgrow(ccAnalysisTable, Priority.ALWAYS);
		VBox.setVgrow(ccCycleDetailPane, Priority.NEVER);
		ContentSplitPane contentSplitPane = new ContentSplitPane(contentHeader, content);
		contentSplitPane.setDividerPosition(0, 0.66);

		VBox.setVgrow(header, Priority.NEVER);
		VBox.setVgrow(contentSplitPane, Priority.ALWAYS);

		VBox view = new VBox();
		view.getChildren().addAll(header, contentSplitPane);
		view.getStyleClass().add("cc-anaylsis-view");
		// The view and the invalid message are stacked, and the view shows only while the message
		// is hidden, so exactly one of the two is visible.
		view.visibleProperty().bind(invalid.visibleProperty().not());

		return new StackPane(view, invalid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cycles from the current intervention and then clears the selection, which
		// hides the detail pane through its visibility binding.
		ccAnalysisTable.getBackingItems().setAll(rescueModel.ccInterventionProperty().get().getCCCycles());
		ccAnalysisTable.getSelectionModel().clearSelection();
		// Setting this flag also toggles the main view through its visibility binding.
		invalid.setVisible(!CCCycleProvider.isValidForView(rescueModel.latestEventListProperty().get()));
	}

}
