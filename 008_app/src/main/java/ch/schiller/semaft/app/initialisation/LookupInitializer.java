/*
 * Fills the application's service registry at startup. It constructs one shared instance of each
 * core object, security object, file handler, listener, search service, importer, interpretation
 * provider, model reader, report converter and home-screen action, and adds each one to the static
 * ServiceLookup. startup first registers the core, security, file-format and listener objects. It
 * then calls seven private helpers in a fixed order, each of which adds one related group. Nothing
 * here branches on mode or settings, so both the local-database and the SemaServer service
 * variants are always registered. Other code then reaches these objects by type through
 * ServiceLookup.lookup.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.fileformat.cardbin.CardBinFileHandler;
import ch.schiller.ecg.fileformat.dicom.DicomFileWriter;
import ch.schiller.ecg.fileformat.sema.ReferenceFileLoader;
import ch.schiller.ecg.fileformat.sema.SemaFileExporter;
import ch.schiller.ecg.fileformat.sema.SemaFileImporter;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.sema.SemaFileWriter;
import ch.schiller.ecg.fileformat.sema.module.patient.PatientFileWriter;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.fx.components.configurableaction.ActionEditModeProperty;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.database.jpa.impl.DatabaseDepartmentService;
import ch.schiller.persistence.database.jpa.impl.DatabaseDeviceService;
import ch.schiller.persistence.database.jpa.impl.DatabaseMedicationService;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabasePdqService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingFileService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRoleService;
import ch.schiller.persistence.database.jpa.impl.DatabaseSettingsService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.persistence.semaserver.SemaServerAuditMessageService;
import ch.schiller.persistence.semaserver.SemaServerDateTimeService;
import ch.schiller.persistence.semaserver.SemaServerDeviceService;
import ch.schiller.persistence.semaserver.SemaServerExportService;
import ch.schiller.persistence.semaserver.SemaServerMedicationService;
import ch.schiller.persistence.semaserver.SemaServerPatientService;
import ch.schiller.persistence.semaserver.SemaServerPdqService;
import ch.schiller.persistence.semaserver.SemaServerRecordingFileService;
import ch.schiller.persistence.semaserver.SemaServerRecordingLockService;
import ch.schiller.persistence.semaserver.SemaServerRecordingService;
import ch.schiller.persistence.semaserver.SemaServerRoleService;
import ch.schiller.persistence.semaserver.SemaServerSettingService;
import ch.schiller.persistence.semaserver.SemaServerUserManagementService;
import ch.schiller.persistence.semaserver.SemaServerVisitService;
import ch.schiller.persistence.semaserver.SemaServerWorkItemService;
import ch.schiller.persistence.semaserver.storage.RemoteStorageManager;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.recording.exercise.gdt.GDTExerciseEcgMeasurementProvider;
import ch.schiller.recording.exercise.interpretation.ErgoSpirometryPlaceholderProvider;
import ch.schiller.recording.exercise.interpretation.ExerciseEcgPlaceholderProvider;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter;
import ch.schiller.recording.exercise.sema2.Sema2ExerciseEcgMeasurementProvider;
import ch.schiller.recording.gdt.importer.GDTImportFileReader;
import ch.schiller.recording.recg.analyze.RecgAcronymProvider;
import ch.schiller.recording.recg.analyze.RecgCcaaAcronymProvider;
import ch.schiller.recording.recg.analyze.RecgEtmSport2017AcronymProvider;
import ch.schiller.recording.recg.analyze.RecgEtmSportAcronymProvider;
import ch.schiller.recording.recg.gdt.GDTRestingEcgMeasurementProvider;
import ch.schiller.recording.recg.interpretation.RestingEcgPlaceholderProvider;
import ch.schiller.recording.recg.report.RestingEcgReportModelConverter;
import ch.schiller.recording.recg.sema2.Sema2RestingEcgMeasurementProvider;
import ch.schiller.recording.rescue.report.RescueReportModelConverter;
import ch.schiller.recording.rhythmecg.interpretation.RhythmEcgPlaceholderProvider;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter;
import ch.schiller.recording.saecg.analyze.SaEcgAcronymProvider;
import ch.schiller.recording.saecg.interpretation.SaEcgPlaceholderProvider;
import ch.schiller.recording.saecg.report.SaEcgReportModelConverter;
import ch.schiller.recording.spiro.analyze.SpiroAcronymProvider;
import ch.schiller.recording.spiro.gdt.GDTSpiroMeasurementProvider;
import ch.schiller.recording.spiro.interpretation.SpirometryPlaceholderProvider;
import ch.schiller.recording.spiro.report.SpiroReportModelConverter;
import ch.schiller.recording.spiro.sema2.Sema2SpiroMeasurementProvider;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.activity.SettingsHomeScreenAction;
import ch.schiller.semaft.activity.importexport.exp.RecordingExportHomeScreenAction;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportHomeScreenAction;
import ch.schiller.semaft.activity.inbox.InboxSearchHomeScreenAction;
import ch.schiller.semaft.activity.patient.PatientSearchHomeScreenAction;
import ch.schiller.semaft.activity.recorder.RecorderHomeScreenAction;
import ch.schiller.semaft.activity.recordingsearch.RecordingSearchHomeScreenAction;
import ch.schiller.semaft.activity.recordingsearch.advancedsearch.AdvancedRecordingSearchService;
import ch.schiller.semaft.activity.recordingsearch.advancedsearch.ExportRecordingSearchService;
import ch.schiller.semaft.activity.rescuesearch.RescueRecordingSearchService;
import ch.schiller.semaft.activity.rescuesearch.RescueSearchHomeScreenAction;
import ch.schiller.semaft.activity.worklist.manager.WorklistManagerHomeScreenAction;
import ch.schiller.semaft.activity.worklist.recorder.WorklistRecorderHomeScreenAction;
import ch.schiller.semaft.app.ApplicationInactivityListener;
import ch.schiller.semaft.app.authentication.LoginFailedSecurityListener;
import ch.schiller.semaft.app.authentication.SettingsPersisterSecurityListener;
import ch.schiller.semaft.app.authentication.UpdateUserSecurityListener;
import ch.schiller.semaft.app.automation.CommandProcessor;
import ch.schiller.semaft.app.automation.ManualGDTImporter;
import ch.schiller.semaft.app.automation.ManualSema2Importer;
import ch.schiller.semaft.app.automation.ManualSemaXmlImporter;
import ch.schiller.semaft.app.external.exp.EmrExporter;
import ch.schiller.semaft.app.external.exp.PdfGenerator;
import ch.schiller.semaft.app.external.exp.reader.ErgospirometryModelReader;
import ch.schiller.semaft.app.external.exp.reader.ExerciseModelReader;
import ch.schiller.semaft.app.external.exp.reader.RescueModelReader;
import ch.schiller.semaft.app.external.exp.reader.RestingEcgModelReader;
import ch.schiller.semaft.app.external.exp.reader.RhythmEcgModelReader;
import ch.schiller.semaft.app.external.exp.reader.SaEcgModelReader;
import ch.schiller.semaft.app.external.exp.reader.SpiroModelReader;
import ch.schiller.semaft.app.external.imp.gdt.GDTImportService;
import ch.schiller.semaft.app.external.imp.gdt.Gdt6301Importer;
import ch.schiller.semaft.app.external.imp.gdt.Gdt6302Importer;
import ch.schiller.semaft.app.external.imp.gdt.Gdt6311Importer;
import ch.schiller.semaft.app.external.imp.gdt.GdtConfigProvider;
import ch.schiller.semaft.app.external.imp.sema2.Sema2ConfigProvider;
import ch.schiller.semaft.app.external.imp.sema2.Sema2ImportService;
import ch.schiller.semaft.app.external.imp.semaxml.SemaXmlImportService;
import ch.schiller.semaft.base.LocalDatabaseRealm;
import ch.schiller.semaft.base.RemoteDatabaseRealm;
import ch.schiller.semaft.base.SecuritySubject;
import ch.schiller.semaft.base.services.LoadReportRecordingFunction;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.settings.general.StationSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.messaging.MessageService;
import ch.schiller.ui.interpretationeditor.textblock.factory.AcronymTextBlockFactory;
import ch.schiller.ui.interpretationeditor.textblock.factory.CustomAcronymTextBlockFactory;
import ch.schiller.ui.interpretationeditor.textblock.factory.MeasurementTextBlockFactory;
import ch.schiller.ui.interpretationeditor.textblock.factory.PlaceholderTextBlockFactory;

import java.util.Optional;

/**
 * Class to initialize the service lookup
 */
