/*
 * Runs the SA-ECG analyser end to end on a recording that storedRecording builds from synthetic X,
 * Y, Z averages and saves through StoreRecordingTask. The first test drives the activity through
 * create, start and resume on the FX thread, reads its view's label texts and checks the QRS
 * duration and a microvolt value. It then validates and saves an interpretation through the update
 * action, checks the database, and polls for a PDF from the direct PDF action. The second test
 * uses SaEcgUpdater alone to validate, save, reload and edit again, expecting a revalidated
 * recording. SaEcgTestEnv.onFx runs a block on the FX thread and hands back its result.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.recording.acquire.StoreRecordingTask;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ActivityAction;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.control.Label;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SA-ECG analyser on a stored recording: measurements shown, interpretation validated and saved. */
class SaEcgAnalyzeActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        SaEcgTestEnv.start();
    }

    @Test
    void analyserShowsTheFilteredQrsAndSavesTheValidatedInterpretation() throws Exception {
        SaEcgData data = storedRecording();
        SemaSaEcgModel model = new SemaSaEcgModel();
        model.fillModelWithSaEcgData(data);
        SaEcgAnalyzeActivity activity = new SaEcgAnalyzeActivity();
        // Every proxied Navigator call answers true; void methods ignore that value, but a method
        // with a non-boolean return type would throw ClassCastException.
        Navigator navigator = (Navigator) Proxy.newProxyInstance(Navigator.class.getClassLoader(),
                new Class<?>[] {Navigator.class}, (p, m, a) -> true);

        List<String> shown = SaEcgTestEnv.onFx(() -> {
            activity.performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            // Placing the view under a root that belongs to a Scene is what lets applyCss and
            // layout run on it, so the controls are set up before the labels are collected.
            Parent root = new StackPane(activity.getCurrentView().getNode());
            new Scene(root, 1200, 800);
            root.applyCss();
            root.layout();
            return labels(root);
        });
        // the filtered QRS ends with the late potential
        int qrsd = shown.stream().filter(t -> t.endsWith(" ms")).map(t -> Integer.parseInt(t.replace(" ms", "")))
                .findFirst().orElseThrow(() -> new AssertionError(shown.toString()));
        assertTrue(qrsd >= 130 && qrsd <= 165, "QRSd " + qrsd);
        assertTrue(shown.stream().anyMatch(t -> t.endsWith(" uV")), shown.toString());

        SaEcgTestEnv.onFx(() -> {
            model.duplicateNewestInterpretationIfNecessary("Late potentials present", Set.of());
            model.validateNewestInterpretation();
            ActivityAction save = activity.getActivityActions().stream()
                    .filter(a -> UpdateSaEcgAction.KEY.equals(a.getKey())).findFirst().orElseThrow();
            save.handle(null);
            return null;
        });

        // Read back from the database rather than from the model, so the assertions check what was
        // actually saved.
        Recording stored = new DatabaseRecordingService().getRecording(data.getRecording().getId());
        assertEquals(ERecordingState.Validated, stored.getRecordingState());
        assertEquals(1, stored.getInterpretations().stream().filter(i -> i.getValidated() == 1).count());

        // the direct PDF action writes the report to the export folder
        Path folder = Files.createTempDirectory("saecg-pdf");
        // With an export folder set and the file dialog off, the PDF action writes straight into
        // the temporary folder.
        ReportSettings.DEFAULT_EXPORT_PATH.set(folder.toString());
        ReportSettings.SHOW_FILE_DIALOG.set(false);
        CreatePdfAction pdfAction = SaEcgTestEnv.onFx(() -> {
            activity.performPause();
            activity.performResume();
            CreatePdfAction action = (CreatePdfAction) activity.getActivityActions().stream()
                    .filter(a -> a instanceof CreatePdfAction).findFirst().orElseThrow();
            action.handle(null);
            return action;
        });
        // Polls every 100 ms for up to 20 s until a PDF exists and the action is no longer
        // processing, as the file may appear after handle returns; the processing flag is read on
        // the FX thread.
        long end = System.currentTimeMillis() + 20000;
        while ((listPdfs(folder).isEmpty() || SaEcgTestEnv.onFx(() -> pdfAction.processingProperty().get()))
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        List<Path> pdfs = listPdfs(folder);
        // Exactly one PDF must exist, and it must load with at least one page.
        assertEquals(1, pdfs.size());
        try (PDDocument pdf = PDDocument.load(pdfs.get(0).toFile())) {
            assertTrue(pdf.getNumberOfPages() > 0);
        }
    }

    @Test
    void editingTheInterpretationOfAValidatedRecordingRevalidatesIt() throws Exception {
        SaEcgData data = storedRecording();
        SemaSaEcgModel model = new SemaSaEcgModel();
        model.fillModelWithSaEcgData(data);
        SaEcgUpdater updater = new SaEcgUpdater(model);
        SaEcgTestEnv.onFx(() -> {
            // nothing changed yet: saving is disabled
            assertTrue(updater.createDisableBinding().get());
            model.duplicateNewestInterpretationIfNecessary("No late potentials", Set.of());
            model.validateNewestInterpretation();
            return updater.updateRecording();
        });
        // the analyser is opened again on the validated recording
        data.setRecording(new DatabaseRecordingService().getRecording(data.getRecording().getId()));
        model.fillModelWithSaEcgData(data);

        // updateRecording must report success when a validated recording is edited.
        assertTrue(SaEcgTestEnv.onFx(() -> {
            model.duplicateNewestInterpretationIfNecessary("Late potentials present", Set.of());
            return updater.updateRecording();
        }));

        Recording stored = new DatabaseRecordingService().getRecording(data.getRecording().getId());
        // The edit adds a second interpretation instead of changing the validated one, and the
        // state moves to Revalidated.
        assertEquals(ERecordingState.Revalidated, stored.getRecordingState());
        assertEquals(2, stored.getInterpretations().size());
    }

    private static List<Path> listPdfs(Path folder) throws Exception {
        // try-with-resources closes the directory stream that Files.list opens.
        try (var files = Files.list(folder)) {
            return files.filter(f -> f.toString().endsWith(".pdf")).collect(Collectors.toList());
        }
    }

    private static List<String> labels(Node node) {
        // Label is itself a Parent, so it is tested first and its skin children are never
        // searched; null text becomes "" so the test filters never see null.
        if (node instanceof Label) {
            return List.of(((Label) node).getText() == null ? "" : ((Label) node).getText());
        }
        if (node instanceof Parent) {
            return ((Parent) node).getChildrenUnmodifiable().stream().flatMap(n -> labels(n).stream()).collect(Collectors.toList());
        }
        return List.of();
    }

    /** An SA-ECG recording as the import stores it: X, Y, Z averages at 1000 Hz in microvolts. */
    private static SaEcgData storedRecording() throws Exception {
        // 110 ms QRS and a 30 ms late potential of 15 uV, both at 80 Hz, on 0.5 uV of noise
        int n = 800;
        int[][] xyz = new int[3][n];
        // A fixed seed makes the noise, and so the measured values, the same on every run.
        java.util.Random noise = new java.util.Random(1);
        // 800 samples at 1000 Hz cover 800 ms. Each lead is an 80 Hz sine; the QRS part is shaped
        // by a half sine over samples 300 to 409, peaking at 1000 on X, 600 on Y and -400 on Z.
        // Only X carries the tail, 0.015 × 1000 = 15 over samples 410 to 439.
        for (int i = 0; i < n; i++) {
            double carrier = Math.sin(2 * Math.PI * 80 * i / 1000.0);
            double qrs = i >= 300 && i < 410 ? Math.sin(Math.PI * (i - 300) / 110.0) * carrier : 0;
            double tail = i >= 410 && i < 440 ? 0.015 * carrier : 0;
            xyz[0][i] = (int) Math.round(1000 * (qrs + tail) + noise.nextGaussian() * 0.5);
            xyz[1][i] = (int) Math.round(600 * qrs + noise.nextGaussian() * 0.5);
            xyz[2][i] = (int) Math.round(-400 * qrs + noise.nextGaussian() * 0.5);
        }
        // The signal ids mark the three rows as the SA-ECG X, Y and Z leads at the ONE_MICRO
        // resolution.
        ISampleList2D.MetaData meta = new ISampleList2D.MetaData(SamplingFrequency._1000HZ,
                List.of(EECGSignal.SAECG_X_FILTERED, EECGSignal.SAECG_Y_FILTERED, EECGSignal.SAECG_Z_FILTERED), Resolution.ONE_MICRO);
        Patient patient = new Patient();
        patient.setPatientId("SA-1");
        // The recording is chained under a visit and patient, matching the recording, visit,
        // patient chain that fillModelWithSaEcgData follows on load.
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.SaECG);
        recording.setRecordingState(ERecordingState.Stored);
        visit.addRecording(recording);
        SaEcgData data = new SaEcgData();
        data.setRecording(recording);
        data.setLeadConfig(ELeadConfiguration.Standard12_XYZ_Frank_Orthogonal);
        data.setAverageSampleList(MutableSampleArray2D.createArray(meta, xyz).cloneReadOnly());
        // The store runs on the calling thread and is then awaited, so the recording is in the
        // database before the tests read it back by data.getRecording().getId().
        StoreRecordingTask store = new StoreRecordingTask(data, false, false, false);
        store.run();
        store.get();
        return data;
    }
}
