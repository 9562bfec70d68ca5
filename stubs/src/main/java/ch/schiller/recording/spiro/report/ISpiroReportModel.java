package ch.schiller.recording.spiro.report;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.recording.spiro.SpirometryModel;
import ch.schiller.reporting.IReportDataModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

// Replacement for the missing library type ch.schiller.recording.spiro.report.ISpiroReportModel, written from its
// callers. The data of a spirometry report: the recording and its spirometry data (trials and events), the values
// of its best trial.
public interface ISpiroReportModel extends IReportDataModel
{
    SpirometryData getSpirometryData();

    /** The curves of all trials of the tests the format names; of an FVC trial its blow, from the full inspiration on. */
    @Override
    default List<? extends ISampleList2D> getReportCurves(String formatKey)
    {
        return reportSteps(formatKey).stream().flatMap(step -> step.getValue().getSampleLists().stream()
                .map(samples -> step.getKey().name().endsWith("FVC") ? blow(samples) : samples)).collect(Collectors.toList());
    }

    // The samples of an FVC trial from its full inspiration, the lowest volume before the peak flow, on.
    static ISampleList2D blow(ISampleList2D samples)
    {
        final int flow = samples.getMetaData().indexOf(EECGSignal.SPIRO_FLOW);
        long volume = 0;
        long lowestVolume = 0;
        int lowest = 0;
        int peak = Integer.MIN_VALUE;
        int start = 0;
        for (int i = 0; flow >= 0 && i < samples.getSampleCount(); i++) {
            volume += samples.getValue(flow, i);
            if (volume < lowestVolume) {
                lowestVolume = volume;
                lowest = i;
            }
            if (samples.getValue(flow, i) > peak) {
                peak = samples.getValue(flow, i);
                start = lowest;
            }
        }
        return samples.getSubList(start, samples.getSampleCount() - start);
    }

    /**
     * The values of the best trial, the one the analyser marks best, of each test the format names; under the test's
     * name (e.g. PRE FVC) when the format names several.
     */
    @Override
    default Map<String, IMeasurementSet> getReportMeasurementsByTitle(String formatKey)
    {
        final boolean several = Arrays.stream(ESpirometryStepType.values()).filter(type -> names(formatKey, type)).count() > 1;
        final Map<String, IMeasurementSet> measurements = new LinkedHashMap<>();
        reportSteps(formatKey).stream().filter(step -> !step.getValue().getMeasurementSets().isEmpty()).forEach(step -> measurements.put(
                several ? step.getKey().name().toUpperCase().replace('_', ' ') : "",
                step.getValue().getMeasurementSets().get(SpirometryModel.bestTrial(step.getKey(), step.getValue().getMeasurementSets()))));
        return measurements;
    }

    // The tests a format names by its key, in their order: FVC_PRE_1PAGE the pre FVC, FVC_PRE_POST_1PAGE the pre and
    // post FVC, PRE_MEASUREMENTS_1PAGE every pre test.
    private List<Map.Entry<ESpirometryStepType, SpirometryData.SpirometryStep>> reportSteps(String formatKey)
    {
        final SpirometryData data = getSpirometryData();
        return data == null || data.getStepMap() == null ? List.of()
                : data.getStepMap().entrySet().stream().filter(step -> names(formatKey, step.getKey())).collect(Collectors.toList());
    }

    private static boolean names(String formatKey, ESpirometryStepType type)
    {
        final List<String> named = Arrays.asList(String.valueOf(formatKey).split("_"));
        final String[] phaseAndTest = type.name().toUpperCase().split("_");
        return phaseAndTest.length == 2 && (Collections.disjoint(named, List.of("FVC", "SVC", "MVV")) || named.contains(phaseAndTest[1]))
                && (Collections.disjoint(named, List.of("PRE", "POST")) || named.contains(phaseAndTest[0]));
    }
}
