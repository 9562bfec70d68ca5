/*
 * Holds the global, XML-stored layouts of the FVC review activity's activity bar and navigation
 * bar, together with defaults listing which views and actions they show. Both defaults are built
 * once, when class initialization creates the two static settings.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.fvc;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class SpirometryFvcReviewLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * The section name is the same prefix that both setting keys below start with.
     */
    public String getSectionName () {return "ui.layout.spirometryfvcreviewactivity"; }

    /**
     * View entries take their ids from ESpirometryFvcReviewViews.getKey, e.g.
     * ESpirometryFvcReviewViews.FvcView, while the PDF and print entries are literal strings.
     */
    private static ActivityConfig getActivityDefaultConfig() {
        return new ActivityConfig(
                Arrays.asList(
                        new ActivityConfigElement(0, 0, ESpirometryFvcReviewViews.FvcView.getKey()),
                        new ActivityConfigElement(0, 1, ESpirometryFvcReviewViews.RecordingDetailView.getKey()),
                        new ActivityConfigElement(0, 12, "SelectPdfAction"),
                        new ActivityConfigElement(0, 13, "SelectPrintAction")
                )
        );
    }

    /**
     * Default navigation bar holding the SVC and MVV switches plus the add-trial and store
     * actions. Their ids are literal strings, not derived from the action classes, so renaming an
     * action class leaves them unchanged.
     */
    private static ActivityConfig getNavigationDefaultConfig() {
        return new ActivityConfig(
                Arrays.asList(
                        new ActivityConfigElement(0, 0, "SwitchToSvcAction"),
                        new ActivityConfigElement(1, 0, "SwitchToMvvAction"),
                        new ActivityConfigElement(3, 0, "AddTrialAction"),
                        new ActivityConfigElement(4, 0, "StoreSpirometryAction")
                )
        );
    }

    /**
     * Setting to store the layout of the activitybar
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(
            ESettingLevel.GLOBAL,
            SpirometryFvcReviewLayoutSettings.class,
            "ui.layout.spirometryfvcreviewactivity.activitybar",
            false,
            getActivityDefaultConfig(),
            ActivityConfig.class);

    /**
     * Setting to store the layout of the navigationbar
     */
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(
            ESettingLevel.GLOBAL,
            SpirometryFvcReviewLayoutSettings.class,
            "ui.layout.spirometryfvcreviewactivity.navigationbar",
            false,
            getNavigationDefaultConfig(),
            ActivityConfig.class);
}
