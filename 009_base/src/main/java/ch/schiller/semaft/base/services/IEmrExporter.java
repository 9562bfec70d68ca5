package ch.schiller.semaft.base.services;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.reporting.IReportDataModel;

import javax.annotation.Nullable;

/**
 * Interface for an exporter service to be used to export ECG data to EMR.
 */
public interface IEmrExporter {

    /**
     * Export a ECG recording to EMR.
     * @param recording The recording
     * @param data The actual ECG recorded signal data with annotations
     */
    void export(final Recording recording, final RecordingData data);

    /**
     * Export a ECG recording to EMR.
     * @param recording The recording
     * @param data The report data model of the recording, may be null
     */
    void export(final Recording recording, final @Nullable IReportDataModel data);

    /**
     * Shows the EMR export error balloon. Unlike the export methods, it takes no recording.
     */
    void showEmrExportErrorBalloon();
}
