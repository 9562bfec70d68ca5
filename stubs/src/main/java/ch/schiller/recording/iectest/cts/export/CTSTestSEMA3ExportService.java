package ch.schiller.recording.iectest.cts.export;

import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.recording.iectest.cts.CTSTestResults;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.recording.iectest.cts.export.CTSTestSEMA3ExportService, written
// from its callers: writes the measurements of each CTS test signal into the export folder, one file per signal with
// one line per measurement (signal, value in its base unit); its value is the folder written.
public class CTSTestSEMA3ExportService extends Service<Path>
{
    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>();
    private List<CTSTestResults> results = new ArrayList<>();

    public ObjectProperty<Path> exportPathProperty()
    {
        return exportPath;
    }

    public void setResults(List<CTSTestResults> results)
    {
        this.results = results == null ? new ArrayList<>() : new ArrayList<>(results);
    }

    @Override
    protected Task<Path> createTask()
    {
        final Path folder = exportPath.get();
        final List<CTSTestResults> toWrite = results;
        return new Task<>()
        {
            @Override
            protected Path call() throws Exception
            {
                Files.createDirectories(folder);
                for (final CTSTestResults result : toWrite)
                {
                    final List<String> lines = new ArrayList<>();
                    if (result.getMeasurements() != null)
                    {
                        for (final Measurement measurement : result.getMeasurements())
                        {
                            lines.add(measurement.getSignal().name() + ";" + measurement.getValueInBaseUnit());
                        }
                    }
                    Files.write(folder.resolve(result.getNormData() + ".csv"), lines);
                }
                return folder;
            }
        };
    }
}
