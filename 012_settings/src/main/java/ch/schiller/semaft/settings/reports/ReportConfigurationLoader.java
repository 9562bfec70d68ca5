/*
 * Builds a ReportConfig for a PDF or a printed report by copying the current values of static
 * settings holders into it. The constructor fixes the set of event types once for this loader,
 * either from the event settings of a recording type or from a given collection. Each load method
 * first sets the values that differ between PDF and print (line width, grid colour and lightness,
 * curve quality), plus the trial-licence flag, and then calls fillSettings for the values both
 * outputs share. Settings are read again on every load call, so changes made between calls show up
 * in the next config.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.EAltitude;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.ecg.pdms.model.ETemperature;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.fx.components.leadconfig.DefaultLeadConfig;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.reporting.ECurveQuality;
import ch.schiller.reporting.EPaperFormat;
import ch.schiller.reporting.ERhythmMode;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.EcgPdfSettings;
import ch.schiller.semaft.settings.ecg.EcgPrintSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.rescue.RescueEventSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgEventSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.ui.settings.ecg.EQtcCalculation;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

public final class ReportConfigurationLoader {
    /**
     * Event types chosen at construction; this class never changes the set afterwards and passes
     * it to every config it fills.
     */
    private final Set<EEventType> selectedEventTypes;
    
    /**
     * RestingRhythm reads the rhythm ECG event settings, ExerciseECG and ErgoSpirometry share the
     * exercise settings, and Rescue reads the rescue settings. Every other type gets an empty set.
     * The types are copied into a new HashSet, so later edits to the settings do not alter this
     * loader. A null recordingType makes the switch throw a NullPointerException.
     */
    public ReportConfigurationLoader(ERecordingType recordingType) {
        switch (recordingType) {
            case RestingRhythm:
                selectedEventTypes = new HashSet<>(RhythmEcgEventSettings.EVENT_TYPES.get().getEnumTypes());
                break;
            case ExerciseECG:
            case ErgoSpirometry:
                selectedEventTypes = new HashSet<>(ExerciseEventSettings.EVENT_TYPES.get().getEnumTypes());
                break;
            case Rescue:
                selectedEventTypes = new HashSet<>(RescueEventSettings.EVENT_TYPES.get().getEnumTypes());
                break;
            default:
                selectedEventTypes = new HashSet<>();
                break;
        }
    }

    /**
     * Copies the collection into a new HashSet, so duplicates collapse and later changes to the
     * caller's collection have no effect here. A null collection throws a NullPointerException.
     */
    public ReportConfigurationLoader(Collection<EEventType> selectedEventTypes) {
        this.selectedEventTypes = new HashSet<>(selectedEventTypes);
    }
    
    public ReportConfig loadPdfReportConfiguration(ELeadConfiguration leadConfig) {
        // Starts from the config built by the header-field setting, so the header choices come
        // first and everything below is set on top of them.
        ReportConfig config = new ReportConfig(ReportSettings.HEADER_FIELDS.get().createReportConfig());
        config.setLineWidth(EcgPdfSettings.LEAD_LINE_WIDTH.get());
        config.setGridColor(EcgPdfSettings.GRID_COLOR.get());
        config.setGridColorLightness(EcgPdfSettings.GRID_COLOR_LIGHTNESS.get());
        config.setCurveQuality(EcgPdfSettings.CURVE_QUALITY.get());
        // Asks the licence service on every call, so a change of licence is reflected in the next
        // report.
        config.setTrialVersion(ServiceLookup.lookup(ILicenseService.class).isTrialLicense());
        // Called after the output-specific values are set. None of the fill methods set line
        // width, grid colour, grid lightness or curve quality, so those values stay as set above.
        fillSettings(config, leadConfig);
        return config;
    }
    
    public ReportConfig loadPrintReportConfiguration(ELeadConfiguration leadConfig) {
        ReportConfig config = new ReportConfig(ReportSettings.HEADER_FIELDS.get().createReportConfig());
        config.setLineWidth(EcgPrintSettings.LEAD_LINE_WIDTH.get());
        config.setGridColor(EcgPrintSettings.GRID_COLOR.get());
        config.setGridColorLightness(EcgPrintSettings.GRID_COLOR_LIGHTNESS.get());
        // Unlike the PDF path, print uses a fixed Medium curve quality instead of a setting.
        config.setCurveQuality(ECurveQuality.Medium);
        config.setTrialVersion(ServiceLookup.lookup(ILicenseService.class).isTrialLicense());
        fillSettings(config, leadConfig);
        return config;
    }
    
    /**
     * Applies the settings shared by PDF and print, one group at a time. Event types are set last,
     * from this loader's own set.
     */
    private void fillSettings(ReportConfig config, ELeadConfiguration leadConfig) {
        fillReportSettings(config);
        fillEcgGeneralSettings(config, leadConfig);
        fillExerciseEcgSettings(config);
        fillSpirometrySettings(config);
        fillRegionalSettings(config);
        fillInterpretationSetting(config);
        fillCustomFieldSettings(config);
        fillEventTypes(config);
    }
    
    private void fillReportSettings(ReportConfig config) {
        // The logo is attached only when printing it is enabled and a logo is stored; otherwise
        // the company image is left as the config had it. Passing null to fromFXImage makes it
        // allocate a new AWT image for the conversion.
        if (ReportSettings.PRINT_LOGO.get() && ReportSettings.COMPANY_LOGO.get() != null) {
            config.setCompanyImage(SwingFXUtils.fromFXImage(ReportSettings.COMPANY_LOGO.get(), null));
        }
        config.setCompanyInfo(ReportSettings.COMPANY_INFO1.get(), ReportSettings.COMPANY_INFO2.get(), ReportSettings.COMPANY_INFO3.get());
        config.setPaperFormat(ReportSettings.PAPER_FORMAT.get());
        config.setRhythmMode(ReportSettings.RHYTHM_MODE.get());
        // The QTC choice is stored as the signal that the selected calculation reports, not as the
        // calculation enum itself.
        config.setQtcSignal(ReportSettings.QTC_CALCULATION.get().getSignal());
    }
    
    private void fillEcgGeneralSettings(ReportConfig config, ELeadConfiguration leadConfig) {
        config.setLeadOrder(EcgGeneralSettings.LEAD_ORDER.get());
        // Each of the three rhythm slots resolves its stored choice against the given lead
        // configuration and the current lead order, so the same setting can yield a different
        // signal for a different leadConfig.
        config.setSelectedRhythm1(EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(leadConfig, EcgGeneralSettings.LEAD_ORDER.get()));
        config.setSelectedRhythm2(EcgGeneralSettings.RHYTHM2_SETTING.get().getSignalForLeadConfig(leadConfig, EcgGeneralSettings.LEAD_ORDER.get()));
        config.setSelectedRhythm3(EcgGeneralSettings.RHYTHM3_SETTING.get().getSignalForLeadConfig(leadConfig, EcgGeneralSettings.LEAD_ORDER.get()));
    }
    
    private void fillExerciseEcgSettings(ReportConfig config) {
        config.setShowExerciseReferenceCurve(ExerciseGeneralSettings.SHOW_REFERENCE_CURVE.get());
        // The reference-curve colour is a fixed value parsed by Color.decode, not a user setting.
        config.setExerciseReferenceColor(Color.decode("#55aaff"));
    }
    
    private void fillSpirometrySettings(ReportConfig config) {
        config.setShowSpirometryLastCalibration(SpirometryGeneralSettings.SHOW_LAST_CALIBRATION.get());
    }
    
    private void fillInterpretationSetting(ReportConfig config) {
        config.setPrintInterpretationOnlyIfValidated(InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION.get());
    }
    
    private void fillRegionalSettings(ReportConfig config) {
        // Dates use the representation layout of the chosen format, and times always use the
        // layout that includes seconds.
        config.setDateFormat(SemaRegionalSettings.DATE_FORMAT.get().getRepresentationLayout());
        config.setTimeFormat(SemaRegionalSettings.TIME_FORMAT.get().getLayoutWithSeconds());
        config.setHeightUnit(SemaRegionalSettings.HEIGHT_UNIT.get());
        config.setWeightUnit(SemaRegionalSettings.WEIGHT_UNIT.get());
        config.setSpeedUnit(SemaRegionalSettings.SPEED_UNIT.get());
        config.setTemperatureUnit(SemaRegionalSettings.TEMPERATURE_UNIT.get());
        config.setAltitudeUnit(SemaRegionalSettings.ALTITUDE_UNIT.get());
    }
    
    private void fillCustomFieldSettings(ReportConfig config) {
        config.setGenericLabel1(CustomFieldsSettings.FIELD1_LABEL.get());
        config.setGenericLabel2(CustomFieldsSettings.FIELD2_LABEL.get());
        config.setGenericLabel3(CustomFieldsSettings.FIELD3_LABEL.get());
    }

    private void fillEventTypes(ReportConfig config) {
        // Passes this loader's event-type set, fixed at construction, rather than reading the
        // settings again.
        config.setSelectedEventTypes(selectedEventTypes);
    }
}
