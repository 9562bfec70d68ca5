/*
 * Chooses the analysis activity for a recording. A recording without a single SEMA3-format file
 * goes to the PDF analyzer whatever its type. Otherwise the recording type selects one of seven
 * analyzers, and any other type throws UnsupportedOperationException.
 */
package ch.schiller.semaft.activity.recording;

import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ui.workflow.ActivityType;

/**
 * Determines which analyzer action should be performed for the recording type.
 */
public class AnalyzeRecordingNavigator {

  public ActivityType getAnalyzeActivity(Recording recording) {
    // The file-format check runs before the type switch, so a recording without SEMA3 data never
    // reaches the throwing default, even when its type is unsupported.
    if (recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) == null) {
      return EAnalyzeRecordingActivities.AnalyzePdf;
    }

    switch (recording.getRecordingType()) {
      case RestingECG:
        return EAnalyzeRecordingActivities.AnalyzeRestingEcg;

      case RestingRhythm:
        return EAnalyzeRecordingActivities.AnalyzeRhythmEcg;

      case ExerciseECG:
        return EAnalyzeRecordingActivities.AnalyzeExerciseEcg;

      case ErgoSpirometry:
        return EAnalyzeRecordingActivities.AnalyzeErgoSpirometry;

      case Spirometry:
        return EAnalyzeRecordingActivities.AnalyzeSpirometry;

      case SaECG:
        return EAnalyzeRecordingActivities.AnalyzeSaEcg;

      case Rescue:
        return EAnalyzeRecordingActivities.AnalyzeRescue;

      default:
        throw new UnsupportedOperationException("Recording type is not supported at the moment: " + recording.getRecordingType());
    }
  }
}
