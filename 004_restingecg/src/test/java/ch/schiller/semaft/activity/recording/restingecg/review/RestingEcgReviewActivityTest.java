/*
 * Drives the resting ECG review activity with a freshly recorded, not yet stored ECG from model().
 * Tests cover storing, typing the first interpretation, remeasuring with the interval tool,
 * discarding, PDF export and printing, the athlete view and the lead order in the grid views.
 * Actions are looked up by key and handled directly, and synthetic mouse events stand in for the
 * user in the remeasure view. Confirmation dialogs are found among the showing windows and
 * answered by firing their buttons. Each test ends with leave, which stops the state machine and
 * answers No if it asks to save.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.tool.IntervalTool;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.recording.recg.ui.EtmSport2017Pane;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.restingecg.RestingTestEnv;
import ch.schiller.semaft.recording.RecordingTestEnv.TestNavigator;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.base.services.PrintMessageHelper;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.recording.analyze.report.PrintAction;
import ch.schiller.semaft.recording.review.DiscardAction;
import ch.schiller.semaft.recording.review.StoreRecordingAction;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.interpretationeditor.InterpretationTextArea;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The resting review: store, remeasure, discard, PDF and print, and the athlete view of the recorded ECG. */
class RestingEcgReviewActivityTest {

    /**
     * Starts the shared environment once for the class, with only the resting recorder option.
     */
    @BeforeAll
    static void setUp() throws Exception {
        RestingTestEnv.start(EOption.RestingRecorder);
    }

    @Test
    void storeSavesTheRecordedEcgAndReturnsToTheStart() throws Exception {
        RestingEcgReviewActivity activity = new RestingEcgReviewActivity();
        // model() marks the ECG as new, so the store action creates a recording instead of
        // updating one.
        StateMachine stateMachine = RestingTestEnv.enter(ERecorderActivities.ReviewRestingEcg, activity, model());
        onFx(() -> {
            action(activity, StoreRecordingAction.KEY).handle(null);
            return null;
        });
        // Storing runs in the background; the wait ends when any resting recording is in the
        // database, for up to 20000.
        waitFor(() -> !RestingTestEnv.stored(ERecordingType.RestingECG).isEmpty(), 20000);

        List<Recording> stored = RestingTestEnv.stored(ERecordingType.RestingECG);
        // Exactly one resting recording may be in the database at this point.
        assertEquals(1, stored.size());
        assertEquals("Muster", stored.get(0).getVisit().getPatient().getLastname());
        assertEquals(ERecordingState.Stored, stored.get(0).getRecordingState());
        leave(stateMachine);
    }

    @Test
    void theFirstInterpretationIsTypedInTheReviewAndStored() throws Exception {
        // The IDs present before are kept so the recording stored by this test can be picked out
        // afterwards.
        List<String> before = RestingTestEnv.stored(ERecordingType.RestingECG).stream().map(Recording::getId).toList();
        RestingEcgReviewActivity activity = new RestingEcgReviewActivity();
        StateMachine stateMachine = RestingTestEnv.enter(ERecorderActivities.ReviewRestingEcg, activity, model());
        InterpretationTextArea text = lookup(onFx(() -> activity.getCurrentView().getNode()), InterpretationTextArea.class, t -> true);
        onFx(() -> {
            // Before the first store the review lets the user type into the interpretation editor.
            assertTrue(text.isEditable());
            text.appendText("Sinus rhythm");
            action(activity, StoreRecordingAction.KEY).handle(null);
            return null;
        });
        waitFor(() -> RestingTestEnv.stored(ERecordingType.RestingECG).size() > before.size(), 20000);

        Recording stored = RestingTestEnv.stored(ERecordingType.RestingECG).stream().filter(r -> !before.contains(r.getId())).findFirst().orElseThrow();
        // The stored recording holds exactly one interpretation, the typed text.
        assertEquals(List.of("Sinus rhythm"), new DatabaseRecordingService().getRecording(stored.getId()).getInterpretations().stream()
                .map(i -> i.getDocument().getText()).toList());
        leave(stateMachine);
    }

