package ch.schiller.recording.iectest.cts.export;

import ch.schiller.recording.iectest.cse.export.CSETestReportService;
import ch.schiller.recording.iectest.cts.CTSTestResults;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.recording.iectest.cts.export.CTSTestReportService, written
// from its callers: writes a PDF report of a CTS test run (comment, date, one line per signal and its recording)
// into the export directory; its value is the PDF file.
public class CTSTestReportService extends Service<Path>
{
    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>(this, "exportPath");
    private List<CTSTestResults> results = new ArrayList<>();
    private String comment;

    public ObjectProperty<Path> exportPathProperty()
    {
        return exportPath;
    }

    public void setResults(final List<CTSTestResults> results)
    {
        this.results = results == null ? new ArrayList<>() : new ArrayList<>(results);
    }

    /** The report comment, e.g. the name of the tested ECG device. */
    public void setComment(final String comment)
    {
        this.comment = comment;
    }

    @Override
    protected Task<Path> createTask()
    {
        final Path directory = exportPath.get();
        final String reportComment = comment;
        final List<String> lines = new ArrayList<>();
        for (final CTSTestResults result : results)
        {
            lines.add(CSETestReportService.describe(result.getNormData().name(), result.getRecordingData()));
        }
        return new Task<>()
        {
            @Override
            protected Path call() throws Exception
            {
                return CSETestReportService.writeReport(directory, "CTS test", reportComment, lines);
            }
        };
    }
}
