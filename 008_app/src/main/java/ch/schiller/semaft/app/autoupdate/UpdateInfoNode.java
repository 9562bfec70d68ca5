/*
 * Shows a cloud-download indicator in the header when the update server reports a newer version,
 * and drives the path from that check to launching the installer. Once the node enters a scene, it
 * runs the check only if a server is configured, the user may update the system and the server is
 * reachable. A result makes the node visible and opens a notification whose actions show release
 * notes, start an update or skip the version. Updating opens a dialog with an UpdatePane,
 * downloads through a fresh download service and, off macOS, runs the single downloaded file after
 * confirmation. The fields updateInfo, popup and updateDialog carry state between these
 * asynchronous handlers.
 */
package ch.schiller.semaft.app.autoupdate;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.platform.PlatformUtils;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.Notifications;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.semaft.settings.connectivity.UpdateServerSettings;
import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.services.IShutdown;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.update.CheckSchillerUpdateServerService;
import ch.schiller.services.update.DownloadUpdateFilesService;
import ch.schiller.services.update.UpdateInfo;
import ch.schiller.settings.regional.ELanguage;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.header.IHeaderInfo;
import ch.schiller.usermanagement.model.EPrivilege;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.DirectoryChooser;
import javafx.stage.Popup;

import org.controlsfx.control.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link IHeaderInfo} node, indicating if a new update is available on the SUS.
 */
