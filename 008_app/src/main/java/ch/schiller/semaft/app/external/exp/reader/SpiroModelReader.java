/*
 * Wraps spirometry data unchanged in a SpiroReportModel for export of recordings of the Spirometry
 * type.
 */
package ch.schiller.semaft.app.external.exp.reader;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.spiro.report.ISpiroReportModel;
import ch.schiller.recording.spiro.report.SpiroReportModel;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;

public final class SpiroModelReader implements IRecordingDataToExportConverter<SpirometryData, ISpiroReportModel> {

    @Override
    public ERecordingType getSupportedRecordingType() {

        return ERecordingType.Spirometry;
    }

    @Override
    public ISpiroReportModel convert(final SpirometryData inputModel) {

        return new SpiroReportModel(inputModel);
    }
}
