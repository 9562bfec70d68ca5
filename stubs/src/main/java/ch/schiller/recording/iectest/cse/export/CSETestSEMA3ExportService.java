package ch.schiller.recording.iectest.cse.export;

import ch.schiller.ecg.fileformat.sema.SemaFileWriter;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.recording.iectest.cse.CSETestResults;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.recording.iectest.cse.export.CSETestSEMA3ExportService,
// written from its callers: writes the recording of each CSE dataset as a SEMA3 file <dataset>.sema3 into the export
// directory; its value is that directory.
public class CSETestSEMA3ExportService extends Service<Path>
{
    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>(this, "exportPath");
    private List<CSETestResults> results = new ArrayList<>();

    public ObjectProperty<Path> exportPathProperty()
    {
        return exportPath;
    }

    public void setResults(final List<CSETestResults> results)
    {
        this.results = results == null ? new ArrayList<>() : new ArrayList<>(results);
    }

    @Override
    protected Task<Path> createTask()
    {
        final Path directory = exportPath.get();
        final List<CSETestResults> toExport = results;
        return new Task<>()
        {
            @Override
            protected Path call() throws Exception
            {
                for (int i = 0; i < toExport.size(); i++)
                {
                    updateProgress(i, toExport.size());
                    writeSema3(directory, toExport.get(i).getDataset().name(), toExport.get(i).getRecordingData());
                }
                return directory;
            }
        };
    }

    /** Writes one recording as directory/name.sema3. */
    public static void writeSema3(final Path directory, final String name, final RecordingData data) throws IOException
    {
        Objects.requireNonNull(directory, "No export directory");
        Files.createDirectories(directory);
        new SemaFileWriter().writeFile(directory.resolve(name + ".sema3"), data);
    }
}
