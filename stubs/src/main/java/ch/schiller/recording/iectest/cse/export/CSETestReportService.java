package ch.schiller.recording.iectest.cse.export;

import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.recording.iectest.cse.CSETestResults;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

// Replacement for the missing library type ch.schiller.recording.iectest.cse.export.CSETestReportService, written
// from its callers: writes the results of the CSE norm test as a PDF into the export folder; its value is the file.
public class CSETestReportService extends Service<Path>
{
    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>();
    private List<CSETestResults> results = new ArrayList<>();
    private String comment;

    public ObjectProperty<Path> exportPathProperty()
    {
        return exportPath;
    }

    public void setResults(List<CSETestResults> results)
    {
        this.results = results == null ? new ArrayList<>() : new ArrayList<>(results);
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    @Override
    protected Task<Path> createTask()
    {
        final Path folder = exportPath.get();
        final List<CSETestResults> toWrite = results;
        final String text = comment;
        return new Task<>()
        {
            @Override
            protected Path call() throws IOException
            {
                final List<String> lines = new ArrayList<>();
                lines.add("CSE norm test " + LocalDateTime.now().withNano(0));
                if (text != null)
                {
                    lines.add(text);
                }
                for (final CSETestResults result : toWrite)
                {
                    lines.add(String.valueOf(result.getRecordId()));
                    if (result.getMeasurements() != null)
                    {
                        for (final Measurement measurement : result.getMeasurements())
                        {
                            lines.add("    " + measurement.getSignal().getDisplayName() + " " + measurement.getValueInBaseUnit());
                        }
                    }
                }
                Files.createDirectories(folder);
                final Path file = folder.resolve("CSE-test-" + System.currentTimeMillis() + ".pdf");
                try (PDDocument document = new PDDocument())
                {
                    final int perPage = 50;
                    for (int start = 0; start < lines.size(); start += perPage)
                    {
                        final PDPage page = new PDPage();
                        document.addPage(page);
                        try (PDPageContentStream content = new PDPageContentStream(document, page))
                        {
                            content.beginText();
                            content.setFont(PDType1Font.HELVETICA, 10);
                            content.newLineAtOffset(50, 750);
                            for (final String line : lines.subList(start, Math.min(lines.size(), start + perPage)))
                            {
                                content.showText(line);
                                content.newLineAtOffset(0, -14);
                            }
                            content.endText();
                        }
                    }
                    document.save(file.toFile());
                }
                return file;
            }
        };
    }
}
