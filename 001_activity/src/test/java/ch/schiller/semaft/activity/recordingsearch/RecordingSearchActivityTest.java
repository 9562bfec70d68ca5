/*
 * Exercises the recording search. The tests cover a quick search by patient id and opening the
 * found recording through a started state machine. They also cover deleting a recording after a
 * preset YES, and running saved advanced searches, one of which matches by the validating user. A
 * last test checks that Reset empties the advanced search form. The helpers type an id and fire
 * Search, select row 0 of the RecordingTable, and find an action by key. Another helper saves one
 * advanced search in the setting before a new activity is entered, then picks the last entry of
 * its search choice box.
 */
package ch.schiller.semaft.activity.recordingsearch;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.AnalyzeRecordingAction;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.table.RecordingTable;
import ch.schiller.semaft.activity.recordingsearch.advancedsearch.AdvancedRecordingSearchService;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.search.ERecordingActivitySearchs;
import ch.schiller.semaft.settings.search.custom.AdvancedRecordingSearch;
import ch.schiller.semaft.settings.search.custom.CustomSearchSettings;
import ch.schiller.semaft.settings.search.custom.DynamicField;
import ch.schiller.semaft.settings.search.custom.ECompareOption;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.semaft.settings.search.custom.EDynamicField;
import ch.schiller.ui.interpretationeditor.InterpretationEditorModel;
import ch.schiller.ui.search.AbstractQueryEntry;
import ch.schiller.ui.search.custom.CustomSearchList;
import ch.schiller.ui.search.custom.CustomSearchService;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.ui.workflow.statemachine.Transition;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/**
 * The quick recording search finds a recording, which the analyze action opens in
 * its analyzer and the delete action removes.
 */
class RecordingSearchActivityTest {

    @Test
    void foundRecordingOpensInItsAnalyzer() throws Exception {
        ActivityTestSupport.startStation();
        // Grants the RestingRecorder option and the DoAnalysis privilege that the analyze action
        // is run with.
        ActivityTestSupport.grant(EnumSet.of(EOption.RestingRecorder), EPrivilege.DoAnalysis);
        String patientId = "ANA-" + UUID.randomUUID();
        Recording recording = ActivityTestSupport.storeRecording(patientId, "Analyse");
        RecordingSearchActivity activity = new RecordingSearchActivity();
        // the analyzer of resting ECGs lives in a later part: an activity of its type stands for it here
        Activity<WorkflowDataModel> analyzer = new Activity<>(null, EAnalyzeRecordingActivities.AnalyzeRestingEcg) { };
        // The LinkedHashMap keeps the search activity first and the analyzer second, in the order
        // they are put.
        Map<Activity<?>, Supplier<WorkflowDataModel>> activities = new LinkedHashMap<>();
        activities.put(activity, RecordingSearchModel::new);
        activities.put(analyzer, RecordingSearchModel::new);
        // The only transition leads from the RecordingSearch initial activity to
        // AnalyzeRestingEcg, the route that the analyze action takes.
        StateMachine machine = ActivityTestSupport.startStateMachine(activities,
            new Transition(EInitialActivity.RecordingSearch, EAnalyzeRecordingActivities.AnalyzeRestingEcg));
        // The model is the one the machine created from the supplier, so it is read from the
        // activity instead of being built here.
        RecordingSearchModel model = activity.getDataModel();
        search(activity, patientId);
        await(() -> model.getRecordings().size() == 1);
        selectFirst(activity);

        ActivityAction analyze = action(activity, AnalyzeRecordingAction.KEY);
        await(() -> !analyze.isDisabled());
        onFx(() -> { analyze.handle(new ActionEvent()); return null; });

        // The switch happens later, and identity with the analyzer instance shows the transition
        // ran.
        await(() -> machine.currentActivityProperty().get() == analyzer);
        // The search model holds the loaded data of the selected recording, ready for the
        // analyzer.
        assertEquals(recording.getId(), onFx(() -> model.recordingDataProperty().get().getRecording().getId()));
    }

