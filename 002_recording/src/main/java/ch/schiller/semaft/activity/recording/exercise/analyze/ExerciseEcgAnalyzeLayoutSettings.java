/*
 * Provides two global XML settings that hold the layouts of the exercise ECG analyze activity bar
 * and navigation bar. Each setting falls back to a default layout built here when nothing is
 * stored.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.recording.acquire.DisplayFilterAction;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class ExerciseEcgAnalyzeLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /** The user's configuration for the exercise ecg analyze activity bar. */
    public final static XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(
            ESettingLevel.GLOBAL,
            ExerciseEcgAnalyzeLayoutSettings.class,
            "ui.layout.exerciseecganalyzeactivity.activitybar",
            false,
            getActivityDefaultConfig(),
            ActivityConfig.class);
    /** The user's configuration for the exercise ecg analyze navigation bar. */
    public final static XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(
        ESettingLevel.GLOBAL,
        ExerciseEcgAnalyzeLayoutSettings.class,
        "ui.layout.exerciseecganalyzeactivity.navigationbar",
        false,
        getNavigationDefaultConfig(),
        ActivityConfig.class);

    /**
     * The section name is the common prefix of both setting keys.
     */
    @Override
    public String getSectionName() {
        return "ui.layout.exerciseecganalyzeactivity";
    }

    /**
     * Views are referenced by their enum key and actions by a name string. The step measurement,
     * step average, step rhythm 2xN, step sequential and PDF views are left out of this default.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
            new ActivityConfigElement(0, 0, EExerciseEcgAnalyzeViews.Summary.getKey()),
            new ActivityConfigElement(0, 1, EExerciseEcgAnalyzeViews.ContinuousRhythm.getKey()),
            new ActivityConfigElement(0, 2, EExerciseEcgAnalyzeViews.Rhythm1xNView.getKey()),
            new ActivityConfigElement(0, 3, EExerciseEcgAnalyzeViews.Rhythm2xNView.getKey()),
            new ActivityConfigElement(0, 4, EExerciseEcgAnalyzeViews.Average1xNView.getKey()),
            new ActivityConfigElement(0, 5, EExerciseEcgAnalyzeViews.Average2xNView.getKey()),
            new ActivityConfigElement(0, 6, EExerciseEcgAnalyzeViews.StepRhythm1xNView.getKey()),
            new ActivityConfigElement(0, 7, EExerciseEcgAnalyzeViews.EventView.getKey()),
            new ActivityConfigElement(0, 8, EExerciseEcgAnalyzeViews.RecordingDetailView.getKey()),
            new ActivityConfigElement(0, 9, EExerciseEcgAnalyzeViews.STTableView.getKey()),
            new ActivityConfigElement(0, 10, EExerciseEcgAnalyzeViews.STTrendView.getKey()),
            new ActivityConfigElement(0, 11, "SelectPdfAction"),
            new ActivityConfigElement(0, 12, "SelectPrintAction"),
            new ActivityConfigElement(0, 13, DisplayFilterAction.class.getSimpleName())
        ));
    }

    /**
     * Back is placed at (0, 0) and update at (4, 0). Both keys come from getSimpleName, so
     * renaming either class changes the key that stored layouts must match.
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, BackAction.class.getSimpleName()),
                new ActivityConfigElement(4, 0, UpdateExerciseEcgAction.class.getSimpleName())
        ));
    }
}
