/*
 * Runs PdfAnalyzeActivity on a SemaPdfModel filled from recordings stored in the database, each
 * with a two-page PDF written to local storage. Each test opens a recording through open. open
 * fills the model from patient, visit and recording, and creates the activity with a proxy
 * Navigator that logs navigateToActivity targets into navigatedTo. It then starts the state
 * machine on that activity. The tests drive the PDF view, detail view, related-recordings menu,
 * selection handler, save-and-next and reject actions. They check labels, model state, navigation,
 * stored state and audit counts, polling up to 20 seconds or sleeping briefly where work completes
 * later.
 */
package ch.schiller.semaft.recording.analyze.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.EGender;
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
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.recording.analyze.RejectRecordingAction;
import ch.schiller.semaft.recording.analyze.SaveAndNextRecordingAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.analyze.RecordingSelectionHandler;

import java.lang.reflect.Proxy;
import java.time.ZonedDateTime;
import java.util.concurrent.Callable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TextField;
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

    /**
     * JUnit creates a new test instance for each test, so the model, activity and navigatedTo list
     * start fresh every time.
     */
    private final SemaPdfModel model = new SemaPdfModel();
    private final PdfAnalyzeActivity activity = new PdfAnalyzeActivity();
    /**
     * Set by open to the recording being shown, and read back by the assertions.
     */
    private Recording recording;

    private final List<ActivityType> navigatedTo = new CopyOnWriteArrayList<>();

    /** A PDF recording as the import stores it. */
    private static Recording storePdfRecording() throws Exception {
        Patient patient = new Patient();
        // A random patient id keeps each stored recording apart from those of other tests in the
        // same database; the last name and gender give the detail view known values to lock.
        patient.setPatientId("PDF-" + UUID.randomUUID());
        patient.setLastname("Muster");
        patient.setGender(EGender.Male);
        Visit visit = new Visit();
        visit.setId(UUID.randomUUID().toString());
        patient.addVisit(visit);
        new DatabasePatientService().storePatient(patient);
        new DatabaseVisitService().storeVisit(visit);
        return storePdfRecording(visit, ZonedDateTime.now());
    }

    /** Another PDF recording of the visit's patient. */
    private static Recording storePdfRecording(Visit visit, ZonedDateTime start) throws Exception {
        Recording recording = new Recording();
        recording.setStartTime(start);
        recording.setId(UUID.randomUUID().toString());
        recording.setRecordingType(ERecordingType.HolterECG);
        recording.setRecordingState(ERecordingState.Stored);
        visit.addRecording(recording);
        RecordingFile file = new RecordingFile("report.pdf", EFileFormat.PDF, "Report");
        file.setId(UUID.randomUUID().toString());
        recording.addRecordingFile(file);
        // The PDF is written at the path LocalStorageManager gives for this file; its two blank
        // pages produce the label 1 / 2.
        Path path = new LocalStorageManager().getLocalStoragePath(file);
        Files.createDirectories(path.getParent());
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.addPage(new PDPage());
            pdf.save(path.toFile());
        }
        new DatabaseRecordingService().storeRecording(recording, null);
        return recording;
    }

    /** Opens a stored PDF recording in the analyser, as the state machine enters it. */
    private void openStoredPdfRecording() throws Exception {
        open(storePdfRecording());
    }

    private void open(Recording stored) throws Exception {
        recording = stored;
        model.fillModelWithPatientData(recording.getVisit().getPatient());
        model.fillModelWithVisitData(recording.getVisit());
        model.fillModelWithRecordingData(recording);
        // The proxy returns true for every Navigator method and logs only the targets of
        // navigateToActivity.
        Navigator navigator = (Navigator) Proxy.newProxyInstance(Navigator.class.getClassLoader(),
                new Class<?>[] {Navigator.class}, (p, m, a) -> {
                    if (m.getName().equals("navigateToActivity")) {
                        navigatedTo.add((ActivityType) a[0]);
                    }
                    return true;
                });
        RecordingTestEnv.onFx(() -> {
            // Creation and the state machine start both run on the FX thread, in that order.
            activity.performCreate(model, navigator);
            ServiceLookup.lookup(StateMachine.class).start(activity.getActivityType(), List.of(activity));
            return null;
        });
    }

    private Node showPdfView() throws Exception {
        return RecordingTestEnv.onFx(() -> {
            ActivityView<?> pdfView = activity.getActivityViews().stream()
                    .filter(v -> v instanceof PdfView).findFirst().orElseThrow();
            activity.activateView(pdfView);
            new Scene(new StackPane(pdfView.getNode()), 1000, 800);
            return pdfView.getNode();
        });
    }

    @Test
    void storedPdfIsShownPageByPage() throws Exception {
        long auditsBefore = RecordingTestEnv.count("AuditMessage");
        openStoredPdfRecording();

        Node view = showPdfView();
        // The short sleep leaves time for the document to load before the page label is read.
        Thread.sleep(500);
        assertEquals("1 / 2", RecordingTestEnv.onFx(() -> ((Label) view.lookup("#CurrentPageLabel")).getText()));
        assertEquals("2 / 2", RecordingTestEnv.onFx(() -> {
            ((Button) view.lookup("#NextPageButton")).fire();
            return ((Label) view.lookup("#CurrentPageLabel")).getText();
        }));
        // viewing the recording is audited
        assertEquals(auditsBefore + 1, RecordingTestEnv.count("AuditMessage"));

        // no printer here: the print job fails, the user is told, and no printed report is audited
        List<String> errors = new CopyOnWriteArrayList<>();
        RecordingTestEnv.onFx(() -> {
            // The handler is registered before Print is fired; it records the error text and
            // closes the dialog with its button.
            RecordingTestEnv.onNextDialog(pane -> {
                errors.add(pane.getContentText());
                ((Button) pane.lookup(".button")).fire();
            });
            ((Button) view.lookup("#PrintButton")).fire();
            return null;
        });
        // Waits for the error dialog; exactly one error and no new audit row are then expected.
        waitFor(() -> !errors.isEmpty());
        assertEquals(1, errors.size());
        assertEquals(auditsBefore + 1, RecordingTestEnv.count("AuditMessage"));
    }

    @Test
    void detailViewShowsThePatientAndLocksOnlyWhatIsAlreadyKnown() throws Exception {
        openStoredPdfRecording();

        Node view = RecordingTestEnv.onFx(() -> {
            ActivityView<?> detailView = activity.getActivityViews().stream()
                    .filter(v -> v.getViewType() == EPdfAnalyzeViews.RecordingDetailView).findFirst().orElseThrow();
            activity.activateView(detailView);
            new Scene(new StackPane(detailView.getNode()), 1000, 800).getRoot().applyCss();
            return detailView.getNode();
        });

        RecordingTestEnv.onFx(() -> {
            assertEquals(recording.getVisit().getPatient().getPatientId(), ((TextField) view.lookup("#PatientIdTextField")).getText());
            TextField lastname = (TextField) view.lookup("#LastNameTextField");
            assertEquals("Muster", lastname.getText());
            assertFalse(lastname.isEditable());
            // a known gender is locked, an unknown date of birth may still be entered
            assertTrue(view.lookup("#GenderChoiceBox").isDisable());
            assertTrue(((TextField) view.lookup("#BirthdateTextField")).isEditable());
            return null;
        });
    }

    @Test
    void fileThatFailsToLoadOrHasNoPagesLeavesNothingToPageOrZoom() throws Exception {
        Recording stored = storePdfRecording();
        // Adds two more files to the recording: one holds text that is not a PDF, and the other is
        // a valid PDF without pages.
        for (String name : List.of("broken", "empty")) {
            RecordingFile file = new RecordingFile(name + ".pdf", EFileFormat.PDF, name);
            file.setId(UUID.randomUUID().toString());
            stored.addRecordingFile(file);
            // The PDDocument is saved only for the empty case; for the broken one, plain text is
            // written to the file's path instead.
            try (PDDocument pdf = new PDDocument()) {
                if (name.equals("broken")) {
                    Files.writeString(new LocalStorageManager().getLocalStoragePath(file), "no pdf");
                } else {
                    pdf.save(new LocalStorageManager().getLocalStoragePath(file).toFile());
                }
            }
        }
        new DatabaseRecordingService().storeRecording(stored, null);
        open(stored);
        Node view = showPdfView();
        MenuButton files = (MenuButton) view.lookup("#SelectPdfTool");
        // Waits until the first file, Report, shows 1 / 2 before switching to the others.
        waitFor(() -> RecordingTestEnv.onFx(() -> ((Label) view.lookup("#CurrentPageLabel")).getText()).equals("1 / 2"));

        // sorted by description: Report, broken, empty
        for (int item = 1; item <= 2; item++) {
            // A copy of the loop variable, because the lambda needs an effectively final value.
            int index = item;
            RecordingTestEnv.onFx(() -> {
                ((RadioMenuItem) files.getItems().get(index)).setSelected(true);
                return null;
            });
            Thread.sleep(500);
            RecordingTestEnv.onFx(() -> {
                // Neither file has pages to show, so the label reads 0 / 0 and next is disabled;
                // zoom is then fired with nothing loaded.
                assertEquals("0 / 0", ((Label) view.lookup("#CurrentPageLabel")).getText());
                assertTrue(view.lookup("#NextPageButton").isDisable());
                ((Button) view.lookup("#ZoomInButton")).fire();
                return null;
            });
        }
    }

    /**
     * Polls done every 50 ms for at most 20 s and returns without failing on timeout, leaving the
     * failure to the assertions that follow.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    void relatedRecordingsMenuListsThePatientsOtherRecordingsNewestFirstAndOpensTheChosen() throws Exception {
        Recording first = storePdfRecording();
        Visit visit = first.getVisit();
        // Three recordings share the visit: first now, older two days back, and another one day
        // back; the menu lists the two others, so its item 1 is older.
        Recording older = storePdfRecording(visit, ZonedDateTime.now().minusDays(2));
        storePdfRecording(visit, ZonedDateTime.now().minusDays(1));
        open(first);
        MenuButton menu = RecordingTestEnv.onFx(() -> {
            ((RecordingInfoNode<?>) activity.infoNodeProperty().get()).onResume();
            return (MenuButton) activity.infoNodeProperty().get().lookup("#RecordingSelectorButton");
        });
        waitFor(() -> RecordingTestEnv.onFx(() -> menu.getItems().size()) == 2);
        assertEquals(2, RecordingTestEnv.onFx(() -> menu.getItems().size()));

        RecordingTestEnv.onFx(() -> {
            // newest first: the second item is the older recording
            menu.getItems().get(1).fire();
            return null;
        });
        waitFor(() -> !navigatedTo.isEmpty());

        assertEquals(List.of(EAnalyzeRecordingActivities.AnalyzePdf), navigatedTo);
        // Choosing a related recording navigates to AnalyzePdf again and leaves the chosen
        // recording preloaded in the model.
        assertEquals(older.getId(), RecordingTestEnv.onFx(() -> model.preloadedRecordingProperty().get().getId()));
    }

    @Test
    void unsavedChangesAskFirstCancelStaysAndNoOpensTheChosenUnsaved() throws Exception {
        Recording other = storePdfRecording();
        openStoredPdfRecording();
        // A second handler on the same model, whose navigator proxy logs into the same navigatedTo
        // list.
        RecordingSelectionHandler<SemaPdfModel> handler = new RecordingSelectionHandler<>(model, (Navigator) Proxy.newProxyInstance(
                Navigator.class.getClassLoader(), new Class<?>[] {Navigator.class}, (p, m, a) -> {
                    if (m.getName().equals("navigateToActivity")) {
                        navigatedTo.add((ActivityType) a[0]);
                    }
                    return true;
                }));
        RecordingTestEnv.onFx(() -> {
            // Changing the comment on the FX thread makes the model dirty, so selecting another
            // recording must ask first.
            model.recordingCommentProperty().set("changed");
            return null;
        });
        assertTrue(model.isDirty());

        RecordingTestEnv.onFx(() -> {
            // Cancel keeps the current recording; the sleep gives any navigation time to appear
            // before the check that none happened.
            RecordingTestEnv.answerNextDialog("#CancelButton");
            handler.recordingSelected(other.getId());
            return null;
        });
        Thread.sleep(500);
        assertEquals(List.of(), navigatedTo);

        RecordingTestEnv.onFx(() -> {
            // No opens the other recording without saving, so the comment stored for the first
            // recording stays null.
            RecordingTestEnv.answerNextDialog("#NoButton");
            handler.recordingSelected(other.getId());
            return null;
        });
        waitFor(() -> !navigatedTo.isEmpty());
        assertEquals(other.getId(), RecordingTestEnv.onFx(() -> model.preloadedRecordingProperty().get().getId()));
        // the change is dropped, not stored
        assertEquals(null, new DatabaseRecordingService().getRecording(recording.getId()).getComment());
    }

    @Test
    void nextRecordingOfTheSearchIsLoadedAndItsAnalyserOpened() throws Exception {
        Recording next = storePdfRecording();
        openStoredPdfRecording();
        // The related list is the search result in order: the current recording, then the next
        // one.
        List<SimpleRecording> related = List.of(simple(recording), simple(next));
        RecordingTestEnv.onFx(() -> model.getRelatedRecordings().setAll(related));

        RecordingTestEnv.onFx(() -> {
            // The save-and-next action is found by key; it must navigate to AnalyzePdf with the
            // following entry preloaded and leave the related list unchanged.
            activity.getActivityActions().stream().filter(a -> SaveAndNextRecordingAction.KEY.equals(a.getKey()))
                    .findFirst().orElseThrow().handle(null);
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        while (navigatedTo.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }

        assertEquals(List.of(EAnalyzeRecordingActivities.AnalyzePdf), navigatedTo);
        assertEquals(next.getId(), RecordingTestEnv.onFx(() -> model.preloadedRecordingProperty().get().getId()));
        assertEquals(related, RecordingTestEnv.onFx(() -> List.copyOf(model.getRelatedRecordings())));
    }

    /**
     * Reduces a Recording to a SimpleRecording that carries only its id.
     */
    private static SimpleRecording simple(Recording recording) {
        SimpleRecording simple = new SimpleRecording();
        simple.setId(recording.getId());
        return simple;
    }

    @Test
    void confirmedRejectStoresTheRecordingRejectedByTheUser() throws Exception {
        openStoredPdfRecording();
        // Counted after opening, so the opening's own audit row is excluded and only the reject's
        // row is measured.
        long auditsBefore = RecordingTestEnv.count("AuditMessage");

        RecordingTestEnv.onFx(() -> {
            // Yes confirms the reject dialog; the recording must then be stored as Rejected, with
            // validatedBy named tester and one audit row added.
            RecordingTestEnv.answerNextDialog("#YesButton");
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
