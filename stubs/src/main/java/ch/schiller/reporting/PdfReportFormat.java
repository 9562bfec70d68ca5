package ch.schiller.reporting;

import ch.schiller.reporting.data.ReportData;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

// Replacement for the missing library type ch.schiller.reporting.PdfReportFormat, written from its callers.
// A report that is an existing PDF file (a PDF recording): its pages are copied into the report.
public class PdfReportFormat implements IReportFormat
{
    private final String key;
    private final String displayName;
    private final Path pdfFile;

    public PdfReportFormat(String key, String displayName, Path pdfFile)
    {
        this.key = key;
        this.displayName = displayName;
        this.pdfFile = pdfFile;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getDisplayName(Locale locale)
    {
        return displayName == null ? key : displayName;
    }

    @Override
    public boolean supportsReportData(ReportData data)
    {
        return pdfFile != null;
    }

    @Override
    public void render(PDDocument document, ReportData data) throws IOException
    {
        if (pdfFile == null) {
            return;
        }
        // The source stays open until the target is saved, since imported pages share its streams.
        PDDocument source = PDDocument.load(pdfFile.toFile());
        for (PDPage page : source.getPages()) {
            document.importPage(page);
        }
    }
}
