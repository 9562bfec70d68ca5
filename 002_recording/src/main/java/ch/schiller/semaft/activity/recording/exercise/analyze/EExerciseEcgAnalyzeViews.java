/*
 * Lists the view types of the exercise ECG analysis workflow, giving each one a stable key and a
 * translated display name.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EExerciseEcgAnalyzeViews implements ViewType {
    Summary,
    ContinuousRhythm, Rhythm1xNView, Rhythm2xNView,
    Average1xNView, Average2xNView,
    EventView,
    RecordingDetailView,
    STTableView,
    StepRhythm1xNView,StepRhythm2xNView,
    StepMeasurementsView,
    StepRemeasureView,
    StepAverageView,
    StepSequentialView,
    STTrendView,
    PdfView;


    @Override
    public String getKey() {
        // Prefixes the constant with the enum's simple name, so Summary yields the key
        // EExerciseEcgAnalyzeViews.Summary.
        return getClass().getSimpleName() + "." + name();
    }

    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
