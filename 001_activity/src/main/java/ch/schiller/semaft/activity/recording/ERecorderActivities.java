/*
 * Lists recording and review activities as ActivityType values. There are recorders for resting,
 * exercise and spirometry, with FVC, SVC and MVV spirometry variants, and review activities for
 * three ECG kinds and the three spirometry tests. ExternalRecorder stands apart under the external
 * heading.
 */
package ch.schiller.semaft.activity.recording;

import ch.schiller.ui.workflow.ActivityType;

/**
 * Navigation graph for recording activities
 */
public enum ERecorderActivities implements ActivityType {
  /*
  * -------------------------------------------------------------
  * -------------- EditorActivities ---------------------------
  * -------------------------------------------------------------
  */
  RestingRecorder,
  ExerciseRecorder,
  SpirometryRecorder,
  SpirometryFvcRecorder,
  SpirometrySvcRecorder,
  SpirometryMvvRecorder,

  ReviewRestingEcg,
  ReviewRhythmEcg,
  ReviewExerciseEcg,

  /**
   * These review entries pair with the FVC, SVC and MVV recorders above.
   */
  ReviewSpirometryFvc,
  ReviewSpirometrySvc,
  ReviewSpirometryMvv,
  /*
   * -------------------------------------------------------------
   * -------------- External Activities---------------------------
   * -------------------------------------------------------------
   */

  ExternalRecorder
}
