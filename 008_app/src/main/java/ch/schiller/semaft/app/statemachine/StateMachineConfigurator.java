/*
 * Builds the workflow's navigation graph and registers it. The graph is a set of Transition
 * entries, each naming a source activity type and a target activity type. Many entries also carry
 * an input converter and two boolean flags. configure is the entry point: it refuses to run when
 * ServiceLookup already holds a StateMachine, fills one local HashSet through addTransitions, then
 * registers a StateMachine built from that set and a WorkflowDataModelFactory. addTransitions
 * first links the initial activities pairwise, then calls one add method per non-initial activity,
 * and each of those adds that activity's incoming and outgoing entries. createActivities is
 * independent of the set and the lookup; it only returns new Activity instances.
 */
package ch.schiller.semaft.app.statemachine;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerActivity;
import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderActivity;
import ch.schiller.semaft.activity.help.HelpActivity;
import ch.schiller.semaft.activity.homescreen.HomeScreenActivity;
import ch.schiller.semaft.activity.importexport.exp.RecordingExportActivity;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportActivity;
import ch.schiller.semaft.activity.inbox.InboxSearchActivity;
import ch.schiller.semaft.activity.parameterstart.ParameterStartActivity;
import ch.schiller.semaft.activity.patient.EPatientActivities;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientActivity;
import ch.schiller.semaft.activity.patient.newpatient.NewPatientActivity;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchActivity;
import ch.schiller.semaft.activity.reassign.ERecordingReassignActivities;
import ch.schiller.semaft.activity.reassign.RecordingReassignActivity;
import ch.schiller.semaft.activity.recorder.RecorderActivity;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.ergospirometry.analyze.ErgoSpirometryAnalyzeActivity;
import ch.schiller.semaft.activity.recording.exercise.acquire.ExerciseRecorderActivity;
import ch.schiller.semaft.activity.recording.exercise.analyze.ExerciseEcgAnalyzeActivity;
import ch.schiller.semaft.activity.recording.exercise.review.ExerciseEcgReviewActivity;
import ch.schiller.semaft.activity.recording.rescue.analyze.RescueAnalyzeActivity;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderActivity;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgAnalyzeActivity;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.EVisualCompareActivities;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.VisualCompareActivity;
import ch.schiller.semaft.activity.recording.restingecg.review.RestingEcgReviewActivity;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.RhythmEcgAnalyzeActivity;
import ch.schiller.semaft.activity.recording.rhythmecg.review.RhythmEcgReviewActivity;
import ch.schiller.semaft.activity.recording.saecg.analyze.SaEcgAnalyzeActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderActivity;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryAnalyzeActivity;
import ch.schiller.semaft.activity.recording.spirometry.calibration.SpirometryCalibrationActivity;
import ch.schiller.semaft.activity.recording.spirometry.review.fvc.SpirometryFvcReviewActivity;
import ch.schiller.semaft.activity.recording.spirometry.review.mvv.SpirometryMvvReviewActivity;
import ch.schiller.semaft.activity.recording.spirometry.review.svc.SpirometrySvcReviewActivity;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchActivity;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchActivity;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerActivities;
import ch.schiller.semaft.activity.worklist.manager.WorklistManagerActivity;
import ch.schiller.semaft.activity.worklist.manager.newworkitem.NewWorkitemActivity;
import ch.schiller.semaft.activity.worklist.manager.viewworkitem.ViewWorkitemActivity;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderActivity;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToAnalyzeErgoSpirometryConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToAnalyzeExerciseEcgConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToAnalyzePdfConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToAnalyzeRescueConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToAnalyzeRestingEcgConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToAnalyzeRhythmEcgConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToAnalyzeSaEcgConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToInboxSearchConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToPatientSearchConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToRecordingSearchConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRecordingToRescueSearchConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeRestingEcgToVisualCompareConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeSpirometryToSpirometryFvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeSpirometryToSpirometryMvvRecorderConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.AnalyzeSpirometryToSpirometrySvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.analyzerecording.VisualCompareToAnalyzeRestingEcgConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToAnalyzeErgoSpirometryConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToAnalyzeExerciseEcgConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToAnalyzePdfConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToAnalyzeRescueConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToAnalyzeRestingEcgConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToAnalyzeRhythmEcgConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToAnalyzeSaEcgConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToExternalAnalyzerConverter;
import ch.schiller.semaft.app.statemachine.inbox.InboxSearchToRecordingReassignConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToAnalyzeErgoSpirometryConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToAnalyzeExerciseEcgConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToAnalyzePdfConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToAnalyzeRescueConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToAnalyzeRestingEcgConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToAnalyzeRhythmEcgConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToAnalyzeSaEcgConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToExerciseRecorderConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToExternalAnalyzerConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToExternalRecorderConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToRestingRecorderConverter;
import ch.schiller.semaft.app.statemachine.parameterstart.ParamStartToSpirometryRecorderConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToAnalyzeErgoSpirometryConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToAnalyzeExerciseEcgConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToAnalyzePdfConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToAnalyzeRescueConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToAnalyzeRestingEcgConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToAnalyzeRhythmEcgConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToAnalyzeSaEcgConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToEditPatientConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToExerciseRecorderConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToExternalAnalyzerConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToExternalRecorderConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToNewPatientConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToRecordingReassignConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToRestingRecorderConverter;
import ch.schiller.semaft.app.statemachine.patientsearch.PatientSearchToSpirometryRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.ExerciseRecorderToReviewExerciseEcgConverter;
import ch.schiller.semaft.app.statemachine.recorder.RecorderToExerciseRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.RecorderToExternalRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.RecorderToRestingRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.RecorderToSpirometryRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.RestingRecorderToReviewRestingEcgConverter;
import ch.schiller.semaft.app.statemachine.recorder.RestingRecorderToReviewRhythmEcgConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryFvcRecorderAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryFvcRecorderToReviewFvcSpirometryConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryFvcRecorderToSpirometryRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryMvvRecorderToAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryMvvRecorderToReviewMvvSpirometryConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryMvvRecorderToSpirometryRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryRecorderToSpirometryFvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryRecorderToSpirometryMvvRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometryRecorderToSpirometrySvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometrySvcRecorderToAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometrySvcRecorderToReviewSvcSpirometryConverter;
import ch.schiller.semaft.app.statemachine.recorder.SpirometrySvcRecorderToSpirometryRecorderConverter;
import ch.schiller.semaft.app.statemachine.recordingimport.RecordingImportToEditPatientConverter;
import ch.schiller.semaft.app.statemachine.recordingimport.RecordingImportToNewPatientConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToAnalyzeErgoSpirometryConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToAnalyzeExerciseEcgConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToAnalyzePdfConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToAnalyzeRescueConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToAnalyzeRestingEcgConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToAnalyzeRhythmEcgConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToAnalyzeSaEcgConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToExternalAnalyzerConverter;
import ch.schiller.semaft.app.statemachine.recordingsearch.RecordingSearchToRecordingReassignConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToAnalyzeErgoSpirometryConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToAnalyzeExerciseEcgConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToAnalyzePdfConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToAnalyzeRescueConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToAnalyzeRestingEcgConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToAnalyzeRhythmEcgConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToAnalyzeSaEcgConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToAnalyzeSpirometryConverter;
import ch.schiller.semaft.app.statemachine.rescuesearch.RescueSearchToRecordingReassignConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewExerciseEcgToPatientSearchConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewRestingEcgToPatientSearchConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewRestingEcgToRestingRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewRhythmEcgToPatientSearchConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewRhythmEcgToRestingRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometryFvcToSpirometryFvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometryFvcToSpirometryMvvRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometryFvcToSpirometrySvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometryMvvToSpirometryFvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometryMvvToSpirometryMvvRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometryMvvToSpirometrySvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometrySvcToSpirometryFvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometrySvcToSpirometryMvvRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometrySvcToSpirometrySvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.review.ReviewSpirometryToPatientSearchConverter;
import ch.schiller.semaft.app.statemachine.worklist.manager.WorklistManagerToNewWorkitemConverter;
import ch.schiller.semaft.app.statemachine.worklist.manager.WorklistManagerToViewWorkitemConverter;
import ch.schiller.semaft.app.statemachine.worklist.recorder.WorklistRecorderToEditPatientConverter;
import ch.schiller.semaft.app.statemachine.worklist.recorder.WorklistRecorderToExerciseRecorderConverter;
import ch.schiller.semaft.app.statemachine.worklist.recorder.WorklistRecorderToExternalRecorderConverter;
import ch.schiller.semaft.app.statemachine.worklist.recorder.WorklistRecorderToRestingRecorderConverter;
import ch.schiller.semaft.app.statemachine.worklist.recorder.WorklistRecorderToSpirometryFvcRecorderConverter;
import ch.schiller.semaft.app.statemachine.worklist.recorder.WorklistRecorderToSpirometryMvvRecorderConverter;
import ch.schiller.semaft.app.statemachine.worklist.recorder.WorklistRecorderToSpirometryRecorderConverter;
import ch.schiller.semaft.app.statemachine.worklist.recorder.WorklistRecorderToSpirometrySvcRecorderConverter;
import ch.schiller.semaft.recording.analyze.pdf.PdfAnalyzeActivity;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.settings.SettingsActivity;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.ResetInputConverter;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.ui.workflow.statemachine.Transition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no fields, so the only state shared between its methods is the Set passed down from
 * configure and the global ServiceLookup. The once-only rule comes from configure's lookup check,
 * not from anything stored on the instance. Two configurator instances therefore still cannot both
 * configure successfully against the same lookup.
 */
