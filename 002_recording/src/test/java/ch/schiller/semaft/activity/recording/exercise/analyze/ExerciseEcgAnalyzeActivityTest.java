/*
 * Drives the exercise analyser through a stored test. It loads the recording as the search would,
 * fills a SemaExerciseEcgModel, creates the activity with a recording Navigator and starts it
 * through the state machine. It then checks the step table, the alignment of a rest reference with
 * its average, and an interpretation that is validated and exported to PDF. It also checks a save
 * that navigates back and a double click in the ST table. Every UI step runs inside onFx on the FX
 * thread, and the asynchronous PDF and save are polled with await for up to 20 s.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.recording.exercise.ui.ExerciseAveragesPane;
import ch.schiller.recording.exercise.ui.STTable;
import ch.schiller.semaft.activity.recording.exercise.ExerciseTestEnv;
import ch.schiller.semaft.base.services.RecordingLoadTask;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;

/** Opening a stored exercise test in the analyser, showing its views, editing and validating the interpretation, a PDF and saving it. */
class ExerciseEcgAnalyzeActivityTest {

    @Test
    void analyserShowsTheStoredTestAndSavesTheInterpretationValidatedBeforeAPdf() throws Exception {
        ExerciseTestEnv.start(EOption.ExerciseRecorder, EOption.AnalyzeAllRecordingTypes);
        Recording stored = ExerciseTestEnv.store("EX-ANALYZE");
        assertNotNull(stored);
        // A concurrent list, since await reads it from the test thread while the navigator may add
        // to it from the code it drives.
        List<Object> navigated = new CopyOnWriteArrayList<>();
        // Records activity switches, and records each navigateBack as "back"; view switches are
        // accepted and ignored.
        Navigator navigator = new Navigator() {
            public boolean navigateToActivity(ActivityType type) { navigated.add(type); return true; }
            public boolean navigateBack() { navigated.add("back"); return true; }
            public boolean navigateTo(ViewType viewType) { return true; }
        };
        // as the recording search hands a loaded recording on to the analyser
        ExerciseEcgData loaded = (ExerciseEcgData) new RecordingLoadTask(stored).loadRecording().getValue();
        SemaExerciseEcgModel model = ExerciseTestEnv.onFx(SemaExerciseEcgModel::new);
        ExerciseEcgAnalyzeActivity activity = new ExerciseEcgAnalyzeActivity();
        ActivityAction update = ExerciseTestEnv.onFx(() -> {
            model.fillModelWithExerciseEcgData(loaded);
            activity.performCreate(model, navigator);
            // the program's state machine starts it, so the analyser is its current activity
            ServiceLookup.lookup(StateMachine.class).start(activity.getActivityType(), List.of(activity));
            // Only enabled views are activated, and each must then have built a node; the view's
            // class name labels a failure.
            for (ActivityView<?> view : activity.getActivityViews()) {
                if (!view.disableProperty().get()) {
                    activity.activateView(view);
                    assertNotNull(view.getNode(), view.getClass().getSimpleName());
                }
            }
            // The update action is kept to check later when saving becomes possible.
            return activity.getActivityActions().stream().filter(a -> a instanceof UpdateExerciseEcgAction).findFirst().orElseThrow();
        });
        // The stored test has two stages and 10,000 rhythm samples.
        assertEquals(2, model.stepMapProperty().get().size());
        assertEquals(10_000, model.rhythmSampleDataProperty().get().getSampleCount());
        // the Summary shows the bicycle step table of the stored bike test, a row per stage
        assertEquals(2, ExerciseTestEnv.onFx(() -> {
            ActivityView<?> summary = activity.getActivityViews().stream().filter(v -> v instanceof SummaryView).findFirst().orElseThrow();
            activity.activateView(summary);
            // Putting the node in a 1600 by 1000 scene and applying CSS lets lookupAll find the
            // tables by their style class. Only visible step tables are summed, so a hidden table
            // adds no rows.
            new Scene(summary.getNode(), 1600, 1000).getRoot().applyCss();
            return summary.getNode().lookupAll(".table-view").stream().filter(t -> t instanceof BicycleStepTable && t.isVisible())
                    .mapToInt(t -> ((BicycleStepTable) t).getItems().size()).sum();
        }));
        assertTrue(update.isDisabled(), "nothing to save yet");
        // the reference beat at rest, drawn without its lead name, starts at the same x as the average it lies behind
        List<Double> starts = ExerciseTestEnv.onFx(() -> {
            model.referencesProperty().set(Map.of(EExerciseReferenceType.Rest,
                    new ExerciseReference(0, model.getStepModel().averageSampleDataProperty().get(), null)));
            ActivityView<?> averages = activity.getActivityViews().stream().filter(v -> v instanceof StepAverageMxNPlus2View).findFirst().orElseThrow();
            activity.activateView(averages);
            // The second item of the split pane holds the averages, found by the wavewidget style
            // class.
            ExerciseAveragesPane pane = (ExerciseAveragesPane) ((SplitPane) averages.getNode()).getItems().get(1).lookupAll(".wavewidget")
                    .stream().filter(ExerciseAveragesPane.class::isInstance).findFirst().orElseThrow();
            // Sizing and laying out the pane gives the curve layers pixel positions to compare.
            pane.resize(2400, 600);
            pane.layout();
            return ((WaveDataWidget) pane.getCenter()).getLayeredCanvas().getLayers(ECGCurveLayer.class, true).stream()
                    .filter(l -> l.getSignal() == EECGSignal.ECG_I).map(l -> l.getSamplePoint(0).getX()).toList();
        });
        assertEquals(2, starts.size(), "reference and average of lead I");
        assertEquals(starts.get(0), starts.get(1), 0.5, "x of the first sample of the reference and of the average");

        Path folder = Files.createTempDirectory("exercise-pdf");
        // The PDF goes straight into the temporary folder, as the file dialog is off.
        ReportSettings.DEFAULT_EXPORT_PATH.set(folder.toString());
        ReportSettings.SHOW_FILE_DIALOG.set(false);
        CreatePdfAction pdf = ExerciseTestEnv.onFx(() -> {
            // what the interpretation editor does when the physician types and validates, then a PDF of what it shows
            model.duplicateNewestInterpretationIfNecessary("ST elevation at peak exercise", Set.of());
            model.validateNewestInterpretation();
            assertFalse(model.interpretationValidatableBinding().get(), "Validate is off once validated");
            // The PDF action is picked by its direct key among the activity's actions.
            ActivityAction action = activity.getActivityActions().stream().filter(a -> CreatePdfAction.DIRECT_KEY.equals(a.getKey())).findFirst().orElseThrow();
            action.handle(null);
            return (CreatePdfAction) action;
        });
        // Passes once exactly one file is in the folder and the action has stopped processing, and
        // fails after 20,000 ms.
        assertTrue(ExerciseTestEnv.await(() -> folder.toFile().list().length == 1 && !pdf.processingProperty().get(), 20000), "the PDF");
        assertFalse(update.isDisabled(), "the PDF leaves the validation to be saved");
        // saved from the continuous rhythm (it binds the model's start time), browsed on to the second stage
        int shown = ExerciseTestEnv.onFx(() -> {
            ActivityView<?> rhythm = activity.getActivityViews().stream().filter(v -> v instanceof RhythmView).findFirst().orElseThrow();
            activity.activateView(rhythm);
            ((Button) ((SplitPane) rhythm.getNode()).getItems().get(0).lookup("#BrowseNextStepButton")).fire();
            update.handle(null);
            return model.startTimeProperty().get();
        });
        assertTrue(ExerciseTestEnv.await(() -> navigated.contains("back"), 20000), "back after saving");
        // 10_000 ms is where the browse left the rhythm; the update must not move it.
        assertEquals(10_000, shown, "the rhythm stays where it was");
        // Read back from the database, not from the model, to see what the update wrote.
        Recording saved = new DatabaseRecordingService().getRecording(stored.getId());
        assertEquals("ST elevation at peak exercise", saved.getLatestInterpretation().getDocument().getText());
        assertEquals(ERecordingState.Validated, saved.getRecordingState());
        assertFalse(ExerciseTestEnv.onFx(() -> model.interpretationValidatableBinding().get()), "Validate stays off after Update");

        // back at the first stage, a double click on the second stage's row of the ST table opens the step average at stage 2
        List<Object> opened = ExerciseTestEnv.onFx(() -> {
            ActivityView<?> view = activity.getActivityViews().stream().filter(v -> v instanceof STTableView).findFirst().orElseThrow();
            activity.activateView(view);
            // Start time 0 puts the view at the first stage; subrecords starting at 0 and 10,000
            // ms give the ST table two stage rows.
            model.startTimeProperty().set(0);
            MutableEventList events = new MutableEventList();
            events.addAll(List.of(new Event(EEventType.START_SUBRECORD, 0), new Event(EEventType.START_SUBRECORD, 10_000)));
            model.latestEventListProperty().set(events);
            new Scene(view.getNode(), 1000, 600).getRoot().applyCss();
            view.getNode().layout();
            STTable table = (STTable) ((ScrollPane) ((BorderPane) view.getNode()).getCenter()).getContent();
            // The node in grid row 3 is taken as the second stage's row; the click lands at the
            // centre of its bounds in scene coordinates.
            Node stage2 = table.getChildren().stream().filter(n -> GridPane.getRowIndex(n) == 3).findFirst().orElseThrow();
            Bounds row = stage2.localToScene(stage2.getBoundsInLocal());
            // A click count of 2 with the primary button makes a double click, and the final true
            // marks the mouse as still since the press.
            table.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, row.getCenterX(), row.getCenterY(), 0, 0, MouseButton.PRIMARY, 2,
                    false, false, false, false, false, false, false, false, false, true, null));
            return List.of(activity.getCurrentView().getClass(), model.getStepModel().stepIndexProperty().get());
        });
        // Step index 1 is the second stage, counted from 0.
        assertEquals(List.of(StepAverageMxNPlus2View.class, 1), opened);
    }
}
