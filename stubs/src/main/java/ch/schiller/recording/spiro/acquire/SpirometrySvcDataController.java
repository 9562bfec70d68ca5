package ch.schiller.recording.spiro.acquire;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

// Replacement for the missing library type ch.schiller.recording.spiro.acquire.SpirometrySvcDataController, written
// from its callers. Runs slow vital capacity trials; the vital capacity is the largest volume swing of a trial.
public class SpirometrySvcDataController extends SpirometryDataController
{
    private final DoubleProperty vitalCapacity = new SimpleDoubleProperty(this, "vitalCapacity");

    @Override
    protected void trialFinished(FlowCurve trial)
    {
        vitalCapacity.set(trial.vc());
    }

    public DoubleProperty vitalCapacityProperty()
    {
        return vitalCapacity;
    }
}
