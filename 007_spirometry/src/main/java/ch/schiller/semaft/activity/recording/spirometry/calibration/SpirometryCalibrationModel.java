/*
 * Holds the state the calibration view and actions share: a running flag, the pump count and an
 * observable list of history elements.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.ui.workflow.WorkflowDataModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class SpirometryCalibrationModel implements WorkflowDataModel {
    // fields and properties
    private final BooleanProperty running = new SimpleBooleanProperty();
    /**
     * The pump count and the running flag are bound in the activity to the controller's values.
     */
    private final IntegerProperty pumpCount = new SimpleIntegerProperty();

    /**
     * Empty list means the PDF and print actions stay disabled.
     */
    private final ObservableList<CalibrationHistoryElement> historyElements =
            FXCollections.observableArrayList();

    // methods
    public BooleanProperty runningProperty() {
        return running;
    }

    public IntegerProperty pumpCountProperty() {
        return pumpCount;
    }

    public ObservableList<CalibrationHistoryElement> getHistoryElements() {
        return historyElements;
    }

    /**
     * Sets the pump count back to zero and empties the history list; the running flag is left
     * unchanged.
     */
    public void reset() {
        pumpCount.set(0);

        historyElements.clear();
    }
}
