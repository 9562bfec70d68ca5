/*
 * Declares two global layout settings for the exercise review screen, one for the activity bar and
 * one for the navigation bar, each with a built-in default. The defaults place entries by two grid
 * coordinates and a key. View keys come from EExerciseEcgReviewViews.getKey, which uses the
 * constant name, so renaming a constant changes the key a stored layout must match. Actions are
 * named by plain strings.
 */
package ch.schiller.semaft.activity.recording.exercise.review;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class ExerciseEcgReviewLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * Both setting keys start with the section name returned by getSectionName.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(
            ESettingLevel.GLOBAL,
            ExerciseEcgReviewLayoutSettings.class,
            "ui.layout.exercisereviewactivity.activitybar",
            false,
            getActivityDefaultConfig(),
            ActivityConfig.class);

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(
    		ESettingLevel.GLOBAL,
            ExerciseEcgReviewLayoutSettings.class,
            "ui.layout.exercisereviewactivity.navigationbar",
            false,
            getNavigationDefaultConfig(),
            ActivityConfig.class);

    @Override
    public String getSectionName() {
        return "ui.layout.exercisereviewactivity";
    }

    /**
     * All entries share first coordinate 0 and take second coordinates 0 to 13. StepRhythm2xNView,
     * StepMeasurementsView, StepAverageView and StepSequentialView are left out of the default,
     * and so are the direct PDF and print actions.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, EExerciseEcgReviewViews.Summary.getKey()),
                new ActivityConfigElement(0, 1, EExerciseEcgReviewViews.ContinuousRhythm.getKey()),
                new ActivityConfigElement(0, 2, EExerciseEcgReviewViews.Rhythm1xNView.getKey()),
                new ActivityConfigElement(0, 3, EExerciseEcgReviewViews.Rhythm2xNView.getKey()),
                new ActivityConfigElement(0, 4, EExerciseEcgReviewViews.Average1xNView.getKey()),
                new ActivityConfigElement(0, 5, EExerciseEcgReviewViews.Average2xNView.getKey()),
                new ActivityConfigElement(0, 6, EExerciseEcgReviewViews.StepRhythm1xNView.getKey()),
                new ActivityConfigElement(0, 7, EExerciseEcgReviewViews.EventView.getKey()),
                new ActivityConfigElement(0, 8, EExerciseEcgReviewViews.RecordingDetailView.getKey()),
                new ActivityConfigElement(0, 9, EExerciseEcgReviewViews.STTableView.getKey()),
                new ActivityConfigElement(0, 10, EExerciseEcgReviewViews.STTrendView.getKey()),
                new ActivityConfigElement(0, 11, "SelectPdfAction"),
                new ActivityConfigElement(0, 12, "SelectPrintAction"),
                new ActivityConfigElement(0, 13, "DisplayFilterAction")));
    }

    /**
     * The default navigation bar holds only the store action, at coordinates (4, 0).
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(4, 0, "StoreRecordingAction")));
    }

}
