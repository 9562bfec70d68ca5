/*
 * Obtains a floating license by checking it out from FloatingLicenseService for this device,
 * identified by serial number and application id, and maps its flags onto boolean option
 * properties. It uses the same scheme of licensed, free and unsupported options as the key-based
 * manager, with more options free here. As a SecurityAdapter it returns the license on logout and
 * on lock. A checkout happens only through loadLicense, and a checkin only while a license is
 * held.
 */
package ch.schiller.semaft.base.licensing;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.devicemanagement.model.Device;
import ch.schiller.license.model.EOption;
import ch.schiller.license.model.floating.EFloatingLicenseOption;
import ch.schiller.license.model.floating.FloatingLicense;
import ch.schiller.licensing.simple.exception.LicenseException;
import ch.schiller.persistence.semaserver.license.FloatingLicenseService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.security.simple.SecurityAdapter;
import ch.schiller.security.simple.data.EAuthenticationMode;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * SEMA end-client license manager.
 */
public final class SEMALicenseManager extends SecurityAdapter implements ILicenseService {

    /**
     * Each of these options has its own property, set from a floating license flag in loadLicense.
     */
    private final Set<EOption> licensedOptions;
    private final Set<EOption> freeOptions;
    private final Set<EOption> hiddenOptions;
    private final Set<EOption> options;
    private final Map<EOption, BooleanProperty> optionProperties;
    private final FloatingLicenseService floatingLicenseService;
    private final BooleanProperty optionFree;
    private final BooleanProperty optionUnsupported;

    /**
     * Non-null exactly while a license is checked out, which decides whether releaseLicense checks
     * it back in.
     */
    private FloatingLicense floatingLicense;

    {
        licensedOptions = EnumSet.of(
                EOption.AdvancedSearch,
                EOption.Client,
                EOption.DicomBasicExport,
                EOption.DicomExerciseEcgExport,
                EOption.ETMInterpretation,
                EOption.InboxSearch,
                EOption.HL7AEcgExport,
                EOption.VectorEcgCalculation
        );

        freeOptions = EnumSet.of(
                EOption.AdvancedInterpretationEditor,
                EOption.AnalyzeAllRecordingTypes,
                EOption.CreateRestingFromRhythm,
                EOption.ExternalAnalyzer,
                EOption.ExternalRecorder,
                EOption.MaintenanceRecordingExport,
                EOption.Network,
                EOption.RescueSearchAndCardBin,
                EOption.ReassignRecordings,
                EOption.VisualComparison,
                EOption.WorklistManager
        );


        // Both hidden options are also free, so they report true but are left out of getOptions.
        hiddenOptions = EnumSet.of(
                EOption.CreateRestingFromRhythm,
                EOption.MaintenanceRecordingExport
        );

        options = EnumSet.noneOf(EOption.class);
        optionProperties = new EnumMap<>(EOption.class);
        floatingLicenseService = new FloatingLicenseService();
        optionFree = new SimpleBooleanProperty(true);
        optionUnsupported = new SimpleBooleanProperty(false);

        floatingLicense = null;
    }

    /**
     * Creates a new license manager.
     */
    public SEMALicenseManager() {
        // Eight licensed plus eleven free options, minus two hidden ones, give 17 options.
        options.addAll(licensedOptions);
        options.addAll(freeOptions);
        options.removeAll(hiddenOptions);

        // Licensed properties read false until loadLicense succeeds.
        licensedOptions.forEach((option) -> optionProperties.put(option, new SimpleBooleanProperty(false)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadLicense() throws LicenseException {
        // Request license from floating license service
        floatingLicense = floatingLicenseService.checkout(createDevice());

        // Set license options
        optionProperties.get(EOption.AdvancedSearch).set(floatingLicense.hasOption(EFloatingLicenseOption.LIC_ADVANCED_SEARCH));
        // InboxSearch is granted by the same LIC_ADVANCED_SEARCH flag as AdvancedSearch.
        optionProperties.get(EOption.InboxSearch).set(floatingLicense.hasOption(EFloatingLicenseOption.LIC_ADVANCED_SEARCH));
        // Client follows the LIC_WORKSTATION flag.
        optionProperties.get(EOption.Client).set(floatingLicense.hasOption(EFloatingLicenseOption.LIC_WORKSTATION));
        optionProperties.get(EOption.DicomBasicExport).set(floatingLicense.hasOption(EFloatingLicenseOption.LIC_DICOM_BASIC_EXPORT));
        optionProperties.get(EOption.DicomExerciseEcgExport).set(floatingLicense.hasOption(EFloatingLicenseOption.LIC_DICOM_EXERCISE_ECG_EXPORT));
        optionProperties.get(EOption.ETMInterpretation).set(floatingLicense.hasOption(EFloatingLicenseOption.LIC_ETM));
        optionProperties.get(EOption.HL7AEcgExport).set(floatingLicense.hasOption(EFloatingLicenseOption.LIC_AECG_EXPORT));
        optionProperties.get(EOption.VectorEcgCalculation).set(floatingLicense.hasOption(EFloatingLicenseOption.LIC_VECTOR_ECG_CALCULATION));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<EOption> getOptions() {
        return options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyBooleanProperty optionProperty(EOption option) {
        if (licensedOptions.contains(option)) {
            return optionProperties.get(option);
        }
        if (freeOptions.contains(option)) {
            return optionFree;
        }
        return optionUnsupported;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasOption(EOption option) {
        // There is no loaded-state check here: before loadLicense, licensed options simply report
        // false, unlike SDSLicenseManager, which throws.
        return optionProperty(option).get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLogout(String principal) {
        // Logging out and locking both return the floating license.
        releaseLicense();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLock(String principal, EAuthenticationMode authenticationMode) {
        releaseLicense();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseLicense() {
        // The null guard means repeated calls check in only once. The option properties are not
        // reset and keep their last values.
        if (floatingLicense != null) {
            floatingLicenseService.checkin(createDevice());
            floatingLicense = null;
        }
    }

    private Device createDevice() {
        // The device identity is rebuilt from IDeviceInfo on each call, so checkout and checkin
        // use the same serial number and application id.
        final IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);
        return new Device(deviceInfo.getSerialNumber().getAsString(), deviceInfo.getApplicationId());
    }

    @Override
    public LocalDate getExpirationDate() {
        // Returns null before loadLicense and after any release.
        if (floatingLicense == null) {
            return null;
        }
        return floatingLicense.getExpirationDate();
    }

    @Override
    public boolean isTrialLicense() {
        // Returns false while no license is checked out.
        if (floatingLicense == null) {
            return false;
        }
        return floatingLicense.isTrial();
    }

    @Override
    public void importLicenseFile(Path licenseFile) {
        // Floating licenses come only from the service, so both mutators always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLicenseKey(String licenseKey) {
        throw new UnsupportedOperationException();

    }
}
