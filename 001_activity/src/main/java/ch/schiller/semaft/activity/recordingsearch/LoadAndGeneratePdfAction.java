/*
 * Toolbar action that writes PDF reports for the selected recordings, using a background service,
 * into a chosen or default directory. The owner fills the selection through getSelectedRecordings.
 * onResume disables the action when nothing is selected or the report privilege is missing, and
 * onPause removes that binding and cancels a running service. A click runs generatePDFs, which
 * checks preconditions, asks for confirmation above ten recordings, picks a directory and hands
 * both to the service. Success or failure then shows a balloon, and while the service runs the
 * icon becomes a progress indicator.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.DirectoryChooser;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoadAndGeneratePdfAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "LoadAndGeneratePdfAction";
    /**
     * Larger selections need confirmation first: 10 recordings start at once, 11 show a dialog.
     */
    private static final int MAX_COUNT_NO_DIALOG = 10;
    private static final Logger LOG = LoggerFactory.getLogger(LoadAndGeneratePdfAction.class);

    /**
     * One service instance is reused for every run; its success and failure handlers are set once
     * in the constructor.
     */
    private final LoadAndGeneratePdfsService service = new LoadAndGeneratePdfsService();
    /**
     * Filled by the owner and read live each time the action runs.
     */
    private final ObservableList<SimpleRecording> selectedRecordings = FXCollections.observableArrayList();

    public LoadAndGeneratePdfAction() {
        super(KEY, I18N.translate(LoadAndGeneratePdfAction.class, "LoadAndGeneratePdfAction.Text"), null);
        service.setOnSucceeded(event -> showSuccessBalloon());
        service.setOnFailed(event -> showErrorBalloon());

        getStyleClass().add("navigation-action");

        final Label iconLabel = new Label();
        iconLabel.getStyleClass().add("icon-label");
        // The graphic switches to a spinner while the service runs and back to the PDF icon
        // afterwards; both nodes are created once here.
        iconLabel.graphicProperty().bind(Bindings.when(service.runningProperty())
            .then((javafx.scene.Node) new ProgressIndicator())
            .otherwise(ESchillerIcon.PDF_DIRECT.createIconLabel()));
        setGraphic(iconLabel);

        setEventHandler(event -> generatePDFs());
    }

    @Override public void onResume() {
        // A new binding is created on each resume, and onPause unbinds it again. The action is
        // disabled while the selection is empty or the user lacks the report privilege.
        disabledProperty().bind(Bindings.isEmpty(selectedRecordings).or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecordingReport).not()));
    }

    @Override public void onPause() {
        disabledProperty().unbind();
        // Cancelling stops any run still in progress when the activity is paused.
        service.cancel();
    }

    public ObservableList<SimpleRecording> getSelectedRecordings() {
        return selectedRecordings;
    }

    private void generatePDFs() {
        // Clicking while a run is going, or with nothing selected, does nothing.
        if(service.isRunning() || selectedRecordings.isEmpty()) return;
        // A single recording can be exported without a default file name, but two or more need
        // one; otherwise the attempt is only logged and nothing starts.
        if(Strings.isBlank(ReportSettings.DEFAULT_FILE_NAME.get()) && selectedRecordings.size() > 1) {
            LOG.error("No default file name set in report settings");
            return;
        }
        if(selectedRecordings.size() > MAX_COUNT_NO_DIALOG) {
            // Only the YES button starts generation; any other button or closing the dialog starts
            // nothing. The directory is asked for only after confirmation.
            Dialogs.showConfirmation(
                I18N.translate(LoadAndGeneratePdfAction.class, "LoadAndGeneratePdfAction.MultiplePdfs.Title"),
                I18N.translate(LoadAndGeneratePdfAction.class, "LoadAndGeneratePdfAction.MultiplePdfs.Message", selectedRecordings.size()),
                "ConfirmGeneratePdfsDialog")
                .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
                .ifPresent(response -> service.generatePDFs(selectedRecordings, getSelectedDirectory()));
        } else {
            // The directory may be null if the chooser was cancelled; it is passed to the service
            // unchanged.
            service.generatePDFs(selectedRecordings, getSelectedDirectory());
        }
    }

    private String getSelectedDirectory() {
        // The default path is used only when the file dialog is switched off and a non-blank
        // default path is set; otherwise the chooser opens.
        if(!ReportSettings.SHOW_FILE_DIALOG.get() && !Strings.isBlank(ReportSettings.DEFAULT_EXPORT_PATH.get())) {
            return ReportSettings.DEFAULT_EXPORT_PATH.get();
        }
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle(I18N.translate(LoadAndGeneratePdfAction.class, "LoadAndGeneratePdfAction.SaveAs.Text"));
        Path userWritablePath = getUserDir();
        if(userWritablePath != null) {
            chooser.setInitialDirectory(userWritablePath.toFile());
        }
        // No owner window is passed, and null comes back when the user cancels.
        File target = chooser.showDialog(null);
        return target == null ? null : target.getAbsolutePath();
    }

    @Nullable
    private Path getUserDir() {
        // Tries Documents under the home directory, then the home directory itself; returns null
        // when neither is usable, and the chooser then opens without an initial directory.
        String userHome = System.getProperty("user.home");
        if(userHome == null) {
            return null;
        }
        Path userHomePath = Paths.get(userHome);
        if(Files.notExists(userHomePath)) {
            return null;
        }
        Path userDocumentsPath = FileSystems.getDefault().getPath(userHome, "Documents");
        return Files.exists(userDocumentsPath) ? userDocumentsPath : userHomePath;
    }

    /**
     * Static, and registered as the service's failed handler in the constructor.
     */
    private static void showErrorBalloon() {
        Dialogs.showErrorBalloon(I18N.translate(LoadAndGeneratePdfAction.class, "LoadAndGeneratePdfAction.Failed.Title"),
            I18N.translate(LoadAndGeneratePdfAction.class, "LoadAndGeneratePdfAction.Failed.Text"));
    }

    private static void showSuccessBalloon() {
        Dialogs.showSuccessBalloon(I18N.translate(LoadAndGeneratePdfAction.class, "LoadAndGeneratePdfAction.Success.Title"),
            I18N.translate(LoadAndGeneratePdfAction.class, "LoadAndGeneratePdfAction.Success.Text"));
    }
}
