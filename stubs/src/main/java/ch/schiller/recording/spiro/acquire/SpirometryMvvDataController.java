package ch.schiller.recording.spiro.acquire;

import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryMVVFormula;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;

// Replacement for the missing library type ch.schiller.recording.spiro.acquire.SpirometryMvvDataController, written
// from its callers. Runs maximal voluntary ventilation trials: the volume breathed out in 12 s, scaled to a minute.
public class SpirometryMvvDataController extends SpirometryDataController
{
    private final ObjectProperty<ESpirometryMVVFormula> mvvFormula = new SimpleObjectProperty<>(this, "mvvFormula");
    private final DoubleProperty mvv = new SimpleDoubleProperty(this, "mvv");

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
