package ch.schiller.semaft.base.services;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.reporting.IReportDataModel;

/**
 * Converts recording data of the type named by getSupportedRecordingType into a report data model.
 */
public interface IRecordingDataToExportConverter<DataType extends RecordingData, ModelType extends IReportDataModel> {

    ERecordingType getSupportedRecordingType();

    /**
     * Converts the recording data to a report data model
     * @param data The recording data
     * @return The converted report data model
     */
    ModelType convert(DataType data);
}