public class LookupInitializer implements IInitializer {

    /**
     * Each object is added as soon as it is constructed, in source order. An exception from any
     * constructor ends startup, and every object that comes after it stays unregistered.
     */
    @Override
    public void startup() throws InitException {

        // These are registered first and take no constructor arguments, so they depend on nothing
        // set up later in this method.
        ServiceLookup.add(new ObservablePrivileges());
        ServiceLookup.add(new ActionEditModeProperty());
        // Both arguments are lambdas, so the device and user lookups run only when the factory
        // asks for them, not here. This lets ISecuritySubject be looked up even though the
        // security subject is registered a few lines later. At that time, a null device id becomes
        // "Unknown device" and a null principal becomes "Unknown user". For example, a device with
        // no id and a logged-in user "anna" yield "Unknown device" and "anna". The explicit type
        // witness on the second lookup fixes the return type so that getPrincipal resolves.
        ServiceLookup.add(new AuditMessageFactory(() -> Optional.ofNullable(ServiceLookup.lookup(IDeviceInfo.class).getDeviceId()).orElse("Unknown device"),
                () -> Optional.ofNullable(ServiceLookup.<ISecuritySubject>lookup(ISecuritySubject.class).getPrincipal()).orElse("Unknown user")));

        // The local and remote realms are both registered unconditionally. SecuritySubject
        // receives the StationSettings institute and department entries themselves as constructor
        // arguments.
        ServiceLookup.add(new LocalDatabaseRealm());
        ServiceLookup.add(new RemoteDatabaseRealm());
        ServiceLookup.add(new SecuritySubject(StationSettings.DEVICE_INSTITUTE, StationSettings.DEVICE_DEPARTMENT));
        ServiceLookup.add(new MessageService());

        // Seven file-format helpers: the card binary handler, the patient file writer, and the
        // SEMA loaders, writer, exporter and importer. Each is a single shared instance.
        ServiceLookup.add(new CardBinFileHandler());
        ServiceLookup.add(new PatientFileWriter());
        ServiceLookup.add(new SemaFileLoader());
        ServiceLookup.add(new SemaFileWriter());
        ServiceLookup.add(new ReferenceFileLoader());
        ServiceLookup.add(new SemaFileExporter());
        ServiceLookup.add(new SemaFileImporter());

        // PDF generation, three security listeners, the inactivity listener and the command
        // processor are registered before any helper runs. Anything that these objects look up
        // from the helper groups must therefore be requested after startup has finished.
        ServiceLookup.add(new PdfGenerator());
        ServiceLookup.add(new LoginFailedSecurityListener());
        ServiceLookup.add(new UpdateUserSecurityListener());
        ServiceLookup.add(new SettingsPersisterSecurityListener());
        ServiceLookup.add(new ApplicationInactivityListener());
        ServiceLookup.add(new CommandProcessor());

        // Three recording search services: advanced, export and rescue.
        ServiceLookup.add(new AdvancedRecordingSearchService());
        ServiceLookup.add(new ExportRecordingSearchService());
        ServiceLookup.add(new RescueRecordingSearchService());

        // The helpers run in this fixed order, and each one only adds objects. Reordering them
        // changes only the order in which the groups enter the ServiceLookup.
        initDatabaseServices();
        initSemaServerServices();
        initEMRLookup();
        initInterpretationLookup();
        initModelReaders();
        initReportModelConverter();
        initHomescreenActions();
    }

