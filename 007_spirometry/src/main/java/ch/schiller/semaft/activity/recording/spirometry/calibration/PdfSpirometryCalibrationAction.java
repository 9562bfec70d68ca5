/*
 * Offers a navigation action that stores the calibration history as a PDF report. When fired, it
 * copies the model's history elements into an unmodifiable set and pairs them with the device info
 * from the service lookup. It then hands a calibration history report format to the store service,
 * together with a PDF configuration loaded for the Unknown recording type and UNDEFINED lead
 * configuration and the configured PDF conformance. The default file name comes from a translated
 * resource key.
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
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Action for storing a <code>CalibrationHistoryReport</code> as PDF.
 */
public final class PdfSpirometryCalibrationAction extends ActivityAction
{

    public static final String KEY = "PdfSpirometryCalibrationAction";

    private final StorePdfReportService pdfService = new StorePdfReportService();

    public PdfSpirometryCalibrationAction(final SpirometryCalibrationModel dataModel)
    {
        super(KEY, I18N.translate(PdfSpirometryCalibrationAction.class,
                                  KEY + ".Text"),
              ESchillerIcon.PDF_PAGE.createIconLabel());
        getStyleClass().add("navigation-action");

        // The elements are copied into a fresh set each time the action fires, so the report sees
        // the history as it is at that moment, with equal elements collapsed by the set.
        setEventHandler(event -> print(Collections.unmodifiableSet(new HashSet<>(dataModel.getHistoryElements()))));
    }

    // ///////////////////////////////////////////////////////////////////////////
    // IMPLEMENTATION
    // ///////////////////////////////////////////////////////////////////////////

    private void print(final Set<CalibrationHistoryElement> historyElements)
    {
        // default file name
        final String defaultPath = I18N.translate(PdfSpirometryCalibrationAction.class,
                                                  KEY + ".DefaultFileName");

        // create and store report
        final IReportFormat reportFormat = new CalibrationHistoryReport();
        final CalibrationReportDataModel dataMode = new CalibrationReportDataModel(historyElements,
                                                                                   ServiceLookup.lookup(IDeviceInfo.class));
        // The report configuration is looked up for the Unknown recording type and the UNDEFINED
        // lead configuration rather than for a specific recording's type.
        final ReportConfigurationLoader configLoader = new ReportConfigurationLoader(ERecordingType.Unknown);

        pdfService.store(null, defaultPath, reportFormat, dataMode,
                         configLoader.loadPdfReportConfiguration(ELeadConfiguration.UNDEFINED),
                         false, ReportSettings.PDF_CONFORMANCE.get());
    }
}
