/*
 * Names each view of the exercise ECG review screen. A constant's key is the enum name plus the
 * constant name, such as "EExerciseEcgReviewViews.Summary", and EnumTranslator supplies its
 * display name.
 */
package ch.schiller.semaft.activity.recording.exercise.review;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EExerciseEcgReviewViews implements ViewType {

	Summary,
	ContinuousRhythm,
	Rhythm1xNView,
	Rhythm2xNView,
	Average1xNView,
	Average2xNView,
	EventView,
	RecordingDetailView,
	STTableView,
	STTrendView,
	StepRhythm1xNView,
	StepRhythm2xNView,
	StepMeasurementsView,
	StepAverageView,
	StepSequentialView;

	@Override
	public String getKey() {
		return "EExerciseEcgReviewViews." + name();
	}

	@Override
	public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
	
}
