/*
 * Builds an exercise ECG report model for export from exercise ECG data. The main rhythm samples
 * and each step's rhythm samples are run through a shared CombinedApplicationFilter, using the
 * exercise filter setting current at conversion time. Every step is then copied into a new
 * key-ordered map. getSupportedRecordingType binds the converter to the ExerciseECG recording
 * type.
 */
package ch.schiller.semaft.app.external.exp.reader;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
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
 * The Class ExerciseModelReader.
 */
public final class ExerciseModelReader implements IRecordingDataToExportConverter<ExerciseEcgData, IExerciseEcgReportModel> {

    @Override
    public ERecordingType getSupportedRecordingType() {

        return ERecordingType.ExerciseECG;
    }

    @Override
    public IExerciseEcgReportModel convert(final ExerciseEcgData inputModel) {

        // One filter instance is created per convert call and shared by the main rhythm data and
        // every step.
        final CombinedApplicationFilter filter = new CombinedApplicationFilter();
        final IImmutableSampleList2D filteredRhythmData = filter.process(inputModel.getRhythmSampleList(), inputModel.getRecording(),
            inputModel.getDisplayedPowerlineFilter(), ExportSettings.EXERCISE_FILTER.get());

        // The sorted map keeps steps in ascending key order whatever order the input map yields;
        // for example, keys 2, 0, 1 come out as 0, 1, 2.
        final SortedMap<Integer, ExerciseStep> filteredStepMap = new TreeMap<>();
        for (final Map.Entry<Integer, ExerciseStep> entry : inputModel.getStepMap().entrySet()) {

            IImmutableSampleList2D rhythmSampleList = entry.getValue().getRhythmSampleList();
            // Null rhythm samples stay null and skip filtering, so steps without rhythm data still
            // appear in the result.
            if (rhythmSampleList != null) {

                rhythmSampleList = filter.process(rhythmSampleList, inputModel.getRecording(), inputModel.getDisplayedPowerlineFilter(),
                    ExportSettings.EXERCISE_FILTER.get());
            }

            // The copy keeps the input step's average samples and measurement map as they are,
            // while the rhythm samples are replaced by the filtered ones.
            final ExerciseStep step = new ExerciseStep(rhythmSampleList, entry.getValue().getAverageSampleList());
            step.setMeasurementMap(entry.getValue().getMeasurementMap());
            filteredStepMap.put(entry.getKey(), step);
        }
        // Everything except rhythm data goes through unchanged from the input model.
        return new ExerciseEcgReportModel(inputModel.getRecording(), inputModel.getLeadConfig(), filteredRhythmData,
            inputModel.getTrendSampleLists(), inputModel.getEventList(), inputModel.getMeasurementMap(), filteredStepMap,
            inputModel.getReferenceMap());
    }
}