public final class UpdateInfoNode extends VBox implements IHeaderInfo {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateInfoNode.class);
    /**
     * Reused for every check; restarted each time the node is attached to a scene.
     */
    private final CheckSchillerUpdateServerService checkSUSService;
    /**
     * Last notification shown; each notification action hides it before doing its own work.
     */
    private Popup popup = null;
    /**
     * Latest check result, or null when no update is known or checking is not allowed; the icon
     * click and the download handlers read it.
     */
    private UpdateInfo updateInfo;
    /**
     * Set by update() and read by showError and the download service's handlers, so those run only
     * after an update dialog exists.
     */
    private FTDialog updateDialog = null;

    public UpdateInfoNode() {
        this.checkSUSService = new CheckSchillerUpdateServerService(ServiceLookup.lookup(IDeviceInfo.class));
        // A failed check is only logged and leaves visibility unchanged.
        this.checkSUSService.setOnFailed(e -> {
            LOG.error("Error while performing update task", this.checkSUSService.getException());
        });
        // Uses false, so a version the user skipped shows the icon but no popup.
        this.checkSUSService.setOnSucceeded(e -> {
            showUpdateDialog(this.checkSUSService.getValue(), false);
        });

        sceneProperty().addListener((obs, oldV, newV) -> {
            // Runs on every attach to a scene; a detach (null scene) does nothing.
            if (newV != null) {
                checkForUpdate();
            }
        });

        final Label icon = SchillerIconViewFactory.createGlyph(ESchillerIcon.CLOUD_DOWNLOAD);
        getStyleClass().add("autoupdate-info");
        getChildren().add(icon);
        setAlignment(Pos.CENTER);

        // Hidden and excluded from layout until a check returns an update.
        setVisible(false);
        setManaged(false);

        icon.setPickOnBounds(true);
        // Clicking passes true, so the notification reopens even for a skipped version.
        icon.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
            this.showUpdateDialog(this.updateInfo, true);
        });
        icon.setTooltip(new Tooltip(I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.Notification.Title")));
        icon.setCursor(Cursor.HAND);
    }

    private void checkForUpdate() {
        // All three conditions must hold; if any fails, the node is hidden through a null result.
        if (UpdateServerSettings.UPDATE_SERVER_CONFIGURED.get() //
                && ServiceLookup.lookup(ISecuritySubject.class).hasPermissions(EPrivilege.UpdateSystem) //
                && !ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty().get()) {
            checkSUSService.setServerConnectionConfig(createSUServerConfig());
            // restart cancels a check still in progress before starting a new one.
            checkSUSService.restart();
        } else {
            this.showUpdateDialog(null, false);
        }
    }

    private void showUpdateDialog(UpdateInfo updateInfo, boolean showIfSkipped) {
        this.updateInfo = updateInfo;
        // Visibility and layout follow the result, so a null result hides the node and returns.
        setVisible(updateInfo != null);
        setManaged(updateInfo != null);
        if (updateInfo == null) {
            return;
        }

        // A skipped version is shown only on request: with SKIPPED_VERSION 42 and a manifest id of
        // 42, an automatic check stops here with just the icon visible.
        if (updateInfo.getManifest().getVersionId() == UpdateServerSettings.SKIPPED_VERSION.get() && !showIfSkipped) {
            return;
        }

        final String title = I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.Notification.Title");
        final String releaseNoteText = I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.ReleaseNoteAction");
        final String updateText = I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.UpdateAction");
        final String skipText = I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.SkipAction");

        // Each action captures this call's updateInfo, not the field, so later checks do not
        // change what it acts on.
        final Action releaseNoteAction = new Action(releaseNoteText, t -> showReleaseNotes(updateInfo));
        final Action updateAction = new Action(updateText, t -> update(updateInfo));
        final Action skipAction = new Action(skipText, t -> skip((int) updateInfo.getManifest().getVersionId()));

        final WebView webview = new WebView();
        webview.getEngine().setJavaScriptEnabled(false);
        webview.getEngine().loadContent(updateInfo.getManifest().getChangelog());

        // Stored so that showReleaseNotes, update and skip can hide it.
        popup = Notifications.create().title(title).action(releaseNoteAction, updateAction, skipAction)
                .owner(ServiceLookup.lookup(IApplicationWindow.class)).position(Pos.TOP_RIGHT).showInformation();
    }

    private void showReleaseNotes(UpdateInfo updateInfo) {
        // Hides the notification before opening the modal release-notes dialog.
        Notifications.NotificationPopupHandler.getInstance().hide(popup, Pos.TOP_RIGHT);

        final WebView webview = new WebView();
        // JavaScript is turned off before the changelog HTML from the manifest is loaded.
        webview.getEngine().setJavaScriptEnabled(false);
        webview.getEngine().loadContent(updateInfo.getManifest().getChangelog());

        final VBox changelog = new VBox(webview);
        changelog.getStyleClass().add("changelog");

        final FTDialog dialog = new FTDialog(I18N.translate(UpdateInfoNode.class, "UpdateInfoNode.ReleaseNotesDialog.Title"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.CLOUD_DOWNLOAD), "ReleaseNotesDialog");
        dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
        dialog.getDialogPane().setContent(changelog);
        // Only a CLOSE response reopens the notification, with true so it appears even if the
        // version was skipped.
        dialog.showDialogAndWait().filter(response -> response == ButtonType.CLOSE).ifPresent(response -> {
            showUpdateDialog(updateInfo, true);
        });
    }

    private void skip(int versionId) {
        Notifications.NotificationPopupHandler.getInstance().hide(popup, Pos.TOP_RIGHT);
        // Later automatic checks then suppress the popup for this version id; the icon stays
        // visible.
        UpdateServerSettings.SKIPPED_VERSION.set(versionId);
    }

    private void update(UpdateInfo updateInfo) {
        Notifications.NotificationPopupHandler.getInstance().hide(popup, Pos.TOP_RIGHT);

        // A new service per dialog, so its running state, progress and download directory belong
        // to this dialog only.
        final DownloadUpdateFilesService downloadService = createDownloadService();

        updateDialog = new FTDialog(I18N.translate(UpdateInfoNode.class, "UpdateInfoNode.Title"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.CLOUD_DOWNLOAD), "UpdateDialog");
        final ButtonType download = new ButtonType(I18N.translate(UpdateInfoNode.class, "UpdateInfoNode.Download"), ButtonBar.ButtonData.YES);
        final ButtonType cancel = new ButtonType(I18N.translate(UpdateInfoNode.class, "UpdateInfoNode.Cancel"), ButtonBar.ButtonData.NO);
        final ButtonType saveAs = new ButtonType(I18N.translate(UpdateInfoNode.class, "UpdateInfoNode.SaveAs"), ButtonBar.ButtonData.OTHER);

        updateDialog.addButton(download, "Download");
        updateDialog.addButton(cancel, "Cancel");
        updateDialog.addButton(saveAs, "SaveAs");
        final Button saveAsButton = (Button) updateDialog.getDialogPane().lookupButton(saveAs);
        // Save As and Download are disabled while a download runs, so a second download cannot
        // start from this dialog.
        saveAsButton.disableProperty().bind(downloadService.runningProperty());
        // Runs as an event filter so it can consume the action before the dialog's own button
        // handling.
        saveAsButton.addEventFilter(ActionEvent.ACTION, e -> saveAs(downloadService, e));

        final Button downloadButton = (Button) updateDialog.getDialogPane().lookupButton(download);
        downloadButton.setDefaultButton(true);
        downloadButton.disableProperty().bind(downloadService.runningProperty());

        final Button cancelButton = (Button) updateDialog.getDialogPane().lookupButton(cancel);
        cancelButton.setOnAction(e -> {
            downloadService.cancel();
        });

        // macOS lets the user pick the folder; other systems download into a temporary directory.
        downloadButton.addEventFilter(ActionEvent.ACTION, e -> {
            if (PlatformUtils.IS_OS_MAC_OSX) {
                downloadForMac(downloadService, e);
            } else {
                downloadForWindows(downloadService, e);
            }
        });

        updateDialog.getDialogPane().setContent(new UpdatePane(downloadService, updateInfo.getManifest()));
        updateDialog.show();
    }

    private void saveAs(DownloadUpdateFilesService downloadService, ActionEvent event) {
        final DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle(I18N.translate(UpdateInfoNode.class, "UpdateInfoNode.SelectTargetLocation"));

        // A dismissed chooser returns null, and the event is then left unconsumed.
        final File target = chooser.showDialog(null);
        if (target == null) {
            return;
        }

        // A random subfolder keeps the downloaded files apart from anything already in the chosen
        // folder.
        downloadService.setDownloadDir(target.toPath().resolve(UUID.randomUUID().toString()));
        this.downloadUpdate(downloadService, this.updateInfo);
        // Consuming the action stops the dialog's normal button handling, so the dialog stays open
        // to show progress.
        event.consume();
    }

    private void downloadForMac(DownloadUpdateFilesService downloadService, ActionEvent event) {
        // The user selects the directory the update is downloaded into.
        final DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle(I18N.translate(UpdateInfoNode.class, "UpdateInfoNode.SelectTargetLocation"));

        final File target = chooser.showDialog(null);
        if (target == null) {
            return;
        }

        // Unlike Save As, the chosen folder is used directly, with no subfolder.
        downloadService.setDownloadDir(target.toPath());
        downloadUpdate(downloadService, this.updateInfo);
        event.consume();
    }

    /**
     * Downloads the update into a newly created temporary directory.
     */
    private void downloadForWindows(DownloadUpdateFilesService downloadService, ActionEvent event) {
        try {
            // Creates a new directory in the default temp location, named with a random prefix.
            downloadService.setDownloadDir(Files.createTempDirectory(UUID.randomUUID().toString()));
        } catch (IOException ioe) {
            LOG.error("Error creating temporary directory for update download.", ioe);
            // showError hides the update dialog, and no download starts.
            showError(ioe);
            return;
        }

        downloadUpdate(downloadService, this.updateInfo);
        event.consume();
    }

    private void downloadUpdate(DownloadUpdateFilesService downloadService, UpdateInfo updateInfo) {
        // The server config is rebuilt from the current settings on each download, and signature
        // validation is switched on before every restart.
        downloadService.setServerConfig(createSUServerConfig());
        downloadService.setLocale(BootstrapSettingsProvider.LANGUAGE.get().getLocale());
        downloadService.setUpdateInfo(updateInfo);
        downloadService.setSignatureValidationEnabled(true);
        downloadService.restart();
    }

    /**
     * @return {@link ServerConnectionConfig} with default values for SUS.
     */
    private ServerConnectionConfig createSUServerConfig() {
        final ServerConnectionConfig config = new ServerConnectionConfig();
        // Connects over plain http, takes host and port from the settings and sends no
        // credentials.
        config.setProtocol("http");
        config.setHost(UpdateServerSettings.HOST.get());
        config.setPort(UpdateServerSettings.PORT.get());
        config.setServer("SUS");
        config.setUid(null);
        config.setPwd(null);
        return config;
    }

    private void showError(Throwable exception) {
        // Requires that update() has set updateDialog; the dialog is hidden before the error is
        // shown.
        updateDialog.hide();
        Dialogs.showError(I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.UpdateError.Title"),
                I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.UpdateError.Message", exception.getLocalizedMessage()),
                "UpdateErrorDialog");
    }

    private DownloadUpdateFilesService createDownloadService() {
        final DownloadUpdateFilesService service = new DownloadUpdateFilesService();
        // Fixed hardware id; the module name comes from the program data's platform.
        service.setHardwareId(0x00);
        service.setModuleName(ServiceLookup.lookup(AbstractProgramData.class).getPlatform());
        service.setOnSucceeded(e -> {
            updateDialog.close();

            // On macOS the user only gets information, and no installer is started from here.
            if (PlatformUtils.IS_OS_MAC_OSX) {
                Dialogs.showInfo(I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.MacUpdateDownloadDialog.Title"),
                        I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.MacUpdateDownloadDialog.Message"),
                        "MacUpdateDownloadDialog");
            } else {
                final Optional<ButtonType> answer = Dialogs.showConfirmation(
                        I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.StartUpdate.Title"),
                        I18N.translate(UpdateInfoNode.class, "UpdateTaskNode.StartUpdate.Message"), "ConfirmUpdateStartDialog");

                // Only a YES answer starts the update, passing the download directory and the file
                // paths the service returned.
                answer.filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES).ifPresent(response -> {
                    startUpdate(service.getDownloadDir(), service.getValue());
                });
            }
        });
        service.setOnFailed(e -> {
            showError(service.getException());
        });
        return service;
    }

    private void startUpdate(Path targetDir, List<Path> updateFiles) {
        try {
            // Exactly one file is required: a list of 0 or 2 throws IllegalStateException, which
            // the IOException catch below does not handle.
            if (updateFiles.isEmpty() || updateFiles.size() > 1) {
                throw new IllegalStateException("SemaFT Update must contain one file");
            }

            final Path baseDir = targetDir.toAbsolutePath().normalize();
            // Normalizing both paths removes ".." steps; with base /tmp/abc, a file "../x.exe"
            // becomes /tmp/x.exe and fails the check below.
            final Path targetPath = baseDir.resolve(updateFiles.get(0)).normalize();

            if (!targetPath.startsWith(baseDir)) {
                throw new IOException("Installer path outside of download directory:"
                        + targetPath.toString());
            }

            if (!Files.exists(targetPath) || !Files.isReadable(targetPath)) {
                throw new IOException("Installer not accessible or not existing at path:"
                        + targetPath.toAbsolutePath().toString());
            }

            // The platform-specific program data builds the command for the checked installer
            // path.
            final String[] commands = ServiceLookup.lookup(AbstractProgramData.class).getPlatformUpdateCommand(targetPath);

            LOG.info("Running update command: {}", Strings.join(Arrays.asList(commands), ","));
            final ProcessBuilder pb = new ProcessBuilder(commands);
            // The process is started without waiting for it, and the application then shuts down.
            pb.start();
            ServiceLookup.lookup(IShutdown.class).shutdown(true);
        } catch (IOException ioe) {
            LOG.error("Error starting update", ioe);
            showError(ioe);
        }
    }
}
