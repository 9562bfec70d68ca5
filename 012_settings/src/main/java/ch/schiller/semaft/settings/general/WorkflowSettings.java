/*
 * Declares four user-level enum settings for the workflow section. Their allowed values, and the
 * recorder mode's default, are worked out from the licence options. These values are computed in
 * static initialisers, so the licence service must be reachable through ServiceLookup when the
 * class first loads, and the lists are built only once. Home screen, patient search and recording
 * search are always offered as initial activities. Other activities are added only for matching
 * licence options. The recorder mode offers Internal only with a recorder option and External only
 * with the external recorder option.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.services.pdq.EPDQMode;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The workflow settings.
 */
public class WorkflowSettings extends AbstractSettingsProvider
{

    /**
     * The initial activity.
     */
    public static final EnumSettingsProperty<EInitialActivity> INITIAL_ACTIVITY = enumSetting(ESettingLevel.USER,
            WorkflowSettings.class, "generalsettings.initialactivity", Boolean.FALSE, EInitialActivity.class,
            EInitialActivity.HomeScreen, getAvailableActivities());

    /**
     * The PDQ mode.
     */
    public static final EnumSettingsProperty<EPDQMode> PDQ_MODE = enumSetting(ESettingLevel.USER,
            WorkflowSettings.class, "generalsettings.workflow.pdqmode", Boolean.FALSE, EPDQMode.class,
            EPDQMode.PDQByPatientId);

    /**
     * The analyzer mode.
     */
    public static final EnumSettingsProperty<ESystemMode> ANALYZER_MODE = enumSetting(ESettingLevel.USER,
            WorkflowSettings.class, "generalsettings.workflow.analyzer", Boolean.FALSE, ESystemMode.class,
            ESystemMode.Internal);

    /**
     * The recorder mode.
     */
    public static final EnumSettingsProperty<ESystemMode> RECORDER_MODE = enumSetting(ESettingLevel.USER,
            WorkflowSettings.class, "generalsettings.workflow.recorder", Boolean.FALSE, ESystemMode.class,
            getDefaultRecorderMode(), getAvailableRecorderModes());

    /**
     * Section key under which these settings are grouped.
     */
    public String getSectionName() {
        return "generalsettings.workflow";
    }

    /**
     * The array keeps insertion order: the three base activities first, then the licence-dependent
     * ones in the order tested below.
     */
    private static EInitialActivity[] getAvailableActivities() {
        List<EInitialActivity> initialActivities = new ArrayList<>();

        initialActivities.add(EInitialActivity.HomeScreen);
        initialActivities.add(EInitialActivity.PatientSearch);
        initialActivities.add(EInitialActivity.RecordingSearch);

        // Any one of the three recorder options is enough to offer the Recorder activity.
        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExerciseRecorder)
                || ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.SpiroRecorder)) {
            initialActivities.add(EInitialActivity.Recorder);
        }

        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.InboxSearch)) {
            initialActivities.add(EInitialActivity.InboxSearch);
        }

        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.RescueSearchAndCardBin)) {
            initialActivities.add(EInitialActivity.RescueSearch);
        }

        // Worklist search needs both the network bootstrap setting and the Worklist option; either
        // alone is not enough.
        if (BootstrapSettingsProvider.NETWORK.get()
                && ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.Worklist)) {
            initialActivities.add(EInitialActivity.WorklistSearch);
        }

        return initialActivities.toArray(new EInitialActivity[initialActivities.size()]);
    }

    /**
     * With any recorder option the default is Internal; otherwise it is External, for example when
     * only ExternalRecorder is licensed.
     */
    private static ESystemMode getDefaultRecorderMode() {
        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExerciseRecorder)
                || ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.SpiroRecorder)) {
            return ESystemMode.Internal;
        }
        return ESystemMode.External;
    }

    /**
     * Returns zero, one or two modes depending on the licence; the workflow page shows this choice
     * only when both modes are returned.
     */
    private static ESystemMode[] getAvailableRecorderModes() {
        List<ESystemMode> recorderModes = new ArrayList<>();

        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExerciseRecorder)
                || ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.SpiroRecorder)) {
            recorderModes.add(ESystemMode.Internal);
        }
        if (ServiceLookup.lookup(ILicenseService.class).getOptions().contains(EOption.ExternalRecorder)) {
            recorderModes.add(ESystemMode.External);
        }
        return recorderModes.toArray(new ESystemMode[recorderModes.size()]);
    }
}