public final class StateMachineConfigurator {
    /**
     * Checks, builds, then registers, in that order. If building the set throws, nothing has been
     * added to ServiceLookup yet, so the check still passes and a later call can run again. A
     * second call after a successful one throws before any Transition is created. Transitions
     * therefore cannot be extended by calling this method twice.
     */
    public void configure() {
        // The guard looks only for a registered StateMachine. Any StateMachine placed in the
        // lookup by other means also makes this call fail, even if this configurator never ran.
        if (ServiceLookup.lookupOptional(StateMachine.class).isPresent()) {
            throw new IllegalStateException("The state machine must only be configured once!");
        }

        // A local HashSet handed by reference to every add method, which all write into it. A
        // HashSet keeps one element per equal value, so whether two Transition objects with the
        // same ends collapse is decided by Transition's own equality.
        final Set<Transition> transitions = new HashSet<>();
        // Fills the set completely before anything else sees it.
        addTransitions(transitions);
        // Registered only after addTransitions has returned, so this code never hands a
        // half-filled set to the machine. This registration is also what makes the guard above
        // fail on any later call.
        ServiceLookup.add(new StateMachine(transitions));
        // Registered in the same call, after the StateMachine. The once-only guard above checks
        // only for the StateMachine, not for this factory.
        ServiceLookup.add(new WorkflowDataModelFactory());
    }

    /*
     * If you add a new activity do not forget to register it here.
     */
    public List<Activity<? extends WorkflowDataModel>> createActivities() {
        // A new list and new Activity instances are created on every call, so two calls return two
        // independent sets of objects. The caller owns the result. The list order is simply the
        // order of the add calls below.
        List<Activity<? extends WorkflowDataModel>> activities = new ArrayList<>();
        // The transitions name activities by enum type such as EInitialActivity.HomeScreen, not by
        // these instances. Registering an activity here does not create any transition for it. Its
        // reachable entries and exits exist only if one of the add methods puts them into the set.
        activities.add(new HomeScreenActivity());
        activities.add(new PatientSearchActivity());
        activities.add(new RecordingSearchActivity());
        activities.add(new RecorderActivity());
        activities.add(new WorklistRecorderActivity());
        activities.add(new WorklistManagerActivity());
        activities.add(new RecordingImportActivity());
        activities.add(new RecordingExportActivity());
        activities.add(new SettingsActivity());
        activities.add(new HelpActivity());
        activities.add(new ParameterStartActivity());

        // InboxSearch and RescueSearch are listed apart from the first block, but the transition
        // methods treat their types like the other initial searches. For example, every analyze
        // activity is entered from both of them.
        activities.add(new InboxSearchActivity());
        activities.add(new RescueSearchActivity());

        // SpirometryCalibrationActivity is built here, but none of the add methods in this class
        // names a calibration type as a source or target.
        activities.add(new SpirometryCalibrationActivity());

        // These seven recorder activities match the ERecorderActivities recorder values used
        // below. SpirometryRecorder is the hub: the FVC, SVC and MVV recorders are entered from it
        // and have a converter-backed transition back to it.
        activities.add(new RestingRecorderActivity());
        activities.add(new ExerciseRecorderActivity());
        activities.add(new SpirometryRecorderActivity());
        activities.add(new SpirometryFvcRecorderActivity());
        activities.add(new SpirometrySvcRecorderActivity());
        activities.add(new SpirometryMvvRecorderActivity());
        activities.add(new ExternalRecorderActivity());

        // The patient editors are entered from PatientSearch and RecordingImport, and EditPatient
        // also from WorklistSearch, according to addNewPatientTransitions and
        // addEditPatientTransitions.
        activities.add(new EditPatientActivity());
        activities.add(new NewPatientActivity());

        // The review activities are entered only from the recorder that produced the recording.
        // ReviewRestingEcg and ReviewRhythmEcg both come from RestingRecorder, and each spirometry
        // review comes from its own sub-recorder.
        activities.add(new RestingEcgReviewActivity());
        activities.add(new RhythmEcgReviewActivity());
        activities.add(new ExerciseEcgReviewActivity());
        activities.add(new SpirometryFvcReviewActivity());
        activities.add(new SpirometrySvcReviewActivity());
        activities.add(new SpirometryMvvReviewActivity());

        // These eight analyze types form a full mesh in the transition set. Each one can move to
        // each of the eight, itself included, with the boolean flags set to true, true.
        // VisualCompare is listed among them here but is reachable only from AnalyzeRestingEcg.
        activities.add(new RestingEcgAnalyzeActivity());
        activities.add(new VisualCompareActivity());
        activities.add(new RhythmEcgAnalyzeActivity());
        activities.add(new ExerciseEcgAnalyzeActivity());
        activities.add(new ErgoSpirometryAnalyzeActivity());
        activities.add(new SpirometryAnalyzeActivity());
        activities.add(new SaEcgAnalyzeActivity());
        activities.add(new RescueAnalyzeActivity());
        activities.add(new PdfAnalyzeActivity());

        // ExternalAnalyzer sits outside the analyze mesh. It is entered only from PatientSearch,
        // RecordingSearch, InboxSearch and ParameterStart.
        activities.add(new ExternalAnalyzerActivity());

        // RecordingReassign is entered from the four searches with flags true, false. NewWorkitem
        // is the only other target entered with that combination.
        activities.add(new RecordingReassignActivity());

        // Both workitem activities are entered only from WorklistManager. Both return to it
        // through ResetInputConverter.
        activities.add(new NewWorkitemActivity());
        activities.add(new ViewWorkitemActivity());

        // The list is returned as is. Callers can add to or reorder it without affecting the
        // transition set.
        return activities;
    }

