package ch.schiller.recording.spiro.acquire;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;

// Replacement for the missing library type ch.schiller.recording.spiro.acquire.SpirometryFvcDataController, written
// from its callers. Runs FVC trials and checks them against the acceptability criteria of ATS/ERS 2005: start of
// test (back-extrapolated volume at most 5 % of FVC or 0.15 l), forced expiration time of at least 6 s, and an
// end of test with less than 0.025 l expired in the last second.
public class SpirometryFvcDataController extends SpirometryDataController
{
    private static final double MIN_FET_S = 6.0;
    private static final double MAX_EOT_VOLUME_L = 0.025;

    private final BooleanProperty startOfTestOk = new SimpleBooleanProperty(this, "startOfTestOk");
    private final DoubleProperty forcedExpirationTime = new SimpleDoubleProperty(this, "forcedExpirationTime");
    private final BooleanProperty forcedExpirationTimeOk = new SimpleBooleanProperty(this, "forcedExpirationTimeOk");
    private final DoubleProperty endOfTestVolume = new SimpleDoubleProperty(this, "endOfTestVolume");
    private final BooleanProperty endOfTestVolumeOk = new SimpleBooleanProperty(this, "endOfTestVolumeOk");
    private final DoubleProperty peakExpiratoryFlow = new SimpleDoubleProperty(this, "peakExpiratoryFlow");
    private final DoubleProperty forcedVitalCapacity = new SimpleDoubleProperty(this, "forcedVitalCapacity");

    @Override
    protected void trialUpdated(FlowCurve trial)
    {
        update(trial);
    }

    @Override
    protected void trialFinished(FlowCurve trial)
    {
        update(trial);
    }

    private void update(FlowCurve trial)
    {
        double fvc = trial.fvc();
        double bev = trial.backExtrapolatedVolume();
        double fet = trial.forcedExpirationTime();
        double eot = trial.endOfTestVolume();
        double pef = trial.pef();
        Runnable apply = () -> {
            forcedVitalCapacity.set(fvc);
            peakExpiratoryFlow.set(pef);
            startOfTestOk.set(fvc > 0 && bev <= Math.max(0.15, 0.05 * fvc));
            forcedExpirationTime.set(fet);
            forcedExpirationTimeOk.set(fet >= MIN_FET_S);
            endOfTestVolume.set(eot);
            endOfTestVolumeOk.set(eot < MAX_EOT_VOLUME_L);
        };
        if (Platform.isFxApplicationThread()) {
            apply.run();
        } else {
            Platform.runLater(apply);
        }
    }

    // a new test starts without the criteria of the last trial; they are cleared after the updates that the device's
    // thread handed to the FX thread before the trial ended
    @Override
    public void reset()
    {
        super.reset();
        Platform.runLater(() -> {
            startOfTestOk.set(false);
            forcedExpirationTime.set(0);
            forcedExpirationTimeOk.set(false);
            endOfTestVolume.set(0);
            endOfTestVolumeOk.set(false);
        });
    }

    public BooleanProperty startOfTestOkProperty()
    {
        return startOfTestOk;
    }

    public DoubleProperty forcedExpirationTimeProperty()
    {
        return forcedExpirationTime;
    }

    public BooleanProperty forcedExpirationTimeOkProperty()
    {
        return forcedExpirationTimeOk;
    }

    public DoubleProperty endOfTestVolumeProperty()
    {
        return endOfTestVolume;
    }

    public BooleanProperty endOfTestVolumeOkProperty()
    {
        return endOfTestVolumeOk;
    }

    public DoubleProperty peakExpiratoryFlowProperty()
    {
        return peakExpiratoryFlow;
    }

    public DoubleProperty forcedVitalCapacityProperty()
    {
        return forcedVitalCapacity;
    }
}
