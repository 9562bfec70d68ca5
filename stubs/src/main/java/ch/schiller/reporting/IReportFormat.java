package ch.schiller.reporting;

import ch.schiller.ecg.ELeadGroup;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.reporting.data.ReportData;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** The paper speed in mm/s the curves are drawn at: the one the key names (e.g. 12p5MMS), else 25. */
    default float getPaperSpeed()
    {
        final Matcher speed = Pattern.compile("(\\d+(?:p\\d+)?)MMS").matcher(String.valueOf(getKey()));
        return speed.find() ? Float.parseFloat(speed.group(1).replace('p', '.')) : 25f;
    }

    /** The pages a 10 s range format draws its curves on, as its key names them (e.g. _2P); 0 for the other formats. */
    private int getRangePages()
    {
        final Matcher pages = Pattern.compile("_10S_RANGE_.*_(\\d+)P$").matcher(String.valueOf(getKey()));
        return pages.find() ? Integer.parseInt(pages.group(1)) : 0;
    }

    /**
     * Adds the pages of this report for the given data to the document. The plain layout writes the
     * report name, the company, the patient and the recording, its newest interpretation, the measurements of the data model (each set
     * under its title, if it has one) and draws its curves on a mm grid at the paper speed of the format; a range format
     * on landscape pages, all of its curves over its pages.
     */
    default void render(PDDocument document, ReportData data) throws IOException
    {
        ReportConfig config = data == null ? null : data.getConfig();
        try (ReportBuilder.TextPages pages = new ReportBuilder.TextPages(document, config == null ? null : config.getPaperFormat(), getRangePages() > 0)) {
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
                pages.header(data.getRecording(), config);
                pages.interpretation(data.getRecording(), config != null && config.isPrintInterpretationOnlyIfValidated());
            }
            if (data != null && data.getModel() != null) {
                for (Map.Entry<String, ? extends IMeasurementSet> measurements : data.getModel().getReportMeasurementsByTitle(getKey()).entrySet()) {
                    if (!measurements.getKey().isEmpty()) {
                        pages.line(measurements.getKey());
                    }
                    pages.measurements(measurements.getValue());
                }
                for (ISampleList2D curves : data.getModel().getReportCurves(getKey())) {
                    if (getRangePages() > 0) {
                        pages.range(curves, getPaperSpeed(), getRangePages());
                    } else {
                        pages.curves(curves, getPaperSpeed());
                    }
                }
            }
        }
    }
}
