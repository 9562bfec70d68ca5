/*
 * Turns ergospirometry recording data into an exercise ECG report model for export. Both the
 * whole-recording rhythm samples and each step's rhythm samples pass through one
 * CombinedApplicationFilter, using the exercise filter value read from ExportSettings at call
 * time. The step map is then rebuilt into a new sorted map. That map, together with the unchanged
 * trend, event, measurement and reference data, goes to the report model constructor.
 */
package ch.schiller.semaft.app.external.exp.reader;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModel;
import ch.schiller.recording.exercise.report.IExerciseEcgReportModel;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.settings.importexport.ExportSettings;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The Class ErgospirometryModelReader.
 */
public final class ErgospirometryModelReader implements IRecordingDataToExportConverter<ErgoSpirometryData, IExerciseEcgReportModel> {

    @Override
    public ERecordingType getSupportedRecordingType() {

        return ERecordingType.ErgoSpirometry;
    }

    @Override
    public IExerciseEcgReportModel convert(final ErgoSpirometryData inputModel) {

        // A new filter is made for each conversion and reused for the overall rhythm data and for
        // every step in this call.
        final CombinedApplicationFilter filter = new CombinedApplicationFilter();
        final IImmutableSampleList2D filteredRhythmData = filter.process(inputModel.getRhythmSampleList(), inputModel.getRecording(),
            inputModel.getDisplayedPowerlineFilter(), ExportSettings.EXERCISE_FILTER.get());

        // TreeMap orders steps by their integer key, so keys arriving as 3, 1, 2 are stored and
        // iterated as 1, 2, 3.
        final SortedMap<Integer, ExerciseStep> filteredStepMap = new TreeMap<>();
        for (final Map.Entry<Integer, ExerciseStep> entry : inputModel.getStepMap().entrySet()) {

            IImmutableSampleList2D rhythmSampleList = entry.getValue().getRhythmSampleList();
            // A step with no rhythm samples keeps null here and is not filtered, but it is still
            // added to the result map.
            if (rhythmSampleList != null) {

                rhythmSampleList = filter.process(rhythmSampleList, inputModel.getRecording(), inputModel.getDisplayedPowerlineFilter(),
                    ExportSettings.EXERCISE_FILTER.get());
            }

            // A new step is built instead of changing the input step, so the input model's step
            // objects are left untouched by this method; average samples and measurements are
            // carried over unfiltered.
            final ExerciseStep step = new ExerciseStep(rhythmSampleList, entry.getValue().getAverageSampleList());
            step.setMeasurementMap(entry.getValue().getMeasurementMap());
            filteredStepMap.put(entry.getKey(), step);
        }
        // Only the rhythm data is filtered; trends, events, measurements and references are passed
        // exactly as the input returns them.
        return new ExerciseEcgReportModel(inputModel.getRecording(), inputModel.getLeadConfig(), filteredRhythmData,
            inputModel.getTrendSampleLists(), inputModel.getEventList(), inputModel.getMeasurementMap(), filteredStepMap,
            inputModel.getReferenceMap());
    }
}
