/*
 * Prints the current exercise stage using the configured stage printout format. print builds the
 * report model from the acquire and recorder models on the calling thread, and builds its
 * ReportConfig through the overridden createReportConfig. It then combines these with the licensed
 * options into ReportData and hands a print task to TaskScheduler. Success, failure and
 * cancellation are reported through PrintMessageHelper.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.exercise.acquire.AbstractExerciseStepPrinter;
import ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel;
import ch.schiller.recording.exercise.report.IExerciseEcgReportModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.base.services.PrintMessageHelper;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.services.TaskScheduler;

import java.util.concurrent.TimeUnit;

import javafx.concurrent.Task;

/**
 * Performs a printout of the current stage.
 * The print request is handled in a background thread.
 * The GUI is updated on success/failure.
 */
public class ExerciseStepPrinter extends AbstractExerciseStepPrinter {

    private final ExerciseRecorderModel recorderModel;
    private final ExerciseEcgAcquireModel acquireModel;

    public ExerciseStepPrinter(ExerciseEcgAcquireModel acquireModel, ExerciseRecorderModel recorderModel) {
        this.recorderModel = recorderModel;
        this.acquireModel = acquireModel;
    }

    /**
     * Everything up to the task's creation, including reading the printer and PDF settings,
     * happens on the calling thread. Changing those settings afterwards does not affect a print
     * that is already scheduled. A delay of 0 ms asks the scheduler to run the task as soon as it
     * can.
     */
    public void print() {
        // print report in background thread
        IExerciseEcgReportModel reportModel = createReportModel(acquireModel, recorderModel);
        final IReportFormat format = getStepPrintoutFormat();
        ReportConfig reportConfiguration = createReportConfig(reportModel);
        ReportData reportData = new ReportData(reportModel, reportConfiguration, ServiceLookup.lookup(ILicenseService.class).getLicensedOptions());
        final Task<Void> printTask = new PrintReportService.PrintFormatTask(
                format,
                reportData,
                true,
                ReportSettings.PDF_CONFORMANCE.get(),
                ReportSettings.USE_DEFAULT_PRINTER.get(),
                ReportSettings.SELECTED_PRINTER.get()
        );
        // Both failure and cancellation go to the error message, so the user sees no difference
        // between the two.
        printTask.setOnFailed(event -> PrintMessageHelper.showError(event));
        printTask.setOnCancelled(event -> PrintMessageHelper.showError(event));
        printTask.setOnSucceeded(event -> PrintMessageHelper.showSuccess());
        TaskScheduler.getInstance().schedule(printTask, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * The format is read from ExerciseProtocolSettings on every call, so a changed setting applies
     * to the next print.
     */
    public IReportFormat getStepPrintoutFormat() {
        return ExerciseProtocolSettings.getStagePrintout();
    }


    @Override
    protected ReportConfig createReportConfig(IExerciseEcgReportModel reportModel) {
        // The print configuration combines the event types from the event settings with the
        // recorder's active lead configuration at print time.
        return new ReportConfigurationLoader(ExerciseEventSettings.EVENT_TYPES.get().getEnumTypes())
                .loadPrintReportConfiguration(recorderModel.activeLeadConfigurationProperty().get());    }
}
