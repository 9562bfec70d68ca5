/*
 * Maps each workflow activity type to a new, empty data model for that activity. createDataModel
 * tests the requested type by reference against constants from several activity groups in one
 * if/else chain and returns a new model from the first matching branch. The factory keeps no
 * state, and each branch calls new, so two calls never share a model instance. Several types map
 * to the same model class; for example, ReviewRestingEcg and AnalyzeRestingEcg both yield
 * SemaRestingEcgModel. Any type without a branch, null included, ends in an IllegalStateException.
 */
package ch.schiller.semaft.app.statemachine;

import ch.schiller.recording.model.FullWorkitemModel;
import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerModel;
import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderModel;
import ch.schiller.semaft.activity.help.HelpModel;
import ch.schiller.semaft.activity.homescreen.HomeScreenModel;
import ch.schiller.semaft.activity.importexport.exp.RecordingExportModel;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportModel;
import ch.schiller.semaft.activity.inbox.InboxSearchModel;
import ch.schiller.semaft.activity.parameterstart.ParameterStartModel;
import ch.schiller.semaft.activity.patient.EPatientActivities;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchModel;
import ch.schiller.semaft.activity.reassign.ERecordingReassignActivities;
import ch.schiller.semaft.activity.reassign.RecordingReassignModel;
import ch.schiller.semaft.activity.recorder.RecorderModel;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.exercise.acquire.ExerciseRecorderModel;
import ch.schiller.semaft.activity.recording.exercise.analyze.SemaExerciseEcgModel;
import ch.schiller.semaft.activity.recording.rescue.analyze.SemaRescueModel;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.EVisualCompareActivities;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.VisualCompareModel;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.activity.recording.saecg.analyze.SemaSaEcgModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.activity.recording.spirometry.calibration.SpirometryCalibrationModel;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchModel;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchModel;
import ch.schiller.semaft.activity.worklist.manager.EWorklistManagerActivities;
import ch.schiller.semaft.activity.worklist.manager.WorklistManagerModel;
import ch.schiller.semaft.activity.worklist.manager.newworkitem.NewWorkitemModel;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderModel;
import ch.schiller.semaft.recording.analyze.pdf.SemaPdfModel;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.settings.SettingsModel;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory;

/**
 * Factory for creating the data model of activities with a {@link ActivityType}.
 */
