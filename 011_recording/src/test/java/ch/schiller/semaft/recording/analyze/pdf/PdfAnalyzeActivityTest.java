package ch.schiller.semaft.recording.analyze.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.database.jpa.impl.DatabaseVisitService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.semaft.recording.analyze.RejectRecordingAction;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The PDF analyser shows a stored PDF recording page by page. */
class PdfAnalyzeActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        RecordingTestEnv.start();
    }

    private final SemaPdfModel model = new SemaPdfModel();
    private final PdfAnalyzeActivity activity = new PdfAnalyzeActivity();
    private Recording recording;

    /** A PDF recording as the import stores it, opened in the analyser. */
    private void openStoredPdfRecording() throws Exception {
        Patient patient = new Patient();
        patient.setPatientId("PDF-" + UUID.randomUUID());
        Visit visit = new Visit();
        visit.setId(UUID.randomUUID().toString());
        patient.addVisit(visit);
        recording = new Recording();
        recording.setId(UUID.randomUUID().toString());
        recording.setRecordingType(ERecordingType.HolterECG);
        recording.setRecordingState(ERecordingState.Stored);
        visit.addRecording(recording);
        RecordingFile file = new RecordingFile("report.pdf", EFileFormat.PDF, "Report");
        file.setId(UUID.randomUUID().toString());
        recording.addRecordingFile(file);
        Path path = new LocalStorageManager().getLocalStoragePath(file);
        Files.createDirectories(path.getParent());
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.addPage(new PDPage());
            pdf.save(path.toFile());
        }
        new DatabasePatientService().storePatient(patient);
        new DatabaseVisitService().storeVisit(visit);
        new DatabaseRecordingService().storeRecording(recording, null);

        model.fillModelWithPatientData(patient);
        model.fillModelWithVisitData(visit);
        model.fillModelWithRecordingData(recording);
        Navigator navigator = (Navigator) Proxy.newProxyInstance(Navigator.class.getClassLoader(),
                new Class<?>[] {Navigator.class}, (p, m, a) -> true);
        RecordingTestEnv.onFx(() -> {
            activity.performCreate(model, navigator);
            activity.performStart();
            activity.performResume();
            return null;
        });
    }

    @Test
    void storedPdfIsShownPageByPage() throws Exception {
        long auditsBefore = RecordingTestEnv.count("AuditMessage");
        openStoredPdfRecording();

        Node view = RecordingTestEnv.onFx(() -> {
            ActivityView<?> pdfView = activity.getActivityViews().stream()
                    .filter(v -> v instanceof PdfView).findFirst().orElseThrow();
            activity.activateView(pdfView);
            new Scene(new StackPane(pdfView.getNode()), 1000, 800);
            return pdfView.getNode();
        });
        Thread.sleep(500);
        assertEquals("1 / 2", RecordingTestEnv.onFx(() -> ((Label) view.lookup("#CurrentPageLabel")).getText()));
        assertEquals("2 / 2", RecordingTestEnv.onFx(() -> {
            ((Button) view.lookup("#NextPageButton")).fire();
            return ((Label) view.lookup("#CurrentPageLabel")).getText();
        }));
        // viewing the recording is audited
        assertEquals(auditsBefore + 1, RecordingTestEnv.count("AuditMessage"));
    }

    @Test
    void confirmedRejectStoresTheRecordingRejectedByTheUser() throws Exception {
        openStoredPdfRecording();
        long auditsBefore = RecordingTestEnv.count("AuditMessage");

        RecordingTestEnv.onFx(() -> {
            RecordingTestEnv.answerNextDialog("YesButton");
            activity.getActivityActions().stream().filter(a -> RejectRecordingAction.KEY.equals(a.getKey()))
                    .findFirst().orElseThrow().handle(null);
            return null;
        });

        Recording rejected = new DatabaseRecordingService().getRecording(recording.getId());
        assertEquals(ERecordingState.Rejected, rejected.getRecordingState());
        assertEquals("tester", rejected.getValidatedBy().getName());
        assertEquals(auditsBefore + 1, RecordingTestEnv.count("AuditMessage"));
    }
}
