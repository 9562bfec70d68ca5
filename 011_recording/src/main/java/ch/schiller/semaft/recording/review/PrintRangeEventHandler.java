/*
 * Prints the chosen range of a recording as a report through a background task. Subclasses supply
 * the report data for a start time and the printout format. handle() sets the printing flag and
 * builds the model from the range tool's start. It queues a PrintRangeTask on the sequential
 * scheduler, and every outcome clears the flag again. Unlike the PDF variant, the task does the
 * printing itself on the background thread, so the flag stays set until printing returns or
 * throws.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.services.TaskScheduler;

import java.util.Arrays;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PrintRangeEventHandler implements EventHandler<ActionEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(PrintRangeEventHandler.class);

    /**
     * True while a print task is queued or running; it is exposed only as a read-only property.
     */
    private final BooleanProperty printing = new SimpleBooleanProperty(false);

    private final PrintRangeTool printRangeTool;

    public PrintRangeEventHandler(PrintRangeTool printRangeTool) {
        this.printRangeTool = printRangeTool;
    }

    @Override
    public void handle(ActionEvent event) {
        printing.set(true);

        // The model is built from the tool's start time when the action fires, not when the task
        // later runs.
        Task<Void> task = new PrintRangeTask(convertReportModel(printRangeTool.getStartTime()),
                getRangePrintoutFormat());
        task.setOnSucceeded(e -> printing.set(false));
        task.setOnCancelled(e -> printing.set(false));
        task.setOnFailed(e -> {
            LOG.error("Failed to print range from exercise ecg", task.getException());
            printing.set(false);
        });

        TaskScheduler.getInstance().submitSequentialTask(task);
    }

    protected abstract IReportDataModel convertReportModel(int startTime);

    protected abstract IReportFormat getRangePrintoutFormat();

    public ReadOnlyBooleanProperty printingProperty() {
        return printing;
    }

    /**
     * Creates a <code>Task</code>, which prints the report.
     */
    private static class PrintRangeTask extends Task<Void> {

        /**
         * Each task creates its own print service, so queued print jobs share no service state.
         */
        private final PrintReportService printService = new PrintReportService();
        private final IReportDataModel reportModel;
        private final IReportFormat reportFormat;

        /**
         * Creates a <code>Task</code> based on the provided report data and
         * the report format.
         *
         * @param reportModel  model used to generate the report's content
         * @param reportFormat format of the printed report
         */
        public PrintRangeTask(IReportDataModel reportModel, IReportFormat reportFormat) {
            this.reportModel = reportModel;
            this.reportFormat = reportFormat;
        }

        @Override
        protected Void call() throws Exception {
            // The print configuration is loaded with MANUAL as the only event type and the model's
            // lead configuration.
            ReportConfig reportConfig = new ReportConfigurationLoader(Arrays.asList(EEventType.MANUAL)).loadPrintReportConfiguration(reportModel.getLeadConfiguration());
            // The PDF conformance and printer settings are read when the task runs, so a change
            // made while the task waits in the queue still takes effect.
            printService.print(reportFormat, reportModel, reportConfig, true,
                    ReportSettings.PDF_CONFORMANCE.get(),
                    ReportSettings.USE_DEFAULT_PRINTER.get(),
                    ReportSettings.SELECTED_PRINTER.get());
            return null;
        }
    }

}
