/*
 * Runs as a JavaFX task that writes a PDF report for one recording into the configured export
 * directory. It only acts when the recording has a SEMA3 file and a report data model was given,
 * takes the first report format configured for the recording type and lead group, builds the file
 * name from the file name pattern and stores the report with the configured conformance. The
 * task's value is the recording when a report was written and null otherwise.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportBuilder;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.reports.ReportFormatSetting;
import ch.schiller.semaft.settings.reports.ReportSettings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import javafx.concurrent.Task;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple task that creates a PDF report from {@link ReportData}.
 */
public class PdfExportTask extends Task<Recording> {

	private static final Logger LOG = LoggerFactory.getLogger(PdfExportTask.class);

	private final Recording recording;

	private final IReportDataModel reportDataModel;

	private final ReportConfig reportConfig;

	/**
	 * Only the recording is checked for null; a null data model is allowed and makes call return
	 * null without writing anything.
	 */
	public PdfExportTask(@Nonnull Recording recording, @Nullable IReportDataModel reportDataModel, ReportConfig reportConfig) {
		this.recording = Objects.requireNonNull(recording);
		this.reportDataModel = reportDataModel;
		this.reportConfig = reportConfig;
	}

	@Override
	protected Recording call() throws Exception {
		if (recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) != null && reportDataModel != null) {
			IReportFormat reportFormat = getReportFormat(recording.getRecordingType(), reportDataModel.getLeadConfiguration());
			if (reportFormat == null) {
				// No report format configured for this recording type and lead group means no PDF
				// and a null result.
				return null;
			}

			String pattern = ReportSettings.DEFAULT_FILE_NAME.get();
			// A blank setting falls back to the setting's default value instead of reaching
			// replacePattern, which would turn a blank pattern into null.
			if (Strings.isBlank(pattern)) {
				pattern = ReportSettings.DEFAULT_FILE_NAME.getDefaultValue();
			}
			final String filename = PdfUtils.replacePattern(pattern, reportFormat, recording);
			final String directory = ExportSettings.DIRECTORY.get();
			final Path filePath = Paths.get(directory, filename);

			// Errors thrown while building or storing the report propagate out of call and fail
			// the task instead of returning null.
			ReportBuilder.createReport(reportFormat).conformance(ReportSettings.PDF_CONFORMANCE.get())
					.data(new ReportData(reportDataModel, reportConfig, ServiceLookup.lookup(ILicenseService.class).getLicensedOptions())).pdf(filePath)
					.store();
		} else {
			LOG.debug("The exported recording has no sema3 file, pdf export cannot generate a pdf");
			return null;
		}

		return recording;
	}

	private IReportFormat getReportFormat(ERecordingType recordingType, ELeadConfiguration leadConfig) {
		final ReportFormatSetting setting = ReportSettings.REPORT_FORMATS.get();
		// The lead group is matched by its enum name; when several formats match, only the first
		// is used.
		final List<IReportFormat> formats = setting.getReportFormats(recordingType, leadConfig.getLeadGroup().name());
		if (formats.isEmpty()) {
			return null;
		}
		return formats.get(0);
	}
}
