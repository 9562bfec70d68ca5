package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.reporting.EPdfConformance;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;

import java.nio.file.Path;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Task;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link StorePdfService} to create a PDF report.
 */
public final class StorePdfReportService extends StorePdfService {

    private final ObjectProperty<IReportFormat> reportFormat = new SimpleObjectProperty<>();
    private final ObjectProperty<IReportDataModel> dataModel = new SimpleObjectProperty<>();
    private final ObjectProperty<ReportConfig> reportConfig = new SimpleObjectProperty<>();
    private final BooleanProperty writeAuditMessage = new SimpleBooleanProperty();
    /**
     * Defaults to NONE, meaning no PDF/A output.
     */
    private final ObjectProperty<EPdfConformance> pdfConformance = new SimpleObjectProperty<>(EPdfConformance.NONE);
    private final ObjectProperty<Path> targetFilePath = new SimpleObjectProperty<>();

    /**
     * Create a PDF report service to store the specified data.
     * <p>
     * This method displays a save dialog and if a path to store the PDF was selected, a PDF will be created.
     *
     * @param initialDirectory
     *            Initial directory to open the save dialog. May be {@code null} to open the default directory.
     * @param filename
     *            Initial filename shown in the save dialog.
     * @param reportFormat
     *            The {@link IReportFormat} use to format the report.
     * @param dataModel
     *            An {@link IReportDataModel} with which a report will be created.
     * @param reportConfig
     *            A {@link ReportConfig} with the configuration values of the report.
     * @param writeAuditMessage
     *            Whether an audit message (Create PDF report) shall be stored.
     * @param pdfConformance
     *            If not {@link EPdfConformance#NONE}, the PDF will be stored in PDF/A format.
     */
    public void store(@Nullable final String initialDirectory, //
            @Nonnull final String filename, //
            @Nonnull final IReportFormat reportFormat, //
            @Nonnull final IReportDataModel dataModel, //
            @Nonnull final ReportConfig reportConfig, //
            final boolean writeAuditMessage, //
            @Nonnull final EPdfConformance pdfConformance) {
        // No report is created when the user dismisses the save dialog.
        final Optional<Path> path = this.showSaveDialog(initialDirectory, filename);
        path.ifPresent(p -> this.store(p, reportFormat, dataModel, reportConfig, writeAuditMessage, pdfConformance));
    }

    /**
     * Create a PDF report service to store the specified data.
     *
     * @param pdfPath
     *            Target path to which the PDF file will be stored. The directory must already exist and the file must be accessible
     *            for write access.
     * @param reportFormat
     *            The {@link IReportFormat} use to format the report.
     * @param dataModel
     *            An {@link IReportDataModel} with which a report will be created.
     * @param reportConfig
     *            A {@link ReportConfig} with the configuration values of the report.
     * @param writeAuditMessage
     *            Whether an audit message (Create PDF report) shall be stored.
     * @param pdfConformance
     *            If not {@link EPdfConformance#NONE}, the PDF will be stored in PDF/A format.
     */
    public void store(@Nonnull final Path pdfPath, //
            @Nonnull final IReportFormat reportFormat, //
            @Nonnull final IReportDataModel dataModel, //
            @Nonnull final ReportConfig reportConfig, //
            final boolean writeAuditMessage, //
            @Nonnull final EPdfConformance pdfConformance) {
        // All values are set before restart() so that createTask() reads a consistent set for this
        // run.
        this.reportFormat.set(reportFormat);
        this.dataModel.set(dataModel);
        this.reportConfig.set(reportConfig);
        this.writeAuditMessage.set(writeAuditMessage);
        this.pdfConformance.set(pdfConformance);
        this.targetFilePath.set(pdfPath);
        // Service.restart() cancels a report still being created, and the new task uses the values
        // set above.
        this.restart();
    }

    @Override
    protected Task<Void> createTask() {
        // Licensed options are looked up again for each run, so the report reflects the license
        // that is current at creation time.
        final ReportData reportData = new ReportData(this.dataModel.get(), this.reportConfig.get(),
                ServiceLookup.lookup(ILicenseService.class).getLicensedOptions());
        final StorePdfReportServiceTask task = new StorePdfReportServiceTask(this.targetFilePath.get(), this.reportFormat.get(), reportData,
                this.writeAuditMessage.get(), this.pdfConformance.get());
        task.setOnFailed(e -> super.showError(e));
        // A cancelled creation is intended (e.g. by restart()) and is not reported as an error.
        task.setOnCancelled(e -> {
        });
        // The success notification opens the written file, with the ".pdf" ending the task adds.
        task.setOnSucceeded(e -> super.showSuccess(StorePdfReportServiceTask.addFileEndingIfNeeded(this.targetFilePath.get())));
        return task;
    }

}
