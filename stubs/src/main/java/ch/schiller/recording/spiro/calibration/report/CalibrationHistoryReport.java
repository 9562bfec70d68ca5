package ch.schiller.recording.spiro.calibration.report;

import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportBuilder;
import ch.schiller.reporting.data.ReportData;

import java.io.IOException;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;

// Replacement for the missing library type ch.schiller.recording.spiro.calibration.report.CalibrationHistoryReport,
// written from its callers. Lists the calibrations of the history, newest first.
public class CalibrationHistoryReport implements IReportFormat
{
    @Override
    public String getKey()
    {
        return "SPIRO_CALIBRATION_HISTORY";
    }

    @Override
    public String getDisplayName(Locale locale)
    {
        return "Spirometer calibration history";
    }

    @Override
    public boolean supportsReportData(ReportData data)
    {
        return data != null && data.getModel() instanceof CalibrationReportDataModel;
    }

    @Override
    public void render(PDDocument document, ReportData data) throws IOException
    {
        CalibrationReportDataModel model = (CalibrationReportDataModel) data.getModel();
        try (ReportBuilder.TextPages pages = new ReportBuilder.TextPages(document, data.getConfig() == null ? null
                : data.getConfig().getPaperFormat())) {
            pages.title(getDisplayName(Locale.getDefault()));
            for (CalibrationHistoryElement e : model.getElements()) {
                pages.line(line(e));
            }
        }
    }

    static String line(CalibrationHistoryElement e)
    {
        return String.format(Locale.ROOT, "%s  %s  %s %s  syringe %s ml  exp %.3f l (gain %.3f)  insp %.3f l (gain %.3f)",
                             e.getDateTime(), e.getUser(), e.getDeviceModel(), e.getDeviceSerial(), e.getRefVolume(),
                             e.getAbsExpirationVolume(), e.getExpirationGainCorrection() / 1000.0, e.getAbsInspirationVolume(),
                             e.getInspirationGainCorrection() / 1000.0);
    }
}
