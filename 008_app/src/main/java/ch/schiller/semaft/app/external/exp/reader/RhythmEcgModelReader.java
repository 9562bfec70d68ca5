/*
 * Converts resting rhythm ECG data into a rhythm ECG report model for export. Only the rhythm
 * samples are filtered, through a CombinedApplicationFilter driven by the resting-rhythm filter
 * export setting. Trend samples and the latest event list are passed along unchanged.
 */
package ch.schiller.semaft.app.external.exp.reader;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.rhythmecg.report.IRhythmEcgReportModel;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModel;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.settings.importexport.ExportSettings;

/**
 * The Class RhythmEcgModelReader.
 */
public final class RhythmEcgModelReader implements IRecordingDataToExportConverter<RestingRhythmEcgData, IRhythmEcgReportModel> {

    @Override
    public ERecordingType getSupportedRecordingType() {

        return ERecordingType.RestingRhythm;
    }

    @Override
    public IRhythmEcgReportModel convert(final RestingRhythmEcgData inputModel) {

        final CombinedApplicationFilter filter = new CombinedApplicationFilter();
        // The setting used here is the resting-rhythm filter, separate from the resting and
        // exercise filter settings. It is read on every call.
        final IImmutableSampleList2D filteredRhythmData = filter.process(inputModel.getRhythmSampleList(), inputModel.getRecording(),
            inputModel.getDisplayedPowerlineFilter(), ExportSettings.RESTING_RHYTHM_FILTER.get());
        // Trend samples and the latest event list are not filtered; only the rhythm data passed in
        // has been through the filter.
        return new RhythmEcgReportModel(inputModel.getRecording(), inputModel.getLeadConfig(), filteredRhythmData,
            inputModel.getTrendSampleLists(), inputModel.getLatestEventList());
    }
}
