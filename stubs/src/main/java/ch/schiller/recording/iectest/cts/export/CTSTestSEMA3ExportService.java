package ch.schiller.recording.iectest.cts.export;

import ch.schiller.recording.iectest.cse.export.CSETestSEMA3ExportService;
import ch.schiller.recording.iectest.cts.CTSTestResults;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.recording.iectest.cts.export.CTSTestSEMA3ExportService,
// written from its callers: writes the recording of each CTS signal as a SEMA3 file <signal>.sema3 into the export
// directory; its value is that directory.
public class CTSTestSEMA3ExportService extends Service<Path>
{
    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>(this, "exportPath");
    private List<CTSTestResults> results = new ArrayList<>();

    public ObjectProperty<Path> exportPathProperty()
    {
        return exportPath;
    }

    public void setResults(final List<CTSTestResults> results)
    {
        this.results = results == null ? new ArrayList<>() : new ArrayList<>(results);
    }

    @Override
    protected Task<Path> createTask()
    {
        final Path directory = exportPath.get();
        final List<CTSTestResults> toExport = results;
        return new Task<>()
        {
            @Override
            protected Path call() throws Exception
            {
                for (int i = 0; i < toExport.size(); i++)
                {
                    updateProgress(i, toExport.size());
                    CSETestSEMA3ExportService.writeSema3(directory, toExport.get(i).getNormData().name(), toExport.get(i).getRecordingData());
                }
                return directory;
            }
        };
    }
}
