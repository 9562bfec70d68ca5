package ch.schiller.recording.spiro.report;

import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.reporting.IReportDataModel;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

// Replacement for the missing library type ch.schiller.recording.spiro.report.ISpiroReportModel, written from its
// callers. The data of a spirometry report: the recording and its spirometry data (trials and events), the values
// of its best trial.
public interface ISpiroReportModel extends IReportDataModel
{
    SpirometryData getSpirometryData();

    /** The curves of all trials of the spirometry data. */
    @Override
    default List<? extends ISampleList2D> getReportCurves()
    {
        final SpirometryData data = getSpirometryData();
        return data == null || data.getStepMap() == null ? List.of()
                : data.getStepMap().values().stream().flatMap(step -> step.getSampleLists().stream()).collect(Collectors.toList());
    }

    /** The values of the best trial, the first one (as the model loads it) of the first test of the data. */
    @Override
    default IMeasurementSet getReportMeasurements()
    {
        final SpirometryData data = getSpirometryData();
        return data == null || data.getStepMap() == null ? null
                : data.getStepMap().values().stream().flatMap(step -> step.getMeasurementSets().stream())
                        .filter(Objects::nonNull).findFirst().orElse(null);
    }
}
