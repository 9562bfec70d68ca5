package ch.schiller.semaft.base.services;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.base.Notifications;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.IApplicationWindow;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

import javafx.concurrent.Service;
import javafx.concurrent.WorkerStateEvent;
import javafx.geometry.Pos;
import javafx.stage.FileChooser;
import javafx.stage.Popup;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract {@link Service} for tasks which store a PDF document a filesystem (e.g. report or locally saved PDF files).
 */
@ParametersAreNonnullByDefault
public abstract class StorePdfService extends Service<Void> {

    private static final Logger LOG = LoggerFactory.getLogger(StorePdfService.class);

    public static final String PDF_FILE_ENDING = ".pdf";

    /**
     * Holds the last success notification so openPdf() can hide it; a later showSuccess() replaces
     * it.
     */
    private Popup popup;

    protected void showSuccess(final Path pdfPath) {
        this.popup = Notifications.create().title(I18N.translate(StorePdfService.class, "PdfService.Success.Title"))
                .text(I18N.translate(StorePdfService.class, "PdfService.Success.Text"))
                .action(new Action(I18N.translate(StorePdfService.class, "PdfService.OpenPdf.Text"), e -> this.openPdf(pdfPath)))
                .owner(ServiceLookup.lookup(IApplicationWindow.class)).position(Pos.TOP_RIGHT).showInformation();
    }

    private void openPdf(final Path pdfPath) {
        // The notification is hidden before the PDF is opened, so its action cannot be triggered a
        // second time.
        Notifications.NotificationPopupHandler.getInstance().hide(this.popup, Pos.TOP_RIGHT);
        try {
            Desktop.getDesktop().open(pdfPath.toFile());
        } catch (final Exception ex) {
            LOG.error("Open PDF failed", ex);
            Dialogs.showError(I18N.translate(StorePdfService.class, "PdfService.OpenError.Title"), I18N.translate(StorePdfService.class, "PdfService.OpenError.Text"),
                    "PdfOpenErrorDialog");
        }
    }

    protected void showError(final WorkerStateEvent event) {
        // The exception is logged for both dialog variants below.
        LOG.error("PDF creation failed", event.getSource().getException());
        // The RandomAccessFile opened in StorePdfReportServiceTask.store() throws this exception
        // when the target cannot be opened for writing.
        if (event.getSource().getException() instanceof FileNotFoundException) {
            //If the target file existed, but was write protected or in use
            Dialogs.showError(I18N.translate(StorePdfService.class, "PdfService.TaskError.Title"), //
                    I18N.translate(StorePdfService.class, "PdfService.WriteError.Text"), "CreatePdfErrorDialog");
        } else {
            Dialogs.showError(I18N.translate(StorePdfService.class, "PdfService.TaskError.Title"), //
                    I18N.translate(StorePdfService.class, "PdfService.TaskError.Text"), "CreatePdfErrorDialog");
        }
    }

    /**
     * Show a save dialog for the user to chose a file location into which the PDF document will be stored.
     *
     * @param initialDirectory
     *            Initial directory to open the save dialog. May be {@code null} to open the default directory.
     * @param filename
     *            Default filename for the PDF. May be {@code null} to not include an initial filename.
     * @return If a file was selected, the path to the saved target PDF file; otherwise an empty {@link Optional}.
     */
    protected Optional<Path> showSaveDialog(@Nullable final String initialDirectory, //
            @Nullable final String filename) {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(I18N.translate(StorePdfService.class, "PdfService.SaveAs.Text"));
        final Path initialDir = this.getInitialDirectory(initialDirectory);
        if (initialDir != null) {
            // With no initial directory set, FileChooser falls back to its own default location.
            fileChooser.setInitialDirectory(initialDir.toFile());
        }
        //Set an initial filename
        fileChooser.setInitialFileName(filename);
        // The filter only limits which files are shown; the ".pdf" ending is added later by
        // StorePdfReportServiceTask.addFileEndingIfNeeded().
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("PDF files (*.pdf)", "*.pdf"));
        // The chooser has no owner window; a dismissed dialog returns null, which becomes an empty
        // Optional.
        return Optional.ofNullable(fileChooser.showSaveDialog(null)).map(File::toPath);
    }

    /**
     * Returns the initial directory to be used for the save dialog. Will return {@code null} if no initial directory could
     * be determined.
     *
     * @param initialDirectory
     *            Directory of the previous used save dialog. May be {@code null} if not set, e.g. the save dialog was never
     *            opened.
     * @return Path a the initial directory in which the save dialog to save the PDF file will be opened. May be {@code null}
     *         to select a default directory.
     */
    @Nullable
    private Path getInitialDirectory(@Nullable final String initialDirectory) {
        //Check if we have a previously used save location
        if (Strings.isNotBlank(initialDirectory)) {
            // The order of preference is: the previous directory if it still exists, then
            // "<user.home>/Documents", then user.home itself, then null.
            final Path path = Paths.get(initialDirectory);
            if (Files.exists(path)) {
                //If the previous used directory still exists, use it
                return path;
            }
        }
        //If no save dialog was used yet, use the user home directory
        final String userHome = System.getProperty("user.home");
        if (userHome == null) {
            return null;
        }
        final Path userHomePath = Paths.get(userHome);
        // Returning null here lets the file chooser pick its default location instead of failing
        // on a missing home directory.
        if (Files.notExists(userHomePath)) {
            return null;
        }
        final Path userDocumentsPath = FileSystems.getDefault().getPath(userHome, "Documents");
        // For example, with user.home "/home/x", this returns "/home/x/Documents" if that
        // directory exists, otherwise "/home/x".
        return Files.exists(userDocumentsPath) ? userDocumentsPath : userHomePath;
    }

}
