/*
 * Hands signal-averaged ECG data straight to a SaEcgReportModel, with no filtering, for recordings
 * of type SaECG.
 */
package ch.schiller.semaft.app.external.exp.reader;

import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.saecg.report.ISaEcgReportModel;
import ch.schiller.recording.saecg.report.SaEcgReportModel;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;

/**
 * The Class SaEcgModelReader.
 */
public final class SaEcgModelReader implements IRecordingDataToExportConverter<SaEcgData, ISaEcgReportModel> {

    @Override
    public ERecordingType getSupportedRecordingType() {

        return ERecordingType.SaECG;
    }

    @Override
    public ISaEcgReportModel convert(final SaEcgData inputModel) {

        return new SaEcgReportModel(inputModel);
    }
}