    /**
     * Registers external-system exchange: the EMR exporter, then the GDT chain, the SEMA2 chain,
     * the SEMA XML importers and finally the DICOM writer.
     */
    private void initEMRLookup() {

        ServiceLookup.add(new EmrExporter());
        // The reader is given its own new GdtConfigProvider, a separate object from the one
        // registered a few lines below. It also uses the DEVICE_ID import filter.
        ServiceLookup.add(new GDTImportFileReader(new GdtConfigProvider(), GDTImportFileReader.EImportFilter.DEVICE_ID));
        ServiceLookup.add(new GDTRestingEcgMeasurementProvider());
        ServiceLookup.add(new GDTExerciseEcgMeasurementProvider());
        ServiceLookup.add(new GDTSpiroMeasurementProvider());
        // This provider instance is the one reachable through the ServiceLookup, not the one held
        // by the GDT reader above.
        ServiceLookup.add(new GdtConfigProvider());
        ServiceLookup.add(new GDTImportService());
        ServiceLookup.add(new ManualGDTImporter());

        // Three numbered GDT importers, each registered as its own object.
        ServiceLookup.add(new Gdt6301Importer());
        ServiceLookup.add(new Gdt6302Importer());
        ServiceLookup.add(new Gdt6311Importer());

        // The SEMA2 group follows the same shape as the GDT group: three measurement providers, a
        // config provider, an import service and a manual importer. Unlike the GDT group, it
        // registers no separate file reader.
        ServiceLookup.add(new Sema2RestingEcgMeasurementProvider());
        ServiceLookup.add(new Sema2ExerciseEcgMeasurementProvider());
        ServiceLookup.add(new Sema2SpiroMeasurementProvider());
        ServiceLookup.add(new Sema2ConfigProvider());
        ServiceLookup.add(new Sema2ImportService());
        ServiceLookup.add(new ManualSema2Importer());

        // The SEMA XML import has only an import service and its manual importer.
        ServiceLookup.add(new SemaXmlImportService());
        ServiceLookup.add(new ManualSemaXmlImporter());

        ServiceLookup.add(new DicomFileWriter());
    }

