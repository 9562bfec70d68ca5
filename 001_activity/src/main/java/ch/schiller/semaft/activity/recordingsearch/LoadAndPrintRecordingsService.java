/*
 * Runs in the background to print each selected recording in turn. Recordings whose data converts
 * to a report model are printed with the first matching report format. Recordings without loaded
 * data have their stored PDF files printed instead. printRecordings stores the list and restarts
 * the service, and createTask passes a copy to a task whose print method uses loadRecording,
 * convertReportModel, getDefaultFormat, loadDocuments and closeDocuments. Errors for one recording
 * are logged, and the last one fails the whole run after every recording has been tried.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.base.services.PrintPdfFileService;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.base.services.RecordingLoadTask;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportFormatSetting;
import ch.schiller.semaft.settings.reports.ReportSettings;

import java.awt.print.PrinterException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.util.Pair;

import javax.print.PrintException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadAndPrintRecordingsService extends Service<Void> {

    /**
     * Replaced on every call to printRecordings and read only when createTask builds a new task.
     */
    private List<SimpleRecording> recordings;

    @Override
    protected Task<Void> createTask() {
        // Copies the list so that selection changes in the caller do not affect the running task.
        return new LoadAndPrintRecordingTask(new ArrayList<>(recordings));
    }

    public void printRecordings(List<SimpleRecording> recordings) {
        this.recordings = recordings;
        // Restarting cancels any run in progress, so its remaining recordings are dropped in
        // favour of the new list.
        restart();
    }

    private static class LoadAndPrintRecordingTask extends Task<Void> {

        private static final Logger LOG = LoggerFactory.getLogger(LoadAndPrintRecordingTask.class);

        private final List<SimpleRecording> recordings;

        private LoadAndPrintRecordingTask(List<SimpleRecording> recordings) {
            super();
            this.recordings = recordings;
        }

        @Override
        protected Void call() throws Exception {
            // A failure does not stop the loop. Only the last exception is rethrown, putting the
            // service into the failed state, while earlier ones appear only in the log.
            Exception lastException = null;
            for (SimpleRecording recording : recordings) {
                // Checked only between recordings, so a recording already printing completes.
                if (isCancelled()) {
                    return null;
                }

                try {
                    print(recording);
                } catch (Exception e) {
                    LOG.error("Error printing recording " + "with PID/Starttime: {}/{}",
                            recording.getVisit().getPatient().getPatientId(),
                            recording.getStartTime(), e);
                    lastException = e;
                }
            }

            if (lastException != null) {
                throw lastException;
            }

            return null;
        }

        private Pair<Recording, RecordingData> loadRecording(final SimpleRecording simple)
        throws IOException {
            // Re-reads the recording by id. If it was deleted after selection, null is returned
            // and print() skips it silently.
            final Recording recording = SemaFTServiceLocator.getService(IRecordingService.class)
                .getRecording(simple.getId());
            if (recording == null) {
                LOG.debug("Recording no longer exists, PID/Starttime: {}/{}",
                        simple.getVisit().getPatient().getPatientId(), simple.getStartTime());
                return null;
            }
            // A recording with only reference files, meaning no SEMA3 and no PDF, has nothing
            // printable and is skipped.
            if (recording.getRecordingFilesByFileFormat(EFileFormat.SEMA3).isEmpty()
                    && recording.getRecordingFilesByFileFormat(EFileFormat.PDF).isEmpty()) {
                LOG.debug("Recording has only reference files, PID/Starttime: {}/{}",
                        recording.getVisit().getPatient().getPatientId(), recording.getStartTime());
                return null;
            }

            final RecordingLoadTask recordingLoadTask = new RecordingLoadTask(
                recording);
            // The key is the recording and the value its loaded data. A null value is handled in
            // print as a recording with PDF files only.
            return recordingLoadTask.loadRecording();
        }

        @SuppressWarnings("unchecked")
        private IReportDataModel convertReportModel(final RecordingData recordingData) {
            // A null result tells print() to print the stored PDF files instead of a rendered
            // report.
            if (recordingData == null) {
                return null;
            }
            final Collection<? extends IRecordingDataToExportConverter<RecordingData, IReportDataModel>>
            converters = ServiceLookup.lookupAll(IRecordingDataToExportConverter.class);
            // The first converter whose supported type is identical to the recording type is used,
            // so the outcome depends on lookup order.
            for (final IRecordingDataToExportConverter<RecordingData, IReportDataModel> converter : converters) {
                if (converter.getSupportedRecordingType() == recordingData.getRecording().getRecordingType()) {
                    return converter.convert(recordingData);
                }
            }
            // Thrown when data exists but no converter matches. It is caught per recording in
            // call.
            throw new IllegalStateException("No supported recording data converter found, "
            + "PDF generation failed");
        }

        private IReportFormat getDefaultFormat(final RecordingData recordingData,
        final ReportData reportData) {
            // Falls back to the setting's default when nothing is stored. It then returns the
            // first format for this recording type and lead group that supports the report data,
            // or null.
            ReportFormatSetting formatSettings = ReportSettings.REPORT_FORMATS.get();
            if (formatSettings == null) {
                // Try to find something
                formatSettings = ReportSettings.REPORT_FORMATS.getDefaultValue();
            }
            final List<IReportFormat> formats = formatSettings.getReportFormats(recordingData.getRecordingType(),
                    recordingData.getLeadConfig().getLeadGroup().name());
            for (final IReportFormat format : formats) {
                if (format.supportsReportData(reportData)) {
                    return format;
                }
            }
            return null;
        }

        private void print(final SimpleRecording recording)
        throws IOException, PrintException, PrinterException {

            final Pair<Recording, RecordingData> loadedData = loadRecording(recording);
            if (loadedData == null) {
                return;
            }
            // Ensures the loaded data belongs to the recording fetched by id, since identifiers
            // come from the key and content from the value.
            if (loadedData.getValue() != null && !Objects.equals(loadedData.getValue().getRecording(), loadedData
                    .getKey())) {
                throw new IllegalArgumentException("The recording object in the recording "
                + "data and the recording param must be the same");
            }

            final IReportDataModel reportModel = convertReportModel(loadedData.getValue());
            if (reportModel == null) {
                // File only recording
                final List<RecordingFile> pdfFiles = loadedData.getKey().getRecordingFilesByFileFormat(
                        EFileFormat.PDF);
                // PDF files that fail to open are left out, so a partial or even empty list may be
                // printed.
                final List<PDDocument> documents = loadDocuments(pdfFiles);

                // The print task receives patient, visit and recording ids, the recording type and
                // the start time alongside the opened documents.
                final PrintPdfFileService.PrintPdfTask task = new PrintPdfFileService.PrintPdfTask(loadedData
                        .getKey().getVisit().getPatient().getPatientId(), loadedData.getKey()
                        .getVisit().getVisitId(), loadedData.getKey().getId(),
                    loadedData.getKey().getRecordingType(), loadedData.getKey().getStartTime(),
                    documents);
                try {
                    task.print();
                } finally {
                    // Closes the documents even when printing throws, so the loaded PDFs are
                    // always released.
                    closeDocuments(documents);
                }
            } else {

                // The report configuration depends on recording type and lead configuration, and
                // the report data also carries the licensed options.
                final ReportConfig reportConfig = new ReportConfigurationLoader(loadedData
                        .getKey().getRecordingType()).loadPdfReportConfiguration(reportModel
                                .getLeadConfiguration());
                final ReportData reportData = new ReportData(reportModel, reportConfig,
                ServiceLookup.lookup(ILicenseService.class).getLicensedOptions());
                final IReportFormat format = getDefaultFormat(loadedData.getValue(), reportData);
                // A missing format is only logged and does not count as a failure.
                if (format == null) {
                    LOG.info("No Report format defined to print for recording PID/Starttime: {}/{}",
                            recording.getVisit().getPatient().getPatientId(),
                            recording.getStartTime());
                    return;
                }

                // Printer choice comes from settings: the default printer when USE_DEFAULT_PRINTER
                // is set, otherwise the selected printer, with the configured PDF conformance.
                final PrintReportService.PrintFormatTask task = new PrintReportService.PrintFormatTask(format,
                reportData, true,
                ReportSettings.PDF_CONFORMANCE.get(), ReportSettings.USE_DEFAULT_PRINTER.get(),
                ReportSettings.SELECTED_PRINTER.get());
                task.print();
            }
        }

        /**
         * Resolves each file to its local storage path and opens it. Open errors are logged and
         * skipped so that the remaining files can still print.
         */
        private List<PDDocument> loadDocuments(final List<RecordingFile> pdfFiles) {
            List<PDDocument> documents = new ArrayList<>();

            for (final RecordingFile pdfFile : pdfFiles) {
                final IStorageManager storageManager =
                        SemaFTServiceLocator.getService(IStorageManager.class);
                final Path pathToPdf = storageManager.getLocalStoragePath(pdfFile);
                try {
                    documents.add(PDDocument.load(pathToPdf.toFile()));
                } catch (IOException ex) {
                    LOG.error("Failed to open pdf file: " + pathToPdf, ex);
                }
            }

            return documents;
        }

        /**
         * Closes every document even if an earlier one fails to close, then empties the list so it
         * cannot be reused.
         */
        private void closeDocuments(List<PDDocument> documents) {
            for (PDDocument document : documents) {
                try {
                    document.close();
                } catch (IOException ex) {
                    LOG.error("PDF could not be closed", ex);
                }
            }
            documents.clear();
        }
    }
}
