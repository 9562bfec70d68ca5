/*
 * Builds the rescue search screen: a query widget above a result box that wraps a recording table,
 * both tied to a shared RescueSearchModel. The constructor links the table to the model's
 * recording list and comparator and registers message listeners through the base class's
 * ...WhenDisplayed helpers. onResume restores the saved query and row, then binds the model's
 * selection to the table. onPause unbinds it and stores the current query id. Recording update and
 * delete messages are matched to list entries by id and patched in place.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;
import ch.schiller.fx.components.configurabletable.ColumnDefinition;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.activity.recording.table.ERecordingTableColumnDefinitions;
import ch.schiller.semaft.activity.recording.table.RecordingTable;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchAction;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.services.messaging.EMessageType;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.messaging.Message;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResultBox;
import ch.schiller.ui.search.SearchResultNode;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.controlsfx.control.action.Action;

public final class RescueSearchView extends ActivityView {

	private final RescueSearchModel     searchModel;
	private final RecordingTable        recordingTable;
	/**
	 * Not final because initQueryWidget assigns it during construction. onCreate, onResume and
	 * onPause all read it, so initQueryWidget must run first.
	 */
	private QueryWidget<SimpleRecording> queryWidget;
	private SearchResultNode            resultNode;

	public RescueSearchView(final Navigator navigator,
							final RescueSearchModel searchModel,
							final Action analyzeAction,
							final Action deleteAction) {
		super(navigator, ERescueSearchViews.RescueSearch, ESchillerIcon.RESCUE.createIconLabel());
		this.searchModel = searchModel;

		// The column definitions include three generic columns whose ids match the default layout
		// in RescueSearchTableSettings.
		this.recordingTable = new RecordingTable(analyzeAction, deleteAction, RescueSearchTableSettings.RECORDING_TABLE_LAYOUT);
		this.recordingTable.setColumnDefinitions(getRecordingTableColumns());
		// The bidirectional content binding keeps the table's rows and the model's list equal, so
		// a change on either side reaches the other.
		this.bindContentBidirectionalWhenDisplayed(this.recordingTable.getBackingItems(), searchModel.getRecordings());
		// Pairs the model comparator with the table's comparator. The model's sorted list takes
		// its order from that model comparator.
		this.bindWhenDisplayed(searchModel.recordingComparatorProperty(), this.recordingTable.comparatorProperty());
		this.register(recordingTable);

		// Must come after recordingTable is assigned, because the search action built inside takes
		// the table.
		this.initQueryWidget();

		this.addListenerWhenDisplayed(new RecordingChangedListener());
		this.addListenerWhenDisplayed(new RecordingDeletedListener());
	}


	@Override
	protected Region onCreate() {
		final VBox vbox = new VBox();
		vbox.setId("RescueSearchPane");
		vbox.getStyleClass().add("recordingsearch-view");
		final SearchResultBox resultBox = new SearchResultBox(recordingTable, resultNode);
		vbox.getChildren().addAll(queryWidget, resultBox);
		VBox.setVgrow(queryWidget, Priority.NEVER);
		VBox.setVgrow(resultBox, Priority.ALWAYS);
		return vbox;
	}

	//<editor-fold defaultstate="collapsed" desc="view life cycle">
	@Override
	public void onResume() {
		super.onResume();
		// Selects the query id saved by onPause, or the default key after a model reset.
		queryWidget.selectQuery(searchModel.selectedSearchProperty().get());

		final SimpleRecording selectedRecording = searchModel.selectedRecordingProperty().get();
		// Reselects only when the table's selection differs and the recording is still in the
		// result list. For example, a recording removed by a delete message is not selected again.
		if (!Objects.equals(recordingTable.getSelectionModel().getSelectedItem(), selectedRecording) &&
			searchModel.getRecordings().contains(selectedRecording)) {
			recordingTable.getSelectionModel().select(selectedRecording);
			// runLater defers the scroll until the current event has been handled, after the
			// selection has been applied.
			Platform.runLater(() -> recordingTable.scrollTo(selectedRecording));
		}
		// Bound only while shown. From now on the model's selection follows the table, and its
		// listener refreshes the patient fields.
		searchModel.selectedRecordingProperty().bind(recordingTable.getSelectionModel().selectedItemProperty());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unbinding keeps the last selected value in the model, and onResume uses that value to
		// restore the row.
		searchModel.selectedRecordingProperty().unbind();
		// The id is stored so that onResume can pass the same key to selectQuery.
		searchModel.selectedSearchProperty().set(queryWidget.currentFilterProperty().get().getId());
	}
	//</editor-fold>


	private void initQueryWidget() {
		queryWidget = new QueryWidget<>(GeneralSearchSettings.DEFAULT_RESCUE_SEARCH);

		// The method reference reads the search limit setting each time it is invoked, not once
		// here.
		resultNode = new SearchResultNode(SearchLimitSettings.SEARCH_LIMIT::get);

		final RecordingSearchAction searchAction = new RecordingSearchAction(queryWidget, recordingTable);
		// The found count tracks the size of the model list, so deletions caused by messages lower
		// it too.
		this.bindWhenDisplayed(resultNode.numberOfFoundObjectsProperty(), Bindings.size(searchModel.getRecordings()));
		resultNode.onActionProperty().set(searchAction);

		queryWidget.setOnSearchAction(searchAction);
		// Reset clears only the results, and the content binding empties the table as well.
		queryWidget.setOnResetAction(event -> searchModel.getRecordings().clear());
		queryWidget.addSearch(new RescueRecordingSearchQueryEntry());

		this.register(queryWidget);
	}

	/**
	 * Matches by id with equals rather than by identity, because message payloads are Recording
	 * objects distinct from the SimpleRecording rows. For rows with ids A, B, C and a payload with
	 * id B, the result is 1. It returns -1 when no row matches.
	 */
	private int indexOfRecording(final Recording recording) {
		final Optional<SimpleRecording> result =
				searchModel.getRecordings().stream().filter(r -> r.getId().equals(recording.getId())).findFirst();

		if (result.isPresent())
			return searchModel.getRecordings().indexOf(result.get());
		else
			return -1;
	}

	/**
	 * A HashSet, so the order written here has no effect on the result.
	 */
	private Set<IColumnDefinition> getRecordingTableColumns() {
		return new HashSet<>(Arrays.asList(ERecordingTableColumnDefinitions.icon,
										   ERecordingTableColumnDefinitions.startTime,
										   ERecordingTableColumnDefinitions.durationIntervention,
										   ERecordingTableColumnDefinitions.interventionId,
										   ERecordingTableColumnDefinitions.deviceId,
										   ERecordingTableColumnDefinitions.numberOfDeliveredShocks,
										   ERecordingTableColumnDefinitions.ratioChestCompressionTime,
										   ERecordingTableColumnDefinitions.ratioHandsOffTime,
										   ERecordingTableColumnDefinitions.lock,
										   ERecordingTableColumnDefinitions.patientId,
										   ERecordingTableColumnDefinitions.firstname,
										   ERecordingTableColumnDefinitions.lastname,
										   ERecordingTableColumnDefinitions.consciousness,
										   ERecordingTableColumnDefinitions.deviceModel,
										   ERecordingTableColumnDefinitions.deviceSerialNr,
										   ERecordingTableColumnDefinitions.endTime,
										   ERecordingTableColumnDefinitions.relatedDepartment,
										   ERecordingTableColumnDefinitions.relatedInstitute,
										   ERecordingTableColumnDefinitions.overallChestCompressionTime,
										   ERecordingTableColumnDefinitions.overallHandsOffTime,
										   ERecordingTableColumnDefinitions.numberOfAedAnalyses,
										   ERecordingTableColumnDefinitions.durationAedAnalysis,
										   ERecordingTableColumnDefinitions.numberOfAdvisedShocks,
										   ERecordingTableColumnDefinitions.numberOfInterruptedAnalyses,
										   new ColumnDefinition("genericData1",
																CustomFieldsSettings.FIELD1_LABEL_PROPERTY,
																"genericData1"),
										   new ColumnDefinition("genericData2",
																CustomFieldsSettings.FIELD2_LABEL_PROPERTY,
																"genericData2"),
										   new ColumnDefinition("genericData3",
																CustomFieldsSettings.FIELD3_LABEL_PROPERTY,
																"genericData3")));
	}

	//<editor-fold defaultstate="collapsed" desc="messaging">
	private class RecordingChangedListener implements IMessageListener<Recording> {

		@Override
		public boolean acceptMessage(final Message<Recording> message) {
			// Only update messages pass. Deletions are handled by RecordingDeletedListener.
			return message.getType() == EMessageType.RecordingUpdated;
		}

		@Override
		public void messageReceived(final Message<Recording> message) {
			// Updates for recordings outside the current result list are ignored.
			final int idx = indexOfRecording(message.getPayload());
			if (idx == -1)
				return;

			// The selection is read before set() swaps in a new row object, because that swap can
			// change the table's selection.
			final SimpleRecording selectedRecording = searchModel.selectedRecordingProperty().get();
			// The new row gets a fresh SimpleVisit and SimplePatient built from the payload. The
			// model's selection listener reads getVisit().getPatient() from that chain.
			final SimpleRecording changedRecording = new SimpleRecording(message.getPayload());
			new SimpleVisit(message.getPayload().getVisit()).addRecording(changedRecording);
			new SimplePatient(message.getPayload().getVisit().getPatient()).addVisit(changedRecording.getVisit());

			searchModel.getRecordings().set(idx, changedRecording);
			recordingTable.getSelectionModel().select(selectedRecording);
			// refresh redraws the cells so the replaced row shows its new values.
			recordingTable.refresh();
		}
	}

	private class RecordingDeletedListener implements IMessageListener<Recording> {

		@Override
		public boolean acceptMessage(final Message<Recording> message) {
			return message.getType() == EMessageType.RecordingDeleted;
		}

		@Override
		public void messageReceived(final Message<Recording> message) {
			final int idx = indexOfRecording(message.getPayload());
			if (idx == -1)
				return;

			// The removal reaches the table through the content binding, and the found count drops
			// with the list size.
			searchModel.getRecordings().remove(idx);
			recordingTable.refresh();
		}

	}
	//</editor-fold>

}
