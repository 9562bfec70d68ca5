package ch.schiller.recording.recg;

import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.recording.recg.ui.IRestingEcgModel;

// Replacement for the missing library type ch.schiller.recording.recg.RecgRemeasureWorker, written from its callers:
// measures the rhythm of a resting ECG model again with the measurements set by hand (off the FX thread) and then gives
// the model the average beats and the new measurements (on the FX thread). The stand-in interpretation library makes no
// statements.
public class RecgRemeasureWorker
{
    private final IRestingEcgModel model;
    private final boolean useAutomaticInterpretation;
    private RecgMeasureWorker.Result result;

    public RecgRemeasureWorker(IRestingEcgModel model, boolean useAutomaticInterpretation)
    {
        this.model = model;
        this.useAutomaticInterpretation = useAutomaticInterpretation;
    }

    public void doETMMeasuring()
    {
        result = RecgMeasureWorker.remeasure(model.rhythmSampleDataProperty().get(), model.averageSampleDataProperty().get(),
                model.measurementsProperty().get());
    }

    public void applyResultToModel(IRestingEcgModel target)
    {
        if (result == null)
        {
            return;
        }
        target.averageSampleDataProperty().set(result.getAverage());
        target.measurementsProperty().set(result.getMeasurements());
    }

    /** No statements: the interpretation library is a stand-in. */
    public Interpretation getInterpretation()
    {
        return null;
    }
}
