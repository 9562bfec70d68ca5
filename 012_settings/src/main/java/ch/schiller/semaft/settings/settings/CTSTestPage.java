/*
 * Runs the CTS automatic test through a CTSAutoTestService handed to the base page, and offers two
 * exports of its results: a SEMA3 export and a PDF report. The constructor builds each export
 * service once, binds it to the page's export path and gives it its own failure and success
 * dialogs. An export action then copies the page's current result into its service and restarts
 * it. initService sets up the test service with every CTS norm data value, result dialogs and
 * two-way bindings to the page's mecgHostProperty and powerline filter properties.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.maintenance.NormTestExportEntry;
import ch.schiller.recording.iectest.cts.CTSTestResults;
import ch.schiller.recording.iectest.cts.acquire.CTSAutoTestService;
import ch.schiller.recording.iectest.cts.export.CTSTestReportService;
import ch.schiller.recording.iectest.cts.export.CTSTestSEMA3ExportService;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.ui.Dialogs;

import java.util.Arrays;
import java.util.List;

final class CTSTestPage extends AbstractNormTestPage<CTSAutoTestService, List<CTSTestResults>> {

    /**
     * Both export services are page fields, so the handlers and the export-path binding set in the
     * constructor stay in place for every later export.
     */
    private final CTSTestSEMA3ExportService sema3ExportService = new CTSTestSEMA3ExportService();
    private final CTSTestReportService pdfExportService = new CTSTestReportService();

    public CTSTestPage() {
        // The test service goes to the base page first. Both export services are wired before
        // initPage() is called, so their handlers and path bindings already exist at that point.
        super(new CTSAutoTestService());
        initSema3ExportService();
        initPdfExportService();
        initPage();
    }

    @Override
    List<NormTestExportEntry> getExportTypes() {
        // Returns two entries, SEMA3 first and PDF second. Each holds a translated label, the
        // method that starts that export and the export service that method restarts.
        return Arrays.asList(new NormTestExportEntry(I18N.translate(CTSTestPage.class, "CTSTestPage.ExportTypeSEMA3.Text"), this::exportSEMA3, sema3ExportService),
                new NormTestExportEntry(I18N.translate(CTSTestPage.class, "CTSTestPage.ExportTypePDF.Text"), this::exportPDF, pdfExportService));
    }

    @Override
    void initService(CTSAutoTestService service) {
        // Adds every ECTSNormData constant to the service's norm data collection, so the automatic
        // test is given all of the enum's values.
        service.getCTSNormData().addAll(ECTSNormData.values());

        // The failure text takes the message of the service's stored exception. The success text
        // passes the service's result value as its translation argument.
        service.setOnFailed((e) -> Dialogs.showError(I18N.translate(CTSTestPage.class, "CTSTestPage.AutoTestFailed.Title"), I18N.translate(CTSTestPage.class, "CTSTestPage.AutoTestFailed.Text", service.getException().getMessage()),
                                                     "AutoTestErrorDialog"));
        service.setOnSucceeded((e) -> Dialogs.showInfo(I18N.translate(CTSTestPage.class, "CTSTestPage.AutoTestSucceeded.Title"), I18N.translate(CTSTestPage.class, "CTSTestPage.AutoTestSucceeded.Text", service.getValue()),
                                                       "AutoTestSuccessDialog"));

        // Two-way bindings keep the service's host and powerline filter in step with the page's
        // properties, so a change on either side reaches the other.
        service.hostProperty().bindBidirectional(mecgHostProperty());
        service.powerlineFilterProperty().bindBidirectional(powerlineFilterProperty());
    }

    @Override
    void setAmplifierType(CTSAutoTestService service, EAmplifierType amplifierType) {
        // The amplifier type is written straight into the given service's property. The page keeps
        // no copy of it.
        service.amplyfierTypeProperty().set(amplifierType);
    }

    private void initSema3ExportService() {
        // Binding rather than copying makes the SEMA3 export follow the page's export path as it
        // changes.
        sema3ExportService.exportPathProperty().bind(exportPathProperty());
        sema3ExportService
                .setOnFailed((e) -> Dialogs.showError(I18N.translate(CTSTestPage.class, "CTSTestPage.Sema3ExportFailed.Title"),
                                                      I18N.translate(CTSTestPage.class, "CTSTestPage.Sema3ExportFailed.Text",
                                                                     sema3ExportService.getException().getMessage()),
                                                      "Sema3ExportErrorDialog"));
        sema3ExportService
                .setOnSucceeded((e) -> Dialogs.showInfo(I18N.translate(CTSTestPage.class, "CTSTestPage.Sema3ExportSucceeded.Title"),
                                                        I18N.translate(CTSTestPage.class, "CTSTestPage.Sema3ExportSucceeded.Text",
                                                                       sema3ExportService.getValue()),
                                                        "Sema3ExportSuccessDialog"));
    }

    private void initPdfExportService() {
        pdfExportService.exportPathProperty().bind(exportPathProperty());
        pdfExportService
                .setOnFailed((e) -> Dialogs.showError(I18N.translate(CTSTestPage.class, "CTSTestPage.PdfExportFailed.Title"),
                                                      I18N.translate(CTSTestPage.class, "CTSTestPage.PdfExportFailed.Text",
                                                                     pdfExportService.getException().getMessage()),
                                                      "PdfExportErrorDialog"));
        pdfExportService
                .setOnSucceeded((e) -> Dialogs.showInfo(I18N.translate(CTSTestPage.class, "CTSTestPage.PdfExportSucceeded.Title"),
                                                        I18N.translate(CTSTestPage.class, "CTSTestPage.PdfExportSucceeded.Text",
                                                                       pdfExportService.getValue()),
                                                        "PdfExportSuccessDialog"));
    }

    private void exportSEMA3() {
        // Results are set before restart(), so each run exports the result the page holds when the
        // action fires.
        sema3ExportService.setResults(getResult());
        sema3ExportService.restart();
    }

    private void exportPDF() {
        // The PDF comment is the display name of the device whose unique id is stored in the
        // ECG_DEVICE_ID setting, resolved through the DeviceManager service.
        final DeviceManager dm = ServiceLookup.lookup(DeviceManager.class);
        final IEcgDevice device = dm.getDeviceForUniqueId(EcgSettings.ECG_DEVICE_ID.get().getUniqueId());
        pdfExportService.setComment(device.getDeviceId().getDisplayName());
        // As with SEMA3, results are handed over last before the restart, so the report covers the
        // current result.
        pdfExportService.setResults(getResult());
        pdfExportService.restart();
    }

}
