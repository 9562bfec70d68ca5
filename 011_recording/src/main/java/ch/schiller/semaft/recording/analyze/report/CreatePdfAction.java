/*
 * Produces PDF reports: the two factory methods create a direct or a select instance, each using
 * the StorePdfReportService handed in by the caller. A chosen format is stored through PdfUtils
 * with the PDF variant of the report configuration. While resumed, the action's disabled state is
 * bound to an empty format list or a running service, and onPause releases that binding.
 */
package ch.schiller.semaft.recording.analyze.report;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.activity.PdfUtils;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;

import java.util.function.Supplier;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.scene.Node;

/**
 * Action trigger creation of a PDF report. The action can use different strategies (direct creation or prompt for an
 * option) to create a PDF report.
 */
public final class CreatePdfAction extends AbstractReportFormatAction {

    public static final String DIRECT_KEY = "DirectPdfAction";
    public static final String SELECT_KEY = "SelectPdfAction";

    /**
     * Supplied by the caller; its running state disables this action and is exposed through
     * processingProperty.
     */
    private final StorePdfReportService pdfService;

    /**
     * Private, so instances come only from the factory methods, which fix key, text and icon
     * together.
     */
    private CreatePdfAction(final String key,
                            final String text,
                            final Node graphic,
                            final ERecordingType recordingType,
                            final Supplier<IReportDataModel> printDataSupplier,
                            final StorePdfReportService pdfService) {
        super(key, text, graphic, recordingType, printDataSupplier);
        this.pdfService = pdfService;
    }

    @Override
    public void onResume() {
        // Called first so the format list is filled before the disabled binding is created.
        super.onResume();
        // The action stays disabled while no formats are loaded or while the PDF service is still
        // running.
        disabledProperty().bind(createNoFormatsBinding().or(pdfService.runningProperty()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the disabled property so it can be bound again on the next resume.
        disabledProperty().unbind();
    }

    public ReadOnlyBooleanProperty processingProperty() {
        return pdfService.runningProperty();
    }

    /**
     * The direct instance stores the first format that supports the current data without asking.
     */
    public static CreatePdfAction createDirectAction(final ERecordingType recordingType,
                                                     final Supplier<IReportDataModel> printDataSupplier,
                                                     final StorePdfReportService pdfService) {
        return new CreatePdfAction(DIRECT_KEY,
                I18N.translate(CreatePdfAction.class, "DirectPdfAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.PDF_DIRECT),
                recordingType,
                printDataSupplier,
                pdfService);
    }

    /**
     * The select instance opens the format dialog on every trigger.
     */
    public static CreatePdfAction createSelectAction(final ERecordingType recordingType,
                                                     final Supplier<IReportDataModel> printDataSupplier,
                                                     final StorePdfReportService pdfService) {
        return new CreatePdfAction(SELECT_KEY,
                I18N.translate(CreatePdfAction.class, "SelectPdfAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.PDF_PAGE),
                recordingType,
                printDataSupplier,
                pdfService);
    }

    @Override
    protected String getSelectKey() {
        return SELECT_KEY;
    }

    @Override
    protected ReportConfig createReportConfig() {
        // Loads the PDF report configuration from the currently selected event types and lead
        // configuration.
        return new ReportConfigurationLoader(getSelectedEventTypes()).loadPdfReportConfiguration(leadConfigProperty().get());
    }

    @Override
    protected void processFormat(final IReportFormat format) {
        // Takes a fresh model from the supplier and a fresh configuration at the moment of
        // storing.
        PdfUtils.store(pdfService, printDataSupplier.get(), format, createReportConfig());
    }

}
