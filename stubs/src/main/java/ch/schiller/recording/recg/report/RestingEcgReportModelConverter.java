package ch.schiller.recording.recg.report;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.recg.ui.IRestingEcgModel;

import java.util.function.Function;

// Replacement for the missing library type ch.schiller.recording.recg.report.RestingEcgReportModelConverter, written
// from its callers: makes the report model of the resting ECG shown in a data model; the recording comes from the
// load function registered with it.
public class RestingEcgReportModelConverter
{
    private Function<? super IRestingEcgModel, Recording> loadRecordingFunction;

    @SuppressWarnings("unchecked")
    public RestingEcgReportModelConverter withLoadRecordingFunction(Function<?, Recording> loadRecordingFunction)
    {
        this.loadRecordingFunction = (Function<? super IRestingEcgModel, Recording>) loadRecordingFunction;
        return this;
    }

    public IRestingEcgReportModel convert(IRestingEcgModel model)
    {
        final Recording recording = model.fillInterpretationDataWithModel(loadRecordingFunction != null ? loadRecordingFunction.apply(model)
                : model.fillRecordingDataWithModel(new Recording()));
        return new RestingEcgReportModel(recording, model.leadconfigProperty().get(), model.filteredRhythmSampleDataProperty().get(),
                model.averageSampleDataProperty().get(), model.measurementsProperty().get());
    }
}
