/*
 * Checks two things about storing a report as PDF. First, that StorePdfReportService writes a
 * one-page resting ECG report whose text carries the patient, recording and measurements and whose
 * page draws the leads. Second, that keys typed into the main window while the "stored" balloon
 * shows reach the focused text control rather than the balloon's action. Each test starts the
 * JavaFX toolkit through BaseTestAccess and does its window work on the FX thread. From the test
 * thread it waits for state changes, either by polling or on a latch.
 */
package ch.schiller.semaft.base.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.ImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.recg.report.RestingEcgReportModel;
import ch.schiller.reporting.EPdfConformance;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.provider.ReportLookup;
import ch.schiller.semaft.base.BaseTestAccess;
import ch.schiller.semaft.base.Notifications;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javafx.concurrent.Worker;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.controlsfx.control.action.Action;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The resting ECG report written by StorePdfReportService: patient, recording and measurements as text, leads as curves. */
class ReportPdfTest {
    /**
     * JUnit creates a fresh temporary folder for each test; the report is stored there as
     * "resting" and read back as "resting.pdf".
     */
    @TempDir
    Path folder;

    @Test
    void restingReportShowsThePatientTheMeasurementsAndTheCurves() throws Exception {
        BaseTestAccess.startFx();
        BaseTestAccess.station("CS-104");
        BaseTestAccess.grant();
        BaseTestAccess.database();
        Patient patient = new Patient();
        patient.setPatientId("P-7");
        patient.setLastname("Muster");
        patient.setFirstname("Anna");
        patient.setBirthdate(LocalDate.of(1961, 3, 14));
        Visit visit = new Visit();
        visit.setPatient(patient);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setStartTime(ZonedDateTime.of(2026, 12, 1, 9, 30, 0, 0, ZoneOffset.UTC));
        recording.setVisit(visit);
        // Two leads of 2500 samples each; at the 500 Hz set below that is 5 seconds of signal.
        int[][] leads = new int[2][2500];
        for (int i = 0; i < 2500; i++) {
            // A square pulse: samples 0 to 19 of every 500 are 1000 and the rest are 0, so there
            // are five 20-sample pulses, one per second.
            leads[0][i] = i % 500 < 20 ? 1000 : 0;
            leads[1][i] = -leads[0][i] / 2;
        }
        ISampleList2D rhythm = MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._500HZ,
                List.of(EECGSignal.ECG_I, EECGSignal.ECG_II), Resolution.ONE_MICRO), leads);
        IMutableMeasurementSet measurements = IMutableMeasurementSet.create();
        // The expected text ties units to resolutions: 72 with no resolution prints as "HR: 72
        // bpm", 96 at milli prints as "QRS: 0.096 s" (96 × 0.001), and 1250 at micro prints as "R
        // I: 1250 µV".
        measurements.put(new Measurement(ECalculatedSignal.ETM_HR, EResolution.NONE, 72));
        measurements.put(new Measurement(ECalculatedSignal.QRS, EResolution.MILLI, 96));
        measurements.put(new Measurement(ELeadMeasurement.R_AMPLITUDE.getSignalForLead(EECGSignal.ECG_I), EResolution.MICRO, 1250));
        // The model takes the first lead configuration constant, a read-only clone of the rhythm
        // and null for its fourth argument.
        RestingEcgReportModel model = new RestingEcgReportModel(recording, ELeadConfiguration.values()[0], rhythm.cloneReadOnly(), null,
                ImmutableMeasurementSet.createWithoutClone(measurements));
        StorePdfReportService service = new StorePdfReportService();

        // The stage is created and shown on the FX thread, because JavaFX windows may only be made
        // and shown there.
        Stage window = BaseTestAccess.onFx(Stage::new);
        BaseTestAccess.onFx(() -> {
            window.show();
            // The store is started on the FX thread right after the window shows. If the report
            // key is not registered in the default lookup, orElseThrow fails the test at once.
            service.store(folder.resolve("resting"), ReportLookup.getDefault().getReport("RHYTHMS_10S_25MMS_1PAGE").orElseThrow(), model,
                    new ReportConfig(null), false, EPdfConformance.NONE);
            return null;
        });
        // Polls the worker state every 50 ms for at most 300 rounds (about 15 seconds). It leaves
        // as soon as it reads SUCCEEDED and fails at once if it reads FAILED.
        for (int wait = 0; wait < 300 && !BaseTestAccess.onFx(service::getState).equals(Worker.State.SUCCEEDED); wait++) {
            assertFalse(BaseTestAccess.onFx(service::getState).equals(Worker.State.FAILED));
            Thread.sleep(50);
        }

        // The PDF is read only after the polling loop ends; try-with-resources closes the document
        // even when an assertion fails.
        try (PDDocument written = PDDocument.load(folder.resolve("resting.pdf").toFile())) {
            String text = new PDFTextStripper().getText(written);
            // Each assertion passes the whole extracted text as its message, so a failure shows
            // what the page really says.
            assertTrue(text.contains("Muster, Anna"), text);
            // Dates print day first with dots: the birthdate 1961-03-14 as 14.03.1961, and the
            // start time as the recording type name followed by 01.12.2026.
            assertTrue(text.contains("P-7") && text.contains("14.03.1961") && text.contains("RestingECG 01.12.2026"), text);
            assertTrue(text.contains("HR: 72 bpm") && text.contains("QRS: 0.096 s"), text);
            assertTrue(text.contains("R I: 1250 \u00b5V"), text);
            // ISO-8859-1 turns each byte of the content stream into exactly one char, so the
            // operators can be searched as text whatever other bytes the stream holds.
            String page = new String(written.getPage(0).getContents().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
            // The two leads are polylines: one moveTo and many lineTo each, beside the grid lines.
            assertTrue(page.split(" l\n").length > 1000, "curves drawn");
            // All curves and text must fit on one page for the one-page report definition used
            // above.
            assertEquals(1, written.getNumberOfPages());
        }
        // The "PDF stored" balloon shows, then closes by itself.
        assertTrue(BaseTestAccess.onFx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup)));
        // The test relies on the balloon closing by itself within these 6 seconds.
        Thread.sleep(6000);
        assertFalse(BaseTestAccess.onFx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof Popup)));
        // The stage is closed on the FX thread so no window lingers into later tests.
        BaseTestAccess.onFx(() -> {
            window.close();
            return null;
        });
    }

    /**
     * Simulates keyboard input on the main window while a notification balloon with an "Open PDF"
     * action is showing. The action must not fire, and the text area must receive both characters.
     */
    @Test
    void spaceAndEnterTypedInTheMainWindowWhileABalloonShowsGoToItsTextNotToTheBalloonsButton() throws Exception {
        BaseTestAccess.startFx();
        // Records each run of the balloon's action; it must stay empty.
        List<String> fired = new ArrayList<>();
        // Released once the balloon's scene has finished a layout pulse, so the keys are typed
        // only after that scene had its chance to take focus.
        CountDownLatch pulsed = new CountDownLatch(1);
        TextArea interpretation = BaseTestAccess.onFx(TextArea::new);
        Stage window = BaseTestAccess.onFx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(interpretation, 400, 300));
            stage.show();
            // Focus is requested before the balloon shows, so the text area holds focus in the
            // main window when the balloon opens.
            interpretation.requestFocus();
            Popup balloon = Notifications.create().title("PDF stored").action(new Action("Open PDF", e -> fired.add("Open PDF"))).owner(stage).showInformation();
            // The listener is added in the same FX task that shows the balloon, before any pulse
            // can run on that thread, so the first pulse is not missed.
            balloon.getScene().addPostLayoutPulseListener(pulsed::countDown);
            return stage;
        });
        assertTrue(pulsed.await(5, TimeUnit.SECONDS)); // the pulse that gives the balloon's scene its initial focus
        // Space and Enter as typed into the main window's focused control, while the balloon shows.
        String typed = BaseTestAccess.onFx(() -> {
            for (KeyCode key : List.of(KeyCode.SPACE, KeyCode.ENTER)) {
                // Each key goes out as pressed, typed, released, the order a real keystroke
                // produces. Only the typed event carries the character, and that is what TextArea
                // inserts.
                Event.fireEvent(interpretation, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false, false, false));
                // KeyCode.getChar gives " " for SPACE and "\n" for ENTER, the two characters
                // expected below.
                Event.fireEvent(interpretation, new KeyEvent(KeyEvent.KEY_TYPED, key.getChar(), "", KeyCode.UNDEFINED, false, false, false, false));
                Event.fireEvent(interpretation, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", key, false, false, false, false));
            }
            // The stage is closed in the same FX task, before the text is returned, so it is
            // closed whether or not the assertions below pass.
            window.close();
            return interpretation.getText();
        });
        // An empty list means the balloon's "Open PDF" action never ran.
        assertEquals(List.of(), fired);
        assertEquals(" \n", typed);
    }
}
