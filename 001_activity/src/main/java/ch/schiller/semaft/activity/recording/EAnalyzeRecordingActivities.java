/*
 * Lists the analysis activities as ActivityType values: eight in-application analyzers, each one a
 * possible result of AnalyzeRecordingNavigator, plus ExternalAnalyzer, which that navigator never
 * returns.
 */
package ch.schiller.semaft.activity.recording;

import ch.schiller.ui.workflow.ActivityType;

/**
 * Navigation graph for analyze recording activities.
 */
public enum EAnalyzeRecordingActivities implements ActivityType {
  /*
   * -------------------------------------------------------------
   * -------------- EditorActivities ---------------------------
   * -------------------------------------------------------------
   */
  AnalyzePdf,
  AnalyzeRestingEcg,
  AnalyzeRhythmEcg,
  AnalyzeExerciseEcg,
  AnalyzeErgoSpirometry,
  AnalyzeSpirometry,
  AnalyzeSaEcg,
  AnalyzeRescue,
/*
   * -------------------------------------------------------------
   * -------------- External Activities---------------------------
   * -------------------------------------------------------------
   */

  ExternalAnalyzer
}
