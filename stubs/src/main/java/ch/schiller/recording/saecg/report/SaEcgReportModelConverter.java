package ch.schiller.recording.saecg.report;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.saecg.ISaEcgModel;

import java.util.function.Function;

// Replacement for the missing library type ch.schiller.recording.saecg.report.SaEcgReportModelConverter, written from
// its callers: makes the report model of the signal-averaged ECG shown in a data model; the recording comes from the
// load function registered with it.
public class SaEcgReportModelConverter
{
    private Function<? super ISaEcgModel, Recording> loadRecordingFunction;

    @SuppressWarnings("unchecked")
    public SaEcgReportModelConverter withLoadRecordingFunction(Function<?, Recording> loadRecordingFunction)
    {
        this.loadRecordingFunction = (Function<? super ISaEcgModel, Recording>) loadRecordingFunction;
        return this;
    }

    public ISaEcgReportModel convert(ISaEcgModel model)
    {
        final Recording recording = model.fillInterpretationDataWithModel(loadRecordingFunction != null ? loadRecordingFunction.apply(model)
                : model.fillRecordingDataWithModel(new Recording()));
        return new SaEcgReportModel(recording, model.leadConfigProperty().get(), model.averageDataProperty().get(),
                model.filteredDataProperty().get(), model.measurementsProperty().get());
    }
}
