/*
 * Declares two global, XML-stored layout settings for the ergospirometry analyze activity: one for
 * the activity bar and one for the navigation bar. Both keys sit under the section name that
 * getSectionName returns. Each setting is given a default ActivityConfig that is built by a
 * private factory method. The static initialisers call those factory methods while the class
 * loads, so the defaults exist before either setting is read.
 */
package ch.schiller.semaft.activity.recording.ergospirometry.analyze;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class ErgoSpirometryAnalyzeLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * Activity bar layout. Its default lists the eleven analyze views first, then the three PDF,
     * print and display-filter actions, all in one ActivityConfig.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, ErgoSpirometryAnalyzeLayoutSettings.class, "ui.layout.ergospirometryanalyzeactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, ErgoSpirometryAnalyzeLayoutSettings.class, "ui.layout.ergospirometryanalyzeactivity.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);

    @Override
    public String getSectionName() {
        // Matches the prefix of both setting keys above, so the two layouts are grouped under this
        // section.
        return "ui.layout.ergospirometryanalyzeactivity";
    }

    /**
     * Every element gets 0 as its first number, and the second number runs from 0 to 13 in the
     * order listed. Views and actions are identified by string keys: views take theirs from
     * EErgoSpirometryAnalyzeViews, and the three actions use literal names.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
            new ActivityConfigElement(0, 0, EErgoSpirometryAnalyzeViews.Summary.getKey()),
            new ActivityConfigElement(0, 1, EErgoSpirometryAnalyzeViews.ContinuousRhythm.getKey()),
            new ActivityConfigElement(0, 2, EErgoSpirometryAnalyzeViews.Rhythm1xNView.getKey()),
            new ActivityConfigElement(0, 3, EErgoSpirometryAnalyzeViews.Rhythm2xNView.getKey()),
            new ActivityConfigElement(0, 4, EErgoSpirometryAnalyzeViews.Average1xNView.getKey()),
            new ActivityConfigElement(0, 5, EErgoSpirometryAnalyzeViews.Average2xNView.getKey()),
            new ActivityConfigElement(0, 6, EErgoSpirometryAnalyzeViews.StepRhythm1xNView.getKey()),
            new ActivityConfigElement(0, 7, EErgoSpirometryAnalyzeViews.EventView.getKey()),
            new ActivityConfigElement(0, 8, EErgoSpirometryAnalyzeViews.RecordingDetailView.getKey()),
            new ActivityConfigElement(0, 9, EErgoSpirometryAnalyzeViews.STTableView.getKey()),
            new ActivityConfigElement(0, 10, EErgoSpirometryAnalyzeViews.STTrendView.getKey()),

            new ActivityConfigElement(0, 11, "SelectPdfAction"),
            new ActivityConfigElement(0, 12, "SelectPrintAction"),
            new ActivityConfigElement(0, 13, "DisplayFilterAction")
        ));
    }

    /**
     * Places the back action at (0, 0) and the update action at (4, 0). The update action's key
     * comes from UpdateErgoSpirometryAction.KEY, so renaming that constant changes the stored
     * default as well.
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        return new ActivityConfig(Arrays.asList(
            new ActivityConfigElement(0, 0, "BackAction"),
            new ActivityConfigElement(4, 0, UpdateErgoSpirometryAction.KEY)
        ));
    }

}
