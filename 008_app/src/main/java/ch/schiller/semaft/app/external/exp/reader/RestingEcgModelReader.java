/*
 * Converts resting ECG data into a resting ECG report model for export. It filters the rhythm
 * samples with a CombinedApplicationFilter set by the resting filter export setting, and passes
 * the average samples and the latest measurement set along unchanged.
 */
package ch.schiller.semaft.app.external.exp.reader;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.recg.report.IRestingEcgReportModel;
import ch.schiller.recording.recg.report.RestingEcgReportModel;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.settings.importexport.ExportSettings;

/**
 * The Class RestingEcgModelReader.
 */
public final class RestingEcgModelReader implements IRecordingDataToExportConverter<RestingEcgData, IRestingEcgReportModel> {

    @Override
    public ERecordingType getSupportedRecordingType() {

        return ERecordingType.RestingECG;
    }

    @Override
    public IRestingEcgReportModel convert(final RestingEcgData inputModel) {

        final CombinedApplicationFilter filter = new CombinedApplicationFilter();
        // The resting filter setting is used here, not the exercise or rhythm one, and it is read
        // at conversion time, so setting changes apply to the next export.
        final IImmutableSampleList2D filteredRhythmData = filter.process(inputModel.getRhythmSampleList(), inputModel.getRecording(),
            inputModel.getDisplayedPowerlineFilter(), ExportSettings.RESTING_FILTER.get());
        // Only the rhythm data is filtered; average samples and the latest measurement set are
        // handed over as the input returns them.
        return new RestingEcgReportModel(inputModel.getRecording(), inputModel.getLeadConfig(), filteredRhythmData,
            inputModel.getAverageSampleList(), inputModel.getLatestMeasurementSet());
    }
}
