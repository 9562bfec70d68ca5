package ch.schiller.recording.spiro.report;

import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.reporting.IReportDataModel;

// Replacement for the missing library type ch.schiller.recording.spiro.report.ISpiroReportModel, written from its
// callers. The data of a spirometry report: the recording and its spirometry data (trials and events).
public interface ISpiroReportModel extends IReportDataModel
{
    SpirometryData getSpirometryData();
}