final class WorkflowDataModelFactory implements IWorkflowDataModelFactory {
  /**
   * Every check uses ==, so only the exact constant objects named here match; an object that is
   * equal to one of them in some other sense falls through to the exception. A new activity type
   * needs its own branch here, otherwise requesting its model throws at runtime instead of failing
   * at compile time.
   */
  @Override
  public WorkflowDataModel createDataModel(ActivityType type) {
    // The start-screen entries from the initial-activity group are tested first, and each of them
    // gets its own model class.
    if (type == EInitialActivity.HomeScreen) {
      return new HomeScreenModel();
    } else if (type == EInitialActivity.PatientSearch) {
      return new PatientSearchModel();
    } else if (type == EInitialActivity.RecordingSearch) {
      return new RecordingSearchModel();
    } else if (type == EInitialActivity.Recorder) {
      return new RecorderModel();
    } else if (type == EInitialActivity.WorklistSearch) {
      // The WorklistSearch type is backed by the worklist recorder model, not by a search model,
      // so the constant name and the model name differ when you trace this activity.
      return new WorklistRecorderModel();
    } else if (type == EInitialActivity.WorklistManager) {
      return new WorklistManagerModel();
    } else if (type == EInitialActivity.RecordingImport) {
      return new RecordingImportModel();
    } else if (type == EInitialActivity.RecordingExport) {
      return new RecordingExportModel();
    } else if (type == EInitialActivity.Settings) {
      return new SettingsModel();
    } else if (type == EInitialActivity.Help) {
      return new HelpModel();
    } else if (type == ERecorderActivities.RestingRecorder) {
      return new RestingRecorderModel();
    } else if (type == ERecorderActivities.ReviewRestingEcg) {
      return new SemaRestingEcgModel();
    } else if (type == ERecorderActivities.ReviewRhythmEcg) {
      return new SemaRhythmEcgModel();
    } else if (type == ERecorderActivities.ExerciseRecorder) {
      return new ExerciseRecorderModel();
    } else if (type == ERecorderActivities.ReviewExerciseEcg) {
      return new SemaExerciseEcgModel();
    } else if (type == ERecorderActivities.SpirometryRecorder) {
      return new SpirometryRecorderModel();
    } else if (type == ERecorderActivities.SpirometryFvcRecorder) {
      return new SpirometryFvcRecorderModel();
    } else if (type == ERecorderActivities.SpirometrySvcRecorder) {
      return new SpirometrySvcRecorderModel();
    } else if (type == ERecorderActivities.SpirometryMvvRecorder) {
      return new SpirometryMvvRecorderModel();
    } else if (type == ERecorderActivities.ReviewSpirometryFvc) {
      return new SemaSpirometryModel();
    } else if (type == ERecorderActivities.ReviewSpirometrySvc) {
      return new SemaSpirometryModel();
    } else if (type == ERecorderActivities.ReviewSpirometryMvv) {
      return new SemaSpirometryModel();
    } else if (type == ERecorderActivities.ExternalRecorder) {
      return new ExternalRecorderModel();
    } else if (type == EPatientActivities.EditPatient) {
      return new EditPatientModel();
    } else if (type == EPatientActivities.NewPatient) {
      return new EditPatientModel();
    } else if (type == EAnalyzeRecordingActivities.AnalyzeRestingEcg) {
      return new SemaRestingEcgModel();
    } else if (type == EVisualCompareActivities.VisualCompare) {
      return new VisualCompareModel();
    } else if (type == EAnalyzeRecordingActivities.AnalyzeRhythmEcg) {
      return new SemaRhythmEcgModel();
    } else if (type == EAnalyzeRecordingActivities.AnalyzeExerciseEcg || type == EAnalyzeRecordingActivities
        .AnalyzeErgoSpirometry) {
      // The exercise ECG and the ergo-spirometry analyze types both land here, which is why two
      // converters in the analyze-recording package both target SemaExerciseEcgModel.
      return new SemaExerciseEcgModel();
    } else if (type == EAnalyzeRecordingActivities.AnalyzeSpirometry) {
      return new SemaSpirometryModel();
    } else if (type == EAnalyzeRecordingActivities.AnalyzeSaEcg) {
      return new SemaSaEcgModel();
    } else if (type == EAnalyzeRecordingActivities.AnalyzeRescue) {
      return new SemaRescueModel();
    } else if (type == EAnalyzeRecordingActivities.AnalyzePdf) {
      return new SemaPdfModel();
    } else if (type == EAnalyzeRecordingActivities.ExternalAnalyzer) {
      return new ExternalAnalyzerModel();
    } else if (type == ERecordingReassignActivities.RecordingReassign) {
      return new RecordingReassignModel();
    } else if (type == EInitialActivity.ParameterStart) {
      // More initial-activity constants are tested after the analyze and reassign groups; with
      // identity checks, the first matching branch decides the result.
      return new ParameterStartModel();
    } else if (type == EInitialActivity.InboxSearch) {
      return new InboxSearchModel();
    } else if (type == EInitialActivity.RescueSearch) {
      return new RescueSearchModel();
    } else if (type == EInitialActivity.SpirometryCalibration) {
      return new SpirometryCalibrationModel();
    } else if (type == EWorklistManagerActivities.NewWorkitem) {
      return new NewWorkitemModel();
    } else if (type == EWorklistManagerActivities.ViewWorkitem) {
      // ViewWorkitem is the only type whose model class comes from the recording model package
      // instead of an activity package.
      return new FullWorkitemModel();
    } else {
      // Reached for any type with no branch above; for a null type the message ends in the text
      // null. Callers get an unchecked exception, never a null model.
      throw new IllegalStateException("Unable to create model for activity type: " + type);
    }
  }
}
