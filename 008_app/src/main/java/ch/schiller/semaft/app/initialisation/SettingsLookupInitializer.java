/*
 * Registers the application's settings objects with ServiceLookup during startup, in two batches.
 * The first batch holds the bootstrap provider, the settings keys and the per-screen layout, table
 * and plain settings. The second batch holds the settings page providers. startup decides when the
 * batches run: at once if the bootstrap NETWORK value is already set, otherwise from a listener on
 * NETWORK that fires on a later change. Both paths keep the same order, keys before pages, and a
 * local AtomicBoolean shared only with that listener makes the deferred batches run at most once.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerLayoutSettings;
import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderLayoutSettings;
import ch.schiller.semaft.activity.help.HelpLayoutSettings;
import ch.schiller.semaft.activity.homescreen.HomeScreenSettings;
import ch.schiller.semaft.activity.importexport.exp.RecordingExportLayoutSettings;
import ch.schiller.semaft.activity.importexport.exp.RecordingExportSettings;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportLayoutSettings;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportSettings;
import ch.schiller.semaft.activity.inbox.InboxSearchLayoutSettings;
import ch.schiller.semaft.activity.inbox.InboxSearchTableSettings;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientLayoutSettings;
import ch.schiller.semaft.activity.patient.newpatient.NewPatientLayoutSettings;
import ch.schiller.semaft.activity.patient.searchpatient.PatientSearchLayoutSettings;
import ch.schiller.semaft.activity.patient.table.PatientSearchTableSettings;
import ch.schiller.semaft.activity.reassign.RecordingReassignLayoutSettings;
import ch.schiller.semaft.activity.reassign.RecordingReassignTableSettings;
import ch.schiller.semaft.activity.recorder.RecorderLayoutSettings;
import ch.schiller.semaft.activity.recording.ergospirometry.analyze.ErgoSpirometryAnalyzeLayoutSettings;
import ch.schiller.semaft.activity.recording.exercise.acquire.ExerciseRecorderLayoutSettings;
import ch.schiller.semaft.activity.recording.exercise.analyze.ExerciseEcgAnalyzeLayoutSettings;
import ch.schiller.semaft.activity.recording.exercise.analyze.ExerciseStepTableSettings;
import ch.schiller.semaft.activity.recording.exercise.review.ExerciseEcgReviewLayoutSettings;
import ch.schiller.semaft.activity.recording.rescue.analyze.CCAnalysisTableSettings;
import ch.schiller.semaft.activity.recording.rescue.analyze.RescueAnalyzeLayoutSettings;
import ch.schiller.semaft.activity.recording.rescue.analyze.RescueEventTableSettings;
import ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns.VitalSignsSettings;
import ch.schiller.semaft.activity.recording.restingecg.acquire.RestingRecorderLayoutSettings;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgAnalyzeLayoutSettings;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.VisualCompareLayoutSettings;
import ch.schiller.semaft.activity.recording.restingecg.review.RestingEcgReviewLayoutSettings;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.RhythmEcgAnalyzeLayoutSettings;
import ch.schiller.semaft.activity.recording.rhythmecg.review.RhythmEcgReviewLayoutSettings;
import ch.schiller.semaft.activity.recording.saecg.analyze.SaEcgAnalyzeLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.acquire.fvc.SpirometryFvcRecorderLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.acquire.mvv.SpirometryMvvRecorderLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.acquire.svc.SpirometrySvcRecorderLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryAnalyzeLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.calibration.SpirometryCalibrationLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.calibration.SpirometryCalibrationSettings;
import ch.schiller.semaft.activity.recording.spirometry.review.fvc.SpirometryFvcReviewLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.review.mvv.SpirometryMvvReviewLayoutSettings;
import ch.schiller.semaft.activity.recording.spirometry.review.svc.SpirometrySvcReviewLayoutSettings;
import ch.schiller.semaft.activity.recording.table.RecordingSearchTableSettings;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchLayoutSettings;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchLayoutSettings;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchTableSettings;
import ch.schiller.semaft.activity.worklist.manager.WorklistManagerLayoutSettings;
import ch.schiller.semaft.activity.worklist.manager.WorklistManagerTableSettings;
import ch.schiller.semaft.activity.worklist.manager.newworkitem.NewWorkitemLayoutSettings;
import ch.schiller.semaft.activity.worklist.manager.newworkitem.NewWorkitemSettings;
import ch.schiller.semaft.activity.worklist.manager.viewworkitem.ViewWorkitemLayoutSettings;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderLayoutSettings;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderTableSettings;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.recording.analyze.EventSettings;
import ch.schiller.semaft.recording.analyze.pdf.PdfAnalyzeLayoutSettings;
import ch.schiller.semaft.settings.SettingsLayoutSettings;
import ch.schiller.semaft.settings.connectivity.ConnectivitySettingsProvider;
import ch.schiller.semaft.settings.connectivity.UpdateServerSettings;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.ecg.EcgPdfSettings;
import ch.schiller.semaft.settings.ecg.EcgPrintSettings;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.semaft.settings.ecg.EcgSettingsProvider;
import ch.schiller.semaft.settings.ecg.PowerlineFilterSettings;
import ch.schiller.semaft.settings.ecg.RestingAndRhythmEcgDisplayFilterSettings;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseDisplayFilterSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseRecorderSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseSettingsProvider;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.general.ActionSettings;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.general.GeneralSettingsProvider;
import ch.schiller.semaft.settings.general.LayoutSettings;
import ch.schiller.semaft.settings.general.MandatoryFieldSettings;
import ch.schiller.semaft.settings.general.MedicationSettings;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.semaft.settings.general.ScreenResolutionSettings;
import ch.schiller.semaft.settings.general.SimulationDeviceSettings;
import ch.schiller.semaft.settings.general.StationSettings;
import ch.schiller.semaft.settings.general.SupportSettings;
import ch.schiller.semaft.settings.general.WorkflowSettings;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.importexport.ImportExportSettingsProvider;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.semaft.settings.importexport.externalrecorder.ExternalRecorderSettings;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2Settings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettingsProvider;
import ch.schiller.semaft.settings.license.LicenseSettingsProvider;
import ch.schiller.semaft.settings.regional.PatientIdSystemSetting;
import ch.schiller.semaft.settings.regional.RegionalSettingsProvider;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.semaft.settings.reports.ReportSettingsProvider;
import ch.schiller.semaft.settings.rescue.CardbinSettings;
import ch.schiller.semaft.settings.rescue.RescueEventSettings;
import ch.schiller.semaft.settings.rescue.RescueGeneralSettings;
import ch.schiller.semaft.settings.rescue.RescueScaleSettings;
import ch.schiller.semaft.settings.rescue.RescueSettingsProvider;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgSettingsProvider;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgEventSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgGeneralSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgScaleSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgSettingsProvider;
import ch.schiller.semaft.settings.saecg.SaEcgScaleSettings;
import ch.schiller.semaft.settings.saecg.SaEcgSettingsProvider;
import ch.schiller.semaft.settings.search.GeneralSearchSettings;
import ch.schiller.semaft.settings.search.QuickSearchSettings;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.semaft.settings.search.SearchSettingsProvider;
import ch.schiller.semaft.settings.search.custom.CustomSearchSettings;
import ch.schiller.semaft.settings.security.SecuritySettings;
import ch.schiller.semaft.settings.security.SecuritySettingsProvider;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryMeasurementSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryRecorderSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.semaft.settings.spirometry.SpirometrySettingsProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Initializes the {@link ServiceLookup}
 */
