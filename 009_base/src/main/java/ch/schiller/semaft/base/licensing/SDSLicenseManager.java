/*
 * Exposes license options as JavaFX boolean properties, filled from a key-based license built from
 * the device's application id, serial number and the configured key. Each licensed option has its
 * own property, which starts false. Free options share one property that is always true, and any
 * other option shares one that is always false. A change to the key setting reloads the license.
 * ETMSport is not read from the license but derived from ETMInterpretation and the country, and a
 * failed load resets every other licensed option to false.
 */
package ch.schiller.semaft.base.licensing;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.license.model.EOption;
import ch.schiller.licensing.simple.DefaultLicense;
import ch.schiller.licensing.simple.ILicense;
import ch.schiller.licensing.simple.exception.LicenseException;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.settings.regional.ECountry;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;

import org.slf4j.LoggerFactory;

/**
 * SDS end-client license manager.
 */
public final class SDSLicenseManager implements ILicenseService {

    /**
     * Includes ETMSport, whose property is bound in the constructor rather than set from the
     * license.
     */
    private final Set<EOption> licensedOptions;
    private final Set<EOption> freeOptions;
    private final Set<EOption> hiddenOptions;
    private final Set<EOption> options;
    private final Map<EOption, BooleanProperty> optionProperties;
    private final BooleanProperty optionFree;
    private final BooleanProperty optionUnsupported;

    private final ReadOnlyObjectProperty<String> licenseKeySetting;


    /**
     * Becomes true only when requestLicense finishes without an exception; releaseLicense and the
     * start of every reload reset it.
     */
    private boolean licenseLoaded;

    /**
     * Stays null until a DefaultLicense is first constructed, and it is kept after releaseLicense.
     */
    private ILicense license;

    {
        licensedOptions = EnumSet.of(
                EOption.AdvancedInterpretationEditor,
                EOption.AnalyzeAllRecordingTypes,
                EOption.ArrhythmiaDetection,
                EOption.Client,
                EOption.ETMInterpretation,
                EOption.ETMSport,
                EOption.ExerciseRecorder,
                EOption.ExternalRecorder,
                EOption.HL7AEcgExport,
                EOption.Network,
                EOption.RestingRecorder,
                EOption.SpiroRecorder,
                EOption.VectorEcgCalculation,
                EOption.VisualComparison,
                EOption.Worklist,
                EOption.FT1Streaming
        );

        freeOptions = EnumSet.of(
                EOption.CreateRestingFromRhythm
        );


        // CreateRestingFromRhythm is both free and hidden, so optionProperty reports it as granted
        // while getOptions leaves it out.
        hiddenOptions = EnumSet.of(
                EOption.CreateRestingFromRhythm
        );

        options = EnumSet.noneOf(EOption.class);
        optionProperties = new EnumMap<>(EOption.class);
        // optionFree and optionUnsupported are shared by every free and every unsupported option,
        // and no method here changes them.
        optionFree = new SimpleBooleanProperty(true);
        optionUnsupported = new SimpleBooleanProperty(false);

        licenseLoaded = false;
    }