    @Test
    void anIntervalSetByHandIsRemeasuredIntoHeartRateAndCorrectedQt() throws Exception {
        SemaRestingEcgModel model = model();
        RestingEcgReviewActivity activity = new RestingEcgReviewActivity();
        StateMachine stateMachine = RestingTestEnv.enter(ERecorderActivities.ReviewRestingEcg, activity, model);
        // The rate measured by the algorithm is kept so the wait below can see the hand
        // measurement replace it.
        int measuredRate = onFx(() -> model.measurementsProperty().get().get(ECalculatedSignal.ETM_HR).getValue());
        Node remeasure = onFx(() -> {
            stateMachine.getNavigator().navigateTo(ERestingReviewViews.RemeasureView);
            return activity.getCurrentView().getNode();
        });
        // Picks the rhythm widget whose active tool is the interval tool, the one that takes the
        // drag.
        WaveDataWidget rhythm = lookup(remeasure, WaveDataWidget.class, w -> w.activeToolProperty().get() instanceof IntervalTool);
        // the user spans one RR interval of about half a second in the rhythm with the interval tool
        onFx(() -> {
            // The start point is converted to scene coordinates, which mouse passes as the event's
            // scene position.
            Point2D start = rhythm.localToScene(50, rhythm.getHeight() / 2);
            mouse(rhythm, MouseEvent.MOUSE_PRESSED, start.getX(), start.getY());
            mouse(rhythm, MouseEvent.MOUSE_DRAGGED, start.getX() + 100, start.getY());
            mouse(rhythm, MouseEvent.MOUSE_RELEASED, start.getX() + 100, start.getY());
            return null;
        });
        // Remeasuring updates the measurements asynchronously; the wait ends when ETM_HR differs
        // from the measured rate.
        waitFor(() -> model.measurementsProperty().get().get(ECalculatedSignal.ETM_HR).getValue() != measuredRate, 10000);

        IImmutableMeasurementSet remeasured = onFx(() -> model.measurementsProperty().get());
        int rate = remeasured.get(ENumericSignal.HR).getValue();
        assertNotEquals(measuredRate, rate);
        // HR and ETM_HR may differ by up to 1.
        assertEquals(rate, remeasured.get(ECalculatedSignal.ETM_HR).getValue(), 1);
        double rr = remeasured.get(ECalculatedSignal.ETM_RR).getValueInBaseUnit();
        double qt = remeasured.get(ECalculatedSignal.QT).getValueInBaseUnit();
        // QTc is checked by Bazett from base-unit values: with QT 0.4 and RR 0.5, 0.4 / 0.707 ×
        // 1000 rounds to 566.
        assertEquals(Math.round(qt / Math.sqrt(rr) * 1000), remeasured.get(ECalculatedSignal.QTC).getValue());
        leave(stateMachine);
    }

    @Test
    void discardAfterConfirmationGoesBackWithoutStoring() throws Exception {
        int storedBefore = RestingTestEnv.stored(ERecordingType.RestingECG).size();
        SemaRestingEcgModel model = model();
        // The TestNavigator records each navigation target, so the test can see where discard
        // leads.
        TestNavigator navigator = new TestNavigator();
        RestingEcgReviewActivity activity = new RestingEcgReviewActivity();
        // created with a navigator that notes where it goes, then entered as the program enters it
        onFx(() -> { activity.performCreate(model, navigator); return null; });
        StateMachine stateMachine = RestingTestEnv.enter(ERecorderActivities.ReviewRestingEcg, activity, model);
        InterpretationTextArea text = lookup(onFx(() -> activity.getCurrentView().getNode()), InterpretationTextArea.class, t -> true);
        onFx(() -> { text.appendText("Discarded"); return null; });
        // Discard is posted rather than awaited because it opens a confirmation dialog, which
        // answer then finds and confirms with Yes.
        Platform.runLater(() -> action(activity, DiscardAction.KEY).handle(null));
        answer(ButtonType.YES);
        waitFor(() -> navigator.targets.contains("back"), 10000);

        // Discard navigates once, back, and nowhere else.
        assertEquals(List.of("back"), navigator.targets);
        assertTrue(onFx(() -> model.workitemStateLockedProperty().get()), "the work item keeps its state");
        // the interpretation typed in the review goes with the discarded recording
        assertTrue(onFx(() -> model.fillInterpretationDataWithModel(new Recording()).getInterpretations().stream()
                .noneMatch(i -> i.getDocument().getText().contains("Discarded"))));
        // The number of stored resting recordings is unchanged.
        assertEquals(storedBefore, RestingTestEnv.stored(ERecordingType.RestingECG).size());
        leave(stateMachine);
    }