    /**
     * Builds the whole graph into the caller's set. No from/to pair is added by two different
     * methods here, so reordering these calls does not change which pairs the set holds. The only
     * init-to-init entries come from the mesh loop and the explicit Help self-transition at the
     * end; every other method adds entries where at least one end is a non-initial activity.
     */
    private void addTransitions(final Set<Transition> allowedTransitions) {
        // The init activity
        for (final EInitialActivity init : EInitialActivity.values()) {
            // Each value is passed as the hub type, so every ordered pair of distinct initial
            // activities is created twice, once from each end. With three values A, B and C, the
            // loop creates 12 Transition objects covering the 6 ordered pairs A→B, B→A, A→C, C→A,
            // B→C and C→B.
            addTransitionToInitActivity(allowedTransitions, init);
        }

        // Recorder transitions: for each recorder, the entries that start it and the plain exits
        // back to the initial activities. The spirometry sub-recorders also get converter-backed
        // links to SpirometryRecorder and from AnalyzeSpirometry.
        addRestingRecorderTransitions(allowedTransitions);
        addExerciseRecorderTransitions(allowedTransitions);
        addSpirometryRecorderTransitions(allowedTransitions);
        addSpirometryFvcRecorderTransitions(allowedTransitions);
        addSpirometrySvcRecorderTransitions(allowedTransitions);
        addSpirometryMvvRecorderTransitions(allowedTransitions);
        addExternalRecorderTransitions(allowedTransitions);

        // Review transitions: each review is entered only from its recorder and can return to a
        // recorder through a dedicated converter. ReviewExerciseEcg is the exception and has no
        // way back to ExerciseRecorder.
        addReviewRestingEcgTransitions(allowedTransitions);
        addReviewRhythmEcgTransitions(allowedTransitions);
        addReviewExerciseEcgTransitions(allowedTransitions);
        addReviewSpirometryFvcTransitions(allowedTransitions);
        addReviewSpirometrySvcTransitions(allowedTransitions);
        addReviewSpirometryMvvTransitions(allowedTransitions);

        // Patient editor transitions, entered from PatientSearch and RecordingImport, and for
        // EditPatient also from WorklistSearch.
        addNewPatientTransitions(allowedTransitions);
        addEditPatientTransitions(allowedTransitions);

        // Workitem transitions, all hanging off WorklistManager.
        addNewWorkitemTransitions(allowedTransitions);
        addViewWorkitemTransitions(allowedTransitions);

        // The eight analyze methods each add four search entries, twelve exits to initial
        // activities, and eight mesh transitions. Together that gives 64 analyze-to-analyze pairs
        // with flags true, true. VisualCompare is inserted among them but only links to
        // AnalyzeRestingEcg.
        addAnalyzeRestingEcgTransitions(allowedTransitions);
        addVisualCompareTransitions(allowedTransitions);
        addAnalyzeRhythmEcgTransitions(allowedTransitions);
        addAnalyzeExericseEcgTransitions(allowedTransitions);
        addAnalyzeErgoSpirometryTransitions(allowedTransitions);
        addAnalyzeSpirometryTransitions(allowedTransitions);
        addAnalyzeSaEcgTransitions(allowedTransitions);
        addAnalyzeRescueTransitions(allowedTransitions);
        addAnalyzePdfTransitions(allowedTransitions);

        // ExternalAnalyzer has its own entries and exits and no link to or from any analyze
        // activity.
        addExternalAnalyzerTransitions(allowedTransitions);

        // Reassignment is entered from the four searches and left back to them through
        // ResetInputConverter.
        addReassignRecordingTransitions(allowedTransitions);

        // Adds only outgoing transitions from ParameterStart. Entries into ParameterStart come
        // from the mesh and from the recorder and review exits.
        addParameterStartTransitions(allowedTransitions);

        // The mesh skips pairs where source equals target, so no initial activity gets a
        // self-transition from it. This line gives Help alone one, using the two-argument
        // constructor with no converter.
        allowedTransitions.add(new Transition(EInitialActivity.Help, EInitialActivity.Help));
    }

