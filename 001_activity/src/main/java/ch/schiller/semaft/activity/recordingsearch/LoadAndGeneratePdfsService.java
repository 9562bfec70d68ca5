/*
 * Runs in the background to turn each selected recording into a PDF file inside a directory built
 * from a placeholder pattern. Recordings whose data converts to a report model are rendered with
 * the first matching report format. Recordings without loaded data have their stored PDF files
 * copied instead. generatePDFs stores the inputs and restarts the service, and createTask hands a
 * copy of the list to a task that calls generatePDF for each recording. generatePDF in turn uses
 * loadRecording, convertReportModel, getDefaultFormat and getDefaultExportPath. A per-task map
 * adds numeric suffixes so that equal target paths in one run do not overwrite each other.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.PdfReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.activity.PdfUtils;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.base.services.RecordingLoadTask;
import ch.schiller.semaft.base.services.StorePdfReportServiceTask;
import ch.schiller.semaft.settings.reports.ReportConfigurationLoader;
import ch.schiller.semaft.settings.reports.ReportFormatSetting;
import ch.schiller.semaft.settings.reports.ReportSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadAndGeneratePdfsService extends Service<Void> {

    /**
     * Written by generatePDFs and read by createTask, so both are replaced whenever a new run is
     * started.
     */
    private List<SimpleRecording> recordings;
    /**
     * Pattern that PdfUtils.replacePattern resolves per recording and format into the target
     * directory.
     */
    private String placeholderDirectory;

    @Override
    protected Task<Void> createTask() {
        // Copies the list so that later changes to the caller's list, which may be a live
        // selection, do not affect a task that is already running.
        return new LoadAndGeneratePdfsTask(new ArrayList<>(recordings), placeholderDirectory);
    }

    public void generatePDFs(List<SimpleRecording> recordings,
            String placeholderDirectory) {
        // A null directory makes the call a no-op: nothing is stored, and any run already in
        // progress continues untouched.
        if (placeholderDirectory == null) {
            return;
        }

        this.placeholderDirectory = placeholderDirectory;
        this.recordings = recordings;
        // JavaFX restart cancels a running task and starts a new one from createTask, so calling
        // this again mid-run abandons the recordings of the earlier run that have not been
        // processed yet.
        restart();
    }

    private static class LoadAndGeneratePdfsTask extends Task<Void> {

        private static final Logger LOG = LoggerFactory.getLogger(LoadAndGeneratePdfsTask.class);

        // prevent file name clashes by adding an increasing number to the file
        // name
        private final Map<Path, Integer> generatedFileNames = new HashMap<>();

        private final String placeholderDirectory;
        private final List<SimpleRecording> recordings;

        private LoadAndGeneratePdfsTask(final List<SimpleRecording> recordings,
        final String placeholderDirectory) {
            super();
            this.placeholderDirectory = placeholderDirectory;
            this.recordings = recordings;
        }

        @Override
        protected Void call() throws Exception {
            // A failing recording does not stop the batch. Every failure is logged, but only the
            // last exception is rethrown at the end, which puts the service into the failed state.
            Exception lastException = null;
            for (SimpleRecording recording : recordings) {
                // Cancellation is checked only between recordings, so the recording in progress is
                // finished first.
                if (isCancelled()) {
                    return null;
                }

                try {
                    generatePDF(recording);
                } catch (Exception e) {
                    LOG.error("Error generating PDF for recording " + "with PID/Starttime: {}/{}",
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
            // Re-reads the full recording by id. A null result means it was removed after
            // selection, and returning null makes generatePDF skip it without error.
            final Recording recording = SemaFTServiceLocator.getService(IRecordingService.class).getRecording(
                    simple.getId());
            if (recording == null) {
                LOG.debug("Recording with PID/Starttime: {}/{} no longer exists", simple.getVisit()
                        .getPatient().getPatientId(), simple.getStartTime());
                return null;
            }
            // A recording with neither SEMA3 nor PDF files has nothing to render or copy, so it is
            // skipped as well.
            if (recording.getRecordingFilesByFileFormat(EFileFormat.SEMA3).isEmpty() && recording
                    .getRecordingFilesByFileFormat(EFileFormat.PDF).isEmpty()) {
                LOG.debug("Recording with PID/Starttime: {}/{} has only reference files", recording
                        .getVisit().getPatient().getPatientId(), recording.getStartTime());
                return null;
            }

            final RecordingLoadTask recordingLoadTask = new RecordingLoadTask(
                recording);
            // The returned pair holds the recording as key and its loaded data as value. The value
            // may be null, and generatePDF treats that case as a recording with PDF files only.
            return recordingLoadTask.loadRecording();
        }

        @SuppressWarnings("unchecked")
        private IReportDataModel convertReportModel(final RecordingData recordingData) {
            // A null model here sends generatePDF down the copy-stored-PDFs path rather than the
            // rendering path.
            if (recordingData == null) {
                return null;
            }
            // The first converter whose supported type is identical to the recording's type wins,
            // so the result depends on the order returned by lookupAll.
            final Collection<? extends IRecordingDataToExportConverter<RecordingData, IReportDataModel>>
            converters = ServiceLookup.lookupAll(IRecordingDataToExportConverter.class);
            for (final IRecordingDataToExportConverter<RecordingData, IReportDataModel> converter : converters) {
                if (converter.getSupportedRecordingType() == recordingData.getRecording().getRecordingType()) {
                    return converter.convert(recordingData);
                }
            }
            // This exception is thrown when data exists but no converter matches. The loop in call
            // catches it per recording.
            throw new IllegalStateException("No supported recording data converter found, "
            + "PDF generation failed");
        }

        private IReportFormat getDefaultFormat(final RecordingData recordingData,
        final ReportData reportData) {
            // Uses the stored format setting, or the setting's default when none is stored. It
            // then filters the formats by recording type and lead group name, returns the first
            // format that supports the report data, and returns null if none does.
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

        private void generatePDF(final SimpleRecording recording)
        throws IOException {

            final Pair<Recording, RecordingData> loadedData = loadRecording(recording);
            if (loadedData == null) {
                return;
            }
            // Guards that the loaded data belongs to the recording that was fetched, because the
            // key supplies the naming and path and the value supplies the content.
            if (loadedData.getValue() != null && !Objects.equals(loadedData.getValue().getRecording(), loadedData
                    .getKey())) {
                throw new IllegalArgumentException("The recording object in the recording "
                + "data and the recording param must be the same");
            }

            final IReportDataModel reportModel = convertReportModel(loadedData.getValue());
            // A null model arrives when no RecordingData was loaded. The recording's stored PDF
            // files are then exported as they are.
            if (reportModel == null) {
                exportRecordingWithOnlyPdfs(loadedData.getKey().getRecordingFilesByFileFormat(
                        EFileFormat.PDF));
                // Export done
                return;
            }

            // The report configuration depends on recording type and lead configuration, and the
            // report data also carries the licensed options.
            final ReportConfig reportConfig = new ReportConfigurationLoader(loadedData
                    .getKey().getRecordingType()).loadPdfReportConfiguration(reportModel
                            .getLeadConfiguration());
            final ReportData reportData = new ReportData(reportModel, reportConfig,
            ServiceLookup.lookup(ILicenseService.class).getLicensedOptions());
            final IReportFormat format = getDefaultFormat(loadedData.getValue(), reportData);
            // A missing format is not treated as an error: the recording is only logged and
            // skipped.
            if (format == null) {
                LOG.info("No Report format defined to print for recording with "
                + "PID/Starttime: {}/{}", recording.getVisit().getPatient().getPatientId(),
                        recording.getStartTime());
                return;
            }
            final String exportPath = getDefaultExportPath(loadedData.getKey(), format);
            String filename = PdfUtils.getDefaultFileName(loadedData.getKey(), format);
            Path pathToPdf = StorePdfReportServiceTask.addFileEndingIfNeeded(Paths.get(
                exportPath).resolve(filename));
            // Deduplication within one run: the first "a.pdf" is stored with counter 1. A second
            // identical path becomes "a_1.pdf" and the counter becomes 2, and a third becomes
            // "a_2.pdf". The substring drops the last four characters, the extension, before
            // appending the suffix.
            final Integer currentIdx = generatedFileNames.get(pathToPdf);
            if (currentIdx != null) {
                generatedFileNames.put(pathToPdf, currentIdx + 1);
                filename = filename.substring(0, filename.length() - 4) + "_" + currentIdx + ".pdf";
                pathToPdf = Paths.get(exportPath).resolve(filename);
            } else {
                generatedFileNames.put(pathToPdf, 1);
            }

            // Writes the rendered report to the chosen path, using the PDF conformance level from
            // the settings.
            final StorePdfReportServiceTask task = new StorePdfReportServiceTask(pathToPdf,
                format, reportData, true, ReportSettings.PDF_CONFORMANCE.get());
            task.store();
        }

        /**
         * Each stored PDF file is copied into the export directory, and an audit message is
         * written after each successful copy. Every file of one recording resolves to the same
         * base name, so two files become "x.pdf" and "x_1.pdf".
         */
        private void exportRecordingWithOnlyPdfs(final List<RecordingFile> pdfFiles)
        throws IOException {
            for (final RecordingFile pdfFile : pdfFiles) {
                // This generic format is created only so that the path and file name patterns can
                // be resolved for a recording that has no rendered report.
                final IReportFormat reportFormat = new PdfReportFormat("PdfFormat", null,
                    null);
                final String exportPath = getDefaultExportPath(pdfFile.getRecording(),
                    reportFormat);
                String filename = PdfUtils.getDefaultFileName(pdfFile.getRecording(),
                    reportFormat);
                Path pathToPdf = StorePdfReportServiceTask.addFileEndingIfNeeded(Paths.get(
                    exportPath).resolve(filename));
                final Integer currentIdx = generatedFileNames.get(pathToPdf);
                if (currentIdx != null) {
                    generatedFileNames.put(pathToPdf, currentIdx + 1);
                    filename = filename.substring(0, filename.length() - 4) + "_" + currentIdx
                    + ".pdf";
                    pathToPdf = Paths.get(exportPath).resolve(filename);
                } else {
                    generatedFileNames.put(pathToPdf, 1);
                }

                final IStorageManager storageManager = SemaFTServiceLocator.getService(
                    IStorageManager.class);
                final Path source = storageManager.getLocalStoragePath(pdfFile);
                // REPLACE_EXISTING overwrites files left from earlier runs, because the suffix map
                // only covers the current task.
                Files.copy(source, pathToPdf, StandardCopyOption.REPLACE_EXISTING);
                SemaFTServiceLocator.getService(IAuditMessageService.class)
                .storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class)
                .createPdfExportMessage(pdfFile.getRecording()));
            }
        }

        private String getDefaultExportPath(final Recording recording,
        final IReportFormat reportFormat) throws IOException {
            // Resolves the placeholders for this recording and format, then creates the directory
            // tree if it is missing. A null result is returned unchanged.
            final String path = PdfUtils.replacePattern(placeholderDirectory, reportFormat,
            recording);
            if (path != null && Files.notExists(Paths.get(path))) {
                Files.createDirectories(Paths.get(path));
            }
            return path;
        }
    }
}
