/*
 * Carries the edited resting ECG from the visual compare view back into the analysis model. The
 * compare view's main resting ECG model is written into a fresh RestingEcgData. That data gains a
 * remeasure entry keyed by the current time when its measurements or average samples no longer
 * match the originals. The output model is then filled from that data and given copies of the
 * changed recordings and changed patients lists.
 */
package ch.schiller.semaft.app.statemachine.analyzerecording;

import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.SemaRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare.VisualCompareModel;
import ch.schiller.ui.SampleListEqualityFunction;
import ch.schiller.ui.workflow.statemachine.IActivityModelConverter;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Converts visual compare data to analyze recording model.
 */
public final class VisualCompareToAnalyzeRestingEcgConverter
        implements IActivityModelConverter<VisualCompareModel, SemaRestingEcgModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public void convert(final VisualCompareModel inputDataModel,
                        final SemaRestingEcgModel outputDataModel) {
        final RestingEcgData data = inputDataModel.getMainRestingEcgModel().fillRestingEcgDataWithModel(new RestingEcgData());
        final IRestingEcgModel mainDataModel = inputDataModel.getMainRestingEcgModel();
        // Measurements are compared with equals, whereas sample lists go through
        // SampleListEqualityFunction; a mismatch in either one adds an entry.
        if (!mainDataModel.originalMeasurementsProperty().get().equals(mainDataModel.measurementsProperty().get()) ||
                !new SampleListEqualityFunction().isEqual(
                        mainDataModel.originalAverageSampleDataProperty().get(),
                        mainDataModel.averageSampleDataProperty().get())
        ) {
            final ZonedDateTime timestamp = ZonedDateTime.now();
            final SortedMap<ZonedDateTime, RestingEcgData.RestingRemeasure> reinterpretationMap =
                    new TreeMap<>(data.getReinterpretationMap());
            // If the map already holds this exact timestamp, put replaces that entry instead of
            // adding one.
            reinterpretationMap.put(timestamp, new RestingEcgData.RestingRemeasure(
                    timestamp, mainDataModel.averageSampleDataProperty().get(), mainDataModel.measurementsProperty().get()));
            data.setReinterpretationMap(reinterpretationMap);
        }
        outputDataModel.fillModelWithRestingEcgData(data);
        outputDataModel.getChangedRecordings().setAll(new ArrayList<>(inputDataModel.getChangedRecordings()));
        outputDataModel.getChangedPatients().setAll(new ArrayList<>(inputDataModel.getChangedPatients()));
    }
}