    /**
     * Local persistence: the local storage manager followed by thirteen JPA-backed Database
     * services.
     */
    private void initDatabaseServices() {
        ServiceLookup.add(new LocalStorageManager());
        ServiceLookup.add(new DatabaseAuditMessageService());
        ServiceLookup.add(new DatabaseDeviceService());
        ServiceLookup.add(new DatabaseMedicationService());
        ServiceLookup.add(new DatabasePatientService());
        ServiceLookup.add(new DatabasePdqService());
        ServiceLookup.add(new DatabaseRecordingFileService());
        ServiceLookup.add(new DatabaseRecordingService());
        ServiceLookup.add(new DatabaseRoleService());
        ServiceLookup.add(new DatabaseSettingsService());
        ServiceLookup.add(new DatabaseUserManagementService());
        ServiceLookup.add(new DatabaseVisitService());
        ServiceLookup.add(new DatabaseWorkItemService());
        ServiceLookup.add(new DatabaseDepartmentService());
    }

    /**
     * Remote persistence: the remote storage manager followed by fifteen SemaServer services. The
     * two sets are not one-to-one. Only this one has recording-lock, export and date-time
     * services, and only the database set has a department service.
     */
    private void initSemaServerServices() {
        ServiceLookup.add(new RemoteStorageManager());
        ServiceLookup.add(new SemaServerAuditMessageService());
        ServiceLookup.add(new SemaServerDeviceService());
        ServiceLookup.add(new SemaServerMedicationService());
        ServiceLookup.add(new SemaServerPatientService());
        ServiceLookup.add(new SemaServerPdqService());
        ServiceLookup.add(new SemaServerRecordingFileService());
        ServiceLookup.add(new SemaServerRecordingLockService());
        ServiceLookup.add(new SemaServerRecordingService());
        ServiceLookup.add(new SemaServerRoleService());
        ServiceLookup.add(new SemaServerExportService());
        ServiceLookup.add(new SemaServerSettingService());
        ServiceLookup.add(new SemaServerUserManagementService());
        ServiceLookup.add(new SemaServerVisitService());
        ServiceLookup.add(new SemaServerWorkItemService());
        ServiceLookup.add(new SemaServerDateTimeService());
    }

