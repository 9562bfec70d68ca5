/*
 * Runs a full syringe calibration through the calibration activity against the simulated device.
 * The test sets the ambient conditions and syringe size, then creates, starts and resumes the
 * activity by hand on the FX thread. It fires the start action and waits for the question about a
 * report. Printing is answered and its failure caught through a log handler; the run is then
 * checked through the new history element and the history table.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.license.model.EOption;
import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;
import ch.schiller.semaft.base.services.PrintMessageHelper;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class SpirometryCalibrationActivityTest {

    @Test
    void syringeRunIsSavedInTheHistoryAndItsReportPrinted() throws Exception {
        SpiroTestEnv.start(EOption.SpiroRecorder);
        SpiroTestEnv.devices();
        SpirometryCalibrationModel model = new SpirometryCalibrationModel();
        SpirometryCalibrationActivity activity = onFx(() -> {
            SpirometryCalibrationSettings.RELATIVE_PRESSURE.set(1013);
            // Temperature is kept in tenths of a degree; 220 means 22 °C.
            SpirometryCalibrationSettings.TEMPERATURE.set(220); // tenths of a degree: 22 °C
            SpirometryCalibrationSettings.HUMIDITY.set(50);
            SpirometryCalibrationSettings.ALTITUDE.set(5000);
            // The syringe size set here is the reference volume the saved element must carry.
            SpirometryCalibrationSettings.SYRINGE_SIZE.set(3000);
            SpirometryCalibrationActivity a = new SpirometryCalibrationActivity();
            // Create, start and resume are called in the order the workflow uses, with a test
            // navigator in place of the real one.
            a.performCreate(model, new SpiroTestEnv.TestNavigator());
            a.performStart();
            a.performResume();
            return a;
        });
        // The history is static and may already hold elements, so only growth from this count is
        // checked.
        int before = onFx(() -> SpirometryCalibrationSettings.HISTORY.get().getElements().size());
        ActivityAction start = onFx(() -> activity.getActivityActions().stream()
                .filter(a -> StartSpirometryCalibrationAction.KEY.equals(a.getKey())).findFirst().orElseThrow());
        // The start action stays disabled until the activity is ready to run; the test waits up to
        // 10 s for it.
        waitFor(() -> !start.isDisabled(), 10000);
        onFx(() -> { start.handle(null); return null; });

        // ten strokes out and ten in, then the question about a report
        waitFor(() -> dialog() != null, 40000);
        // The failure message is built only on failure and shows the open dialog's text, if any,
        // to say why no element was added.
        assertEquals(before + 1, onFx(() -> SpirometryCalibrationSettings.HISTORY.get().getElements().size()),
                () -> String.valueOf(dialog() == null ? null : dialog().getContentText()));
        // the report of the run printed: no printer here, the print itself runs and finds none
        List<Throwable> printFailures = new CopyOnWriteArrayList<>();
        // Collects the throwable of every record logged under PrintMessageHelper's logger; a
        // record logged without one adds null.
        Handler failures = new Handler() {
            public void publish(LogRecord record) {
                printFailures.add(record.getThrown());
            }
            public void flush() { }
            public void close() { }
        };
        Logger messages = Logger.getLogger(PrintMessageHelper.class.getName());
        // The handler is removed in the finally block, so it stops collecting even when the wait
        // times out.
        messages.addHandler(failures);
        try {
            onFx(() -> {
                DialogPane pane = dialog();
                // The print choice is the dialog button whose data is NO.
                ButtonType print = pane.getButtonTypes().stream().filter(b -> b.getButtonData() == ButtonBar.ButtonData.NO).findFirst().orElseThrow();
                ((Button) pane.lookupButton(print)).fire();
                return null;
            });
            waitFor(() -> !printFailures.isEmpty(), 20000);
        } finally {
            messages.removeHandler(failures);
        }
        assertEquals(1, printFailures.size());
        // With no printer present, the single logged failure must be PrintNotFoundException, which
        // shows the print task itself ran.
        assertTrue(printFailures.get(0) instanceof PrintReportService.PrintFormatTask.PrintNotFoundException);
        // The newest element by date is the run just made.
        CalibrationHistoryElement saved = onFx(() -> SpirometryCalibrationSettings.HISTORY.get().getElements().stream()
                .max(Comparator.comparing(CalibrationHistoryElement::getDateTime)).orElseThrow());
        assertEquals(3000, saved.getRefVolume());
        // Measured volumes may differ from the 3 l syringe by up to 0.09 l each way.
        assertEquals(3.0, saved.getAbsExpirationVolume(), 0.09);
        assertEquals(3.0, saved.getAbsInspirationVolume(), 0.09);
        // A gain correction near 1000 means little correction was needed for this run.
        assertTrue(Math.abs(saved.getExpirationGainCorrection() - 1000) < 30);
        // inspired air at 22 °C, 50 % and 1013 hPa: BTPS 1.105
        assertEquals(1105, saved.getInspirationBTPSGainFactor(), 5);
        // the history table shows the relative volumes, stored as thousandths, with three decimals
        List<String> cells = onFx(() -> {
            // The table is put in a Scene and laid out so that it creates its cells and their text
            // can be read.
            SpirometryCalibrationHistoryTable table = new SpirometryCalibrationHistoryTable();
            table.getBackingItems().add(saved);
            new Scene(table, 1200, 200);
            table.applyCss();
            table.layout();
            return table.lookupAll(".table-cell").stream().map(c -> ((Labeled) c).getText()).collect(Collectors.toList());
        });
        // A stored relative volume of 998 thousandths is expected as "0.998"; Locale.ROOT keeps
        // the decimal point whatever the default locale is.
        assertTrue(cells.contains(String.format(Locale.ROOT, "%.3f", saved.getRelInspirationVolume() / 1000.0)), cells::toString);
        assertEquals("SimuSpiro-0001", saved.getDeviceSerial());
        // The model's history must also include the new element.
        assertEquals(1, onFx(() -> model.getHistoryElements().size() - before));
        onFx(() -> { activity.performPause(); return null; });
    }

    /**
     * Scans the open windows for one whose root is a DialogPane and returns the first found, or
     * null while none is open.
     */
    private static DialogPane dialog() {
        return Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null);
    }
}
