package ch.schiller.reporting.combined;

import ch.schiller.ecg.ELeadGroup;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.data.ReportData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;

// Replacement for the missing library type ch.schiller.reporting.combined.CombinedReport, written from its
// callers. A report made of several formats, written one after the other.
public class CombinedReport implements IReportFormat
{
    private final String key;
    private final String displayName;
    private final List<IReportFormat> formats;

    public CombinedReport(String key, String displayName, List<IReportFormat> formats)
    {
        this.key = key;
        this.displayName = displayName;
        this.formats = List.copyOf(formats);
    }

    public List<IReportFormat> getFormats()
    {
        return formats;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getDisplayName(Locale locale)
    {
        return displayName;
    }

    @Override
    public boolean supportsReportData(ReportData data)
    {
        return formats.stream().anyMatch(f -> f.supportsReportData(data));
    }

    @Override
    public boolean supportsLeadGroup(ELeadGroup leadGroup)
    {
        return formats.stream().anyMatch(f -> f.supportsLeadGroup(leadGroup));
    }

    @Override
    public void render(PDDocument document, ReportData data) throws IOException
    {
        for (IReportFormat format : formats) {
            if (format.supportsReportData(data)) {
                format.render(document, data);
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof CombinedReport && ((CombinedReport) o).key.equals(key);
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }
}
