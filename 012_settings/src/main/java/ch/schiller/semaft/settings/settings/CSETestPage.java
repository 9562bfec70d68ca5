/*
 * Specializes the norm-test page for the CSE test: the auto test service runs over every
 * ECSEDataset value and yields a list of CSETestResults. The results can be exported as SEMA3 data
 * or as a PDF report, each handled by its own service that writes to the page's export path. Host
 * and powerline filter are shared with the page through bidirectional bindings. Each service
 * reports success or failure in a dialog.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.maintenance.NormTestExportEntry;
import ch.schiller.recording.iectest.cse.CSETestResults;
import ch.schiller.recording.iectest.cse.ECSEDataset;
import ch.schiller.recording.iectest.cse.acquire.CSEAutoTestService;
import ch.schiller.recording.iectest.cse.export.CSETestReportService;
import ch.schiller.recording.iectest.cse.export.CSETestSEMA3ExportService;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.ui.Dialogs;

import java.util.Arrays;
import java.util.List;

/**
 * The result type is the list of CSETestResults produced by the auto test service.
 */
final class CSETestPage extends AbstractNormTestPage<CSEAutoTestService, List<CSETestResults>> {

    private final CSETestSEMA3ExportService sema3ExportService = new CSETestSEMA3ExportService();
    private final CSETestReportService pdfExportService = new CSETestReportService();


    /**
     * Field initializers create both export services right after super returns; they are
     * configured before initPage, which calls getExportTypes and binds the export UI to their
     * running properties.
     */
    public CSETestPage() {
        super(new CSEAutoTestService());
        // initialize the different services
        initSema3ExportService();
        initPdfExportService();
        // initialize the GUI
        initPage();
    }

    @Override
    List<NormTestExportEntry> getExportTypes() {
        // Each entry pairs a label, an export action and the service whose running state the base
        // page uses to swap the export button for a progress indicator.
        return Arrays.asList(new NormTestExportEntry(I18N.translate(CSETestPage.class, "CSETestPage.ExportTypeSEMA3.Text"), this::exportSEMA3, sema3ExportService),
                new NormTestExportEntry(I18N.translate(CSETestPage.class, "CSETestPage.ExportTypePDF.Text"), this::exportPDF, pdfExportService));
    }

    @Override
    void initService(CSEAutoTestService service) {
        // test service
        service.getCSENormData().setAll(ECSEDataset.values());
        service.setOnFailed(event -> Dialogs.showError(
                I18N.translate(CSETestPage.class, "CSETestPage.AutoTestFailed.Title"),
                I18N.translate(CSETestPage.class, "CSETestPage.AutoTestFailed.Text", service.getException().getMessage()),
                "CSEAutoTestErrorDialog"));
        service.setOnSucceeded(event -> Dialogs.showInfo(
                I18N.translate(CSETestPage.class, "CSETestPage.AutoTestSucceeded.Title"),
                I18N.translate(CSETestPage.class, "CSETestPage.AutoTestSucceeded.Text", service.getValue()),
                "CSEAutoTestSuccessDialog"));
        // The host field and the filter colour in the page follow whatever the service holds, and
        // edits in the page reach the service.
        service.hostProperty().bindBidirectional(mecgHostProperty());
        service.powerlineFilterProperty().bindBidirectional(powerlineFilterProperty());
    }

    /**
     * The CSE service takes no amplifier type, so the value passed at each start is ignored.
     */
    @Override
    void setAmplifierType(CSEAutoTestService service, EAmplifierType amplifierType) {
        // nop for this service

    }

    private void initSema3ExportService() {
        // The export path follows the page's path field and becomes null when the field is
        // cleared.
        sema3ExportService.exportPathProperty().bind(exportPathProperty());
        sema3ExportService.setOnFailed(event -> Dialogs.showError(
                I18N.translate(CSETestPage.class, "CSETestPage.Sema3ExportFailed.Title"),
                I18N.translate(CSETestPage.class, "CSETestPage.Sema3ExportFailed.Text", sema3ExportService.getException().getMessage()),
                "CSESema3ExportErrorDialog"));
        sema3ExportService.setOnSucceeded(event -> Dialogs.showInfo(
                I18N.translate(CSETestPage.class, "CSETestPage.Sema3ExportSucceeded.Title"),
                I18N.translate(CSETestPage.class, "CSETestPage.Sema3ExportSucceeded.Text", sema3ExportService.getValue()),
                "CSESema3ExportSuccessDialog"));
    }

    private void initPdfExportService() {
        pdfExportService.exportPathProperty().bind(exportPathProperty());
        pdfExportService.setOnFailed(event -> Dialogs.showError(
                I18N.translate(CSETestPage.class, "CSETestPage.PdfExportFailed.Title"),
                I18N.translate(CSETestPage.class, "CSETestPage.PdfExportFailed.Text", pdfExportService.getException().getMessage()),
                "CSEPdfExportErrorDialog"));
        pdfExportService.setOnSucceeded(event -> Dialogs.showInfo(
                I18N.translate(CSETestPage.class, "CSETestPage.PdfExportSucceeded.Title"),
                I18N.translate(CSETestPage.class, "CSETestPage.PdfExportSucceeded.Text", pdfExportService.getValue()),
                "CSEPdfExportSuccessDialog"));
    }

    /**
     * Exports the current test result; the base page only enables export once that result is
     * non-null.
     */
    private void exportSEMA3() {
        sema3ExportService.setResults(getResult());
        sema3ExportService.restart();
    }

    private void exportPDF() {
        // Looks up the device from the configured ECG device id; the PDF comment is that device's
        // display name.
        final IEcgDevice device = ServiceLookup.lookup(DeviceManager.class).getDeviceForUniqueId(EcgSettings.ECG_DEVICE_ID.get().getUniqueId());
        pdfExportService.setComment(device.getDeviceId().getDisplayName());
        pdfExportService.setResults(getResult());
        pdfExportService.restart();
    }

}
