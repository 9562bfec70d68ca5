package ch.schiller.recording.spiro.calibration.report;

import ch.schiller.ecg.pdms.model.EAltitude;
import ch.schiller.ecg.pdms.model.ETemperature;
import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportBuilder;
import ch.schiller.reporting.data.ReportData;

import java.io.IOException;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;

// Replacement for the missing library type ch.schiller.recording.spiro.calibration.report.CalibrationSessionReport,
// written from its callers. The report of one calibration run: conditions, volumes, gains and BTPS factors.
public class CalibrationSessionReport implements IReportFormat
{
    @Override
    public String getKey()
    {
        return "SPIRO_CALIBRATION_SESSION";
    }

    @Override
    public String getDisplayName(Locale locale)
    {
        return "Spirometer calibration";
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
                pages.line("Date: " + e.getDateTime());
                pages.line("User: " + e.getUser());
                pages.line("Device: " + e.getDeviceModel() + " " + e.getDeviceSerial() + " " + e.getDeviceVersion());
                pages.line("Pressure: " + e.getRelPressure() + "  Temperature: " + e.getTemperature(ETemperature.Celcius) + " C  Humidity: "
                                   + e.getHumidity() + " %  Altitude: " + e.getAltitude(EAltitude.Meter) + " m");
                pages.line("Syringe: " + e.getRefVolume() + " ml");
                pages.line(String.format(Locale.ROOT, "Average flow: %.3f l/s", e.getAverageAbsoluteFlow()));
                pages.line(String.format(Locale.ROOT, "Expiration: %.3f l (%.3f), gain %.3f, BTPS %.3f", e.getAbsExpirationVolume(),
                                         e.getRelExpirationVolume() / 1000.0, e.getExpirationGainCorrection() / 1000.0, e.getExpirationBTPSGainFactor() / 1000.0));
                pages.line(String.format(Locale.ROOT, "Inspiration: %.3f l (%.3f), gain %.3f, BTPS %.3f", e.getAbsInspirationVolume(),
                                         e.getRelInspirationVolume() / 1000.0, e.getInspirationGainCorrection() / 1000.0, e.getInspirationBTPSGainFactor() / 1000.0));
            }
            pages.line("Flow samples: " + model.getFlowData().length);
        }
    }
}
