/*
 * Prints reports: the factory methods create a direct or a select instance, and each instance
 * creates its own PrintReportService. A chosen format is printed with the print variant of the
 * report configuration and printer choices read from the report settings. While resumed, the
 * action is disabled when no formats are loaded or its own print service is running, and onPause
 * releases that binding.
 */
package ch.schiller.semaft.recording.analyze.report;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportSettings;

import java.util.function.Supplier;

import javafx.scene.Node;

/**
 * Action to trigger printing of an analyze task. The action can use different strategies (direct printing or prompt for
 * an option) to print.
 */
public final class PrintAction extends AbstractReportFormatAction {

    public static final String DIRECT_KEY = "DirectPrintAction";
    public static final String SELECT_KEY = "SelectPrintAction";

    /**
     * One service per instance, so a running print disables only the action that started it.
     */
    private final PrintReportService printService = new PrintReportService();

    private PrintAction(final String key, final String text, final Node graphic,
                        final ERecordingType recordingType,
                        final Supplier<IReportDataModel> printDataSupplier) {
        super(key, text, graphic, recordingType, printDataSupplier);
    }

    @Override
    public void onResume() {
        // Called first so the format list is filled before the disabled binding is created.
        super.onResume();
        disabledProperty().bind(createNoFormatsBinding().or(printService.runningProperty()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the disabled property so the next resume can bind it again.
        disabledProperty().unbind();
    }

    /**
     * The direct instance prints the first format that supports the current data without asking.
     */
    public static PrintAction createDirectAction(final ERecordingType recordingType,
                                                 final Supplier<IReportDataModel> printDataSupplier) {
        return new PrintAction(DIRECT_KEY,
                I18N.translate(PrintAction.class, "DirectPrintAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.PRINT_DIRECT),
                recordingType,
                printDataSupplier);
    }

    /**
     * The select instance opens the format dialog on every trigger.
     */
    public static PrintAction createSelectAction(final ERecordingType recordingType,
                                                 final Supplier<IReportDataModel> printDataSupplier) {
        return new PrintAction(SELECT_KEY,
                I18N.translate(PrintAction.class, "SelectPrintAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.PRINT),
                recordingType,
                printDataSupplier);
    }

    @Override
    protected String getSelectKey() {
        return SELECT_KEY;
    }

    @Override
    protected ReportConfig createReportConfig() {
        // Loads the print report configuration from the currently selected event types and lead
        // configuration.
        return new ReportConfigurationLoader(getSelectedEventTypes()).loadPrintReportConfiguration(leadConfigProperty().get());
    }

    @Override
    protected void processFormat(final IReportFormat format) {
        // Conformance and printer settings are read at each print, so changed settings apply to
        // the next print without recreating the action.
        printService.print(format,
                printDataSupplier.get(),
                createReportConfig(),
                true,
                ReportSettings.PDF_CONFORMANCE.get(),
                ReportSettings.USE_DEFAULT_PRINTER.get(),
                ReportSettings.SELECTED_PRINTER.get());
    }

}
