/*
 * Saves the chosen range of a recording as a PDF report through a background task. Subclasses
 * supply the report data for a start time and the report format. handle() sets the printing flag
 * and builds the model from the range tool's current start. It then queues a PdfRangeTask on the
 * sequential scheduler, and the success, cancel and failure callbacks clear the flag again. The
 * task loads the PDF report configuration off the UI thread and hands the actual storing to the
 * JavaFX application thread.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.activity.PdfUtils;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.services.TaskScheduler;

import java.util.Collections;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PdfRangeEventHandler implements EventHandler<ActionEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(PdfRangeEventHandler.class);

    /**
     * True while a PDF task is queued or running; it is cleared on success, cancellation or
     * failure.
     */
    private final BooleanProperty printing = new SimpleBooleanProperty(false);

    private final StorePdfReportService pdfService;
    private final PrintRangeTool printRangeTool;

    public PdfRangeEventHandler(StorePdfReportService pdfService, PrintRangeTool printRangeTool) {
        this.pdfService = pdfService;
        this.printRangeTool = printRangeTool;
    }

    @Override
    public void handle(ActionEvent event) {
        printing.set(true);

        // The report model is built on the calling thread before queuing, so it reflects the range
        // as it was when the action fired.
        Task<Void> task = new PdfRangeTask(pdfService,
                convertReportModel(printRangeTool.getStartTime()),
                getRangePrintoutFormat());
        task.setOnSucceeded(e -> printing.set(false));
        task.setOnCancelled(e -> printing.set(false));
        task.setOnFailed(e -> {
            LOG.error("Failed to print range from exercise ecg", task.getException());
            printing.set(false);
        });

        TaskScheduler.getInstance().submitSequentialTask(task);
    }

    /**
     * Subclasses turn the range tool's start time into the data the report is drawn from.
     */
    protected abstract IReportDataModel convertReportModel(int startTime);

    public ReadOnlyBooleanProperty printingProperty() {
        return printing;
    }

    protected abstract IReportFormat getRangePrintoutFormat();

    /**
     * Creates a <code>Task</code>, which loads the PDF report configuration
     * in a background thread and then stores the report as PDF on the
     * application thread.
     */
    private static class PdfRangeTask extends Task<Void> {

        private final StorePdfReportService pdfService;
        private final IReportDataModel reportModel;
        private final IReportFormat reportFormat;

        /**
         * Creates a <code>Task</code> based on the provided service,
         * the report data and the report format.
         *
         * @param pdfService   service used to store the PDF report
         * @param reportModel  model used to generate the report's content
         * @param reportFormat format of the printed report
         */
        public PdfRangeTask(StorePdfReportService pdfService, IReportDataModel reportModel, IReportFormat reportFormat) {
            this.pdfService = pdfService;
            this.reportModel = reportModel;
            this.reportFormat = reportFormat;
        }

        @Override
        protected Void call() throws Exception {
            // Loads the PDF configuration for the model's lead configuration with an empty
            // event-type list, unlike the print variant, which passes MANUAL.
            ReportConfig reportConfig = new ReportConfigurationLoader(Collections.emptyList()).loadPdfReportConfiguration(reportModel.getLeadConfiguration());
            // Storing runs later on the JavaFX thread, so the task can finish and clear the
            // printing flag before the PDF is written, and errors thrown in PdfUtils.store never
            // reach onFailed.
            Platform.runLater(() -> PdfUtils.store(pdfService, reportModel, reportFormat, reportConfig));
            return null;
        }

    }

}