    /**
     * Registers four interpretation text-block factories, then six acronym providers, then six
     * placeholder providers covering resting, rhythm, exercise, ergospirometry, signal-averaged
     * ECG and spirometry.
     */
    private void initInterpretationLookup() {
        ServiceLookup.add(new AcronymTextBlockFactory());
        ServiceLookup.add(new CustomAcronymTextBlockFactory());
        ServiceLookup.add(new MeasurementTextBlockFactory());
        ServiceLookup.add(new PlaceholderTextBlockFactory());

        ServiceLookup.add(new RecgAcronymProvider());
        ServiceLookup.add(new RecgCcaaAcronymProvider());
        ServiceLookup.add(new RecgEtmSportAcronymProvider());
        ServiceLookup.add(new RecgEtmSport2017AcronymProvider());
        ServiceLookup.add(new SaEcgAcronymProvider());
        ServiceLookup.add(new SpiroAcronymProvider());

        ServiceLookup.add(new RestingEcgPlaceholderProvider());
        ServiceLookup.add(new RhythmEcgPlaceholderProvider());
        ServiceLookup.add(new ExerciseEcgPlaceholderProvider());
        ServiceLookup.add(new ErgoSpirometryPlaceholderProvider());
        ServiceLookup.add(new SaEcgPlaceholderProvider());
        ServiceLookup.add(new SpirometryPlaceholderProvider());
    }

    /**
     * Registers seven model readers, one for each recording type named in its class.
     */
    private void initModelReaders() {
        ServiceLookup.add(new ErgospirometryModelReader());
        ServiceLookup.add(new ExerciseModelReader());
        ServiceLookup.add(new RescueModelReader());
        ServiceLookup.add(new RestingEcgModelReader());
        ServiceLookup.add(new RhythmEcgModelReader());
        ServiceLookup.add(new SaEcgModelReader());
        ServiceLookup.add(new SpiroModelReader());
    }

    /**
     * Each converter gets its own new LoadReportRecordingFunction, and the object returned by
     * withLoadRecordingFunction is what is registered. Six converters are added.
     */
    private void initReportModelConverter() {
        ServiceLookup.add(new RestingEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));
        ServiceLookup.add(new RhythmEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));
        ServiceLookup.add(new ExerciseEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));
        ServiceLookup.add(new RescueReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));
        ServiceLookup.add(new SpiroReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));
        ServiceLookup.add(new SaEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));

    }

    /**
     * Registers ten home-screen actions, each as a single instance.
     */
    private void initHomescreenActions() {
        ServiceLookup.add(new SettingsHomeScreenAction());
        ServiceLookup.add(new RecordingExportHomeScreenAction());
        ServiceLookup.add(new RecordingImportHomeScreenAction());
        ServiceLookup.add(new InboxSearchHomeScreenAction());
        ServiceLookup.add(new PatientSearchHomeScreenAction());
        ServiceLookup.add(new RecordingSearchHomeScreenAction());
        ServiceLookup.add(new RecorderHomeScreenAction());
        ServiceLookup.add(new RescueSearchHomeScreenAction());
        ServiceLookup.add(new WorklistManagerHomeScreenAction());
        ServiceLookup.add(new WorklistRecorderHomeScreenAction());
    }

}
