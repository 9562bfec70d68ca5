/*
 * Declares two global XML settings that hold the activity-bar and navigation-bar layouts used by
 * RecorderActivity. Their defaults are built by the static helpers when the class initializes, so
 * the navigation default reflects the license options present at that moment. Each default element
 * refers to a view or action by its key string, and those strings must match the keys the
 * activity's views and actions use.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides the default layouts of views, actions and infonodes inside the
 * {@link RecorderActivity} and it's settings.
 *
 */
public final class RecorderLayoutSettings extends AbstractActionLayoutSettingsProvider
{
    /** The property holding the layout-information for the {@link ActivityBar} */
    public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT
                            = xmlSetting(ESettingLevel.GLOBAL,
                                         RecorderLayoutSettings.class,
                                         "ui.layout.recorderactivity.activitybar", //$NON-NLS-1$
                                         false,
                                         getActivityDefaultConfig(),
                                         ActivityConfig.class);

    /** The property holding the layout-information for the {@link NavigationBar} */
    public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT
                            = xmlSetting(ESettingLevel.GLOBAL,
                                         RecorderLayoutSettings.class,
                                         "ui.layout.recorderactivity.navigationbar", //$NON-NLS-1$
                                         false,
                                         getNavigationDefaultConfig(),
                                         ActivityConfig.class);

    public String getSectionName()
    {
        return "ui.layout.recorderctivity"; //$NON-NLS-1$
    }

    /**
     * @return the default layout for the {@link ActivityBar}
     */
    private static ActivityConfig getActivityDefaultConfig()
    {
        // The view key comes from ERecorderViews.getKey(), which gives "ERecorderViews" + "." +
        // "PatientDataView". The reuse action's key is written literally and must match that
        // action's own key. Arrays.asList gives a fixed-size list.
        List<ActivityConfigElement> elements = Arrays.asList(
                new ActivityConfigElement(0,
                                          0,
                                          ERecorderViews.PatientDataView.getKey()),
                new ActivityConfigElement(0,
                                          12,
                                          ClearDataAction.KEY),
                new ActivityConfigElement(0,
                                          13,
                                          "ReusePreviousPatientAction") //$NON-NLS-1$
        );
        return new ActivityConfig(elements);
    }

    /**
     * @return the default layout for the {@link NavigationBar}
     */
    private static ActivityConfig getNavigationDefaultConfig()
    {
        // A growable list is used because entries are added conditionally. With none of the three
        // options licensed, the result is an empty configuration.
        List<ActivityConfigElement> elements = new ArrayList<>();

        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.SpiroRecorder))
        {
            // Entries are added in the order spirometry, exercise, resting, with first arguments
            // 2, 3 and 4.
            elements.add(new ActivityConfigElement(2, 0, "StartSpirometryRecorderAction")); //$NON-NLS-1$
        }
        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExerciseRecorder))
        {
            elements.add(new ActivityConfigElement(3, 0, "StartExerciseRecorderAction")); //$NON-NLS-1$
        }
        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.RestingRecorder))
        {
            elements.add(new ActivityConfigElement(4, 0, "StartRestingRecorderAction")); //$NON-NLS-1$
        }

        // No default entry exists for StartExternalRecorderAction, even when the ExternalRecorder
        // option is licensed.
        return new ActivityConfig(elements);
    }
}
