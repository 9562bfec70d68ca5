/*
 * Tests the FVC review activity for recorder output. The first test stores a new recording through
 * the store action, answering the post-trials question with no. The second loads three trials,
 * with the recorded one added last, and deletes the best to see which trial the table marks next.
 * Both fill a SemaSpirometryModel from a simulated FVC recording and enter the activity through a
 * StateMachine. Model and UI are touched only through onFx, apart from the store action, which is
 * queued with runLater.
 */
package ch.schiller.semaft.activity.recording.spirometry.review;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.spiro.ESpirometryDataType;
import ch.schiller.recording.spiro.chart.FvChart;
import ch.schiller.recording.spiro.ui.MeasurementTable;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryFvcView;
import ch.schiller.semaft.activity.recording.spirometry.review.fvc.SpirometryFvcReviewActivity;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.SplitPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The FVC review: its flow-volume chart draws the trial; the first store asks whether post trials follow; without them
 * the recording is stored as is.
 */
class SpirometryFvcReviewActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        // Runs once for the class, before any review activity is entered.
        SpiroTestEnv.start(EOption.SpiroRecorder);
    }

    @Test
    void firstStoreAsksForPostTrialsAndStoresTheTrial() throws Exception {
        var fvc = SpiroTestEnv.recordedFvc();
        SpirometryData recorded = onFx(() -> fvc.fillSpirometryDataWithModel(new SpirometryData()));
        // the patient data the predicted values need
        recorded.getRecording().getVisit().getPatient().setGender(EGender.Male);
        recorded.getRecording().getVisit().getPatient().setHeight(178);
        SemaSpirometryModel model = new SemaSpirometryModel();
        onFx(() -> {
            model.fillModelWithSpirometryData(recorded);
            // Marking the recording as new makes the store action create a new stored recording;
            // the count check below depends on this.
            model.newRecordingProperty().set(true);
            return null;
        });
        // Spirometry recordings may already be stored by other tests, so only growth from this
        // count is checked.
        int before = SpiroTestEnv.stored(ERecordingType.Spirometry).size();
        SpirometryFvcReviewActivity activity = new SpirometryFvcReviewActivity();
        // Set before entering, so the table built on entry shows PEF in l/min.
        SpirometryGeneralSettings.PEF_UNIT.set(EUnit.LiterPerMinute);
        StateMachine stateMachine = SpiroTestEnv.enter(ERecorderActivities.ReviewSpirometryFvc, activity, model);
        // the flow-volume chart of the FVC view, below its header: the loop reaches the FVC
        Node content = onFx(() -> ((SplitPane) activity.getActivityViews().stream().filter(v -> v instanceof SpirometryFvcView)
                .findFirst().orElseThrow().getNode()).getItems().get(1));
        FvChart chart = onFx(() -> (FvChart) content.lookup(".spirometry-chart"));
        // The largest x value of the first series is the loop's volume in litres; it must lie
        // within 0.3 l of 4.5.
        double volume = onFx(() -> chart.getData().get(0).getData().stream().mapToDouble(p -> p.getXValue().doubleValue()).max().orElse(0));
        assertTrue(Math.abs(volume - 4.5) < 0.3, "volume of the loop: " + volume);
        // the measurement table below it, in the units of the predicted-values pane: the trial's FVC in l, its PEF in the PEF unit
        // set (l/min), and FEV1/FVC in % predicted by the set's equation (ECSC: 87.21 - 0.18 * age)
        MeasurementTable table = onFx(() -> (MeasurementTable) content.lookup(".spirometry-measurement-table"));
        // The first pre FVC trial is the only one recorded, so it is both Trial 1 and the best.
        IImmutableMeasurementSet trial = recorded.getStepMap().get(ESpirometryStepType.Pre_FVC).getMeasurementSets().get(0);
        // PEF is converted from l/s to l/min by times 60, so 8 l/s gives 480.00. The predicted
        // ratio is rounded to one decimal first: at 40 years, 87.21 - 7.2 = 80.01 becomes 80.0,
        // shown as 80.00.
        assertEquals(List.of(String.format("%.2f", trial.get(ENumericSignal.SPIRO_FVC).getValueInBaseUnit()),
                String.format("%.2f", 60 * trial.get(ENumericSignal.SPIRO_PEF).getValueInBaseUnit()),
                String.format("%.2f", Math.round(10 * (87.21 - 0.18 * model.ageProperty().get().getYears())) / 10.0)),
                onFx(() -> List.of(cell(table, "Trial 1 (best)", ENumericSignal.SPIRO_FVC), cell(table, "Trial 1 (best)", ENumericSignal.SPIRO_PEF),
                        cell(table, "Pred", ENumericSignal.SPIRO_FEV1_0_FVC_RAT))));
        // The PEF unit goes back to l/s once the table has been checked.
        SpirometryGeneralSettings.PEF_UNIT.set(EUnit.LiterPerSecond);
        // Queued with runLater rather than run through onFx, so the test thread stays free to wait
        // for the dialog the store action opens and to answer it.
        javafx.application.Platform.runLater(() -> activity.getActivityActions().stream()
                .filter(x -> StoreSpirometryAction.KEY.equals(x.getKey())).findFirst().orElseThrow().handle(null));
        // the question about post trials: no
        waitFor(() -> dialog() != null, 10000);
        // The dialog's NO button answers that no post trials follow.
        onFx(() -> {
            DialogPane pane = dialog();
            ButtonType no = pane.getButtonTypes().stream().filter(b -> b.getButtonData() == ButtonBar.ButtonData.NO).findFirst().orElseThrow();
            ((Button) pane.lookupButton(no)).fire();
            return null;
        });
        // Storing finishes in the background; the wait ends once the count has grown, or fails
        // after 20 s.
        waitFor(() -> SpiroTestEnv.stored(ERecordingType.Spirometry).size() > before, 20000);

        List<Recording> stored = SpiroTestEnv.stored(ERecordingType.Spirometry);
        assertEquals(before + 1, stored.size());
        // The newest stored recording must belong to the simulated patient.
        assertEquals("Muster", stored.get(stored.size() - 1).getVisit().getPatient().getLastname());
        onFx(stateMachine::stop);
    }

    @Test
    void theBestTrialHasTheLargestSumOfFvcAndFev1AsTrialsAreAddedAndDeleted() throws Exception {
        var fvc = SpiroTestEnv.recordedFvc();
        SpirometryData recorded = onFx(() -> fvc.fillSpirometryDataWithModel(new SpirometryData()));
        // The recorded trial's curve is reused for both weak trials, so only their measurements
        // differ.
        IImmutableSampleList2D samples = recorded.getStepMap().get(ESpirometryStepType.Pre_FVC).getSampleLists().get(0);
        IImmutableMeasurementSet good = recorded.getStepMap().get(ESpirometryStepType.Pre_FVC).getMeasurementSets().get(0);
        // two weak trials loaded (FVC 1.7 l, the second with an FEV1 of 1 l), then the recorded one as the recorder hands it on
        IMutableMeasurementSet weak = IMutableMeasurementSet.create();
        weak.put(new Measurement(ENumericSignal.SPIRO_FVC, EResolution.MILLI, 1733));
        IImmutableMeasurementSet first = weak.cloneReadOnly();
        weak.put(new Measurement(ENumericSignal.SPIRO_FEV1_0, EResolution.MILLI, 1000));
        recorded.setStepMap(Map.of(ESpirometryStepType.Pre_FVC, new SpirometryData.SpirometryStep(List.of(samples, samples),
                List.of(first, weak.cloneReadOnly()))));
        SemaSpirometryModel model = new SemaSpirometryModel();
        onFx(() -> {
            model.fillModelWithSpirometryData(recorded);
            model.newRecordingProperty().set(true);
            // The recorded trial is added as a third one after filling, with its curve, as the
            // recorder hands it on.
            model.addOriginSamples(ESpirometryStepType.Pre_FVC, samples);
            model.getPreFvcMeasurements().add(good);
            return null;
        });
        // Best is the largest FVC plus FEV1: 1733 + 0 for index 0, 1733 + 1000 for index 1, and
        // the recorded trial's larger sum for index 2.
        assertEquals(2, onFx(() -> model.bestPreFvcTrialIndexProperty().get()));
        SpirometryFvcReviewActivity activity = new SpirometryFvcReviewActivity();
        StateMachine stateMachine = SpiroTestEnv.enter(ERecorderActivities.ReviewSpirometryFvc, activity, model);
        Node content = onFx(() -> ((SplitPane) activity.getActivityViews().stream().filter(v -> v instanceof SpirometryFvcView)
                .findFirst().orElseThrow().getNode()).getItems().get(1));
        MeasurementTable table = onFx(() -> (MeasurementTable) content.lookup(".spirometry-measurement-table"));
        // the recorded trial deleted in the table: the best of the two left is the one with FEV1, shown first
        onFx(() -> { table.getDeleteConsumer().accept(new Pair<>(ESpirometryDataType.Pre, 2)); return null; });
        assertEquals("Trial 2 (best)", onFx(() -> table.getColumns().get(3).getText()));
        onFx(stateMachine::stop);
    }

    /**
     * Throws when no column has the given header; otherwise returns that column's value for the
     * row's signal.
     */
    private static Object cell(MeasurementTable table, String column, ENumericSignal row) {
        return table.getColumns().stream().filter(c -> c.getText().equals(column)).findFirst().orElseThrow().getCellData(row);
    }

    /**
     * Returns the root of the first open window whose scene root is a DialogPane, or null while
     * none is open.
     */
    private static DialogPane dialog() {
        return Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null);
    }
}