public class SettingsLookupInitializer implements IInitializer {

    /**
     * What happens depends on NETWORK at call time. A non-null value registers everything before
     * startup returns. A null value only attaches the listener, so when startup returns in that
     * case nothing from this class is in ServiceLookup yet. No statement in this method throws
     * InitException itself.
     */
    @Override
    public void startup() throws InitException {
        // wait for the network setting if it is not known yet
        if (BootstrapSettingsProvider.NETWORK.get() == null) {
            // The listener ignores its old and new values and uses the change only as a trigger.
            // It stays attached after it runs, but later changes of NETWORK do not run the steps
            // again.
            final AtomicBoolean initialized = new AtomicBoolean(false);
            // The registration work runs inside this callback, during whatever call changes
            // NETWORK, rather than inside startup.
            BootstrapSettingsProvider.NETWORK.addListener((obs, oldValue, value) -> {
                // compareAndSet lets exactly one change through: the first flips the flag from
                // false to true and proceeds, and any other finds true and leaves, even one
                // arriving on another thread at the same moment. Example: NETWORK set to A and
                // then to B runs both init methods once, during the change to A; the change to B
                // returns here.
                if (!initialized.compareAndSet(false, true)) {
                    // Later changes end here, so this listener never registers the settings
                    // objects a second time.
                    return;
                }
                // after network setting has been set, initialize settings
                initSettingKeyProviders();
                // Pages are added only after the key providers, matching the immediate path below.
                initSettingPages();
            });
        } else {
            // NETWORK is already known, so both batches run synchronously before startup returns.
            initSettingKeyProviders();
            // Same key-then-page order as the deferred path; keep both branches in step if either
            // method changes.
            initSettingPages();
        }
    }

