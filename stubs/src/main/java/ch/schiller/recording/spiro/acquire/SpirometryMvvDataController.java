package ch.schiller.recording.spiro.acquire;

import ch.schiller.ecg.dataprocessor.spi.device.SimuSpiroDevice;
import ch.schiller.ecg.device.spiroscout.SpiroDataDevice;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryMVVFormula;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;

// Replacement for the missing library type ch.schiller.recording.spiro.acquire.SpirometryMvvDataController, written
// from its callers. Runs maximal voluntary ventilation trials: the volume breathed out in 12 s, scaled to a minute.
// The simulated spirometer is told to breathe for the test.
public class SpirometryMvvDataController extends SpirometryDataController
{
    private final ObjectProperty<ESpirometryMVVFormula> mvvFormula = new SimpleObjectProperty<>(this, "mvvFormula");
    private final DoubleProperty mvv = new SimpleDoubleProperty(this, "mvv");

    /**
     * Starts a trial fed by the spirometer; the simulated patient breathes fast and deep.
     */
    @Override
    public void startRecording()
    {
        if (SpiroDataDevice.getInstance().getDevice() instanceof SimuSpiroDevice) {
            ((SimuSpiroDevice) SpiroDataDevice.getInstance().getDevice()).breatheMvv();
        }
        super.startRecording();
    }

    @Override
    protected void trialFinished(FlowCurve trial)
    {
        mvv.set(trial.mvv());
    }

    public ObjectProperty<ESpirometryMVVFormula> mvvFormulaProperty()
    {
        return mvvFormula;
    }

    public DoubleProperty mvvProperty()
    {
        return mvv;
    }
}
