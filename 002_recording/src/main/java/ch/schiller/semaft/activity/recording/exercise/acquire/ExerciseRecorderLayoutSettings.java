/*
 * Declares two global XML settings that store the exercise recorder's activity bar and navigation
 * bar layouts. Each setting falls back to a fixed default ActivityConfig built by a private
 * factory method. The factories run once, when the static fields are initialised. Each setting key
 * extends the section name returned by getSectionName.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

/**
 * Specific xml settings for this recorder.
 */
public final class ExerciseRecorderLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * The default layout comes from getActivityDefaultConfig. It is built during class
     * initialisation, so the factory method must stay static and must not depend on other
     * settings.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL, ExerciseRecorderLayoutSettings.class, "ui.layout.exerciserecorderactivity.activitybar", false,
                    getActivityDefaultConfig(), ActivityConfig.class);

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT =
            xmlSetting(ESettingLevel.GLOBAL, ExerciseRecorderLayoutSettings.class, "ui.layout.exerciserecorderactivity.navigationbar", false,
                    getNavigationDefaultConfig(), ActivityConfig.class);

    @Override
    public String getSectionName() {
        return "ui.layout.exerciserecorderactivity"; // NON-NLS
    }

    /**
     * Every element has 0 as its first coordinate. The second coordinate is 0 to 6 for the seven
     * recorder views and 11 to 13 for the three actions, which leaves 7 to 10 unused. The views
     * are referenced through EExerciseRecorderViews keys, but the actions are plain string
     * literals, so the compiler cannot catch a renamed action key.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, EExerciseRecorderViews.Recording2xView.getKey()),
                new ActivityConfigElement(0, 1, EExerciseRecorderViews.Recording4xView.getKey()),
                new ActivityConfigElement(0, 2, EExerciseRecorderViews.Recording1xView.getKey()),
                new ActivityConfigElement(0, 3, EExerciseRecorderViews.Recording1x3View.getKey()),
                new ActivityConfigElement(0, 4, EExerciseRecorderViews.HookupView.getKey()),
                new ActivityConfigElement(0, 5, EExerciseRecorderViews.InterpretationView.getKey()),
                new ActivityConfigElement(0, 6, EExerciseRecorderViews.RecordingDetail.getKey()),
                new ActivityConfigElement(0, 11, "SelectEcgDeviceAction"),
                new ActivityConfigElement(0, 12, "DetectPmAction"),
                new ActivityConfigElement(0, 13, "DisplayFilterAction")
        ));
    }

    /**
     * The navigation bar places its five actions along the first coordinate, 0 to 4, with 0 as the
     * second, which is the opposite axis from the activity bar. The hold action uses
     * HoldResumeAction.KEY, so its name cannot drift from the action class.
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, "BackAction"),
                new ActivityConfigElement(1, 0, "PauseResumeAction"),
                new ActivityConfigElement(2, 0, HoldResumeAction.KEY),
                new ActivityConfigElement(3, 0, "NextStageAction"),
                new ActivityConfigElement(4, 0, "AcquireExerciseEcgAction")
        ));
    }

}
