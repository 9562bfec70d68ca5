/*
 * Screen for creating a new work item: the user searches patients, picks one from a table, and
 * then picks or enters a visit and work item data in a detail pane. All state lives in the shared
 * NewWorkitemModel. Search results go into its patient list, and the table selection drives its
 * selected patient. A patient change clears the visits and starts a background load that fills the
 * visit list and preselects the first sorted visit. Most bindings and listeners are attached only
 * while the view is displayed.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.activity.patient.searchpatient.search.PatientQuickSearchQueryEntry;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerViews;
import ch.schiller.semaft.activity.worklist.manager.WorkitemDetailPane;
import ch.schiller.semaft.base.services.PatientEntityLoaderService;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResult;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NewWorkitemView extends ActivityView {

	private static final Logger						LOG			= LoggerFactory.getLogger(NewWorkitemView.class);

	private final NewWorkitemModel					dataModel;
	private QueryWidget<SimplePatient>				queryWidget;
	private WorkitemPatientTable					patientTable;
	private WorkitemDetailPane<NewWorkitemModel>	workitemDetailPane;

	public NewWorkitemView(NewWorkitemModel dataModel, Navigator navigator) {

		super(navigator, EWorklistManagerViews.NewWorkitem, ESchillerIcon.WORKITEM_ADD.createIconLabel());

		this.dataModel = dataModel;

		PatientEntityLoaderService patientService = new PatientEntityLoaderService();
		// workitemDetailPane is created in onCreate, so this handler relies on the view having
		// been built before any load completes. The visit list was emptied when the patient
		// changed, so it holds only the loaded patient's visits.
		patientService.setOnSucceeded(e -> {
			this.workitemDetailPane.getVisits().addAll(patientService.getValue().getVisits());
			// Selects the first entry in the pane's sorted order, not the load order. A patient
			// with no visits leaves the visit selection unchanged.
			if (!this.workitemDetailPane.getSortedVisits().isEmpty()) {
				dataModel.selectedVisitProperty().set(this.workitemDetailPane.getSortedVisits().get(0));
			}
		});
		patientService.setOnFailed(e -> NewWorkitemView.LOG.error("Failed to load patient", patientService.getException()));

		// Every patient change empties the visit list first, so visits of the previous patient
		// never remain. A null patient clears, cancels any running load and starts no new one. The
		// listener is active only while the view is displayed.
		ChangeListener<SimplePatient> l = (ov, oldv, newv) -> {
			dataModel.getVisits().clear();
			if (newv != null) {
				patientService.loadPatient(newv);
			} else {
				patientService.cancel();
			}
		};
		this.addListenerWhenDisplayed(dataModel.selectedPatientProperty(), l);
	}

	@Override
	protected Region onCreate() {

		this.queryWidget = new QueryWidget<>();
		PatientQuickSearchQueryEntry quickSearch = new PatientQuickSearchQueryEntry(
				I18N.translate(NewWorkitemView.class, "NewWorkitemView.PatientSearch.Text"), NewWorkitemSettings.PATIENT_TABLE_LAYOUT);
		quickSearch.visitIdVisibleProperty().set(false);
		this.queryWidget.addSearch(quickSearch);
		this.queryWidget.setOnSearchAction(new PatientSearchAction());
		// Clearing the model list also empties the table, through the content binding made below.
		this.queryWidget.setOnResetAction(event -> this.dataModel.getPatients().clear());
		this.register(this.queryWidget);

		this.patientTable = new WorkitemPatientTable();
		this.patientTable.setId("WorkitemPatientTable");
		// A two-way content binding, so changes on either side show up in both the table and the
		// model.
		this.bindContentBidirectionalWhenDisplayed(this.patientTable.getBackingItems(), this.dataModel.getPatients());
		// One-way binding: the table selection drives selectedPatient, which in turn triggers the
		// model's patient fill and the visit load set up in the constructor.
		this.bindWhenDisplayed(this.dataModel.selectedPatientProperty(), this.patientTable.getSelectionModel().selectedItemProperty());
		this.register(this.patientTable);

		this.workitemDetailPane = new WorkitemDetailPane<>(this.dataModel, true);
		// The detail pane stays disabled while no patient is selected.
		this.bindWhenDisplayed(this.workitemDetailPane.disableProperty(), this.dataModel.selectedPatientProperty().isNull());
		this.bindBidirectionalWhenDisplayed(this.workitemDetailPane.selectedVisitProperty(), this.dataModel.selectedVisitProperty());
		this.bindContentBidirectionalWhenDisplayed(this.workitemDetailPane.getVisits(), this.dataModel.getVisits());
		this.register(this.workitemDetailPane);

		GridPane view = new GridPane();
		view.getStyleClass().add("workitem-view");
		view.add(this.queryWidget, 0, 0);
		view.add(this.patientTable, 0, 1);
		view.add(this.workitemDetailPane, 0, 2);

		// One full-width column; only the table row grows, so the search widget and detail pane
		// keep their preferred heights.
		view.getColumnConstraints().addAll(UIUtils.newColConstraint(100.0));
		view.getRowConstraints().addAll(UIUtils.newRowConstraint(Priority.NEVER), UIUtils.newRowConstraint(Priority.ALWAYS),
				UIUtils.newRowConstraint(Priority.NEVER));

		// Vertical scrolling only; fitting to width and height lets the grid fill the viewport.
		ScrollPane pane = new ScrollPane(view);
		pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		pane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		pane.setFitToHeight(true);
		pane.setFitToWidth(true);

		return pane;
	}

	@Override
	public void onStop() {
		this.queryWidget.reset();
		super.onStop();
	}

	private class PatientSearchAction implements EventHandler<ActionEvent> {

		@Override
		public void handle(ActionEvent event) {
			NewWorkitemView.this.queryWidget.search(this::processResult);
		}

		/**
		 * Replaces the previous results rather than appending, drops null entries, and then
		 * re-sorts the table by its current sort order.
		 */
		private void processResult(SearchResult<SimplePatient> searchResult) {
			NewWorkitemView.this.dataModel.getPatients().clear();
			NewWorkitemView.this.dataModel.getPatients()
					.addAll(searchResult.getData().stream().filter(Objects::nonNull).collect(Collectors.toList()));
			NewWorkitemView.this.patientTable.sort();
		}

	}

}
