/*
 * Lays out the reassign-to-patient view: the recording being moved on the left, a patient search
 * with a result table at top right, and the target patient pane below it, with an arrow in
 * between. The table selection drives the model's target patient, and search results live in the
 * model's patient list, so loading the patient and choosing a visit happen in the model. Lifecycle
 * hooks clear the target work item on resume, the results on pause, and the search and selection
 * on stop.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.searchpatient.search.PatientQuickSearchQueryEntry;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.QuickSearchSettings;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class RecordingReassignPatientView extends ActivityView {

    private final RecordingReassignModel model;

    private ReassignPatientTable patientTable;
    private QueryWidget<SimplePatient> queryWidget;

    public RecordingReassignPatientView(Navigator navigator, RecordingReassignModel model) {
        super(navigator, ERecordingReassignViews.ReassignToPatient, ESchillerIcon.PATIENT_MOVE.createIconLabel());
        this.model = model;
    }

    protected Region onCreate() {
        ReassignRecordingPane reassignRecordingPane = new ReassignRecordingPane(model);
        register(reassignRecordingPane);

        patientTable = new ReassignPatientTable();
        // Selecting a row sets the model's target patient, which starts the patient load; clearing
        // the selection resets the target models.
        bindWhenDisplayed(model.targetPatientProperty(), patientTable.getSelectionModel().selectedItemProperty());
        // The table's backing items and the model's search list mirror each other, so results the
        // search action puts into the model appear as rows.
        bindContentBidirectionalWhenDisplayed(patientTable.getBackingItems(), model.getSearchPatients());
        register(patientTable);

        queryWidget = new QueryWidget<>();
        queryWidget.addSearch(createQuickSearchQueryEntry());
        // The search action writes its results straight into the model's patient list.
        queryWidget.setOnSearchAction(new PatientSearchAction(queryWidget, model.getSearchPatients()));
        // Reset clears both result lists in the model, including the work items shown in the other
        // view.
        queryWidget.setOnResetAction(event -> {
            model.getSearchPatients().clear();
            model.getSearchWorkitems().clear();
        });
        register(queryWidget);

        VBox searchBox = new VBox(queryWidget, patientTable);
        searchBox.getStyleClass().add("search-box");
        GridPane.setHgrow(searchBox, Priority.ALWAYS);
        GridPane.setVgrow(searchBox, Priority.ALWAYS);
        VBox.setVgrow(patientTable, Priority.ALWAYS);
        VBox.setVgrow(queryWidget, Priority.NEVER);

        Label arrowLabel = SchillerIconViewFactory.createGlyph(ESchillerIcon.ARROW_RIGHT);
        arrowLabel.getStyleClass().add("arrow-label");

        ReassignPatientPane reassignPatientPane = new ReassignPatientPane(model);
        // True only for a non-null target visit whose getId() returns null; a null visit or a
        // visit with an id gives false.
        bindWhenDisplayed(reassignPatientPane.visitEditableProperty(),
                Bindings.createBooleanBinding(
                        () -> model.targetVisitProperty().get() != null && model.targetVisitProperty().get().getId() == null,
                        model.targetVisitProperty()));
        register(reassignPatientPane);

        GridPane grid = new GridPane();
        grid.getStyleClass().add("recording-reassign-view");

        // The recording pane spans two rows in column 0, and the arrow at (1, 1) sits between it
        // and the target pane at (2, 1).
        grid.add(reassignRecordingPane, 0, 0, 1, 2);
        grid.add(searchBox, 2, 0);
        grid.add(arrowLabel, 1, 1);
        grid.add(reassignPatientPane, 2, 1);
        return grid;
    }

    @Override
    public void onResume() {
        // Clearing the target work item first also nulls the target patient and visit through the
        // model's listener, so a choice made in the worklist view does not carry over.
        model.targetWorkitemProperty().set(null);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The results are cleared after the superclass pause runs.
        model.getSearchPatients().clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        queryWidget.reset();
        patientTable.getSelectionModel().select(null);
    }

    private PatientQuickSearchQueryEntry createQuickSearchQueryEntry() {
        // Each quick-search field's visibility follows its own QuickSearchSettings flag, and the
        // date format follows the regional setting.
        PatientQuickSearchQueryEntry queryEntry = new PatientQuickSearchQueryEntry(null,
                RecordingReassignTableSettings.PATIENT_TABLE_LAYOUT);
        bindWhenDisplayed(queryEntry.patientIdVisibleProperty(), QuickSearchSettings.ENABLE_PATIENT_ID);
        bindWhenDisplayed(queryEntry.visitIdVisibleProperty(), QuickSearchSettings.ENABLE_VISIT_ID);
        bindWhenDisplayed(queryEntry.lastNameVisibleProperty(), QuickSearchSettings.ENABLE_LAST_NAME);
        bindWhenDisplayed(queryEntry.firstNameVisibleProperty(), QuickSearchSettings.ENABLE_FIRST_NAME);
        bindWhenDisplayed(queryEntry.dateOfBirthVisibleProperty(), QuickSearchSettings.ENABLE_DATE_OF_BIRTH);
        bindWhenDisplayed(queryEntry.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT);
        return queryEntry;
    }
}