    /**
     * Creates one fresh instance of each key provider and screen settings class and hands each to
     * ServiceLookup.add, in the listed order. The method has no run-once guard of its own; only
     * startup limits it to one run per startup call. BootstrapSettingsProvider goes first, ahead
     * of SettingsLayoutSettings and every other entry.
     */
    private void initSettingKeyProviders() {
        // bootstrap settings
        ServiceLookup.add(new BootstrapSettingsProvider());

        // settings layout
        ServiceLookup.add(new SettingsLayoutSettings());

        // settings keys
        ServiceLookup.add(new UpdateServerSettings());
        // ECG display, printing, PDF and filter keys; they share the settings.ecg package with
        // EcgSettingsProvider, which initSettingPages registers afterwards.
        ServiceLookup.add(new EcgDisplaySettings());
        ServiceLookup.add(new EcgGeneralSettings());
        ServiceLookup.add(new EcgOnlineDisplaySettings());
        ServiceLookup.add(new EcgPdfSettings());
        ServiceLookup.add(new EcgPrintSettings());
        ServiceLookup.add(new EcgSettings());
        ServiceLookup.add(new PowerlineFilterSettings());
        ServiceLookup.add(new RestingAndRhythmEcgDisplayFilterSettings());
        // Exercise ECG keys, including treadmill and bicycle devices; their page is
        // ExerciseSettingsProvider.
        ServiceLookup.add(new ExerciseDisplayFilterSettings());
        ServiceLookup.add(new TreadmillDeviceSettings());
        ServiceLookup.add(new BicycleDeviceSettings());
        ServiceLookup.add(new ExerciseEventSettings());
        ServiceLookup.add(new ExerciseGeneralSettings());
        ServiceLookup.add(new ExerciseProtocolSettings());
        ServiceLookup.add(new ExerciseScaleSettings());
        ServiceLookup.add(new ExerciseRecorderSettings());
        // General keys from settings.general, paired with GeneralSettingsProvider;
        // MandatoryFieldSettings and SupportSettings from the same package are added much further
        // down.
        ServiceLookup.add(new ActionSettings());
        ServiceLookup.add(new CustomFieldsSettings());
        ServiceLookup.add(new FontSettings());
        ServiceLookup.add(new WorkflowSettings());
        ServiceLookup.add(new LayoutSettings());
        ServiceLookup.add(new MedicationSettings());
        ServiceLookup.add(new RecordingSelectorSettings());
        ServiceLookup.add(new ScreenResolutionSettings());
        ServiceLookup.add(new SimulationDeviceSettings());
        ServiceLookup.add(new StationSettings());
        // Import and export keys, including the external recorder and GDT ones from sub-packages;
        // their page provider is ImportExportSettingsProvider.
        ServiceLookup.add(new ExportSettings());
        ServiceLookup.add(new ImportSettings());
        ServiceLookup.add(new ExternalRecorderSettings());
        ServiceLookup.add(new GdtSema2Settings());
        // Interpretation, regional patient-id and report keys, each from its own package with a
        // matching provider in initSettingPages; SemaRegionalSettings, also regional, comes later.
        ServiceLookup.add(new InterpretationSettings());
        ServiceLookup.add(new PatientIdSystemSetting());
        ServiceLookup.add(new ReportSettings());
        // Rescue keys, paired with RescueSettingsProvider.
        ServiceLookup.add(new CardbinSettings());
        ServiceLookup.add(new RescueEventSettings());
        ServiceLookup.add(new RescueGeneralSettings());
        ServiceLookup.add(new RescueScaleSettings());
        // Scale keys for the resting, rhythm and SaEcg areas; of these, only rhythm ECG also adds
        // event and general keys here.
        ServiceLookup.add(new RestingEcgScaleSettings());
        ServiceLookup.add(new RhythmEcgEventSettings());
        ServiceLookup.add(new RhythmEcgGeneralSettings());
        ServiceLookup.add(new RhythmEcgScaleSettings());
        ServiceLookup.add(new SaEcgScaleSettings());
        // Search keys, including the custom-search one from a sub-package; their page provider is
        // SearchSettingsProvider.
        ServiceLookup.add(new GeneralSearchSettings());
        ServiceLookup.add(new QuickSearchSettings());
        ServiceLookup.add(new SearchLimitSettings());
        ServiceLookup.add(new CustomSearchSettings());
        // Security key, shown through SecuritySettingsProvider.
        ServiceLookup.add(new SecuritySettings());
        // Spirometry keys; the spirometry calibration settings are registered with the layout
        // settings further down, not here.
        ServiceLookup.add(new SpirometryGeneralSettings());
        ServiceLookup.add(new SpirometryMeasurementSettings());
        ServiceLookup.add(new SpirometryRecorderSettings());
        ServiceLookup.add(new SpirometryScaleSettings());

        //
        // layout settings
        //

        // ergospirometry, help
        ServiceLookup.add(new ErgoSpirometryAnalyzeLayoutSettings());
        // From here the classes come mostly from activity packages, one group per screen, as
        // layout, table or plain settings objects.
        ServiceLookup.add(new HelpLayoutSettings());

        // home
        ServiceLookup.add(new HomeScreenSettings());

        // recording import/export
        ServiceLookup.add(new RecordingExportLayoutSettings());
        // A plain settings object registered next to its screen's layout settings; the import pair
        // below follows the same pattern.
        ServiceLookup.add(new RecordingExportSettings());
        ServiceLookup.add(new RecordingImportLayoutSettings());
        ServiceLookup.add(new RecordingImportSettings());

        // inbox
        ServiceLookup.add(new InboxSearchLayoutSettings());
        // Inbox registers a layout and a table settings object, the same layout-plus-table pairing
        // used by the patient search, reassign, recording search, rescue search and worklist
        // screens.
        ServiceLookup.add(new InboxSearchTableSettings());

        // patient > edit new search
        ServiceLookup.add(new EditPatientLayoutSettings());
        ServiceLookup.add(new NewPatientLayoutSettings());
        ServiceLookup.add(new PatientSearchLayoutSettings());
        // Table settings for the patient list come from the patient.table package rather than from
        // searchpatient.
        ServiceLookup.add(new PatientSearchTableSettings());

        // recording reassign
        ServiceLookup.add(new RecordingReassignLayoutSettings());
        ServiceLookup.add(new RecordingReassignTableSettings());

        // recording search
        ServiceLookup.add(new RecordingSearchTableSettings());
        // The recording search table settings come from recording.table, a package separate from
        // recordingsearch.
        ServiceLookup.add(new RecordingSearchLayoutSettings());

        // recorder, rescue search
        ServiceLookup.add(new RecorderLayoutSettings());
        ServiceLookup.add(new RescueSearchLayoutSettings());
        ServiceLookup.add(new RescueSearchTableSettings());

        // recording analyze
        ServiceLookup.add(new EventSettings());
        // Both come from recording.analyze, not from the activity package of one recording type.
        ServiceLookup.add(new PdfAnalyzeLayoutSettings());

        // recording exercise
        ServiceLookup.add(new ExerciseRecorderLayoutSettings());
        // Exercise covers acquire, analyze and review; the step table settings belong to the
        // analyze package.
        ServiceLookup.add(new ExerciseEcgAnalyzeLayoutSettings());
        ServiceLookup.add(new ExerciseStepTableSettings());
        ServiceLookup.add(new ExerciseEcgReviewLayoutSettings());

        // recording rescue
        ServiceLookup.add(new CCAnalysisTableSettings());
        // Rescue analyze has two table settings, CCAnalysisTableSettings before the layout and
        // RescueEventTableSettings after; VitalSignsSettings from its sub-package is added later.
        ServiceLookup.add(new RescueAnalyzeLayoutSettings());
        ServiceLookup.add(new RescueEventTableSettings());

        // recording resting ecg
        ServiceLookup.add(new RestingRecorderLayoutSettings());
        ServiceLookup.add(new RestingEcgAnalyzeLayoutSettings());
        // The visual compare layout comes from a sub-package of resting ECG analyze.
        ServiceLookup.add(new VisualCompareLayoutSettings());
        ServiceLookup.add(new RestingEcgReviewLayoutSettings());

        // recording rhythm ecg
        ServiceLookup.add(new RhythmEcgAnalyzeLayoutSettings());
        ServiceLookup.add(new RhythmEcgReviewLayoutSettings());

        // recording sa ecg
        ServiceLookup.add(new SaEcgAnalyzeLayoutSettings());

        // recording spirometry recorder
        ServiceLookup.add(new SpirometryRecorderLayoutSettings());
        // One layout per spirometry acquire sub-package, fvc, svc and mvv, after the shared
        // recorder layout.
        ServiceLookup.add(new SpirometryFvcRecorderLayoutSettings());
        ServiceLookup.add(new SpirometrySvcRecorderLayoutSettings());
        ServiceLookup.add(new SpirometryMvvRecorderLayoutSettings());

        // recording spirometry analyze and calibration
        ServiceLookup.add(new SpirometryAnalyzeLayoutSettings());
        ServiceLookup.add(new SpirometryCalibrationLayoutSettings());
        // Calibration has a plain settings object besides its layout, as export and import do.
        ServiceLookup.add(new SpirometryCalibrationSettings());

        // recording spirometry review
        ServiceLookup.add(new SpirometryFvcReviewLayoutSettings());
        // Review layouts for the same three modes, in the same fvc, svc, mvv order as the recorder
        // ones.
        ServiceLookup.add(new SpirometrySvcReviewLayoutSettings());
        ServiceLookup.add(new SpirometryMvvReviewLayoutSettings());

        // settings that code reads and that factory reset and settings export must reach
        ServiceLookup.add(new VitalSignsSettings());
        ServiceLookup.add(new MandatoryFieldSettings());
        // Regional settings object; its page provider RegionalSettingsProvider is added in
        // initSettingPages, and the PatientIdSystemSetting key from the same package was
        // registered earlier.
        ServiceLookup.add(new SemaRegionalSettings());
        ServiceLookup.add(new SupportSettings());

        // external recorder and analyzer, worklist
        ServiceLookup.add(new ExternalRecorderLayoutSettings());
        ServiceLookup.add(new ExternalAnalyzerLayoutSettings());
        ServiceLookup.add(new WorklistManagerLayoutSettings());
        ServiceLookup.add(new WorklistManagerTableSettings());
        ServiceLookup.add(new NewWorkitemLayoutSettings());
        // The new work item screen registers a plain settings object next to its layout.
        ServiceLookup.add(new NewWorkitemSettings());
        ServiceLookup.add(new ViewWorkitemLayoutSettings());
        ServiceLookup.add(new WorklistRecorderLayoutSettings());
        // Last entry of the key batch; in both startup paths initSettingPages runs after this.
        ServiceLookup.add(new WorklistRecorderTableSettings());
    }