    /**
     * Creates a new license manager.
     *
     * @param licenseKeySetting The object property that contains the license key setting.
     * @param country           The object property that contains the country of the regional settings.
     */
    public SDSLicenseManager(ReadOnlyObjectProperty<String> licenseKeySetting, ReadOnlyObjectProperty<ECountry> country) {
        this.licenseKeySetting = licenseKeySetting;

        // Adds the licensed and free sets and then removes the hidden set: 16 licensed plus 1
        // free, minus the hidden CreateRestingFromRhythm, leaves 16 options.
        options.addAll(licensedOptions);
        options.addAll(freeOptions);
        options.removeAll(hiddenOptions);

        // Every licensed property starts false until a license is loaded.
        this.licensedOptions.forEach((option) -> this.optionProperties.put(option, new SimpleBooleanProperty(false)));

        // Special case ETM Sport: in addition to the ETM Interpretation license the country has to differ from USA or CANADA
        this.optionProperties.get(EOption.ETMSport).bind(this.optionProperties.get(EOption.ETMInterpretation)
                .and(country.isNotEqualTo(ECountry.USA))
                .and(country.isNotEqualTo(ECountry.CANADA)));

        // Any change of the key triggers a reload. A LicenseException is logged rather than
        // rethrown, which leaves licenseLoaded false, so hasOption throws until a valid key
        // arrives.
        this.licenseKeySetting.addListener((observable, oldValue, newValue) -> {
            try {
                this.requestLicense();
            } catch (LicenseException ex) {
                LoggerFactory.getLogger(SDSLicenseManager.class).error("Invalid license", ex);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadLicense() throws LicenseException {
        this.requestLicense();
    }

    /**
     * Requests the license configured with the {@see #licenseKeySetting} license key.
     *
     * @throws ch.schiller.licensing.simple.exception.LicenseException if the license cannot be created
     */
    private void requestLicense() throws LicenseException {
        // Releasing first means that during or after a failed reload the manager counts as not
        // loaded.
        if (this.licenseLoaded) {
            this.releaseLicense();
        }

        final IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);
        try {
            // If the constructor throws, license keeps its previous value and the catch block
            // below resets the options.
            this.license = new DefaultLicense(deviceInfo.getApplicationId(),
                    deviceInfo.getSerialNumber().getAsString(), this.licenseKeySetting.get());

            // Set license options
            this.optionProperties.get(EOption.AdvancedInterpretationEditor).set(this.license.getOption(ESDSLicenseOption.AdvancedInterpretationEditor.getId()));
            // Each property is set from the ESDSLicenseOption id of the same name, except
            // SpiroRecorder, which reads SpirometryRecorder. ETMSport is skipped because it is
            // bound.
            this.optionProperties.get(EOption.AnalyzeAllRecordingTypes).set(this.license.getOption(ESDSLicenseOption.AnalyzeAllRecordingTypes.getId()));
            this.optionProperties.get(EOption.ArrhythmiaDetection).set(this.license.getOption(ESDSLicenseOption.ArrhythmiaDetection.getId()));
            this.optionProperties.get(EOption.Client).set(this.license.getOption(ESDSLicenseOption.Client.getId()));
            this.optionProperties.get(EOption.ETMInterpretation).set(this.license.getOption(ESDSLicenseOption.ETMInterpretation.getId()));
            this.optionProperties.get(EOption.ExerciseRecorder).set(this.license.getOption(ESDSLicenseOption.ExerciseRecorder.getId()));
            this.optionProperties.get(EOption.ExternalRecorder).set(this.license.getOption(ESDSLicenseOption.ExternalRecorder.getId()));
            this.optionProperties.get(EOption.HL7AEcgExport).set(this.license.getOption(ESDSLicenseOption.HL7AEcgExport.getId()));
            this.optionProperties.get(EOption.Network).set(this.license.getOption(ESDSLicenseOption.Network.getId()));
            this.optionProperties.get(EOption.RestingRecorder).set(this.license.getOption(ESDSLicenseOption.RestingRecorder.getId()));
            this.optionProperties.get(EOption.SpiroRecorder).set(this.license.getOption(ESDSLicenseOption.SpirometryRecorder.getId()));
            this.optionProperties.get(EOption.VectorEcgCalculation).set(this.license.getOption(ESDSLicenseOption.VectorEcgCalculation.getId()));
            this.optionProperties.get(EOption.VisualComparison).set(this.license.getOption(ESDSLicenseOption.VisualComparison.getId()));
            this.optionProperties.get(EOption.Worklist).set(this.license.getOption(ESDSLicenseOption.Worklist.getId()));
            this.optionProperties.get(EOption.FT1Streaming).set(this.license.getOption(ESDSLicenseOption.FT1Streaming.getId()));

        } catch (LicenseException ex) {
            // ETMSport is excluded because setting a bound JavaFX property throws. It becomes
            // false anyway once ETMInterpretation is reset, since it depends on that property.
            this.optionProperties.keySet().stream().filter((key) -> key != EOption.ETMSport)
                    .forEach((key) -> this.optionProperties.get(key).set(false));
            throw ex;
        }

        // Reached only when the license was built and every option was read without an exception.
        this.licenseLoaded = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<EOption> getOptions() {
        return this.options;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyBooleanProperty optionProperty(EOption option) {
        // Licensed options are checked first. For example, ETMSport returns its bound property,
        // CreateRestingFromRhythm returns the always-true optionFree, and AdvancedSearch, which is
        // in neither set, returns the always-false optionUnsupported.
        if (this.licensedOptions.contains(option)) {
            return this.optionProperties.get(option);
        }
        if (this.freeOptions.contains(option)) {
            return this.optionFree;
        }
        return this.optionUnsupported;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasOption(EOption option) {
        // Throws before the first successful load, after releaseLicense, and after a failed
        // reload.
        if (!this.licenseLoaded) {
            throw new IllegalStateException("License must be loaded before asking for license options");
        }

        return optionProperty(option).get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void releaseLicense() {
        // The option properties keep their last values; only hasOption is blocked.
        this.licenseLoaded = false;
    }

    @Override
    public LocalDate getExpirationDate() {
        // Null until a license has been constructed.
        if (this.license == null) {
            return null;
        }

        return this.license.getExpirationDate();
    }

    @Override
    public boolean isTrialLicense() {
        if (this.license == null) {
            return false;
        }

        return this.license.isTrial();
    }

    @Override
    public void importLicenseFile(Path licenseFile) {
        // The license key reaches this class only through the key setting property, so both
        // mutators always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLicenseKey(String licenseKey) {
        throw new UnsupportedOperationException();

    }
}
