package ch.schiller.recording.spiro.report;

import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.recording.spiro.SpirometryModel;
import ch.schiller.reporting.IReportDataModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// Replacement for the missing library type ch.schiller.recording.spiro.report.ISpiroReportModel, written from its
// callers. The data of a spirometry report: the recording and its spirometry data (trials and events), the values
// of its best trial.
public interface ISpiroReportModel extends IReportDataModel
{
    SpirometryData getSpirometryData();

    /** The curves of all trials of the tests the format names. */
    @Override
    default List<? extends ISampleList2D> getReportCurves(String formatKey)
    {
        return reportSteps(formatKey).stream().flatMap(step -> step.getValue().getSampleLists().stream()).collect(Collectors.toList());
    }

    /** The values of the best trial, the one the analyser marks best, of the first test the format names. */
    @Override
    default IMeasurementSet getReportMeasurements(String formatKey)
    {
        return reportSteps(formatKey).stream().filter(step -> !step.getValue().getMeasurementSets().isEmpty()).findFirst()
                .map(step -> step.getValue().getMeasurementSets().get(SpirometryModel.bestTrial(step.getKey(), step.getValue().getMeasurementSets())))
                .orElse(null);
    }

    // The tests a format names by its key, in their order: FVC_PRE_1PAGE the pre FVC, FVC_PRE_POST_1PAGE the pre and
    // post FVC, PRE_MEASUREMENTS_1PAGE every pre test.
    private List<Map.Entry<ESpirometryStepType, SpirometryData.SpirometryStep>> reportSteps(String formatKey)
    {
        final SpirometryData data = getSpirometryData();
        final List<String> named = Arrays.asList(String.valueOf(formatKey).split("_"));
        return data == null || data.getStepMap() == null ? List.of() : data.getStepMap().entrySet().stream().filter(step -> {
            final String[] phaseAndTest = step.getKey().name().toUpperCase().split("_");
            return phaseAndTest.length == 2 && (Collections.disjoint(named, List.of("FVC", "SVC", "MVV")) || named.contains(phaseAndTest[1]))
                    && (Collections.disjoint(named, List.of("PRE", "POST")) || named.contains(phaseAndTest[0]));
        }).collect(Collectors.toList());
    }
}