    /**
     * Adds one freshly created page provider per settings area, 16 in all. It runs only after
     * initSettingKeyProviders, so every key provider is already registered when a page provider is
     * added. BootstrapSettingsProvider belongs to the key batch, not to this one.
     */
    private void initSettingPages() {
        // settings pages
        ServiceLookup.add(new ConnectivitySettingsProvider());
        ServiceLookup.add(new EcgSettingsProvider());
        ServiceLookup.add(new ExerciseSettingsProvider());
        ServiceLookup.add(new GeneralSettingsProvider());
        ServiceLookup.add(new ImportExportSettingsProvider());
        ServiceLookup.add(new InterpretationSettingsProvider());
        // License has a page provider here but no settings class of its own in the key batch.
        ServiceLookup.add(new LicenseSettingsProvider());
        ServiceLookup.add(new RegionalSettingsProvider());
        ServiceLookup.add(new ReportSettingsProvider());
        ServiceLookup.add(new RescueSettingsProvider());
        ServiceLookup.add(new RestingEcgSettingsProvider());
        ServiceLookup.add(new RhythmEcgSettingsProvider());
        ServiceLookup.add(new SaEcgSettingsProvider());
        ServiceLookup.add(new SearchSettingsProvider());
        ServiceLookup.add(new SecuritySettingsProvider());
        // Last page provider; once this returns, both batches are in ServiceLookup.
        ServiceLookup.add(new SpirometrySettingsProvider());
    }

}
