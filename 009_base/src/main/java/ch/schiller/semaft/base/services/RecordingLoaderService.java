/*
 * Loads a Recording in the background through a RecordingLoadTask and produces the recording
 * paired with its RecordingData. Each start sets a wait cursor on the application window and, if
 * enabled, arms a one-second timer that opens a progress dialog. The dialog's bar follows the
 * service's progress, and its Cancel button cancels the service. Success, cancellation and failure
 * all run loaderFinished, which stops the timer, restores the cursor and closes any open dialog.
 * Failure then shows an error dialog chosen by the exception's type.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.storage.LocalFileCorruptException;
import ch.schiller.persistence.spi.storage.StorageException;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.IApplicationWindow;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.scene.Cursor;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;
import javafx.util.Duration;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JavaFX {@link Service} to download a {@link Recording} from the server.
 */
public final class RecordingLoaderService extends Service<Pair<Recording, RecordingData>> {

    private static final Logger LOG = LoggerFactory.getLogger(RecordingLoaderService.class);

    /**
     * A load that ends within this delay never shows the dialog, because loaderFinished stops the
     * timer before its key frame fires.
     */
    private static final Duration DOWNLOAD_POPUP_DELAY = Duration.millis(1000);

    private final Timeline popupDelayTimer;
    private final boolean showDownloadDialog;

    private Recording recording;

    /**
     * Stays null until the timer fires, and is cleared again by loaderFinished.
     */
    private FTDialog downloadDialog;

    /**
     * Create a new recording loader service.
     *
     * @param showDownloadDialog
     *            Whether to display a dialog showing the download progress. If {@code false}, the dialog will not be
     *            shown.
     */
    public RecordingLoaderService(final boolean showDownloadDialog) {
        this.showDownloadDialog = showDownloadDialog;
        // The Timeline runs once by default, so the key frame's handler opens the dialog once per
        // play.
        this.popupDelayTimer = new Timeline(new KeyFrame(DOWNLOAD_POPUP_DELAY, this::showDownloadDialog));
    }

    /**
     * Trigger the execution of the service with the specified {@link Recording}.
     *
     * @param recording
     *            The recording to load.
     */
    public void loadRecording(final Recording recording) {
        // This must be set before restart, because createTask reads the field when the new task is
        // built.
        this.recording = recording;
        this.restart();
    }

    @Override
    public void restart() {
        final IApplicationWindow applicationWindow = ServiceLookup.lookup(IApplicationWindow.class);
        applicationWindow.getScene().setCursor(Cursor.WAIT);
        // The timer starts only after super.restart, so the dialog appears only for a task that
        // has actually started.
        super.restart();
        if (this.showDownloadDialog) {
            this.popupDelayTimer.play();
        }
    }

    @Override
    protected Task<Pair<Recording, RecordingData>> createTask() {
        return new RecordingLoadTask(this.recording);
    }

    @Override
    protected void succeeded() {
        this.loaderFinished();
    }

    @Override
    protected void cancelled() {
        this.loaderFinished();
    }

    @Override
    protected void failed() {
        // Runs first, so the cursor is reset and the progress dialog is closed before the error
        // dialog appears.
        this.loaderFinished();
        final Throwable ex = this.getException();
        // This is tested before StorageException, so if the corrupt-file exception is also a
        // StorageException, it still gets the corrupt-file message.
        if (ex instanceof LocalFileCorruptException) {
            //Thrown if the local saved file can not be read
            LOG.info("The recording file could not be openend. The local recording file is corrupted", ex);
            Dialogs.showError(I18N.translate(RecordingLoaderService.class, "RecordingLoader.LocalFileCorrupted.Title"), //
                    I18N.translate(RecordingLoaderService.class, "RecordingLoader.LocalFileCorrupted.TextMsg"), //
                    "CorruptFileErrorDialog");
        } else if (ex instanceof StorageException) {
            LOG.error("Downloading of recording [" + this.recording.getId() + "] failed.", ex);
            Dialogs.showError(I18N.translate(RecordingLoaderService.class, "RecordingLoader.FileDownloadFailed.Title"), //
                    I18N.translate(RecordingLoaderService.class, "RecordingLoader.FileDownloadFailed.TextMsg"), //
                    "OpenRecordingErrorDialog");
        } else {
            LOG.error("Loading recording [" + this.recording.getId() + "] failed.", ex);
            Dialogs.showError(I18N.translate(RecordingLoaderService.class, "RecordingLoader.FileLoadFailed.Title"), //
                    I18N.translate(RecordingLoaderService.class, "RecordingLoader.FileLoadFailed.TextMsg"), //
                    "LoadRecordingErrorDialog");
        }

    }

    private void loaderFinished() {
        this.popupDelayTimer.stop();
        final IApplicationWindow applicationWindow = ServiceLookup.lookup(IApplicationWindow.class);
        applicationWindow.getScene().setCursor(Cursor.DEFAULT);
        // The dialog exists only if the timer fired before the load ended. Nulling it stops a
        // later run from closing a dialog that is already gone.
        if (this.downloadDialog != null) {
            this.downloadDialog.close();
            this.downloadDialog = null;
        }
    }

    private void showDownloadDialog(final ActionEvent event) {
        final ProgressBar downloadProgress = new ProgressBar();
        // The bar follows the service's progress, and the binding ends when the dialog and its bar
        // are discarded.
        downloadProgress.progressProperty().bind(this.progressProperty());
        // Integer.MAX_VALUE lifts the width cap so the bar stretches across the filled VBox.
        downloadProgress.setMaxWidth(Integer.MAX_VALUE);

        final VBox vbox = new VBox(downloadProgress);
        vbox.getStyleClass().add("downloaddialog-vbox");
        vbox.setFillWidth(true);
        vbox.setMaxWidth(Integer.MAX_VALUE);
        this.downloadDialog = new FTDialog(I18N.translate(RecordingLoaderService.class, "RecordingLoader.DownloadDialog.Title"), //
                SchillerIconViewFactory.createGlyph(ESchillerIcon.DOWNLOAD), //
                "RecordingDownloadDialog");
        this.downloadDialog.getDialogPane().setContent(vbox);
        this.downloadDialog.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);
        this.downloadDialog.getDialogPane().getScene().setCursor(Cursor.WAIT);
        // The handler runs however the dialog is hidden. It cancels only on a Cancel result, and
        // the cancelled() callback then runs loaderFinished.
        this.downloadDialog.setOnHidden(e -> {
            if (this.downloadDialog.getResult() == ButtonType.CANCEL) {
                this.cancel();
            }
        });

        // show() returns at once, so the timer's handler does not block while the dialog is open.
        this.downloadDialog.show();
    }

}
