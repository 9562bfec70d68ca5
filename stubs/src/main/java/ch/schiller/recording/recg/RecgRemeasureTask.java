package ch.schiller.recording.recg;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.recording.recg.ui.IRestingEcgModel;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;

import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.recording.recg.RecgRemeasureTask, written from its callers:
// measures the rhythm of a resting ECG model again in the background, with the measurements set by hand; the caller
// takes the average beats, the new measurements, the patient's age at the recording and the interpretation (none from the stand-in library).
public class RecgRemeasureTask extends Task<Void>
{
    private final IImmutableSampleList2D rhythm;
    private final IImmutableSampleList2D average;
    private final IImmutableMeasurementSet measurements;
    private final LocalDate dateOfBirth;
    private final ZonedDateTime recordingStart;
    private volatile RecgMeasureWorker.Result result;

    public RecgRemeasureTask(IRestingEcgModel model, boolean useAutomaticInterpretation)
    {
        // The model is read here, on the FX thread; the task only measures.
        this.rhythm = model.rhythmSampleDataProperty().get();
        this.average = model.averageSampleDataProperty().get();
        this.measurements = model.measurementsProperty().get();
        this.dateOfBirth = model.dateOfBirthProperty().get();
        this.recordingStart = model.recordingStartTimeProperty().get();
    }

    @Override
    protected Void call() throws Exception
    {
        updateMessage("Measuring...");
        result = RecgMeasureWorker.remeasure(rhythm, average, measurements);
        updateMessage("");
        return null;
    }

    public IImmutableSampleList2D getAverageData()
    {
        return result == null ? null : result.getAverage();
    }

    public IImmutableMeasurementSet getMeasurements()
    {
        return result == null ? null : result.getMeasurements();
    }

    /** The patient's age at the recording, or null when a date is missing. */
    public Period getAge()
    {
        if (dateOfBirth == null)
        {
            return null;
        }
        return Period.between(dateOfBirth, recordingStart == null ? LocalDate.now() : recordingStart.toLocalDate());
    }

    /** No statements: the interpretation library is a stand-in. */
    public Interpretation getInterpretation()
    {
        return null;
    }
}
