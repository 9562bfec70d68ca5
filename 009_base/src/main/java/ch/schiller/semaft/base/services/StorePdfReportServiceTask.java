package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.reporting.EPdfConformance;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportBuilder;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javafx.concurrent.Task;

import javax.annotation.Nonnull;

/**
 * {@link Task} to store a PDF report to a file system.
 */
public final class StorePdfReportServiceTask extends Task<Void> {

    private static final String PDF_FILE_ENDING = ".pdf";

    private final Path pathToPdf;
    private final IReportFormat reportFormat;
    private final ReportData reportData;
    private final boolean writeAuditMessage;
    private final EPdfConformance pdfConformance;

    /**
     * Create a new {@link StorePdfReportServiceTask}.
     *
     * @param pathToPdf
     *            Target path to which the PDF file will be stored. The directory must already exist and the file must be accessible
     *            for write access.
     * @param reportFormat
     *            The report format used to generate the report.
     * @param reportData
     *            All data required to create the PDF report.
     * @param writeAuditMessage
     *            Whether an audit message shall be stored.
     * @param pdfConformance
     *            If not {@link EPdfConformance#NONE}, the PDF will be a PDF/A compliant file.
     */
    public StorePdfReportServiceTask(@Nonnull final Path pathToPdf, //
            @Nonnull final IReportFormat reportFormat, //
            @Nonnull final ReportData reportData, //
            final boolean writeAuditMessage, //
            @Nonnull final EPdfConformance pdfConformance) {
        // The ".pdf" ending is added here so both report creation and the file opened in store()
        // use the same path.
        this.pathToPdf = addFileEndingIfNeeded(Objects.requireNonNull(pathToPdf, "path must not be null"));
        this.reportFormat = Objects.requireNonNull(reportFormat, "report format must not be null");
        this.reportData = Objects.requireNonNull(reportData, "reportData must not be null");
        this.writeAuditMessage = writeAuditMessage;
        // pdfConformance has no null check, unlike the other object arguments.
        this.pdfConformance = pdfConformance;
    }

    @Override
    protected Void call() throws Exception {
        this.store();
        return null;
    }

    /**
     * Create and persist a PDF report.
     * <p>
     * If an audit message was requested, it will be stored.
     *
     * @throws IOException
     *             In case of an issue opening the file channel to the target PDF file.
     */
    public void store() throws IOException {
        // Opening the file in "rw" mode fails with FileNotFoundException when the target is write
        // protected or in use; StorePdfService.showError() maps that exception to a dedicated
        // message. The file stays open while the report is written.
        try (final RandomAccessFile raf = new RandomAccessFile(this.pathToPdf.toFile(), "rw"); //
                final FileChannel fileChannel = raf.getChannel()) {
            ReportBuilder.createReport(this.reportFormat).data(this.reportData).conformance(this.pdfConformance).pdf(this.pathToPdf).store();
            // The audit message is written only after the report was stored without an exception.
            if (writeAuditMessage) {
                //We only store the audit message if explicitly requested.
                final IAuditMessageService auditService = SemaFTServiceLocator.getService(IAuditMessageService.class);
                final AuditMessageFactory auditFactory = ServiceLookup.lookup(AuditMessageFactory.class);
                final AuditMessage message = auditFactory.createPdfExportMessage(this.reportData.getRecording());
                auditService.storeAuditMessage(message);
            }
        }
    }

    /**
     * The check ignores case, so "scan.PDF" is returned unchanged, while "scan" becomes
     * "scan.pdf".
     */
    public static Path addFileEndingIfNeeded(final Path pathToPdf) {
        if (!pathToPdf.toString().toLowerCase().endsWith(PDF_FILE_ENDING)) {
            return Paths.get(pathToPdf.toString() + PDF_FILE_ENDING);
        }
        return pathToPdf;
    }

}
