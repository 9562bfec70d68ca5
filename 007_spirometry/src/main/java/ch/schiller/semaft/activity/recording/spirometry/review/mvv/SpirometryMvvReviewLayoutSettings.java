/*
 * Provides the default, globally stored layouts of the activity bar and the navigation bar for the
 * MVV review. Each layout is an ActivityConfig whose elements pair two numbers with a view key or
 * an action name. SpirometryMvvReviewActivity reads both settings and feeds them to its print
 * accelerator handler.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.mvv;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class SpirometryMvvReviewLayoutSettings extends AbstractActionLayoutSettingsProvider {

    /**
     * Global XML setting under the section key. The false argument and the default config from the
     * static builder below complete it. The default must be built before this field initializes,
     * which the static method call guarantees.
     */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            SpirometryMvvReviewLayoutSettings.class, "ui.layout.spirometrymvvreviewactivity.activitybar",
            false, getActivityDefaultConfig(), ActivityConfig.class);

    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
            SpirometryMvvReviewLayoutSettings.class, "ui.layout.spirometrymvvreviewactivity.navigationbar",
            false, getNavigationDefaultConfig(), ActivityConfig.class);

    @Override
    public String getSectionName() {
        return "ui.layout.spirometrymvvreviewactivity";
    }

    private static ActivityConfig getActivityDefaultConfig() {

        // The view entries use the keys from ESpirometryMvvReviewViews.getKey, so renaming an enum
        // constant changes the key this default stores.
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, ESpirometryMvvReviewViews.MvvView.getKey()),
                new ActivityConfigElement(0, 1, ESpirometryMvvReviewViews.RecordingDetailView.getKey()),
                new ActivityConfigElement(0, 12, "SelectPdfAction"),
                new ActivityConfigElement(0, 13, "SelectPrintAction")));
    }

    private static ActivityConfig getNavigationDefaultConfig(){

        // The first number runs 0, 1, 3, 4 here, skipping 2, while the second is 0 throughout. The
        // strings name the switch, add-trial and store actions wired up in the activity.
        return new ActivityConfig(Arrays.asList(
                new ActivityConfigElement(0, 0, "SwitchToFvcAction"),
                new ActivityConfigElement(1, 0, "SwitchToSvcAction"),
                new ActivityConfigElement(3, 0, "AddTrialAction"),
                new ActivityConfigElement(4, 0, "StoreSpirometryAction"))
        );
    }
}
