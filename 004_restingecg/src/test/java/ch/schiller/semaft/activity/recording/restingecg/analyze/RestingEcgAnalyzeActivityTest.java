/*
 * Runs the resting ECG analysis activity against a real database and JavaFX thread that
 * RestingTestEnv starts once for the class. Each test fills a SemaRestingEcgModel on the FX thread
 * through onFx, either enters the activity with RestingTestEnv.enter or drives a RestingEcgUpdater
 * directly, then fires actions or changes model properties. Saving, reinterpretation and
 * preloading finish asynchronously, so the test polls with waitFor before it asserts. Results are
 * checked against a fresh DatabaseRecordingService read and against AuditMessage row counts. The
 * recorded ECG from RestingTestEnv is stored only if the database does not hold it yet, and
 * several tests share that recording.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv;
import ch.schiller.semaft.recording.analyze.SaveAndNextRecordingAction;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.recording.recg.ui.vectorecg.VectorEcgPane;

import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.persistence.EntityManagerFactory;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resting analyser: a stored ECG with its views (the vector ECG among them), edited and saved with an audit entry, reinterpreted. */
class RestingEcgAnalyzeActivityTest {

    /**
     * Runs once before all tests with the resting recorder and vector ECG calculation options. The
     * vector view tests work in the environment started here.
     */
    @BeforeAll
    static void setUp() throws Exception {
        RestingTestEnv.start(EOption.RestingRecorder, EOption.VectorEcgCalculation);
    }

    @Test
    void editedCommentIsSavedWithAnAuditEntryAndTheVectorEcgIsOffered() throws Exception {
        RestingEcgData data = storedEcg();
        // The pattern "%" makes the LIKE in count match every event type, so this is a baseline of
        // all audit rows.
        long audits = count("%");
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        // onFx takes a value-returning lambda, so steps that return nothing end with return null.
        onFx(() -> { model.fillModelWithRestingEcgData(data); return null; });
        RestingEcgAnalyzeActivity activity = new RestingEcgAnalyzeActivity();
        // The returned StateMachine runs the entered activity and is stopped at the end of the
        // test.
        StateMachine stateMachine = RestingTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeRestingEcg, activity, model);

        // Takes the first activity view that is a VectorEcgView; orElseThrow fails the test if the
        // activity offers none.
        ActivityView<?> vector = onFx(() -> activity.getActivityViews().stream()
                .filter(v -> v instanceof VectorEcgView).findFirst().orElseThrow());
        assertFalse(onFx(() -> vector.disableProperty().get()), "a 12-lead average gives the vector loops");
        onFx(() -> {
            model.recordingCommentProperty().set("checked by the analyser");
            // The update action is found by its key and handled with a null event, as if the user
            // had pressed it.
            activity.getActivityActions().stream().filter(a -> UpdateRestingEcgAction.KEY.equals(a.getKey())).findFirst()
                    .orElseThrow().handle(null);
            return null;
        });
        // The save completes asynchronously, so this polls a fresh read of the recording until the
        // comment appears or the 10000 timeout passes.
        waitFor(() -> "checked by the analyser".equals(
                new DatabaseRecordingService().getRecording(data.getRecording().getId()).getComment()), 10000);