    @Test
    void directPdfWritesTheRestingReportWithTheTypedInterpretationAndPrintEndsWithoutAPrinter() throws Exception {
        // The report settings are set directly: export into a new temp folder, no file dialog, and
        // print to the default printer without asking.
        Path folder = Files.createTempDirectory("resting-pdf");
        ReportSettings.DEFAULT_EXPORT_PATH.set(folder.toString());
        ReportSettings.SHOW_FILE_DIALOG.set(false);
        ReportSettings.USE_DEFAULT_PRINTER.set(true);
        String typed = "Left axis deviation, incomplete right bundle branch block, nonspecific ST-T wave changes in the lateral leads, "
                + "borderline QT prolongation; compare with the previous ECG when available";
        RestingEcgReviewActivity activity = new RestingEcgReviewActivity();
        StateMachine stateMachine = RestingTestEnv.enter(ERecorderActivities.ReviewRestingEcg, activity, model());
        InterpretationTextArea text = lookup(onFx(() -> activity.getCurrentView().getNode()), InterpretationTextArea.class, t -> true);
        onFx(() -> {
            // typed, not stored: the report prints the interpretation as the editor shows it, a long line within the page
            text.appendText(typed);
            action(activity, CreatePdfAction.DIRECT_KEY).handle(null);
            return null;
        });
        // Waiting for both one PDF and the action no longer processing keeps the file from being
        // read while it is still being written.
        waitFor(() -> pdfs(folder).size() == 1 && !((CreatePdfAction) action(activity, CreatePdfAction.DIRECT_KEY)).processingProperty().get(),
                20000);

        List<Path> pdfs = pdfs(folder);
        assertEquals(1, pdfs.size());
        try (PDDocument document = PDDocument.load(pdfs.get(0).toFile())) {
            PDFTextStripperByArea page = new PDFTextStripperByArea();
            // The region covers the whole first page, taken from its media box.
            page.addRegion("page", new Rectangle2D.Float(0, 0, document.getPage(0).getMediaBox().getWidth(), document.getPage(0).getMediaBox().getHeight()));
            page.extractRegions(document.getPage(0));
            String printed = page.getTextForRegion("page");
            // Whitespace is collapsed because the long interpretation wraps over several lines in
            // the PDF; on failure the page text is the message.
            assertTrue(printed.contains("Muster") && printed.replaceAll("\\s+", " ").contains(typed), printed);
        }

        // the print's failure reaches the user through the print messages, which log it
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // Collects the exception of each record logged by the print message logger; that is how a
        // print failure is observed here.
        Handler handler = new Handler() {
            public void publish(LogRecord record) { failures.add(record.getThrown()); }
            public void flush() { }
            public void close() { }
        };
        Logger messages = Logger.getLogger(PrintMessageHelper.class.getName());
        messages.addHandler(handler);
        try {
            onFx(() -> {
                action(activity, PrintAction.DIRECT_KEY).handle(null);
                return null;
            });
            waitFor(() -> !failures.isEmpty(), 20000);
        } finally {
            // Removed in finally so the handler does not stay on the shared logger when the wait
            // times out.
            messages.removeHandler(handler);
        }
        assertEquals(1, failures.size());
        // With the default printer chosen, the single failure must be PrintNotFoundException.
        assertTrue(failures.get(0) instanceof PrintReportService.PrintFormatTask.PrintNotFoundException);
        leave(stateMachine);
    }

    @Test
    void anAthleteRecordingOpensTheAthleteViewWithItsCriteria() throws Exception {
        SemaRestingEcgModel model = model();
        // as recorded with the recorder's ETM sport action switched on
        onFx(() -> { model.interpretationAlgorithmProperty().set(EInterpretationAlgorithm.Athlete2017); return null; });
        RestingEcgReviewActivity activity = new RestingEcgReviewActivity();
        StateMachine stateMachine = RestingTestEnv.enter(ERecorderActivities.ReviewRestingEcg, activity, model);
        Node view = onFx(() -> {
            assertTrue(stateMachine.getNavigator().navigateTo(ERestingReviewViews.EtmSportView));
            // The athlete view must be enabled for this algorithm, not only reachable.
            assertFalse(activity.getCurrentView().disableProperty().get());
            return activity.getCurrentView().getNode();
        });

        // Only a visible EtmSport2017Pane counts, so a hidden one cannot satisfy the test.
        EtmSport2017Pane criteria = lookup(view, EtmSport2017Pane.class, Node::isVisible);
        String heartRate = String.valueOf(onFx(() -> model.measurementsProperty().get().get(ECalculatedSignal.ETM_HR).getValue()));
        // One label of the criteria pane must show the ETM heart rate as its plain integer text.
        assertTrue(onFx(() -> criteria.getChildren().stream().anyMatch(n -> n instanceof Label && heartRate.equals(((Label) n).getText()))));
        leave(stateMachine);
    }

