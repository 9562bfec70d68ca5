package ch.schiller.semaft.app.external.exp;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.reporting.IPdfGenerator;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportBuilder;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.reports.ReportFormatSetting;
import ch.schiller.semaft.settings.reports.ReportSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a PDF report for a recording. When that is not possible, it copies a PDF already
 * attached to the recording.
 */
public final class PdfGenerator implements IPdfGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(PdfGenerator.class);

    @Override
    public boolean create(final Path filePath, final Recording recording, final IReportDataModel model, final ReportConfig reportConfig) {
        LOG.debug(String.format("Generating pdf for recording {id=%s}", recording.getId()));
        IReportFormat reportFormat = getReportFormat(model, recording.getInterpretationAlgorithm());
        
        // Rendering needs both a matching report format and a SEMA3 file on the recording. Missing
        // either one falls back to copying an attached PDF.
        if (reportFormat != null &&
                recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) != null) {
            //generate the pdf
            ReportBuilder.createReport(reportFormat)
                    .conformance(ReportSettings.PDF_CONFORMANCE.get())
                    .data(new ReportData(model, reportConfig, ServiceLookup.lookup(ILicenseService.class).getLicensedOptions()))
                    .pdf(filePath)
                    .store();
            SemaFTServiceLocator.getService(IAuditMessageService.class).
                    storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createPdfExportMessage(recording));
            // The audit message is stored only after the report is written. An exception from
            // report building propagates, and nothing is audited.
            return true;
        } else { //we don't have a report format for the recoding type of the pdf - copy the first available pdf file to out file
            return copyFirstAvailableAttachedPdf(recording, filePath);
        }
    }

    private IReportFormat getReportFormat(IReportDataModel model, EInterpretationAlgorithm interpretationAlgorithm) {
        // A null model yields no format, which forces the attached-PDF fallback.
        if (model == null) {
            return null;
        }
        final ERecordingType type;
        ERecordingType recordingType = model.getRecording().getRecordingType();
        // ErgoSpirometry recordings use the ExerciseECG report formats.
        if (model.getRecording().getRecordingType() == ERecordingType.ErgoSpirometry) {
            type = ERecordingType.ExerciseECG;
        } else {
            type = recordingType;
        }
        return getReportFormat(type, model.getLeadConfiguration(), interpretationAlgorithm);
    }

    /**
     * Search the first applicable report format for the given recording type
     * and lead configuration.
     *
     * @return a report format implementation which is applicable for the given
     * parameters or {@code null} if none can be found.
     */
    @Nullable
    public IReportFormat getReportFormat(ERecordingType recordingType, ELeadConfiguration leadConfig, EInterpretationAlgorithm interpretationAlgorithm) {
        final ReportFormatSetting setting = ReportSettings.REPORT_FORMATS.get();
        // Formats are matched by recording type and lead group name. When several match, the first
        // in the configured list is used.
        final List<IReportFormat> formats = setting.getReportFormats(
                recordingType,
                leadConfig.getLeadGroup().name());
        if (formats.isEmpty()) {
            return null;
        } else {
            return formats.get(0);
        }
    }

    /**
     * Searches for an attached PDF file to the recording and copies the first
     * found file to the target path.
     *
     * @param recording The recording which might have multiple pdf files
     * attached.
     * @param filePath The path the file shall be copied to
     * @return true if a file could be successfully copied, otherwise false
     */
    private boolean copyFirstAvailableAttachedPdf(Recording recording, final Path filePath) {
        // Only the first attached PDF is copied; any others are ignored.
        final List<RecordingFile> pdfs = recording.getRecordingFilesByFileFormat(EFileFormat.PDF);
        if (!pdfs.isEmpty()) {
            final RecordingFile pdf = pdfs.get(0);
            final Path source = SemaFTServiceLocator.getService(IStorageManager.class).getLocalStoragePath(pdf);
            try {
                // With no copy options, an existing target file makes this throw
                // FileAlreadyExistsException, which is handled below as a failed copy.
                Files.copy(source, filePath);
                SemaFTServiceLocator.getService(IAuditMessageService.class).
                        storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createPdfExportMessage(recording));
                return true;
            } catch (IOException ex) {
                LOG.error("Could not copy file [" + source + "] to target [" + filePath + "]", ex);
                return false;
            }
        } else {
            // No attached PDF gives false without a log entry.
            return false;
        }
    }

}
