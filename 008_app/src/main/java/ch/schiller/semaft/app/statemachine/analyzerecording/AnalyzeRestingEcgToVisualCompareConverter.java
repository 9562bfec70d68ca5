/*
 * Builds the visual compare model from the resting ECG analysis model. The input is first written
 * into a fresh RestingEcgData. When the edited measurements or average samples differ from their
 * originals, a remeasure entry stamped with the current time is added to that data's
 * reinterpretation map. The data then fills the compare view's main resting ECG model, and the
 * changed recordings, changed patients and compare recordings lists are carried across.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.VisualCompareModel;
import ch.schiller.ui.SampleListEqualityFunction;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Converts analyze recording state data to visual compare model.
 */
public final class AnalyzeRestingEcgToVisualCompareConverter implements IActivityModelConverter<SemaRestingEcgModel,
        VisualCompareModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public void convert(final SemaRestingEcgModel inputDataModel, final VisualCompareModel outputDataModel) {
        final RestingEcgData data = inputDataModel.fillRestingEcgDataWithModel(new RestingEcgData());
        // Either difference is enough: unchanged measurements with altered average samples still
        // record a remeasure.
        if (!inputDataModel.originalMeasurementsProperty().get().equals(inputDataModel.measurementsProperty().get()) ||
                !new SampleListEqualityFunction().isEqual(
                        inputDataModel.originalAverageSampleDataProperty().get(),
                        inputDataModel.averageSampleDataProperty().get())
        ) {
            final ZonedDateTime timestamp = ZonedDateTime.now();
            // Entries are sorted by timestamp in a new copy that is set back, rather than written
            // into the map returned by getReinterpretationMap; two earlier entries plus this one
            // give three.
            final SortedMap<ZonedDateTime, RestingEcgData.RestingRemeasure> reinterpretationMap =
                    new TreeMap<>(data.getReinterpretationMap());
            reinterpretationMap.put(timestamp, new RestingEcgData.RestingRemeasure(
                    timestamp, inputDataModel.averageSampleDataProperty().get(),
                    inputDataModel.measurementsProperty().get()));
            data.setReinterpretationMap(reinterpretationMap);
        }
        outputDataModel.getMainRestingEcgModel().fillModelWithRestingEcgData(data);
        outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
        outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
        outputDataModel.getCompareRecordings().setAll(new ArrayList<>(inputDataModel.getCompareRecordings()));
    }
}
