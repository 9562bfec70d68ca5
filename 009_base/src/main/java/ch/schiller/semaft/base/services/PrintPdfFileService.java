/*
 * Prints a list of already loaded PDF documents in the background through the Java print API and
 * stores a report-printed audit message for each document. print keeps the recording details and
 * the documents in fields and restarts the service. createTask copies those fields into a
 * PrintPdfTask and attaches the shared success and error handlers from PrintMessageHelper.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Service to print a list of PDF files.
 */
public final class PrintPdfFileService extends Service<Void> {
    private List<PDDocument> documents;
    private String patientId;
    private String visitId;
    private String recordingUUID;
    private ERecordingType recordingType;
    private ZonedDateTime recordingStartTime;

    public void print(final String patientId,
                      final String visitId,
                      final String recordingUUID,
                      final ERecordingType recordingType,
                      final ZonedDateTime recordingStartTime,
                      final List<PDDocument> documents) {
        this.documents = documents;
        this.patientId = patientId;
        this.visitId = visitId;
        this.recordingUUID = recordingUUID;
        this.recordingType = recordingType;
        this.recordingStartTime = recordingStartTime;
        // restart cancels any running print and starts a new task built from the fields just set,
        // so every field must be assigned before this call.
        restart();
    }

    protected Task<Void> createTask() {
        final PrintPdfTask task = new PrintPdfTask(patientId, visitId, recordingUUID, recordingType, recordingStartTime, documents);
        // Cancellation is reported through the same error path as failure.
        task.setOnFailed(PrintMessageHelper::showError);
        task.setOnCancelled(PrintMessageHelper::showError);
        task.setOnSucceeded(event -> PrintMessageHelper.showSuccess());
        return task;
    }

    public static final class PrintPdfTask extends Task<Void> {
        private final List<PDDocument> pdfDocuments;
        private final String patientId;
        private final String visitId;
        private final String recordingUUID;
        private final ERecordingType recordingType;
        private final ZonedDateTime recordingStartTime;

        public PrintPdfTask(final String patientId,
                            final String visitId,
                            final String recordingUUID,
                            final ERecordingType recordingType,
                            final ZonedDateTime recordingStartTime,
                            final List<PDDocument> pdfDocuments) {
            // Only the document list is checked for null; the recording details go into the audit
            // message exactly as given.
            this.pdfDocuments = Objects.requireNonNull(pdfDocuments, "documents must not be null");
            this.patientId = patientId;
            this.visitId = visitId;
            this.recordingUUID = recordingUUID;
            this.recordingType = recordingType;
            this.recordingStartTime = recordingStartTime;
        }

        @Override
        protected Void call() throws Exception {
            print();
            return null;
        }

        /**
         * Documents print one after another in list order; a printer error on one document stops
         * the loop, so the documents after it are neither printed nor audited.
         */
        public void print() throws PrinterException {
            for (final PDDocument pdfDocument : pdfDocuments) {
                print(pdfDocument);
            }
        }

        private void print(final PDDocument document) throws PrinterException {
            // Each document gets its own job on the platform's default print service, and no print
            // dialog is shown.
            final PrinterJob job = PrinterJob.getPrinterJob();
            job.setPageable(new PDFPageable(document));
            job.print();

            // The audit message is stored only after job.print returns. It is labelled as an
            // attached PDF and carries the document's page count.
            SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(
                ServiceLookup.lookup(AuditMessageFactory.class).createReportPrintedAuditMessage(
                    recordingUUID, patientId, visitId, recordingStartTime, recordingType, "Attached PDF", document.getNumberOfPages()));
        }
    }
}