        assertEquals("checked by the analyser", new DatabaseRecordingService().getRecording(data.getRecording().getId()).getComment());
        // Checked with a strict greater-than against the all-types baseline, so at least one audit
        // row of any kind came from the save.
        assertTrue(count("%") > audits);
        onFx(stateMachine::stop);
    }

    @Test
    void theLastUpdatedInterpretationIsTheCurrentOneAfterReopening() throws Exception {
        RestingEcgData data = storedEcg();
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        // The updater writes the model's state back to the stored recording; each updateRecording
        // call is asserted to return true.
        RestingEcgUpdater updater = new RestingEcgUpdater(model);
        onFx(() -> { model.fillModelWithRestingEcgData(data); return null; });
        // Each pass duplicates the newest interpretation with the next text and saves it, so after
        // the loop two versions exist, the first-degree AV block text being the newest.
        for (String text : List.of("Sinus rhythm", "Sinus rhythm with first degree AV block")) {
            assertTrue(onFx(() -> {
                model.duplicateNewestInterpretationIfNecessary(text, Set.of());
                return updater.updateRecording();
            }));
        }
        // validated in the same session: the newest one, stored already, is marked, not stored again
        assertTrue(onFx(() -> { model.validateNewestInterpretation(); return updater.updateRecording(); }));
        // the user leaves while looking at the older one
        onFx(() -> { model.selectOlderInterpretation(); return null; });
        // Reading the recording again from the database and refilling the model mimics closing and
        // reopening the ECG.
        Recording reopened = new DatabaseRecordingService().getRecording(data.getRecording().getId());
        data.setRecording(reopened);
        onFx(() -> { model.fillModelWithRestingEcgData(data); return null; });

        // Two text changes give two stored versions; the validation save only marks the newest and
        // adds none.
        assertEquals(2, reopened.getInterpretations().size(), "each update stores one new version, none again");
        // The older interpretation was selected before leaving, yet after reopening the newest
        // version is both the latest and the active one.
        assertEquals("Sinus rhythm with first degree AV block", reopened.getLatestInterpretation().getDocument().getText());
        assertEquals("Sinus rhythm with first degree AV block", onFx(() -> model.latestInterpretationProperty().get().getDocument().getText()));
        assertEquals("Sinus rhythm with first degree AV block", onFx(() -> model.activeInterpretationProperty().get().getDocument().getText()));
    }

    @Test
    void anEditedInterpretationMakesAStoredRecordingEditedAndAValidatedOneRevalidated() throws Exception {
        RestingEcgData data = new RestingEcgData();
        // A fresh patient and recording in state Stored give this test a known starting state that
        // the shared ECG could not guarantee.
        Recording recording = storedRecording("EDIT-", data);
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        RestingEcgUpdater updater = new RestingEcgUpdater(model);
        onFx(() -> { model.fillModelWithRestingEcgData(data); return null; });
        // A plain event type without wildcards makes the LIKE match that type exactly.
        long audits = count("NewInterpretation");

        // The state moves Stored to Edited on the first new interpretation, to Validated on
        // validation, then to Revalidated when a validated recording gets a new interpretation.
        assertTrue(onFx(() -> { model.duplicateNewestInterpretationIfNecessary("Sinus rhythm", Set.of()); return updater.updateRecording(); }));
        assertEquals(ERecordingState.Edited, new DatabaseRecordingService().getRecording(recording.getId()).getRecordingState());
        assertEquals(audits + 1, count("NewInterpretation"));
        assertTrue(onFx(() -> { model.validateNewestInterpretation(); return updater.updateRecording(); }));
        assertEquals(ERecordingState.Validated, new DatabaseRecordingService().getRecording(recording.getId()).getRecordingState());
        assertTrue(onFx(() -> { model.duplicateNewestInterpretationIfNecessary("Sinus bradycardia", Set.of()); return updater.updateRecording(); }));
        assertEquals(ERecordingState.Revalidated, new DatabaseRecordingService().getRecording(recording.getId()).getRecordingState());
    }

    @Test
    void onlyTheSaveThatValidatesTheRecordingStoresAValidationAuditEntry() throws Exception {
        RestingEcgData data = new RestingEcgData();
        storedRecording("VALID-", data);
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        RestingEcgUpdater updater = new RestingEcgUpdater(model);
        onFx(() -> { model.fillModelWithRestingEcgData(data); return null; });
        assertTrue(onFx(() -> { model.duplicateNewestInterpretationIfNecessary("Sinus rhythm", Set.of()); return updater.updateRecording(); }));
        // The baseline is taken after the first interpretation save, so only the validating save
        // can raise it.
        long validations = count("ValidateRecording");

        assertTrue(onFx(() -> { model.validateNewestInterpretation(); return updater.updateRecording(); }));
        assertEquals(validations + 1, count("ValidateRecording"));
        // a comment saved on the validated recording validates nothing
        assertTrue(onFx(() -> { model.recordingCommentProperty().set("seen"); return updater.updateRecording(); }));
        assertEquals(validations + 1, count("ValidateRecording"));
    }

    @Test
    void reinterpretingAHandEditedQtRemeasuresTheCorrectedQtAndAge() throws Exception {
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        onFx(() -> { model.fillModelWithRestingEcgData(storedEcg()); return null; });
        RestingEcgAnalyzeActivity activity = new RestingEcgAnalyzeActivity();
        StateMachine stateMachine = RestingTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeRestingEcg, activity, model);
        // All view work happens on the FX thread. Putting the view into a 1200 x 800 Scene and
        // applying CSS lets lookup find the button by its id.
        Button reinterpret = onFx(() -> {
            // the user has moved the end of T in the remeasure view: a QT of 480 ms
            IMutableMeasurementSet edited = model.measurementsProperty().get().cloneWritable();
            // MILLI resolution makes the value 480 ms, the hand-set QT.
            edited.put(new Measurement(ECalculatedSignal.QT, EResolution.MILLI, 480));
            model.measurementsProperty().set(edited.cloneReadOnly());
            Parent view = (Parent) activity.getCurrentView().getNode();
            new Scene(view, 1200, 800);
            view.applyCss();
            return (Button) view.lookup("#ReinterpretButton");
        });
        // The changed QT must both mark a reinterpretation as recommended and enable the button.
        assertTrue(onFx(() -> model.isReinterpretationRecommended().get() && !reinterpret.isDisabled()));
        onFx(() -> { reinterpret.fire(); return null; });
        // The recommendation flag clears when the reinterpretation ends, which is the signal that
        // its results are in the model.
        waitFor(() -> !model.isReinterpretationRecommended().get(), 10000);

        IImmutableMeasurementSet remeasured = onFx(() -> model.measurementsProperty().get());
        // RR is taken in its base unit so it matches the 0.480 QT in the Bazett formula QTc = QT /
        // sqrt(RR). With an RR of 0.8 the expected value is 0.480 / 0.894 × 1000, about 537.
        double rr = remeasured.get(ECalculatedSignal.ETM_RR).getValueInBaseUnit();
        assertEquals(480, remeasured.get(ECalculatedSignal.QT).getValue());
        assertEquals(Math.round(0.480 / Math.sqrt(rr) * 1000), remeasured.get(ECalculatedSignal.QTC).getValue());
        // The age is compared as a full Period of years, months and days from the 1960-05-01 birth
        // date to the recording day, not as whole years.
        assertEquals(Period.between(LocalDate.of(1960, 5, 1), model.recordingStartTimeProperty().get().toLocalDate()),
                onFx(() -> model.ageProperty().get()));
        // Stop is posted without waiting, because leaving with an unsaved reinterpretation can
        // raise a question dialog. The test thread then waits for either the stop or a shown
        // window.
        Platform.runLater(stateMachine::stop);
        waitFor(() -> stateMachine.currentActivityProperty().get() == null || dialogShown(), 10000);
        // Answers any open leaving question with No, so the reinterpreted ECG is not stored.
        onFx(() -> { closeDialogs(); return null; });
    }

    @Test
    void theVectorViewDrawsTheLoopsOfTheAverageBeatInAllThreePlanes() throws Exception {
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        onFx(() -> { model.fillModelWithRestingEcgData(storedEcg()); return null; });
        RestingEcgAnalyzeActivity activity = new RestingEcgAnalyzeActivity();
        StateMachine stateMachine = RestingTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeRestingEcg, activity, model);
        WritableImage image = onFx(() -> {
            // navigateTo returns true when the navigator switched to the vector view.
            assertTrue(stateMachine.getNavigator().navigateTo(ERestingEcgAnalyzeViews.VectorEcgView));
            Parent view = (Parent) activity.getCurrentView().getNode();
            new Scene(view, 1200, 800);
            view.applyCss();
            // Layout gives the pane its size; without it the snapshot could be empty.
            view.layout();
            VectorEcgPane pane = (VectorEcgPane) view.lookup(".vector-ecg-pane");
            // Null parameters and a null image make the snapshot use default parameters and
            // allocate a new image.
            return pane.snapshot(null, null);
        });

        // each plane (a third of the width) holds a loop: dark strokes spanning both of its axes, below the plane's name
        double size = Math.min(image.getWidth() / 3, image.getHeight());
        for (int plane = 0; plane < 3; plane++) {
            // The start values are chosen so a plane with no dark pixel gives a negative span and
            // fails the assertion.
            int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
            for (int x = (int) (plane * size); x < (plane + 1) * size; x++) {
                // Rows above 30 px are skipped so the plane's name label is not counted as part of
                // the loop.
                for (int y = 30; y < size; y++) {
                    Color c = image.getPixelReader().getColor(x, y);
                    // A pixel counts as a stroke only when all three channels are below 0.3.
                    if (c.getRed() < 0.3 && c.getGreen() < 0.3 && c.getBlue() < 0.3) {
                        minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                    }
                }
            }
            // The loop's bounding box must exceed a tenth of the plane on both axes: with 400 px
            // planes, more than 40 px wide and high.
            assertTrue(maxX - minX > size / 10 && maxY - minY > size / 10,
                    "loop of plane " + plane + ": " + (maxX - minX) + " x " + (maxY - minY) + " px");
        }
        onFx(stateMachine::stop);
    }

    @Test
    void nextRecordingOfTheSearchIsLoadedFromTheShownRhythm() throws Exception {
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        RestingEcgData data = storedEcg();
        onFx(() -> { model.fillModelWithRestingEcgData(data); return null; });
        RestingEcgAnalyzeActivity activity = new RestingEcgAnalyzeActivity();
        StateMachine stateMachine = RestingTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeRestingEcg, activity, model);
        // The second recording, with rhythm data and its own patient, stands for the next hit of a
        // search.
        Recording next = storedRecording("NEXT-", new RestingRhythmEcgData());
        SimpleRecording shown = new SimpleRecording();
        shown.setId(data.getRecording().getId());
        SimpleRecording found = new SimpleRecording();
        found.setId(next.getId());

        onFx(() -> {
            // The related list holds the shown recording followed by the found one, so the one
            // after the shown recording is the next to load.
            model.getRelatedRecordings().setAll(shown, found);
            activity.getActivityActions().stream().filter(a -> SaveAndNextRecordingAction.KEY.equals(a.getKey())).findFirst()
                    .orElseThrow().handle(null);
            return null;
        });
        // The preload is asynchronous; the property stays null until the next recording has been
        // read.
        waitFor(() -> model.preloadedRecordingProperty().get() != null, 10000);

        assertEquals(next.getId(), onFx(() -> model.preloadedRecordingProperty().get().getId()));
        onFx(stateMachine::stop);
    }

    /** The recorded ECG, stored once. */
    private static RestingEcgData storedEcg() throws Exception {
        RestingEcgData data = RestingTestEnv.recordedEcg();
        // The recorded ECG is stored only if the database does not have it yet, so repeated calls
        // in one run reuse the same row.
        if (new DatabaseRecordingService().getRecording(data.getRecording().getId()) == null) {
            new DatabaseRecordingService().storeRecording(data.getRecording(), data);
        }
        return data;
    }

    private static boolean dialogShown() {
        // Counts any showing window, not only dialogs.
        return Window.getWindows().stream().anyMatch(Window::isShowing);
    }

    /** Answers a question on leaving with No: the reinterpreted ECG is not saved. */
    private static void closeDialogs() {
        // The dialog panes are collected into a list before any button is fired, since firing can
        // close a window and change the window list being streamed.
        Window.getWindows().stream().filter(Window::isShowing).map(w -> w.getScene().getRoot().lookup(".dialog-pane"))
                .filter(DialogPane.class::isInstance).map(DialogPane.class::cast).toList()
                .forEach(pane -> ((Button) pane.lookupButton(ButtonType.NO)).fire());
    }

    /** A stored resting recording of a new patient's visit, with the data given. */
    private static Recording storedRecording(String patientIdPrefix, RecordingData data) throws IOException {
        Patient patient = new Patient();
        // The random UUID keeps each patient ID unique across calls and runs, with the prefix
        // telling the tests apart.
        patient.setPatientId(patientIdPrefix + UUID.randomUUID());
        Visit visit = new Visit();
        patient.addVisit(visit);
        // The patient and its visit are stored first, then the recording added to that visit.
        new DatabasePatientService().storePatient(patient);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setRecordingState(ERecordingState.Stored);
        visit.addRecording(recording);
        // Links the data to the recording, so a model later filled from the data refers to this
        // stored recording.
        data.setRecording(recording);
        new DatabaseRecordingService().storeRecording(recording, data);
        return recording;
    }

    private static long count(String eventType) {
        // Each call opens its own EntityManager from the looked-up factory and closes it in the
        // finally block, even when the query fails.
        var em = ServiceLookup.lookup(EntityManagerFactory.class).createEntityManager();
        try {
            // The event type goes through LIKE, so "%" counts all audit rows and a plain name
            // counts one type.
            return em.createQuery("select count(e) from AuditMessage e where e.eventType like :type", Long.class)
                    .setParameter("type", eventType).getSingleResult();
        } finally {
            em.close();
        }
    }
}
