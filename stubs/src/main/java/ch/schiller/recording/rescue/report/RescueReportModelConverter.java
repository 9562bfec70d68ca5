package ch.schiller.recording.rescue.report;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.rescue.analyze.IRescueReportModel;
import ch.schiller.recording.rescue.ui.IRescueModel;

import java.util.function.Function;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

// Replacement for the missing library type ch.schiller.recording.rescue.report.RescueReportModelConverter, written
// from its callers: makes the report model of the rescue recording shown in a data model, with the compression
// limits bound to it; the recording comes from the load function registered with it.
public class RescueReportModelConverter
{
    private final IntegerProperty minCompRateThreshold = new SimpleIntegerProperty();
    private final IntegerProperty maxCompRateThreshold = new SimpleIntegerProperty();
    private final IntegerProperty minCompDepthThreshold = new SimpleIntegerProperty();
    private final IntegerProperty maxCompDepthThreshold = new SimpleIntegerProperty();
    private Function<? super IRescueModel, Recording> loadRecordingFunction;

    @SuppressWarnings("unchecked")
    public RescueReportModelConverter withLoadRecordingFunction(Function<?, Recording> loadRecordingFunction)
    {
        this.loadRecordingFunction = (Function<? super IRescueModel, Recording>) loadRecordingFunction;
        return this;
    }

    public IntegerProperty minCompRateThresholdProperty()
    {
        return minCompRateThreshold;
    }

    public IntegerProperty maxCompRateThresholdProperty()
    {
        return maxCompRateThreshold;
    }

    public IntegerProperty minCompDepthThresholdProperty()
    {
        return minCompDepthThreshold;
    }

    public IntegerProperty maxCompDepthThresholdProperty()
    {
        return maxCompDepthThreshold;
    }

    public IRescueReportModel convert(IRescueModel model)
    {
        final Recording recording = loadRecordingFunction != null ? loadRecordingFunction.apply(model)
                : model.fillRecordingDataWithModel(new Recording());
        return new RescueReportModel(recording, model.leadConfigProperty().get(), model.filteredRhythmSampleDataProperty().get(),
                model.latestEventListProperty().get(), model.ccInterventionProperty().get(), minCompRateThreshold.get(),
                maxCompRateThreshold.get(), minCompDepthThreshold.get(), maxCompDepthThreshold.get());
    }
}
