package ch.schiller.recording.rhythmecg.report;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;

import java.util.Collections;
import java.util.function.Function;

// Replacement for the missing library type ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter,
// written from its callers: makes the report model of the rhythm ECG shown in a data model; the recording comes from
// the load function registered with it.
public class RhythmEcgReportModelConverter
{
    private Function<? super IRhythmEcgModel, Recording> loadRecordingFunction;

    @SuppressWarnings("unchecked")
    public RhythmEcgReportModelConverter withLoadRecordingFunction(Function<?, Recording> loadRecordingFunction)
    {
        this.loadRecordingFunction = (Function<? super IRhythmEcgModel, Recording>) loadRecordingFunction;
        return this;
    }

    public IRhythmEcgReportModel convert(IRhythmEcgModel model)
    {
        final Recording recording = model.fillInterpretationDataWithModel(loadRecordingFunction != null ? loadRecordingFunction.apply(model)
                : model.fillRecordingDataWithModel(new Recording()));
        return new RhythmEcgReportModel(recording, model.leadconfigProperty().get(), model.filteredRhythmSampleDataProperty().get(),
                model.hrTrendSampleDataProperty().get() == null ? Collections.emptyList()
                        : Collections.singletonList(model.hrTrendSampleDataProperty().get()),
                model.latestEventListProperty().get());
    }
}
