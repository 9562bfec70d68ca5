package ch.schiller.reporting;

import ch.schiller.ecg.pdms.model.Recording;

import java.nio.file.Path;

// Replacement for the missing library type ch.schiller.reporting.IPdfGenerator, written from its callers.
// Writes the report PDF of a recording to a file.
public interface IPdfGenerator
{
    /**
     * @return true if a PDF was written
     */
    boolean create(Path filePath, Recording recording, IReportDataModel model, ReportConfig reportConfig);
}
