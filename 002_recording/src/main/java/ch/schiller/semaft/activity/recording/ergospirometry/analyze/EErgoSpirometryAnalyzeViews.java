package ch.schiller.semaft.activity.recording.ergospirometry.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

/**
 * defines the analyze view for ergo spirometry.
 */
public enum EErgoSpirometryAnalyzeViews implements ViewType {
    /**
     * summary view.
     */
    Summary,

    /**
     * the continuous view
     */
    ContinuousRhythm,

    /**
     * The mx n view of the rhythm.
     */
    Rhythm1xNView,

    /**
     * The 2 x n view of the rhythm.
     */
    Rhythm2xNView,

    /**
     * the average mx n view.
     */
    Average1xNView,

    /**
     * The average 2xN view.
     */
    Average2xNView,

    /**
     * The event view.
     */
    EventView,

    /**
     * The recording detail review view
     */
    RecordingDetailView,

    /**
     * The STTable view
     */
    STTableView,

    /**
     * The step rhythm 1xN view
     */
    StepRhythm1xNView,

    /**
     * The step rhythm 2xN view
     */
    StepRhythm2xNView,

    /**
     * The step-view for measurements.
     */
    StepMeasurementsView,

    /**
     * The step-view for remeasure.
     */
    StepRemeasureView,

    /**
     * The step-view for average.
     */
    StepAverageView,

    /**
     * The sequential step-view.
     */
    StepSequentialView,

    /**
     * The ST-trend view.
     */
    STTrendView,


    /**
     * The PDF view
     */
    PdfView;

    /**
     * Renaming a constant changes its key, so a matching "EExerciseEcgAnalyzeViews." entry must
     * exist for the new name.
     */
    @Override
    public String getKey() {
        // translation keys are shared with the exercise ecg views
        return "EExerciseEcgAnalyzeViews." + this.name();
    }

    /**
     * The label comes from the translator. The key above decides which entry is used.
     */
    @Override
    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
