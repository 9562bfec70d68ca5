/*
 * Offers a navigation action that prints the calibration history report. When fired, it snapshots
 * the model's history elements into an unmodifiable set and builds a report data model with the
 * device info found through the service lookup. It then sends a calibration history report format
 * to the print service, with the print configuration for the Unknown recording type and UNDEFINED
 * lead configuration. The PDF conformance, default-printer flag and selected printer are read from
 * the report settings on each print, so changes to them apply to the next one.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.recording.spiro.calibration.report.CalibrationHistoryReport;
import ch.schiller.recording.spiro.calibration.report.CalibrationReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Action for printing a <code>CalibrationHistoryReport</code>.
 */
public final class PrintSpirometryCalibrationAction extends ActivityAction
{
    public static final String KEY = "PrintSpirometryCalibrationAction";

    private final PrintReportService printService = new PrintReportService();

    public PrintSpirometryCalibrationAction(final SpirometryCalibrationModel dataModel)
    {
        super(KEY,
              I18N.translate(PrintSpirometryCalibrationAction.class,
                             KEY + ".Text"),
              ESchillerIcon.PRINT.createIconLabel());
        getStyleClass().add("navigation-action");

        // The set is built when the action fires, not at construction, so each print reflects the
        // model's history at that time.
        setEventHandler(event -> print(Collections.unmodifiableSet(new HashSet<>(dataModel.getHistoryElements()))));
    }

    // ///////////////////////////////////////////////////////////////////////////
    // IMPLEMENTATION
    // ///////////////////////////////////////////////////////////////////////////

    private void print(final Set<CalibrationHistoryElement> historyElements)
    {
        // do printing
        final IReportFormat reportFormat = new CalibrationHistoryReport();
        final CalibrationReportDataModel dataMode = new CalibrationReportDataModel(historyElements,
                                                                                   ServiceLookup.lookup(IDeviceInfo.class));
        // Uses the same configuration lookup as the PDF action, but loads the print configuration
        // instead of the PDF one.
        final ReportConfigurationLoader configLoader = new ReportConfigurationLoader(ERecordingType.Unknown);

        printService.print(reportFormat, dataMode,
                           configLoader.loadPrintReportConfiguration(ELeadConfiguration.UNDEFINED),
                           false, ReportSettings.PDF_CONFORMANCE.get(),
                           ReportSettings.USE_DEFAULT_PRINTER.get(),
                           ReportSettings.SELECTED_PRINTER.get());
    }
}
