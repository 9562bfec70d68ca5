/*
 * Runs RecordingSaver against the real database services and checks what a save after acquisition
 * leaves behind. On success that is a stored patient, visit and recording, audit rows, and a
 * removed work item. On failure the work item is set back to ToRecord. The EMR export depends on
 * the export flags and the interpretation's validation. Saving completes later than save returns,
 * so each test first stores a work item under its own job id, then polls the database for up to 20
 * seconds. Export is observed through proxy services that are added to ServiceLookup and removed
 * again in finally blocks.
 */
package ch.schiller.semaft.recording.acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.RecordingModel;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.services.messaging.EMessageType;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.services.messaging.Message;

import ch.schiller.recording.model.PatientModel;
import ch.schiller.semaft.base.services.IEmrExporter;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.ui.interpretationeditor.InterpretationEditorModel;

import java.io.IOException;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Storing a recording after the acquisition: patient, visit, recording, audit trail and the work item. */
class RecordingSaverTest {

    @BeforeAll
    static void setUp() throws Exception {
        RecordingTestEnv.start();
    }

    @Test
    void savedRecordingIsStoredWithPatientVisitAuditAndTheWorkItemIsCompleted() throws Exception {
        // Job id 4711 ties this work item to the model used in save; the test expects it gone once
        // the store has finished.
        WorkItem workItem = new WorkItem();
        workItem.setJobId(4711L);
        workItem.setRecordingType(ERecordingType.SaECG);
        workItem.setState(EWorkItemState.Recording);
        new DatabaseWorkItemService().storeWorkItem(workItem);
        List<Message<?>> messages = new CopyOnWriteArrayList<>();
        // A catch-all listener collects every message into a copy-on-write list, so adding from
        // another thread while the stream below reads it cannot fail.
        ServiceLookup.lookup(IMessageService.class).addMessageListener(new IMessageListener<Object>() {
            public boolean acceptMessage(Message<Object> message) { return true; }
            public void messageReceived(Message<Object> message) { messages.add(message); }
        });
        // Audit rows are counted before and after, so rows left by earlier tests do not affect the
        // comparison.
        long auditsBefore = RecordingTestEnv.count("AuditMessage");

        Patient patient = new Patient();
        patient.setPatientId("P-1");
        patient.setLastname("Muster");
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.SaECG);
        visit.addRecording(recording);
        Interpretation interpretation = new Interpretation();
        // The interpretation is marked validated; the stored recording is then expected in
        // Validated state.
        interpretation.setValidated((byte) 1);
        recording.addInterpretation(interpretation);
        SaEcgData data = new SaEcgData();
        data.setRecording(recording);
        data.setLeadConfig(ELeadConfiguration.UNDEFINED);

        // The navigation lock is already set when save returns, before the work item has gone.
        assertTrue(save(data, 4711L).get());
        long end = System.currentTimeMillis() + 20000;
        // Polls every 50 ms for at most 20 s; removal of the work item marks the end of the store.
        while (new DatabaseWorkItemService().getWorkItemByJobId(4711L) != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNull(new DatabaseWorkItemService().getWorkItemByJobId(4711L));
        Recording stored = new DatabaseRecordingService().getRecording(data.getRecording().getId());
        assertNotNull(stored);
        assertEquals(ERecordingState.Validated, stored.getRecordingState());
        assertNotNull(stored.getVisit().getId());
        assertEquals("Muster", new DatabasePatientService().getPatientByPatientID("P-1").getLastname());
        // patient stored, visit stored, recording stored
        assertEquals(auditsBefore + 3, RecordingTestEnv.count("AuditMessage"));
        assertTrue(messages.stream().anyMatch(m -> m.getType() == EMessageType.WorkItemCompleted));
    }

    @Test
    void failedStoreGivesTheWorkItemBackToRecord() throws Exception {
        WorkItem workItem = new WorkItem();
        workItem.setJobId(4712L);
        workItem.setRecordingType(ERecordingType.SaECG);
        workItem.setState(EWorkItemState.Recording);
        new DatabaseWorkItemService().storeWorkItem(workItem);
        // a visit without its patient cannot be stored
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.SaECG);
        // The visit is attached to no patient, so the store fails and the saver must reset the
        // work item from Recording to ToRecord.
        new Visit().addRecording(recording);
        SaEcgData data = new SaEcgData();
        data.setRecording(recording);