    @Test
    void theGridViewsShowTheLeadsInTheirOrderDownEachColumn() throws Exception {
        RestingEcgReviewActivity activity = new RestingEcgReviewActivity();
        StateMachine stateMachine = RestingTestEnv.enter(ERecorderActivities.ReviewRestingEcg, activity, model());
        for (ERestingReviewViews view : List.of(ERestingReviewViews.Rhythm2xNView, ERestingReviewViews.RhythmMxNPlus2View)) {
            Node node = onFx(() -> {
                stateMachine.getNavigator().navigateTo(view);
                return activity.getCurrentView().getNode();
            });
            // the second row of the first column of the 2 x 6 and the 3 x 4 grid
            WaveDataWidget grid = lookup(node, WaveDataWidget.class, w -> w.getCurveGroup().getCurveLayerLayout() instanceof AbstractColumnRowLayout l && l.getColumnCount() > 1);
            // The layers are sorted by left edge, then by top edge, so index 1 is the second row
            // of the first column. ECG_II there means the leads run down each column; the view
            // name labels a failure.
            assertEquals(EECGSignal.ECG_II, onFx(() -> grid.getCurveGroup().getCurveLayerLayout().getEcgCurveLayers().stream()
                    .sorted(Comparator.comparingDouble((IEcgCurveLayer l) -> l.getBounds().getMinX()).thenComparingDouble(l -> l.getBounds().getMinY()))
                    .toList().get(1).getSignal()), view.name());
        }
        leave(stateMachine);
    }

    private static SemaRestingEcgModel model() throws Exception {
        // Each call yields a new model from the recorded ECG, marked as a new recording and shown
        // with the display filter off.
        RestingEcgData recorded = RestingTestEnv.recordedEcg();
        SemaRestingEcgModel model = new SemaRestingEcgModel();
        onFx(() -> {
            model.fillModelWithRestingEcgData(recorded);
            model.newRecordingProperty().set(true);
            model.displayFilterProperty().set(EApplicableFilter.OFF);
            return null;
        });
        return model;
    }

    private static ActivityAction action(RestingEcgReviewActivity activity, String key) {
        // Finds the activity's action by key; orElseThrow fails the test if the activity has none.
        return activity.getActivityActions().stream().filter(a -> key.equals(a.getKey())).findFirst().orElseThrow();
    }

    /** The first node of the type in the shown view, laid out in a window-sized scene. */
    static <T> T lookup(Node root, Class<T> type, java.util.function.Predicate<T> condition) throws Exception {
        // All work runs on the FX thread. A root without a scene is put into a 1200 x 800 one, and
        // CSS and layout are applied so control skins and their child nodes exist before lookupAll
        // searches them.
        return onFx(() -> {
            if (root.getScene() == null) {
                new Scene((Parent) root, 1200, 800);
            }
            root.applyCss();
            ((Parent) root).layout();
            return root.lookupAll("*").stream().filter(type::isInstance).map(type::cast).filter(condition).findFirst().orElseThrow();
        });
    }

    private static void mouse(Node target, javafx.event.EventType<MouseEvent> type, double sceneX, double sceneY) {
        // Scene coordinates are also passed as screen coordinates. The event is a primary-button
        // event with click count 1, and the primary button is held for press and drag but released
        // on release.
        Event.fireEvent(target, new MouseEvent(type, sceneX, sceneY, sceneX, sceneY, MouseButton.PRIMARY, 1,
                false, false, false, false, type != MouseEvent.MOUSE_RELEASED, false, false, false, false, false, null));
    }

    /** Leaves the review; a changed recording is not saved. */
    private static void leave(StateMachine stateMachine) throws Exception {
        // Stop is posted without waiting, since it may block on a save question; the wait then
        // ends on either a dialog or the stopped state machine.
        Platform.runLater(stateMachine::stop);
        waitFor(() -> dialogPane() != null || stateMachine.currentActivityProperty().get() == null, 10000);
        if (onFx(() -> dialogPane() != null)) {
            // No discards the changes, so tests do not store the recording while leaving.
            answer(ButtonType.NO);
        }
    }

    private static void answer(ButtonType button) throws Exception {
        // Waits for the dialog to appear, fires the button, then waits for the dialog to close, so
        // the next step sees no dialog.
        waitFor(() -> dialogPane() != null, 10000);
        onFx(() -> {
            ((Button) dialogPane().lookupButton(button)).fire();
            return null;
        });
        waitFor(() -> dialogPane() == null, 10000);
    }

    private static DialogPane dialogPane() {
        // Returns the first dialog pane among the showing windows, or null when none is open.
        return Window.getWindows().stream().filter(Window::isShowing).map(w -> w.getScene().getRoot().lookup(".dialog-pane"))
                .filter(DialogPane.class::isInstance).map(DialogPane.class::cast).findFirst().orElse(null);
    }

    private static List<Path> pdfs(Path folder) {
        // The directory stream is closed by try-with-resources, and only files ending in .pdf are
        // returned.
        try (var files = Files.list(folder)) {
            return files.filter(f -> f.toString().endsWith(".pdf")).toList();
        } catch (java.io.IOException ex) {
            // Rethrown unchecked so pdfs can be called inside the waitFor condition.
            throw new java.io.UncheckedIOException(ex);
        }
    }
}

