/*
 * Resolves the PDF export folder and file name from pattern settings and stores a report through
 * StorePdfReportService. Each pattern is filled first with the report format key and then with
 * recording data. store either hands the job to the service together with folder and name, asks
 * before overwriting an existing file, or writes straight to the resolved path.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.Dialogs;
import ch.schiller.utils.RecordingPatternReplacer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.application.Platform;
import javafx.scene.control.ButtonBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PdfUtils {

	/**
	 * Logger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(PdfUtils.class);

	private PdfUtils() {
		// Prevent instantiation
	}

	/**
	 * The folder is resolved, and created if missing, before the name; a blank file name pattern
	 * gives a null name and so always takes the first branch, as does an enabled file dialog
	 * setting.
	 */
	public static void store(StorePdfReportService pdfService, IReportDataModel reportData, IReportFormat format, ReportConfig reportConfig) {
		String defaultExportPath = getDefaultExportPath(reportData.getRecording(), format);
		String filename = getDefaultFileName(reportData.getRecording(), format);

		if (ReportSettings.SHOW_FILE_DIALOG.get() || Strings.isBlank(defaultExportPath) || Strings.isBlank(filename)) {
			pdfService.store(defaultExportPath, filename, format, reportData, reportConfig, true, ReportSettings.PDF_CONFORMANCE.get());
			return;
		}

		final Path pathToPdf = Paths.get(defaultExportPath).resolve(filename);

		// For an existing file the confirmation is queued on the FX thread, so store returns
		// before the user answers and the file is only written after a Yes.
		if (Files.exists(pathToPdf)) {
			// Overwrite existing file dialog
			Platform.runLater(() -> {
				String title = I18N.translate(PdfUtils.class, "PdfUtils.Overwrite.Title");
				String text = I18N.translate(PdfUtils.class, "PdfUtils.Overwrite.Text", filename);

				Dialogs.showConfirmation(title, text, "ConfirmPdfOverwriteDialog")
						.filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
						.ifPresent(response -> pdfService.store(pathToPdf, format, reportData, reportConfig, true, ReportSettings.PDF_CONFORMANCE.get()));
			});
		} else {
			pdfService.store(pathToPdf, format, reportData, reportConfig, true, ReportSettings.PDF_CONFORMANCE.get());
		}
	}

	/**
	 * Returns null for a blank pattern or when the folder cannot be created, after logging and
	 * showing an error dialog; otherwise returns the resolved path, creating missing parent
	 * folders too.
	 */
	public static String getDefaultExportPath(Recording recording, IReportFormat format) {
		final String path = replacePattern(ReportSettings.DEFAULT_EXPORT_PATH.get(), format, recording);

		// Only a path confirmed to be absent is created; an existing path, or one whose existence
		// cannot be determined, is returned as is.
		if (path == null || !Files.notExists(Paths.get(path))) {
			return path;
		}

		try {
			Files.createDirectories(Paths.get(path));
		} catch (IOException ex) {
			LOG.error("Invalid default export path", ex);
			Dialogs.showError(I18N.translate(PdfUtils.class, "PdfUtils.DirectoryError.Title"),
					I18N.translate(PdfUtils.class, "PdfUtils.DirectoryError.Text"), "PdfExportPathErrorDialog");
			return null;
		}

		return path;
	}

	public static String getDefaultFileName(Recording recording, IReportFormat format) {
		return replacePattern(ReportSettings.DEFAULT_FILE_NAME.get(), format, recording);
	}

	/**
	 * A blank pattern gives null, which callers treat as no path or name; the format key is
	 * substituted before the recording data.
	 */
	public static String replacePattern(String path, IReportFormat format, Recording recording) {
		if (Strings.isBlank(path)) {
			return null;
		}
		String replacedPath = RecordingPatternReplacer.replacePatternWithReportFormat(path, format.getKey());
		return RecordingPatternReplacer.replacePatternWithRecordingData(replacedPath, recording);
	}

}