    /**
     * RestingRecorder is started from PatientSearch, WorklistSearch and Recorder, each with its
     * own converter and flags false, false. ParameterStart also reaches it, through
     * addParameterStartTransitions. It can leave to thirteen initial activities. Only the exits to
     * PatientSearch and WorklistSearch carry ResetInputConverter; the rest use the plain
     * two-argument form. Its links to ReviewRestingEcg and ReviewRhythmEcg are added by the review
     * methods.
     */
    private void addRestingRecorderTransitions(final Set<Transition> allowedTransitions) {
        // The converter is specific to this source and target pair. The same target reached from
        // another source gets a different converter on the next lines.
        allowedTransitions
                .add(new Transition(EInitialActivity.PatientSearch, ERecorderActivities.RestingRecorder,
                        new PatientSearchToRestingRecorderConverter(), false, false));
        // WorklistSearch reaches the recorder through a converter named for the worklist recorder.
        allowedTransitions.add(new Transition(EInitialActivity.WorklistSearch, ERecorderActivities.RestingRecorder,
                new WorklistRecorderToRestingRecorderConverter(), false, false));
        // Started from the generic Recorder activity, with its own converter.
        allowedTransitions.add(new Transition(EInitialActivity.Recorder, ERecorderActivities.RestingRecorder,
                new RecorderToRestingRecorderConverter(), false, false));

        // Plain exits from here on, built with the two-argument constructor and no converter,
        // except the two that name ResetInputConverter.
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.HomeScreen));
        // Going back to PatientSearch passes through ResetInputConverter instead of the plain
        // form.
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.RescueSearch));
        // WorklistSearch is the second exit that resets input. The other searches,
        // RecordingSearch, InboxSearch and RescueSearch, are plain.
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.WorklistSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.RecordingImport));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.Help));
        // Recorders and reviews include an exit to ParameterStart. The patient, workitem, analyze,
        // VisualCompare, ExternalAnalyzer and reassign methods add none.
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.ParameterStart));
        allowedTransitions.add(new Transition(ERecorderActivities.RestingRecorder, EInitialActivity.WorklistManager));
    }

    /**
     * The FVC recorder is not started from PatientSearch, Recorder or ParameterStart. Its entries
     * are SpirometryRecorder, WorklistSearch and AnalyzeSpirometry, plus the three spirometry
     * reviews added later. Its exits have the same shape as RestingRecorder's, with one extra
     * converter-backed return to SpirometryRecorder.
     */
    private void addSpirometryFvcRecorderTransitions(final Set<Transition> allowedTransitions) {
        // The hub-to-sub-recorder step; SpirometryRecorder hands over through a converter specific
        // to FVC.
        allowedTransitions.add(
                new Transition(ERecorderActivities.SpirometryRecorder, ERecorderActivities.SpirometryFvcRecorder,
                        new SpirometryRecorderToSpirometryFvcRecorderConverter(), false, false));
        // A worklist can open the FVC recorder directly, skipping the SpirometryRecorder hub.
        allowedTransitions.add(new Transition(EInitialActivity.WorklistSearch, ERecorderActivities.SpirometryFvcRecorder,
                new WorklistRecorderToSpirometryFvcRecorderConverter(), false, false));
        // AnalyzeSpirometry can start a new FVC recording, with its own converter.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        ERecorderActivities.SpirometryFvcRecorder,
                        new AnalyzeSpirometryToSpirometryFvcRecorderConverter(), false, false));

        // Return to the hub carries a converter, unlike the plain exits to initial activities
        // below.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryFvcRecorder,
                ERecorderActivities.SpirometryRecorder, new SpirometryFvcRecorderToSpirometryRecorderConverter(), false,
                false));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.HomeScreen));
        // As for the other recorders, only PatientSearch and WorklistSearch exits reset input.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(
                new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.InboxSearch));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.RescueSearch));
        // The second resetting exit; RecordingSearch, InboxSearch and RescueSearch above are
        // plain.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.WorklistSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.Help));
        // Exit to ParameterStart, matching the other recorders.
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.ParameterStart));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryFvcRecorder, EInitialActivity.WorklistManager));
    }

    /**
     * Same structure as addSpirometryFvcRecorderTransitions with SVC converters. The sub-recorder
     * methods mirror each other line for line, so a change to one usually needs the same change in
     * the other two.
     */
    private void addSpirometrySvcRecorderTransitions(final Set<Transition> allowedTransitions) {
        // Entered from the spirometry hub through the SVC-specific converter.
        allowedTransitions.add(
                new Transition(ERecorderActivities.SpirometryRecorder, ERecorderActivities.SpirometrySvcRecorder,
                        new SpirometryRecorderToSpirometrySvcRecorderConverter(), false, false));
        // Direct entry from WorklistSearch, bypassing the hub.
        allowedTransitions.add(new Transition(EInitialActivity.WorklistSearch, ERecorderActivities.SpirometrySvcRecorder,
                new WorklistRecorderToSpirometrySvcRecorderConverter(), false, false));
        // Entered from AnalyzeSpirometry through its SVC-specific converter.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        ERecorderActivities.SpirometrySvcRecorder,
                        new AnalyzeSpirometryToSpirometrySvcRecorderConverter(), false, false));

        // Converter-backed return to SpirometryRecorder.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometrySvcRecorder,
                ERecorderActivities.SpirometryRecorder, new SpirometrySvcRecorderToSpirometryRecorderConverter(), false,
                false));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.HomeScreen));
        // Resetting exit to PatientSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.InboxSearch));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.RescueSearch));
        // Resetting exit to WorklistSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.WorklistSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.ParameterStart));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometrySvcRecorder, EInitialActivity.WorklistManager));
    }

    /**
     * The MVV counterpart of the FVC and SVC methods: three converter entries and a converter
     * return to SpirometryRecorder, plus the common recorder exits.
     */
    private void addSpirometryMvvRecorderTransitions(final Set<Transition> allowedTransitions) {
        // Hub entry through the MVV-specific converter.
        allowedTransitions.add(
                new Transition(ERecorderActivities.SpirometryRecorder, ERecorderActivities.SpirometryMvvRecorder,
                        new SpirometryRecorderToSpirometryMvvRecorderConverter(), false, false));
        // Worklist entry, bypassing the hub.
        allowedTransitions.add(new Transition(EInitialActivity.WorklistSearch, ERecorderActivities.SpirometryMvvRecorder,
                new WorklistRecorderToSpirometryMvvRecorderConverter(), false, false));
        // Entry from AnalyzeSpirometry through the MVV converter.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        ERecorderActivities.SpirometryMvvRecorder,
                        new AnalyzeSpirometryToSpirometryMvvRecorderConverter(), false, false));

        // Return to the hub.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryMvvRecorder,
                ERecorderActivities.SpirometryRecorder, new SpirometryMvvRecorderToSpirometryRecorderConverter(), false,
                false));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.HomeScreen));
        // Resetting exit to PatientSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.InboxSearch));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.RescueSearch));
        // Resetting exit to WorklistSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.WorklistSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.ParameterStart));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryMvvRecorder, EInitialActivity.WorklistManager));
    }

    /**
     * Same shape as addRestingRecorderTransitions. It has three converter entries and thirteen
     * exits, of which PatientSearch and WorklistSearch reset input. Its only forward step is
     * ReviewExerciseEcg, added in addReviewExerciseEcgTransitions.
     */
    private void addExerciseRecorderTransitions(final Set<Transition> allowedTransitions) {
        // Entry from PatientSearch with an exercise-specific converter.
        allowedTransitions
                .add(new Transition(EInitialActivity.PatientSearch, ERecorderActivities.ExerciseRecorder,
                        new PatientSearchToExerciseRecorderConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.WorklistSearch, ERecorderActivities.ExerciseRecorder,
                new WorklistRecorderToExerciseRecorderConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.Recorder, ERecorderActivities.ExerciseRecorder,
                new RecorderToExerciseRecorderConverter(), false, false));

        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.HomeScreen));
        // Resetting exit to PatientSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.RescueSearch));
        // Resetting exit to WorklistSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.WorklistSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.RecordingImport));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.Help));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.ParameterStart));
        allowedTransitions.add(new Transition(ERecorderActivities.ExerciseRecorder, EInitialActivity.WorklistManager));
    }

    /**
     * SpirometryRecorder is entered like the other recorders, from PatientSearch, WorklistSearch,
     * Recorder and ParameterStart. It does not lead to a review directly. It fans out to the FVC,
     * SVC and MVV recorders, whose methods add those transitions and the returns.
     */
    private void addSpirometryRecorderTransitions(final Set<Transition> allowedTransitions) {
        // Entry from PatientSearch.
        allowedTransitions
                .add(new Transition(EInitialActivity.PatientSearch, ERecorderActivities.SpirometryRecorder,
                        new PatientSearchToSpirometryRecorderConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.WorklistSearch, ERecorderActivities.SpirometryRecorder,
                new WorklistRecorderToSpirometryRecorderConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.Recorder, ERecorderActivities.SpirometryRecorder,
                new RecorderToSpirometryRecorderConverter(), false, false));

        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.HomeScreen));
        // Resetting exit to PatientSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.RescueSearch));
        // Resetting exit to WorklistSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.WorklistSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.RecordingImport));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.Help));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.ParameterStart));
        allowedTransitions.add(new Transition(ERecorderActivities.SpirometryRecorder, EInitialActivity.WorklistManager));
    }

    /**
     * ExternalRecorder has the standard recorder entries and exits and no review or analyze link
     * in this class.
     */
    private void addExternalRecorderTransitions(final Set<Transition> allowedTransitions) {
        // Entry from PatientSearch with an external-recorder converter.
        allowedTransitions.add(new Transition(EInitialActivity.PatientSearch, ERecorderActivities.ExternalRecorder,
                new PatientSearchToExternalRecorderConverter(), false, false));
        allowedTransitions
                .add(new Transition(EInitialActivity.WorklistSearch, ERecorderActivities.ExternalRecorder,
                        new WorklistRecorderToExternalRecorderConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.Recorder, ERecorderActivities.ExternalRecorder,
                new RecorderToExternalRecorderConverter(), false, false));

        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.HomeScreen));
        // Resetting exit to PatientSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.RescueSearch));
        // Resetting exit to WorklistSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.WorklistSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.RecordingImport));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.Help));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.ParameterStart));
        allowedTransitions.add(new Transition(ERecorderActivities.ExternalRecorder, EInitialActivity.WorklistManager));
    }

    /**
     * ReviewRestingEcg is reached only from RestingRecorder. It differs from the recorders in two
     * exits. PatientSearch uses a dedicated review converter instead of ResetInputConverter, and
     * WorklistSearch is plain, not reset.
     */
    private void addReviewRestingEcgTransitions(final Set<Transition> allowedTransitions) {
        // The only way in.
        allowedTransitions
                .add(new Transition(ERecorderActivities.RestingRecorder, ERecorderActivities.ReviewRestingEcg,
                        new RestingRecorderToReviewRestingEcgConverter(), false, false));
        // Round trip back to the recorder, with its own converter.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewRestingEcg, ERecorderActivities.RestingRecorder,
                        new ReviewRestingEcgToRestingRecorderConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.HomeScreen));
        // Uses a review-specific converter where the recorders use ResetInputConverter.
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.PatientSearch,
                new ReviewRestingEcgToPatientSearchConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.RescueSearch));
        // Plain here, whereas the recorders reset input on this same target.
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.WorklistSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.RecordingImport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.Help));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.ParameterStart));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRestingEcg, EInitialActivity.WorklistManager));
    }

    /**
     * The second review reachable from RestingRecorder. Its exits match ReviewRestingEcg, with a
     * rhythm-specific converter for PatientSearch.
     */
    private void addReviewRhythmEcgTransitions(final Set<Transition> allowedTransitions) {
        // RestingRecorder branches to two reviews; which one runs depends on which transition is
        // requested.
        allowedTransitions
                .add(new Transition(ERecorderActivities.RestingRecorder, ERecorderActivities.ReviewRhythmEcg,
                        new RestingRecorderToReviewRhythmEcgConverter(), false, false));
        // Back to RestingRecorder with a rhythm-specific converter.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewRhythmEcg, ERecorderActivities.RestingRecorder,
                        new ReviewRhythmEcgToRestingRecorderConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.HomeScreen));
        // Dedicated converter for PatientSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.PatientSearch,
                new ReviewRhythmEcgToPatientSearchConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.RescueSearch));
        // Plain exit to WorklistSearch, as in the other reviews.
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.WorklistSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.RecordingImport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.Help));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.ParameterStart));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewRhythmEcg, EInitialActivity.WorklistManager));
    }

    /**
     * Entered only from ExerciseRecorder. Unlike the resting and spirometry reviews, no transition
     * here returns to a recorder; the user can only leave to the listed initial activities.
     */
    private void addReviewExerciseEcgTransitions(final Set<Transition> allowedTransitions) {
        // The only way in.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ExerciseRecorder, ERecorderActivities.ReviewExerciseEcg,
                        new ExerciseRecorderToReviewExerciseEcgConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.HomeScreen));
        // Exercise-specific converter back to PatientSearch.
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.PatientSearch,
                new ReviewExerciseEcgToPatientSearchConverter(), false, false));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.RescueSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.WorklistSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.RecordingImport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.Help));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.ParameterStart));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewExerciseEcg, EInitialActivity.WorklistManager));
    }

    /**
     * The FVC review is entered only from SpirometryFvcRecorder. It can go on to any of the three
     * sub-recorders, FVC, SVC or MVV, each with its own converter. It does not go back to
     * SpirometryRecorder.
     */
    private void addReviewSpirometryFvcTransitions(final Set<Transition> allowedTransitions) {
        // Entry from the FVC recorder; the converter name puts Review before Fvc, which differs
        // from the activity name.
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryFvcRecorder, ERecorderActivities.ReviewSpirometryFvc,
                        new SpirometryFvcRecorderToReviewFvcSpirometryConverter(), false, false));

        // Repeat the FVC recording.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, ERecorderActivities.SpirometryFvcRecorder,
                        new ReviewSpirometryFvcToSpirometryFvcRecorderConverter(), false, false));
        // Switch to an SVC recording from the FVC review.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, ERecorderActivities.SpirometrySvcRecorder,
                        new ReviewSpirometryFvcToSpirometrySvcRecorderConverter(), false, false));
        // Switch to an MVV recording.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, ERecorderActivities.SpirometryMvvRecorder,
                        new ReviewSpirometryFvcToSpirometryMvvRecorderConverter(), false, false));

        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.HomeScreen));
        // The same converter class, ReviewSpirometryToPatientSearchConverter, is used by all three
        // spirometry reviews. Each review gets a new instance of it.
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.PatientSearch,
                new ReviewSpirometryToPatientSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.RescueSearch));
        // Plain exit to WorklistSearch, as in the ECG reviews.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.ParameterStart));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryFvc, EInitialActivity.WorklistManager));
    }

    /**
     * Mirror of the FVC review for SVC. It has one entry from the SVC recorder, three converter
     * exits to the sub-recorders, and the common review exits.
     */
    private void addReviewSpirometrySvcTransitions(final Set<Transition> allowedTransitions) {
        // The only way in.
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometrySvcRecorder, ERecorderActivities.ReviewSpirometrySvc,
                        new SpirometrySvcRecorderToReviewSvcSpirometryConverter(), false, false));

        // On to the FVC recorder.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, ERecorderActivities.SpirometryFvcRecorder,
                        new ReviewSpirometrySvcToSpirometryFvcRecorderConverter(), false, false));
        // Repeat the SVC recording.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, ERecorderActivities.SpirometrySvcRecorder,
                        new ReviewSpirometrySvcToSpirometrySvcRecorderConverter(), false, false));
        // On to the MVV recorder.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, ERecorderActivities.SpirometryMvvRecorder,
                        new ReviewSpirometrySvcToSpirometryMvvRecorderConverter(), false, false));

        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.HomeScreen));
        // Shared spirometry-review converter.
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.PatientSearch,
                new ReviewSpirometryToPatientSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.RescueSearch));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.ParameterStart));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometrySvc, EInitialActivity.WorklistManager));
    }

    /**
     * Mirror of the other spirometry reviews for MVV.
     */
    private void addReviewSpirometryMvvTransitions(final Set<Transition> allowedTransitions) {
        // The only way in.
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryMvvRecorder, ERecorderActivities.ReviewSpirometryMvv,
                        new SpirometryMvvRecorderToReviewMvvSpirometryConverter(), false, false));

        // On to FVC.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, ERecorderActivities.SpirometryFvcRecorder,
                        new ReviewSpirometryMvvToSpirometryFvcRecorderConverter(), false, false));
        // On to SVC.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, ERecorderActivities.SpirometrySvcRecorder,
                        new ReviewSpirometryMvvToSpirometrySvcRecorderConverter(), false, false));
        // Repeat MVV.
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, ERecorderActivities.SpirometryMvvRecorder,
                        new ReviewSpirometryMvvToSpirometryMvvRecorderConverter(), false, false));

        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.HomeScreen));
        // Shared spirometry-review converter.
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.PatientSearch,
                new ReviewSpirometryToPatientSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.RescueSearch));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.ParameterStart));
        allowedTransitions
                .add(new Transition(ERecorderActivities.ReviewSpirometryMvv, EInitialActivity.WorklistManager));
    }

    /**
     * NewPatient is entered from PatientSearch and RecordingImport. It returns to both through
     * ResetInputConverter. WorklistSearch is a plain exit here, and there is no exit to
     * ParameterStart.
     */
    private void addNewPatientTransitions(final Set<Transition> allowedTransitions) {
        // Entry converter for PatientSearch.
        allowedTransitions
                .add(new Transition(EInitialActivity.PatientSearch, EPatientActivities.NewPatient,
                        new PatientSearchToNewPatientConverter(), false, false));
        // RecordingImport can open the new-patient form with its own converter.
        allowedTransitions
                .add(new Transition(EInitialActivity.RecordingImport, EPatientActivities.NewPatient,
                        new RecordingImportToNewPatientConverter(), false, false));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.HomeScreen));
        // Returning to the search resets input.
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.RescueSearch));
        // Plain, whereas EditPatient resets input on this same target.
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.WorklistSearch));
        // Returning to the import source resets input too.
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.RecordingImport,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.Help));
        allowedTransitions.add(new Transition(EPatientActivities.NewPatient, EInitialActivity.WorklistManager));
    }

    /**
     * EditPatient adds WorklistSearch as a third entry. It resets input on exits to PatientSearch,
     * WorklistSearch and RecordingImport, which are exactly its three sources.
     */
    private void addEditPatientTransitions(final Set<Transition> allowedTransitions) {
        // Entry from PatientSearch.
        allowedTransitions
                .add(new Transition(EInitialActivity.PatientSearch, EPatientActivities.EditPatient,
                        new PatientSearchToEditPatientConverter(), false, false));
        // Entry from RecordingImport.
        allowedTransitions
                .add(new Transition(EInitialActivity.RecordingImport, EPatientActivities.EditPatient,
                        new RecordingImportToEditPatientConverter(), false, false));
        // Entry from the worklist, with a converter named for the worklist recorder.
        allowedTransitions
                .add(new Transition(EInitialActivity.WorklistSearch, EPatientActivities.EditPatient,
                        new WorklistRecorderToEditPatientConverter(), false, false));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.HomeScreen));
        // Resetting exit to PatientSearch.
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.PatientSearch,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.RescueSearch));
        // Resetting exit to WorklistSearch; NewPatient has no entry from here and uses a plain
        // exit.
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.WorklistSearch,
                new ResetInputConverter(), false, false));
        // Resetting exit to RecordingImport.
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.RecordingImport,
                new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.Help));
        allowedTransitions.add(new Transition(EPatientActivities.EditPatient, EInitialActivity.WorklistManager));
    }

    /**
     * NewWorkitem is entered only from WorklistManager. It returns there through
     * ResetInputConverter, and every other exit is plain.
     */
    private void addNewWorkitemTransitions(final Set<Transition> allowedTransitions) {
        // Along with the four reassign entries, this is the only transition here with flags true,
        // false; ViewWorkitem's entry uses false, false.
        allowedTransitions.add(
                new Transition(EInitialActivity.WorklistManager, EWorklistManagerActivities.NewWorkitem,
                        new WorklistManagerToNewWorkitemConverter(), true, false));

        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.HomeScreen));
        // Plain, where the recorders and patient editors reset input on PatientSearch.
        allowedTransitions.add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.PatientSearch));
        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.RescueSearch));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.Help));
        // The one converter exit, going back to its source.
        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.NewWorkitem, EInitialActivity.WorklistManager,
                        new ResetInputConverter(), false, false));
    }

    /**
     * Same exits as NewWorkitem; the difference is the false, false flags on the entry.
     */
    private void addViewWorkitemTransitions(final Set<Transition> allowedTransitions) {
        // Entry from WorklistManager with flags false, false.
        allowedTransitions
                .add(new Transition(EInitialActivity.WorklistManager, EWorklistManagerActivities.ViewWorkitem,
                        new WorklistManagerToViewWorkitemConverter(), false, false));

        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.HomeScreen));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.PatientSearch));
        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.RescueSearch));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.Help));
        // Resetting return to WorklistManager.
        allowedTransitions
                .add(new Transition(EWorklistManagerActivities.ViewWorkitem, EInitialActivity.WorklistManager,
                        new ResetInputConverter(), false, false));
    }

    /**
     * Each analyze method adds the same three groups. First, entries from the four searches.
     * Second, twelve exits to initial activities; the four searches use AnalyzeRecordingTo*Search
     * converters and the rest are plain. Third, eight transitions to every analyze type, itself
     * included, with flags true, true. The converter in the third group is chosen by target only,
     * so every source uses the same converter class to reach a given target.
     */
    private void addAnalyzeRestingEcgTransitions(final Set<Transition> allowedTransitions) {
        // Entry from each search uses a converter specific to that search and this analyze type.
        allowedTransitions.add(
                new Transition(EInitialActivity.PatientSearch, EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new PatientSearchToAnalyzeRestingEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RecordingSearch, EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new RecordingSearchToAnalyzeRestingEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.InboxSearch, EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new InboxSearchToAnalyzeRestingEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RescueSearch, EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new RescueSearchToAnalyzeRestingEcgConverter(), false, false));

        // Exits to initial activities follow.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.HomeScreen));
        // Shared converter class used by all eight analyze types for this exit.
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.PatientSearch,
                        new AnalyzeRecordingToPatientSearchConverter(), false, false));
        // Shared RecordingSearch exit converter.
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.RecordingSearch,
                        new AnalyzeRecordingToRecordingSearchConverter(), false, false));
        // Plain exits: Recorder, WorklistSearch, the import and export screens, Settings, Help,
        // WorklistManager and HomeScreen carry no converter.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.Recorder));
        // Shared InboxSearch exit converter.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.InboxSearch,
                        new AnalyzeRecordingToInboxSearchConverter(), false, false));
        // Shared RescueSearch exit converter.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.RescueSearch,
                        new AnalyzeRecordingToRescueSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EInitialActivity.WorklistManager));

        // Self-transition: the same analyze type can be re-entered with a new recording. The row
        // of eight targets starts here.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new AnalyzeRecordingToAnalyzeRestingEcgConverter(), true, true));
        // To AnalyzeRhythmEcg; the same converter class is used for this target from each of the
        // eight analyze sources.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new AnalyzeRecordingToAnalyzeRhythmEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new AnalyzeRecordingToAnalyzeExerciseEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new AnalyzeRecordingToAnalyzeErgoSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new AnalyzeRecordingToAnalyzeSpirometryConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new AnalyzeRecordingToAnalyzeSaEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        EAnalyzeRecordingActivities.AnalyzeRescue,
                        new AnalyzeRecordingToAnalyzeRescueConverter(), true, true));
        // Last of the eight mesh transitions from AnalyzeRestingEcg; PDF analysis is a member of
        // the mesh.
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                EAnalyzeRecordingActivities.AnalyzePdf, new AnalyzeRecordingToAnalyzePdfConverter(), true, true));
    }

    /**
     * VisualCompare links only to AnalyzeRestingEcg, in both directions, each with a converter.
     * All twelve exits to initial activities are plain, including PatientSearch, where the analyze
     * types use a converter.
     */
    private void addVisualCompareTransitions(final Set<Transition> allowedTransitions) {
        // The only way in.
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeRestingEcg, EVisualCompareActivities.VisualCompare,
                        new AnalyzeRestingEcgToVisualCompareConverter(), false, false));
        // Back to the resting analysis, with a converter.
        allowedTransitions.add(
                new Transition(EVisualCompareActivities.VisualCompare, EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new VisualCompareToAnalyzeRestingEcgConverter(), false, false));

        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.HomeScreen));
        // Plain exit, unlike the converter-backed one from the analyze activities.
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.PatientSearch));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.RecordingSearch));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.InboxSearch));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.RescueSearch));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.WorklistSearch));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.RecordingImport));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.Help));
        allowedTransitions.add(new Transition(EVisualCompareActivities.VisualCompare, EInitialActivity.WorklistManager));
    }

    /**
     * Same three groups as addAnalyzeRestingEcgTransitions, with AnalyzeRhythmEcg as source and
     * target of its own rows.
     */
    private void addAnalyzeRhythmEcgTransitions(final Set<Transition> allowedTransitions) {
        // Entries from the four searches.
        allowedTransitions.add(
                new Transition(EInitialActivity.PatientSearch, EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new PatientSearchToAnalyzeRhythmEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RecordingSearch, EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new RecordingSearchToAnalyzeRhythmEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.InboxSearch, EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new InboxSearchToAnalyzeRhythmEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RescueSearch, EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new RescueSearchToAnalyzeRhythmEcgConverter(), false, false));

        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.HomeScreen));
        // Shared search exit converters start here.
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.PatientSearch,
                        new AnalyzeRecordingToPatientSearchConverter(), false, false));
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.RecordingSearch,
                        new AnalyzeRecordingToRecordingSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                EInitialActivity.InboxSearch, new AnalyzeRecordingToInboxSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                EInitialActivity.RescueSearch, new AnalyzeRecordingToRescueSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, EInitialActivity.WorklistManager));

        // Mesh row for AnalyzeRhythmEcg.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new AnalyzeRecordingToAnalyzeRestingEcgConverter(), true, true));
        // Self-transition.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new AnalyzeRecordingToAnalyzeRhythmEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new AnalyzeRecordingToAnalyzeExerciseEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new AnalyzeRecordingToAnalyzeErgoSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new AnalyzeRecordingToAnalyzeSpirometryConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new AnalyzeRecordingToAnalyzeSaEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        EAnalyzeRecordingActivities.AnalyzeRescue,
                        new AnalyzeRecordingToAnalyzeRescueConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                EAnalyzeRecordingActivities.AnalyzePdf, new AnalyzeRecordingToAnalyzePdfConverter(), true, true));
    }

    /**
     * Same three groups with AnalyzeExerciseEcg. Entries from ParameterStart come from
     * addParameterStartTransitions, not from here.
     */
    private void addAnalyzeExericseEcgTransitions(final Set<Transition> allowedTransitions) {
        // Entries from the four searches.
        allowedTransitions.add(
                new Transition(EInitialActivity.PatientSearch, EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new PatientSearchToAnalyzeExerciseEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RecordingSearch, EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new RecordingSearchToAnalyzeExerciseEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.InboxSearch, EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new InboxSearchToAnalyzeExerciseEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RescueSearch, EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new RescueSearchToAnalyzeExerciseEcgConverter(), false, false));

        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.HomeScreen));
        // Shared search exit converters.
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.PatientSearch,
                        new AnalyzeRecordingToPatientSearchConverter(), false, false));
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.RecordingSearch,
                        new AnalyzeRecordingToRecordingSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.Recorder));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.InboxSearch,
                        new AnalyzeRecordingToInboxSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.RescueSearch,
                        new AnalyzeRecordingToRescueSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg, EInitialActivity.WorklistManager));

        // Mesh row for AnalyzeExerciseEcg.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new AnalyzeRecordingToAnalyzeRestingEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new AnalyzeRecordingToAnalyzeRhythmEcgConverter(), true, true));
        // Self-transition.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new AnalyzeRecordingToAnalyzeExerciseEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new AnalyzeRecordingToAnalyzeErgoSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new AnalyzeRecordingToAnalyzeSpirometryConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new AnalyzeRecordingToAnalyzeSaEcgConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                EAnalyzeRecordingActivities.AnalyzeRescue, new AnalyzeRecordingToAnalyzeRescueConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                EAnalyzeRecordingActivities.AnalyzePdf, new AnalyzeRecordingToAnalyzePdfConverter(), true, true));
    }

    /**
     * Same three groups with AnalyzeErgoSpirometry. No recorder in this class leads here; it is
     * reached only from the searches, ParameterStart and the mesh.
     */
    private void addAnalyzeErgoSpirometryTransitions(final Set<Transition> allowedTransitions) {
        // Entries from the four searches.
        allowedTransitions.add(
                new Transition(EInitialActivity.PatientSearch, EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new PatientSearchToAnalyzeErgoSpirometryConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RecordingSearch, EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new RecordingSearchToAnalyzeErgoSpirometryConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.InboxSearch, EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new InboxSearchToAnalyzeErgoSpirometryConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RescueSearch, EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new RescueSearchToAnalyzeErgoSpirometryConverter(), false, false));

        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.HomeScreen));
        // Shared search exit converters.
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.PatientSearch,
                        new AnalyzeRecordingToPatientSearchConverter(), false, false));
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.RecordingSearch,
                        new AnalyzeRecordingToRecordingSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.Recorder));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.InboxSearch,
                        new AnalyzeRecordingToInboxSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.RescueSearch,
                        new AnalyzeRecordingToRescueSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.RecordingExport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry, EInitialActivity.WorklistManager));

        // Mesh row for AnalyzeErgoSpirometry.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new AnalyzeRecordingToAnalyzeRestingEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new AnalyzeRecordingToAnalyzeRhythmEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new AnalyzeRecordingToAnalyzeExerciseEcgConverter(), true, true));
        // Self-transition.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new AnalyzeRecordingToAnalyzeErgoSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new AnalyzeRecordingToAnalyzeSpirometryConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new AnalyzeRecordingToAnalyzeSaEcgConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                EAnalyzeRecordingActivities.AnalyzeRescue, new AnalyzeRecordingToAnalyzeRescueConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                EAnalyzeRecordingActivities.AnalyzePdf, new AnalyzeRecordingToAnalyzePdfConverter(), true, true));
    }

    /**
     * The only analyze type with recorder sources. Besides the four searches, ParameterStart and
     * the mesh, the FVC, SVC and MVV recorders lead here. That makes this the sole path from
     * recording into analysis in this class.
     */
    private void addAnalyzeSpirometryTransitions(final Set<Transition> allowedTransitions) {
        // Entries from the four searches.
        allowedTransitions.add(
                new Transition(EInitialActivity.PatientSearch, EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new PatientSearchToAnalyzeSpirometryConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RecordingSearch, EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new RecordingSearchToAnalyzeSpirometryConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.InboxSearch, EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new InboxSearchToAnalyzeSpirometryConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RescueSearch, EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new RescueSearchToAnalyzeSpirometryConverter(), false, false));

        // The three sub-recorders, each with its own converter, link into spirometry analysis.
        // SpirometryRecorder itself does not.
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryFvcRecorder,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new SpirometryFvcRecorderAnalyzeSpirometryConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometrySvcRecorder,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new SpirometrySvcRecorderToAnalyzeSpirometryConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecorderActivities.SpirometryMvvRecorder,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new SpirometryMvvRecorderToAnalyzeSpirometryConverter(), false, false));

        // Exits to initial activities, matching the other analyze types.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.HomeScreen));
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.PatientSearch,
                        new AnalyzeRecordingToPatientSearchConverter(), false, false));
        allowedTransitions.add(
                new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.RecordingSearch,
                        new AnalyzeRecordingToRecordingSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.Recorder));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.InboxSearch,
                        new AnalyzeRecordingToInboxSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.RescueSearch,
                        new AnalyzeRecordingToRescueSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry, EInitialActivity.WorklistManager));

        // Mesh row for AnalyzeSpirometry.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new AnalyzeRecordingToAnalyzeRestingEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new AnalyzeRecordingToAnalyzeRhythmEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new AnalyzeRecordingToAnalyzeExerciseEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new AnalyzeRecordingToAnalyzeErgoSpirometryConverter(), true, true));
        // Self-transition.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new AnalyzeRecordingToAnalyzeSpirometryConverter(), true, true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new AnalyzeRecordingToAnalyzeSaEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        EAnalyzeRecordingActivities.AnalyzeRescue, new AnalyzeRecordingToAnalyzeRescueConverter(), true,
                        true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSpirometry,
                EAnalyzeRecordingActivities.AnalyzePdf, new AnalyzeRecordingToAnalyzePdfConverter(), true, true));
    }

    /**
     * Same three groups with AnalyzeSaEcg.
     */
    private void addAnalyzeSaEcgTransitions(final Set<Transition> allowedTransitions) {
        // Entries from the four searches.
        allowedTransitions.add(new Transition(EInitialActivity.PatientSearch,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new PatientSearchToAnalyzeSaEcgConverter(), false,
                false));
        allowedTransitions.add(new Transition(EInitialActivity.RecordingSearch,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new RecordingSearchToAnalyzeSaEcgConverter(), false,
                false));
        allowedTransitions.add(new Transition(EInitialActivity.InboxSearch,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new InboxSearchToAnalyzeSaEcgConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.RescueSearch,
                EAnalyzeRecordingActivities.AnalyzeSaEcg, new RescueSearchToAnalyzeSaEcgConverter(), false,
                false));

        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.HomeScreen));
        // Shared search exit converters.
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                EInitialActivity.PatientSearch, new AnalyzeRecordingToPatientSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                EInitialActivity.RecordingSearch, new AnalyzeRecordingToRecordingSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.InboxSearch,
                new AnalyzeRecordingToInboxSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.RescueSearch,
                new AnalyzeRecordingToRescueSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg, EInitialActivity.WorklistManager));

        // Mesh row for AnalyzeSaEcg.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                        EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new AnalyzeRecordingToAnalyzeRestingEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                        EAnalyzeRecordingActivities.AnalyzeRhythmEcg, new AnalyzeRecordingToAnalyzeRhythmEcgConverter(),
                        true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                        EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new AnalyzeRecordingToAnalyzeExerciseEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                        EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new AnalyzeRecordingToAnalyzeErgoSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry, new AnalyzeRecordingToAnalyzeSpirometryConverter(),
                        true, true));
        // Self-transition.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                        EAnalyzeRecordingActivities.AnalyzeSaEcg, new AnalyzeRecordingToAnalyzeSaEcgConverter(), true,
                        true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                        EAnalyzeRecordingActivities.AnalyzeRescue, new AnalyzeRecordingToAnalyzeRescueConverter(), true,
                        true));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeSaEcg,
                EAnalyzeRecordingActivities.AnalyzePdf, new AnalyzeRecordingToAnalyzePdfConverter(), true, true));
    }

    /**
     * Same three groups with AnalyzeRescue.
     */
    private void addAnalyzeRescueTransitions(final Set<Transition> allowedTransitions) {
        // Entries from the four searches, RescueSearch included.
        allowedTransitions
                .add(new Transition(EInitialActivity.PatientSearch, EAnalyzeRecordingActivities.AnalyzeRescue,
                        new PatientSearchToAnalyzeRescueConverter(), false, false));
        allowedTransitions
                .add(new Transition(EInitialActivity.RecordingSearch, EAnalyzeRecordingActivities.AnalyzeRescue,
                        new RecordingSearchToAnalyzeRescueConverter(), false, false));
        allowedTransitions
                .add(new Transition(EInitialActivity.InboxSearch, EAnalyzeRecordingActivities.AnalyzeRescue,
                        new InboxSearchToAnalyzeRescueConverter(), false, false));
        allowedTransitions
                .add(new Transition(EInitialActivity.RescueSearch, EAnalyzeRecordingActivities.AnalyzeRescue,
                        new RescueSearchToAnalyzeRescueConverter(), false, false));

        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.HomeScreen));
        // Shared search exit converters.
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                EInitialActivity.PatientSearch, new AnalyzeRecordingToPatientSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                EInitialActivity.RecordingSearch, new AnalyzeRecordingToRecordingSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.InboxSearch,
                new AnalyzeRecordingToInboxSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                EInitialActivity.RescueSearch, new AnalyzeRecordingToRescueSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue, EInitialActivity.WorklistManager));

        // Mesh row for AnalyzeRescue.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                        EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new AnalyzeRecordingToAnalyzeRestingEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                        EAnalyzeRecordingActivities.AnalyzeRhythmEcg, new AnalyzeRecordingToAnalyzeRhythmEcgConverter(),
                        true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                        EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new AnalyzeRecordingToAnalyzeExerciseEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                        EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new AnalyzeRecordingToAnalyzeErgoSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry, new AnalyzeRecordingToAnalyzeSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                        EAnalyzeRecordingActivities.AnalyzeSaEcg, new AnalyzeRecordingToAnalyzeSaEcgConverter(), true,
                        true));
        // Self-transition.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                        EAnalyzeRecordingActivities.AnalyzeRescue, new AnalyzeRecordingToAnalyzeRescueConverter(), true,
                        true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzeRescue,
                        EAnalyzeRecordingActivities.AnalyzePdf, new AnalyzeRecordingToAnalyzePdfConverter(), true, true));
    }

    /**
     * Same three groups with AnalyzePdf; the PDF analyze activity takes part in the mesh like the
     * others.
     */
    private void addAnalyzePdfTransitions(final Set<Transition> allowedTransitions) {
        // Entries from the four searches.
        allowedTransitions.add(new Transition(EInitialActivity.PatientSearch,
                EAnalyzeRecordingActivities.AnalyzePdf, new PatientSearchToAnalyzePdfConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.RecordingSearch,
                EAnalyzeRecordingActivities.AnalyzePdf, new RecordingSearchToAnalyzePdfConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.InboxSearch, EAnalyzeRecordingActivities.AnalyzePdf,
                new InboxSearchToAnalyzePdfConverter(), false, false));
        allowedTransitions.add(new Transition(EInitialActivity.RescueSearch, EAnalyzeRecordingActivities.AnalyzePdf,
                new RescueSearchToAnalyzePdfConverter(), false, false));

        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.HomeScreen));
        // Shared search exit converters.
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                EInitialActivity.PatientSearch, new AnalyzeRecordingToPatientSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                EInitialActivity.RecordingSearch, new AnalyzeRecordingToRecordingSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.InboxSearch,
                new AnalyzeRecordingToInboxSearchConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.RescueSearch,
                new AnalyzeRecordingToRescueSearchConverter(), false, false));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf, EInitialActivity.WorklistManager));

        // Mesh row for AnalyzePdf; it closes the 8 by 8 mesh, 64 transitions in all.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                        EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new AnalyzeRecordingToAnalyzeRestingEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                        EAnalyzeRecordingActivities.AnalyzeRhythmEcg, new AnalyzeRecordingToAnalyzeRhythmEcgConverter(),
                        true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                        EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new AnalyzeRecordingToAnalyzeExerciseEcgConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                        EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new AnalyzeRecordingToAnalyzeErgoSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                        EAnalyzeRecordingActivities.AnalyzeSpirometry, new AnalyzeRecordingToAnalyzeSpirometryConverter(), true, true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                        EAnalyzeRecordingActivities.AnalyzeSaEcg, new AnalyzeRecordingToAnalyzeSaEcgConverter(), true,
                        true));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                        EAnalyzeRecordingActivities.AnalyzeRescue, new AnalyzeRecordingToAnalyzeRescueConverter(), true,
                        true));
        // Self-transition.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.AnalyzePdf,
                        EAnalyzeRecordingActivities.AnalyzePdf, new AnalyzeRecordingToAnalyzePdfConverter(), true, true));
    }

    /**
     * ExternalAnalyzer is entered from PatientSearch, RecordingSearch and InboxSearch, but not
     * RescueSearch, plus ParameterStart. It resets input when returning to those three searches.
     * RescueSearch is a plain exit. It has no transition to or from any analyze type.
     */
    private void addExternalAnalyzerTransitions(final Set<Transition> allowedTransitions) {
        // Entries from three searches, each with its own converter.
        allowedTransitions.add(
                new Transition(EInitialActivity.PatientSearch, EAnalyzeRecordingActivities.ExternalAnalyzer,
                        new PatientSearchToExternalAnalyzerConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RecordingSearch, EAnalyzeRecordingActivities.ExternalAnalyzer,
                        new RecordingSearchToExternalAnalyzerConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.InboxSearch, EAnalyzeRecordingActivities.ExternalAnalyzer,
                        new InboxSearchToExternalAnalyzerConverter(), false, false));

        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.HomeScreen));
        // Resetting exits go to the searches it can be entered from, instead of the
        // AnalyzeRecordingTo*Search converters the analyze types use.
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer,
                EInitialActivity.PatientSearch, new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer,
                EInitialActivity.RecordingSearch, new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.InboxSearch,
                new ResetInputConverter(), false, false));
        // Plain, since RescueSearch is not a source of this activity.
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.RescueSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(EAnalyzeRecordingActivities.ExternalAnalyzer, EInitialActivity.WorklistManager));
    }

    /**
     * RecordingReassign is entered from all four searches with flags true, false. It returns to
     * each of them through ResetInputConverter; every other exit is plain.
     */
    private void addReassignRecordingTransitions(final Set<Transition> allowedTransitions) {
        // The first of four entries with flags true, false; NewWorkitem's entry is the only other
        // one.
        allowedTransitions.add(
                new Transition(EInitialActivity.PatientSearch, ERecordingReassignActivities.RecordingReassign,
                        new PatientSearchToRecordingReassignConverter(), true, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RecordingSearch, ERecordingReassignActivities.RecordingReassign,
                        new RecordingSearchToRecordingReassignConverter(), true, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.InboxSearch, ERecordingReassignActivities.RecordingReassign,
                        new InboxSearchToRecordingReassignConverter(), true, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.RescueSearch, ERecordingReassignActivities.RecordingReassign,
                        new RescueSearchToRecordingReassignConverter(), true, false));

        allowedTransitions
                .add(new Transition(ERecordingReassignActivities.RecordingReassign, EInitialActivity.HomeScreen));
        // Resetting exits back to the four searches.
        allowedTransitions.add(new Transition(ERecordingReassignActivities.RecordingReassign,
                EInitialActivity.PatientSearch, new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecordingReassignActivities.RecordingReassign,
                EInitialActivity.RecordingSearch, new ResetInputConverter(), false, false));
        allowedTransitions
                .add(new Transition(ERecordingReassignActivities.RecordingReassign, EInitialActivity.Recorder));
        allowedTransitions.add(new Transition(ERecordingReassignActivities.RecordingReassign,
                EInitialActivity.InboxSearch, new ResetInputConverter(), false, false));
        allowedTransitions.add(new Transition(ERecordingReassignActivities.RecordingReassign,
                EInitialActivity.RescueSearch, new ResetInputConverter(), false, false));
        // Plain exit to WorklistSearch.
        allowedTransitions.add(
                new Transition(ERecordingReassignActivities.RecordingReassign, EInitialActivity.WorklistSearch));
        allowedTransitions
                .add(new Transition(ERecordingReassignActivities.RecordingReassign, EInitialActivity.RecordingImport));
        allowedTransitions
                .add(new Transition(ERecordingReassignActivities.RecordingReassign, EInitialActivity.RecordingExport));
        allowedTransitions.add(new Transition(ERecordingReassignActivities.RecordingReassign, EInitialActivity.Settings));
        allowedTransitions.add(new Transition(ERecordingReassignActivities.RecordingReassign, EInitialActivity.Help));
        allowedTransitions
                .add(new Transition(ERecordingReassignActivities.RecordingReassign, EInitialActivity.WorklistManager));
    }

    /**
     * Adds thirteen outgoing transitions and no incoming ones. They lead to the eight analyze
     * types, ExternalAnalyzer and four recorders, each with a ParamStart converter and flags
     * false, false. The spirometry sub-recorders, the reviews, VisualCompare, the patient editors,
     * RecordingReassign and the workitems have no ParameterStart source here.
     */
    private void addParameterStartTransitions(final Set<Transition> allowedTransitions) {
        // One converter per target; no converter class is shared between these thirteen
        // transitions.
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.AnalyzePdf,
                        new ParamStartToAnalyzePdfConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.AnalyzeRestingEcg,
                        new ParamStartToAnalyzeRestingEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.AnalyzeRhythmEcg,
                        new ParamStartToAnalyzeRhythmEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.AnalyzeExerciseEcg,
                        new ParamStartToAnalyzeExerciseEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.AnalyzeErgoSpirometry,
                        new ParamStartToAnalyzeErgoSpirometryConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.AnalyzeSpirometry,
                        new ParamStartToAnalyzeSpirometryConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.AnalyzeSaEcg,
                        new ParamStartToAnalyzeSaEcgConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.AnalyzeRescue,
                        new ParamStartToAnalyzeRescueConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, EAnalyzeRecordingActivities.ExternalAnalyzer,
                        new ParamStartToExternalAnalyzerConverter(), false, false));
        // Recorders reachable from ParameterStart: resting, exercise, the spirometry hub and
        // external. The generic Recorder activity is reached through the mesh instead.
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, ERecorderActivities.RestingRecorder,
                        new ParamStartToRestingRecorderConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, ERecorderActivities.ExerciseRecorder,
                        new ParamStartToExerciseRecorderConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, ERecorderActivities.SpirometryRecorder,
                        new ParamStartToSpirometryRecorderConverter(), false, false));
        allowedTransitions.add(
                new Transition(EInitialActivity.ParameterStart, ERecorderActivities.ExternalRecorder,
                        new ParamStartToExternalRecorderConverter(), false, false));
    }

    /**
     * Links one type with every initial activity in both directions, using the two-argument
     * constructor, so none of these transitions carry a converter or flags. For example, with type
     * Help and values HomeScreen, Help and Settings, it adds HomeScreen→Help, Help→HomeScreen,
     * Settings→Help and Help→Settings. The Help/Help pair is skipped.
     */
    private void addTransitionToInitActivity(final Set<Transition> allowedTransitions, final ActivityType type) {
        for (final EInitialActivity activity : EInitialActivity.values()) {
            // Enum constants are singletons, so reference inequality is enough to skip the self
            // pair. That skip is why addTransitions adds Help→Help separately.
            if (type != activity) {
                // Incoming direction; the caller's loop also creates this pair from the other end.
                allowedTransitions.add(new Transition(activity, type));
                // Outgoing direction.
                allowedTransitions.add(new Transition(type, activity));
            }
        }
    }
}
