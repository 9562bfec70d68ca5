/*
 * A box of two full-width progress bars, each bound to a value property and its predicted
 * property, shows the value as a share of the prediction, capped at 1. With no positive predicted
 * value the bar divides by 3 for flow or 2 for volume, so a flow of 1.5 with a NaN prediction
 * shows 0.5. Reset zeroes both values, which empties both bars.
 */
package ch.schiller.recording.spiro.acquire.incentive;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.recording.spiro.acquire.incentive.IncentivePane, written from its callers.
// The incentive for children during the FVC trial: how far the peak flow and the volume have got towards their predicted values.
public class IncentivePane extends VBox
{
    private final ObjectProperty<IImmutableMeasurementSet> referenceMeasurements = new SimpleObjectProperty<>(this, "referenceMeasurements");
    private final DoubleProperty peakExpiratoryFlow = new SimpleDoubleProperty(this, "peakExpiratoryFlow");
    private final DoubleProperty forcedVitalCapacity = new SimpleDoubleProperty(this, "forcedVitalCapacity");
    private final BooleanProperty running = new SimpleBooleanProperty(this, "running");
    private final DoubleProperty predictedPeakExpiratoryFlow = new SimpleDoubleProperty(this, "predictedPeakExpiratoryFlow", Double.NaN);
    private final DoubleProperty predictedForcedVitalCapacity = new SimpleDoubleProperty(this, "predictedForcedVitalCapacity", Double.NaN);

    public IncentivePane()
    {
        getStyleClass().add("incentive-pane");
        ProgressBar flow = new ProgressBar(0);
        flow.progressProperty().bind(Bindings.createDoubleBinding(() -> share(peakExpiratoryFlow.get(), predictedPeakExpiratoryFlow.get(), 3),
                                                                  peakExpiratoryFlow, predictedPeakExpiratoryFlow));
        ProgressBar volume = new ProgressBar(0);
        volume.progressProperty().bind(Bindings.createDoubleBinding(() -> share(forcedVitalCapacity.get(), predictedForcedVitalCapacity.get(), 2),
                                                                    forcedVitalCapacity, predictedForcedVitalCapacity));
        flow.setMaxWidth(Double.MAX_VALUE);
        volume.setMaxWidth(Double.MAX_VALUE);
        getChildren().addAll(flow, volume);
    }

    public ObjectProperty<IImmutableMeasurementSet> referenceMeasurementsProperty()
    {
        return referenceMeasurements;
    }

    public DoubleProperty peakExpiratoryFlowProperty()
    {
        return peakExpiratoryFlow;
    }

    public DoubleProperty forcedVitalCapacityProperty()
    {
        return forcedVitalCapacity;
    }

    public BooleanProperty runningProperty()
    {
        return running;
    }

    public DoubleProperty predictedPeakExpiratoryFlowProperty()
    {
        return predictedPeakExpiratoryFlow;
    }

    public DoubleProperty predictedForcedVitalCapacityProperty()
    {
        return predictedForcedVitalCapacity;
    }

    public void reset()
    {
        peakExpiratoryFlow.set(0);
        forcedVitalCapacity.set(0);
    }

    // Without a predicted value the bar shows the share of a typical child's value (3 l/s, 2 l).
    private static double share(double value, double predicted, double typical)
    {
        return Math.min(1, value / (Double.isNaN(predicted) || predicted <= 0 ? typical : predicted));
    }
}
