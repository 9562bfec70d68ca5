package ch.schiller.recording.iectest.cse.export;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.recording.iectest.cse.CSETestResults;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

// Replacement for the missing library type ch.schiller.recording.iectest.cse.export.CSETestReportService, written
// from its callers: writes a PDF report of a CSE test run (comment, date, one line per dataset and its recording)
// into the export directory; its value is the PDF file.
public class CSETestReportService extends Service<Path>
{
    private static final DateTimeFormatter FILE_STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    private static final float MARGIN = 50;
    private static final float LINE_HEIGHT = 14;

    private final ObjectProperty<Path> exportPath = new SimpleObjectProperty<>(this, "exportPath");
    private List<CSETestResults> results = new ArrayList<>();
    private String comment;

    public ObjectProperty<Path> exportPathProperty()
    {
        return exportPath;
    }

    public void setResults(final List<CSETestResults> results)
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
        for (final CSETestResults result : results)
        {
            lines.add(describe(result.getDataset().name(), result.getRecordingData()));
        }
        return new Task<>()
        {
            @Override
            protected Path call() throws Exception
            {
                return writeReport(directory, "CSE test", reportComment, lines);
            }
        };
    }

    /** One report line: the signal and the start and lead configuration of its recording. */
    public static String describe(final String name, final RecordingData data)
    {
        if (data == null || data.getRecording() == null)
        {
            return name + "  no recording";
        }
        return name + "  recorded " + data.getRecording().getStartTime() + "  " + data.getLeadConfig();
    }

    /** Writes title, comment, date and the lines as directory/title_yyyyMMdd_HHmmss.pdf, as many pages as needed. */
    public static Path writeReport(final Path directory, final String title, final String comment, final List<String> lines)
        throws IOException
    {
        Objects.requireNonNull(directory, "No export directory");
        Files.createDirectories(directory);
        final LocalDateTime now = LocalDateTime.now();
        final Path file = directory.resolve(title.replace(' ', '_') + "_" + FILE_STAMP.format(now) + ".pdf");
        final List<String> all = new ArrayList<>();
        all.add(title + " report, " + now.withNano(0));
        all.add(comment == null ? "" : comment);
        all.add("");
        all.addAll(lines);
        try (PDDocument document = new PDDocument())
        {
            final int perPage = (int) ((PDRectangle.A4.getHeight() - 2 * MARGIN) / LINE_HEIGHT);
            for (int start = 0; start < all.size(); start += perPage)
            {
                final PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page))
                {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 10);
                    content.setLeading(LINE_HEIGHT);
                    content.newLineAtOffset(MARGIN, PDRectangle.A4.getHeight() - MARGIN);
                    for (final String line : all.subList(start, Math.min(all.size(), start + perPage)))
                    {
                        content.showText(line.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?"));
                        content.newLine();
                    }
                    content.endText();
                }
            }
            document.save(file.toFile());
        }
        return file;
    }
}
