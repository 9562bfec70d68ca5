package ch.schiller.recording.spiro.report;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.spiro.ISpirometryModel;

import java.util.function.Function;

// Replacement for the missing library type ch.schiller.recording.spiro.report.SpiroReportModelConverter, written from
// its callers. Makes the report model of the spirometry shown in a data model; the recording comes from the load
// function registered with it, the spirometry data from the model.
public class SpiroReportModelConverter
{
    private Function<? super ISpirometryModel, Recording> loadRecordingFunction;

    @SuppressWarnings("unchecked")
    public SpiroReportModelConverter withLoadRecordingFunction(Function<?, Recording> function)
    {
        this.loadRecordingFunction = (Function<? super ISpirometryModel, Recording>) function;
        return this;
    }

    public ISpiroReportModel convert(ISpirometryModel model)
    {
        Recording recording = loadRecordingFunction == null ? null : model.fillInterpretationDataWithModel(loadRecordingFunction.apply(model));
        SpirometryData data = model.fillSpirometryDataWithModel(newSpirometryData());
        return new SpiroReportModel(recording, data);
    }

    private static SpirometryData newSpirometryData()
    {
        try {
            return SpirometryData.class.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Spirometry data cannot be created", e);
        }
    }
}