        save(data, 4712L);

        long end = System.currentTimeMillis() + 20000;
        // Here the work item stays in the database, so the loop waits for its state to leave
        // Recording rather than for its removal.
        while (new DatabaseWorkItemService().getWorkItemByJobId(4712L).getState() == EWorkItemState.Recording
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(EWorkItemState.ToRecord, new DatabaseWorkItemService().getWorkItemByJobId(4712L).getState());
    }

    @Test
    void exportAfterStoringFollowsTheSettingAndTheValidationOfTheInterpretation() throws Exception {
        List<String> exported = new CopyOnWriteArrayList<>();
        // The returned list holds the two proxies, so the finally block removes exactly these from
        // ServiceLookup.
        List<Object> export = registerExport(exported);
        try {
            // after validation only: an interpretation not yet validated is not exported, a validated one is
            SaEcgData unvalidated = saEcg("EXP-1", 0);
            // The flags are exportAfterRecording and exportAfterValidation. EXP-1 is unvalidated
            // with export after validation only, so it is not exported. EXP-2 is validated, so it
            // is exported. EXP-3 is exported after recording although unvalidated. Hence the
            // expected order is EXP-2, then EXP-3.
            saveAndWait(unvalidated, 4801L, false, true);
            SaEcgData validated = saEcg("EXP-2", 1);
            saveAndWait(validated, 4802L, false, true);
            // after recording: exported whatever the validation
            SaEcgData recorded = saEcg("EXP-3", 0);
            saveAndWait(recorded, 4803L, true, false);

            assertEquals(List.of(validated.getRecording().getId(), recorded.getRecording().getId()), exported);
        } finally {
            export.forEach(ServiceLookup::remove);
        }
    }

    @Test
    void validatingAStoredRecordingExportsItAsTheSettingsSay() throws Exception {
        List<String> exported = new CopyOnWriteArrayList<>();
        List<Object> export = registerExport(exported);
        // The global settings are saved here and restored in finally, so other tests see their
        // previous values.
        Boolean exportBefore = ExportSettings.EXPORT_AFTER_VALIDATION.get();
        Boolean printBefore = ExportSettings.PRINT_AFTER_VALIDATION.get();
        ExportSettings.EXPORT_AFTER_VALIDATION.set(true);
        ExportSettings.PRINT_AFTER_VALIDATION.set(false);
        try {
            SaEcgData data = saEcg("UPD-1", 0);
            // Both export flags are off at save time, so the only export can come from the updater
            // below.
            saveAndWait(data, 4804L, false, false);
            Recording stored = new DatabaseRecordingService().getRecording(data.getRecording().getId());
            // an analyser's models of the stored recording, whose interpretation the user validates
            RecordingModel recordingModel = new RecordingModel();
            recordingModel.fillModelWithRecordingData(stored);
            PatientModel patientModel = new PatientModel();
            patientModel.fillModelWithPatientData(stored.getVisit().getPatient());
            InterpretationEditorModel editor = new InterpretationEditorModel();
            editor.fillModelWithInterpretationData(stored);
            editor.validateNewestInterpretation();
            // The updater reports itself dirty and writes the state and newest interpretation
            // directly to the database, giving updateRecording something to save.
            RecordingUpdater updater = new RecordingUpdater(recordingModel, patientModel, editor) {
                protected BooleanExpression dirtyBinding() {
                    return new SimpleBooleanProperty(true);
                }
                protected void updateRecordingData(Recording recording) throws IOException {
                    updateRecordingState(recording);
                    new DatabaseRecordingService().updateRecording(recording, editor.latestInterpretationProperty().get(), null);
                }
            };

            // updateRecording runs on the FX thread and reports success; with
            // EXPORT_AFTER_VALIDATION on, the now validated recording must be exported exactly
            // once.
            assertTrue(RecordingTestEnv.onFx(updater::updateRecording));
            assertEquals(ERecordingState.Validated, new DatabaseRecordingService().getRecording(stored.getId()).getRecordingState());
            assertEquals(List.of(stored.getId()), exported);
        } finally {
            ExportSettings.EXPORT_AFTER_VALIDATION.set(exportBefore);
            ExportSettings.PRINT_AFTER_VALIDATION.set(printBefore);
            export.forEach(ServiceLookup::remove);
        }
    }

