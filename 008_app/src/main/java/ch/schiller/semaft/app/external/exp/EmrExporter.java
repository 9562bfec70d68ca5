/*
 * Exports a recording to the external record system chosen by the ExportSettings.INTERFACE
 * setting. Raw recording data first goes through the converter that matches the recording type,
 * which produces a report data model. The model then goes to the second export overload. That
 * overload loads the PDF report configuration and hands off to the path for the configured
 * interface. Each path checks its own settings, builds a JavaFX Task, attaches failure logging and
 * result balloons, and then runs the task. The task is queued in the background when the call
 * comes from the FX thread and runs inline otherwise.
 */
package ch.schiller.semaft.app.external.exp;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.export.GDTExportTask;
import ch.schiller.recording.sema2.ISema2ConfigProvider;
import ch.schiller.recording.sema2.export.Sema2ExportTask;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.activity.PdfExportTask;
import ch.schiller.semaft.app.hl7aecg.HL7AECGExportTask;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.base.services.IEmrExporter;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.Dialogs;

import java.util.Collection;
import java.util.Objects;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmrExporter implements IEmrExporter {

    private static final Logger LOG = LoggerFactory.getLogger(EmrExporter.class);

    @Override
    public void export(Recording recording, final RecordingData data) {
        // The identity check runs only when data is non-null, so a null data argument passes
        // straight to the converter.
        if (data != null && !Objects.equals(data.getRecording(), recording)) {
            throw new IllegalArgumentException("The recording object in the recording data and the recording param must be the same");
        }
        boolean exported = false;
        // Converters come from the service lookup. Only the first one whose supported recording
        // type matches is used, because the loop breaks after a single conversion.
        Collection<? extends IRecordingDataToExportConverter<RecordingData, IReportDataModel>> converters = ServiceLookup.lookupAll(IRecordingDataToExportConverter.class);
        for (IRecordingDataToExportConverter<RecordingData, IReportDataModel> converter : converters) {
            if (converter.getSupportedRecordingType() == recording.getRecordingType()) {
                IReportDataModel exportModel = converter.convert(data);
                export(recording, exportModel);
                exported = true;
                break;
            }
        }
        // This is reached when the collection is empty or no converter matches the type. For
        // example, a recording type with no registered converter ends here instead of being
        // ignored.
        if (!exported) {
            throw new UnsupportedOperationException("Export of recording type " + recording.getRecordingType() + " not supported");
        }
    }

    @Override
    public void export(Recording recording, final @Nullable IReportDataModel data) {
        if (data != null && !Objects.equals(data.getRecording(), recording)) {
            throw new IllegalArgumentException("The recording object in the recording data and the recording param must be the same");
        }
        // A null model has no lead configuration, so ELeadConfiguration.UNDEFINED is used to
        // select the PDF report configuration.
        ReportConfig reportConfig = new ReportConfigurationLoader(recording.getRecordingType())
                .loadPdfReportConfiguration(data == null ? ELeadConfiguration.UNDEFINED : data.getLeadConfiguration());
        // The setting is read again in the default branch, so the exception message shows the
        // value that was not recognised.
        switch (ExportSettings.INTERFACE.get()) {
            case GDT:
                exportGDT(recording, data, reportConfig);
                break;
            case Sema2:
                exportSema2(recording, data, reportConfig);
                break;
            case PDF:
                exportPDF(recording, data, reportConfig);
                break;
            case HL7_AECG:
                exportHL7_AECG(recording, data, reportConfig);
                break;
            // With export disabled, the call returns without a task, a dialog or a balloon.
            case Disabled:
                break;
            default:
                throw new IllegalStateException("Unknown EMR export type: " + ExportSettings.INTERFACE.get());
        }
    }

    private void exportGDT(Recording recording, IReportDataModel data, ReportConfig reportConfig) {
        // When the GDT settings fail the check, only the configuration dialog appears and no task
        // is created.
        if (!ServiceLookup.lookup(IGDTConfigProvider.class).isExportSettingOK()) {
            showEmrExporterConfigInvalidDialog();
            return;
        }
        Task<Void> exportTask = (Task) new GDTExportTask(recording, data, reportConfig);
        // The failure handler reads the exception from the task itself because the event argument
        // is not used. This lets the handler also work when runInBackgroundIfNecessary calls it
        // with a null event.
        exportTask.setOnFailed((e) -> {
            LOG.error("Exporting recording failed", exportTask.getException());
            showEmrExportErrorBalloon();
        });
        exportTask.setOnSucceeded((e) -> showSuccessBalloon());
        runInBackgroundIfNecessary(exportTask);
    }

    private void exportSema2(Recording recording, IReportDataModel data, ReportConfig reportConfig) {
        if (!ServiceLookup.lookup(ISema2ConfigProvider.class).isExportSettingOK()) {
            showEmrExporterConfigInvalidDialog();
            return;
        }
        Task<Void> exportTask = (Task) new Sema2ExportTask(recording, data, reportConfig);
        exportTask.setOnFailed((e) -> {
            LOG.error("Exporting recording failed", exportTask.getException());
            showEmrExportErrorBalloon();
        });
        exportTask.setOnSucceeded((e) -> showSuccessBalloon());
        runInBackgroundIfNecessary(exportTask);
    }

    private void exportHL7_AECG(Recording recording, IReportDataModel data, ReportConfig reportConfig) {
        // For HL7 aECG, the settings check is a static method on the task class, not a looked-up
        // provider.
        if (!HL7AECGExportTask.isExportSettingOK()) {
            showEmrExporterConfigInvalidDialog();
            return;
        }
        Task<Void> exportTask = new HL7AECGExportTask(recording, data, reportConfig);
        exportTask.setOnFailed((e) -> {
            LOG.error("Exporting recording failed", exportTask.getException());
            showEmrExportErrorBalloon();
        });
        exportTask.setOnSucceeded((e) -> showSuccessBalloon());
        runInBackgroundIfNecessary(exportTask);
    }

    private void exportPDF(Recording recording, IReportDataModel data, ReportConfig reportConfig) {
        // The PDF task is built before the settings check. If the check fails, the task is
        // discarded without being run.
        PdfExportTask exportTask = new PdfExportTask(recording, data, reportConfig);
        if (!isPdfExportSettingOk()) {
            showEmrExporterConfigInvalidDialog();
            return;
        }
        exportTask.setOnFailed((e) -> {
            LOG.error("Exporting recording failed", exportTask.getException());
            showEmrExportErrorBalloon();
        });
        exportTask.setOnSucceeded((e) -> {
            // A null task value produces neither a success balloon nor an error balloon.
            if (exportTask.getValue() != null) {
                showSuccessBalloon();
            }
        });
        runInBackgroundIfNecessary((Task) exportTask);
    }

    public void showEmrExportErrorBalloon() {
        Dialogs.showErrorBalloon(I18N.translate(EmrExporter.class, "EmrExporter.Notification.Failed.Title"),
                I18N.translate(EmrExporter.class, "EmrExporter.Notification.Failed.Text"));
    }

    private void showSuccessBalloon() {
        Dialogs.showSuccessBalloon(I18N.translate(EmrExporter.class, "EmrExporter.Notification.Success.Title"),
                I18N.translate(EmrExporter.class, "EmrExporter.Notification.Success.Text"));
    }

    private void showEmrExporterConfigInvalidDialog() {
        // Platform.runLater puts the dialog on the FX thread, whichever thread the export path is
        // running on.
        Platform.runLater(() -> Dialogs.showError(
                I18N.translate(EmrExporter.class, "EmrExporter.ConfigInvalid.Title"),
                I18N.translate(EmrExporter.class, "EmrExporter.ConfigInvalid.Message"),
                "EmrExporterConfigInvalidDialog"));
    }

    private boolean isPdfExportSettingOk() {
        // Both conditions are always evaluated, so each failing condition is logged even after the
        // first one has already failed.
        boolean settingOK = true;
        if (ExportSettings.INTERFACE.get() != EExportInterface.PDF) {
            LOG.error("PDF service: export format must be \"PDF\": {}", ExportSettings.INTERFACE.get());
            settingOK = false;
        }
        String workingDir = ExportSettings.DIRECTORY.get();
        // The directory value is passed to ExportSettings.isDirectoryValid; an invalid directory
        // or one without read/write rights fails here.
        if (!ExportSettings.isDirectoryValid(workingDir)) {
            LOG.error("PDF service: export directory not valid or no read/write right: {}", workingDir);
            settingOK = false;

        }
        return settingOK;
    }

    /**
     * On the FX thread, the task goes to the scheduler's sequential queue so the UI is not blocked
     * and exports run one after another. On any other thread, the caller is already in the
     * background, so the task runs synchronously there.
     */
    private void runInBackgroundIfNecessary(Task<?> exportTask) {
        if (Platform.isFxApplicationThread()) {
            TaskScheduler.getInstance().submitSequentialTask(exportTask);
        } else { // we are already in background, run serialized
            try {
                exportTask.run();
            } catch (Exception e) {
                LOG.error("Exporting recording failed", e);
                // The stored onFailed handler is called on the FX thread with a null event. This
                // works because every handler set in this class ignores its event and reads the
                // exception from the task.
                Platform.runLater(() -> {
                    // onFailed is of type WorkerStateEvent but is not used in the caller's code
                    exportTask.getOnFailed().handle(null);
                });
            }
        }
    }
}
