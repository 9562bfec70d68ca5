package ch.schiller.reporting;

import ch.schiller.ecg.ELeadGroup;
import ch.schiller.reporting.data.ReportData;

import java.io.IOException;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;

// Replacement for the missing library type ch.schiller.reporting.IReportFormat, written from its callers.
// A report layout: its key, its name, which data it supports, and how it writes its pages.
public interface IReportFormat
{
    String getKey();

    String getDisplayName(Locale locale);

    default boolean supportsReportData(ReportData data)
    {
        return data != null && data.getModel() != null;
    }

    default boolean supportsLeadGroup(ELeadGroup leadGroup)
    {
        return true;
    }

    /**
     * Adds the pages of this report for the given data to the document. The plain layout writes the
     * report name, the company, the recording and the header fields of the configuration.
     */
    default void render(PDDocument document, ReportData data) throws IOException
    {
        ReportConfig config = data == null ? null : data.getConfig();
        try (ReportBuilder.TextPages pages = new ReportBuilder.TextPages(document, config == null ? null : config.getPaperFormat())) {
            pages.title(getDisplayName(Locale.getDefault()));
            if (config != null) {
                for (String company : config.getCompanyInfo()) {
                    if (company != null && !company.isBlank()) {
                        pages.line(company);
                    }
                }
                if (config.isTrialVersion()) {
                    pages.line("Trial version");
                }
            }
            if (data != null && data.getRecording() != null) {
                pages.line("Recording: " + data.getRecording());
            }
            if (config != null && config.getHeaderConfig() != null) {
                for (Enum<?> field : config.getHeaderConfig().getFields()) {
                    pages.line(field.name());
                }
            }
        }
    }
}