    /** The EMR export as 008_app registers it, here recording what it is handed, and an SA-ECG report converter. */
    private static List<Object> registerExport(List<String> exported) {
        // A dynamic proxy stands in for the exporter: a call to export records the id of the
        // Recording passed as its first argument, and every method returns null.
        IEmrExporter exporter = (IEmrExporter) Proxy.newProxyInstance(IEmrExporter.class.getClassLoader(),
                new Class<?>[] {IEmrExporter.class}, (p, m, a) -> {
                    if (m.getName().equals("export")) {
                        exported.add(((Recording) a[0]).getId());
                    }
                    return null;
                });
        // The converter proxy returns SaECG from getSupportedRecordingType and null from every
        // other method.
        IRecordingDataToExportConverter<?, ?> converter = (IRecordingDataToExportConverter<?, ?>) Proxy.newProxyInstance(
                IRecordingDataToExportConverter.class.getClassLoader(), new Class<?>[] {IRecordingDataToExportConverter.class},
                (p, m, a) -> m.getName().equals("getSupportedRecordingType") ? ERecordingType.SaECG : null);
        ServiceLookup.add(exporter);
        ServiceLookup.add(converter);
        return List.of(exporter, converter);
    }

    /**
     * Builds an unsaved SaECG recording under a new patient and visit; validated is the
     * interpretation's validation byte, 0 or 1 in these tests.
     */
    private static SaEcgData saEcg(String patientId, int validated) {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.SaECG);
        visit.addRecording(recording);
        Interpretation interpretation = new Interpretation();
        interpretation.setValidated((byte) validated);
        recording.addInterpretation(interpretation);
        SaEcgData data = new SaEcgData();
        data.setRecording(recording);
        data.setLeadConfig(ELeadConfiguration.UNDEFINED);
        return data;
    }

    /** Saves with the given export settings and waits until the store task has completed the work item. */
    private static void saveAndWait(SaEcgData data, long jobId, boolean exportAfterRecording, boolean exportAfterValidation)
            throws Exception {
        // Without this work item the wait loop below would end at once, because getWorkItemByJobId
        // would already return null.
        WorkItem workItem = new WorkItem();
        workItem.setJobId(jobId);
        workItem.setRecordingType(ERecordingType.SaECG);
        workItem.setState(EWorkItemState.Recording);
        new DatabaseWorkItemService().storeWorkItem(workItem);
        save(data, jobId, exportAfterRecording, exportAfterValidation);
        long end = System.currentTimeMillis() + 20000;
        while (new DatabaseWorkItemService().getWorkItemByJobId(jobId) != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /** Saves as a recorder does after the acquisition; returns the navigation lock. */
    private static BooleanProperty save(SaEcgData data, long jobId) {
        return save(data, jobId, false, false);
    }

    /**
     * A minimal RecordingSaver: the model carries only the job id, fillDataToModel does nothing,
     * and the third save argument is always false here; the returned property is the lock the
     * saver sets.
     */
    private static BooleanProperty save(SaEcgData data, long jobId, boolean exportAfterRecording, boolean exportAfterValidation) {
        RecordingModel model = new RecordingModel();
        model.jobIdProperty().set(jobId);
        BooleanProperty locked = new SimpleBooleanProperty();
        new RecordingSaver<SaEcgData>() {
            protected IRecordingModel getDataModel() { return model; }
            protected BooleanProperty workitemStateLockedProperty() { return locked; }
            protected SaEcgData getDataToStore() { return data; }
            protected void fillDataToModel(SaEcgData stored) { }
        }.save(exportAfterRecording, exportAfterValidation, false);
        return locked;
    }
}