    @Test
    void foundRecordingIsDeletedAfterConfirmation() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class), EPrivilege.DeletePatient);
        String patientId = "SRCH-" + UUID.randomUUID();
        Recording recording = ActivityTestSupport.storeRecording(patientId, "Sucher");
        RecordingSearchModel model = new RecordingSearchModel();
        RecordingSearchActivity activity = new RecordingSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());

        search(activity, patientId);
        await(() -> model.getRecordings().size() == 1);
        // The unique patient id gives exactly one hit, and it is the recording stored above.
        assertEquals(recording.getId(), onFx(() -> model.getRecordings().get(0).getId()));

        selectFirst(activity);
        ActivityAction delete = action(activity, DeleteRecordingAction.KEY);
        await(() -> !delete.isDisabled());
        // YES is set before handle, so the confirmation dialog of the delete is answered.
        ActivityTestSupport.answerDialogs(ButtonType.YES);
        onFx(() -> { delete.handle(new ActionEvent()); return null; });

        // Deletion may finish after handle returns, so the database is polled first and the assert
        // then confirms it.
        await(() -> new DatabaseRecordingService().getRecording(recording.getId()) == null);
        assertNull(new DatabaseRecordingService().getRecording(recording.getId()));
        // The model's list empties once the deleted recording is gone.
        await(() -> model.getRecordings().isEmpty());
    }

    @Test
    void aSavedAdvancedSearchIsListedBesideTheBuiltInOnesAndRuns() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.AdvancedSearch));
        // The advanced search service is added only when no CustomSearchService is registered, so
        // it is not listed twice.
        if (ServiceLookup.lookupAll(CustomSearchService.class).isEmpty()) {
            ServiceLookup.add(new AdvancedRecordingSearchService());
        }
        AdvancedRecordingSearch saved = new AdvancedRecordingSearch();
        saved.setName("Everything");
        // The search has no dynamic fields and date type None, so it is expected to list the
        // recording stored next.
        saved.setDateType(EDateType.None);
        Recording recording = ActivityTestSupport.storeRecording("SAVED-" + UUID.randomUUID(), "Gespeichert");
        RecordingSearchModel model = runSavedSearch(saved);
        // The shared database may return other recordings as well, so only the presence of the
        // stored one is checked.
        await(() -> model.getRecordings().stream().anyMatch(r -> r.getId().equals(recording.getId())));
    }

    @Test
    void aValidatedRecordingShowsAndIsFoundByItsValidator() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.AdvancedSearch));
        if (ServiceLookup.lookupAll(CustomSearchService.class).isEmpty()) {
            ServiceLookup.add(new AdvancedRecordingSearchService());
        }
        Recording recording = ActivityTestSupport.storeRecording("VAL-" + UUID.randomUUID(), "Validiert");
        // the user logged in ("tester") validates a typed interpretation in an analyser's editor, which then no longer offers it
        InterpretationEditorModel editor = new InterpretationEditorModel();
        // The editor is filled from the stored recording; a new newest interpretation is made from
        // the typed text and then validated.
        editor.fillModelWithInterpretationData(recording);
        editor.duplicateNewestInterpretationIfNecessary("Sinus rhythm", Set.of());
        editor.validateNewestInterpretation();
        // After validation the binding is false: the newest interpretation can no longer be
        // validated.
        assertFalse(editor.interpretationValidatableBinding().get());
        // Writes the validated interpretation to the database with the recording, so the search
        // can match on its validator.
        new DatabaseRecordingService().updateRecording(recording, editor.latestInterpretationProperty().get(), null);
        // The single criterion is an Equal comparison of the ValidatedBy field with the logged-in
        // user's name.
        DynamicField byValidator = new DynamicField();
        byValidator.setWrappedField(EDynamicField.ValidatedBy);
        byValidator.setCompareOption(ECompareOption.Equal);
        byValidator.setValue("tester");
        AdvancedRecordingSearch saved = new AdvancedRecordingSearch();
        saved.setName("Validated by tester");
        saved.setDateType(EDateType.None);
        saved.getDynamicFields().add(byValidator);
        RecordingSearchModel model = runSavedSearch(saved);
        // The hit must carry the validator's name as well as the right id.
        await(() -> model.getRecordings().stream()
            .anyMatch(r -> r.getId().equals(recording.getId()) && "tester".equals(r.getValidatedBy().getName())));
    }

    @Test
    @SuppressWarnings("unchecked")
    void resetStartsTheAdvancedSearchFromAnEmptyOne() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.AdvancedSearch));
        RecordingSearchActivity activity = new RecordingSearchActivity();
        ActivityTestSupport.enter(activity, new RecordingSearchModel(), new ActivityTestSupport.RecordingNavigator());
        onFx(() -> {
            javafx.scene.Node view = activity.getCurrentView().getNode();
            // The first choice box in the view lists the searches; choosing the entry with the
            // AdvancedSearch key shows the advanced form.
            ChoiceBox<AbstractQueryEntry<?>> searches = (ChoiceBox<AbstractQueryEntry<?>>) view.lookup(".choice-box");
            searches.getItems().stream().filter(e -> e.getKey().equals(ERecordingActivitySearchs.AdvancedSearch.getKey()))
                .forEach(searches::setValue);
            ((ChoiceBox<EDateType>) view.lookup("#DateTypeChoiceBox")).setValue(EDateType.None);
            ((Button) view.lookup("#AddRecordingCriteriaButton")).fire();
            ((Button) view.lookup("#ResetButton")).fire();
            // Reset set the date type back to Range, although None was chosen, and removed the
            // criteria row that Add had created.
            assertEquals(EDateType.Range, ((ChoiceBox<EDateType>) view.lookup("#DateTypeChoiceBox")).getValue());
            assertNull(view.lookup("#DynamicFieldComboBox_0"));
            return null;
        });
    }

    /** Saves the advanced search as the only one, picks it, listed last in the search activity, and runs it. */
    private static RecordingSearchModel runSavedSearch(AdvancedRecordingSearch saved) throws Exception {
        // Replaces the whole setting, so any advanced searches saved earlier are no longer
        // offered.
        CustomSearchSettings.ADVANCED_RECORDING_SEARCHES.set(new CustomSearchList(List.of(saved)));
        RecordingSearchModel model = new RecordingSearchModel();
        RecordingSearchActivity activity = new RecordingSearchActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());
        onFx(() -> {
            ChoiceBox<?> searches = (ChoiceBox<?>) activity.getCurrentView().getNode().lookup(".choice-box");
            // Choosing index size-1 relies on saved searches following the built-in entries; the
            // name assert confirms the choice.
            searches.getSelectionModel().select(searches.getItems().size() - 1);
            assertEquals(saved.getName(), ((AbstractQueryEntry<?>) searches.getValue()).getName());
            ((Button) activity.getCurrentView().getNode().lookup("#SearchButton")).fire();
            return null;
        });
        // Search is only fired, not awaited; callers poll the returned model for their hit.
        return model;
    }

    /**
     * Types the patient id into the quick search field and fires Search; callers wait for the
     * results themselves.
     */
    private static void search(RecordingSearchActivity activity, String patientId) throws Exception {
        onFx(() -> {
            ((TextField) activity.getCurrentView().getNode().lookup("#PatientIdTextField")).setText(patientId);
            ((Button) activity.getCurrentView().getNode().lookup("#SearchButton")).fire();
            return null;
        });
    }

    /**
     * Selects row 0 of the RecordingTable among the view's configurable tables; callers must first
     * wait until the results are listed.
     */
    private static void selectFirst(RecordingSearchActivity activity) throws Exception {
        onFx(() -> {
            activity.getCurrentView().getNode().lookupAll(".configurable-table").stream().filter(RecordingTable.class::isInstance)
                .map(RecordingTable.class::cast).findFirst().get().getSelectionModel().select(0);
            return null;
        });
    }

    private static ActivityAction action(RecordingSearchActivity activity, String key) throws Exception {
        // get() throws NoSuchElementException when no action has this key.
        return onFx(() -> activity.getActivityActions().stream().filter(a -> key.equals(a.getKey())).findFirst().get());
    }
}
