/*
 * Lets the user export the global settings to a chosen directory under a chosen file name. The
 * constructor binds the view's exportTarget and exportFilename properties into a
 * SettingsExportService. The text fields and directory chooser built in onCreate write to those
 * same properties, so the service reads what the screen shows. The export button starts the
 * service and is disabled while it runs, while the settings model is locked, or while the target
 * or the name is missing. Each resume resets the file name to a default built from the device
 * model and version. The outcome is reported by an error dialog or a success balloon.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.settings.ESettingsViews;
import ch.schiller.settings.SettingsModel;
import ch.schiller.settings.io.EImportExportMode;
import ch.schiller.settings.io.SettingsExportService;
import ch.schiller.settings.io.SettingsSetLocation;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.io.File;
import java.nio.file.Paths;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExportSettingsView extends ActivityView {

    private static final Logger LOG = LoggerFactory.getLogger(ExportSettingsView.class);

    /**
     * Format with two %s slots, filled in order with the device model and the version name; a
     * model "AB" with version "2.0" gives "AB-2.0-Settings.xml".
     */
    private static final String DEFAULT_FILE_NAME = "%s-%s-Settings.xml";

    /**
     * Null until a directory is chosen or a path is typed; the export button stays disabled while
     * it is null.
     */
    private final ObjectProperty<SettingsSetLocation> exportTarget = new SimpleObjectProperty<>();
    /**
     * Used by the service as the settings set name; refilled with the default on every resume.
     */
    private final StringProperty exportFilename = new SimpleStringProperty();

    private final SettingsModel settingsModel;
    private final SettingsExportService exportService;

    /**
     * Instantiates a new export settings view.
     *
     * @param settingsModel The settingsModel.
     * @param navigator The navigator.
     */
    public ExportSettingsView(final SettingsModel settingsModel, final Navigator navigator) {
        super(navigator, ESettingsViews.ExportSettingsView, ESchillerIcon.EXPORT.createIconLabel());

        this.settingsModel = settingsModel;

        // The service is bound rather than given values, so it reads the current target and name
        // whenever it runs. exportOnlyGlobals is set to true once and is not changed in this view.
        exportService = new SettingsExportService();
        exportService.settingsSetNameProperty().bind(exportFilename);
        exportService.exportOnlyGlobalsProperty().set(true);
        exportService.locationProperty().bind(exportTarget);

        // The failure handler passes the service's stored exception to exportFailed for logging;
        // success shows only a balloon.
        exportService.setOnFailed((e) -> exportFailed(e.getSource().getException()));
        exportService.setOnSucceeded((e) -> exportFinished());
    }

    @Override
    protected Region onCreate() {
        final Label infoLabel = new Label(I18N.translate(ExportSettingsView.class, "ExportSettingsView.Info"));
        infoLabel.setWrapText(true);
        infoLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.INFO_CIRCLE));
        infoLabel.getStyleClass().add("info-label");

        final Label targetLabel = new Label(I18N.translate(ExportSettingsView.class, "ExportSettingsView.ExportTarget"));
        final Label filenameLabel = new Label(I18N.translate(ExportSettingsView.class, "ExportSettingsView.FileName"));

        final TextField targetTextField = new TextField();
        // The converter turns typed text into a USB location and back, so typing a path has the
        // same effect as choosing one. An empty field sets the target to null.
        targetTextField.textProperty().bindBidirectional(exportTarget, new ExportTargetConverter());

        final TextField filenameTextField = new TextField();
        filenameTextField.textProperty().bindBidirectional(exportFilename);
        // Editing the file name is blocked while the settings model is locked, as is the directory
        // button below.
        filenameTextField.disableProperty().bind(settingsModel.lockedProperty());

        final Button directoryButton = new Button(I18N.translate(ExportSettingsView.class, "ExportSettingsView.SelectDirectory"));
        directoryButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.FOLDER));
        directoryButton.setMaxWidth(Integer.MAX_VALUE);
        directoryButton.disableProperty().bind(settingsModel.lockedProperty());

        directoryButton.setOnAction((event) -> {
            final DirectoryChooser directoryChooser = new DirectoryChooser();

            if (exportTarget.get() != null && new File(exportTarget.get().getURI().getPath()).isDirectory()) {
                // Starts the chooser in the current target directory, taken from the location's
                // URI path, when it names an existing folder.
                directoryChooser.setInitialDirectory(new File(exportTarget.get().getURI().getPath()));
            }

            directoryChooser.setTitle(I18N.translate(ExportSettingsView.class, "ExportSettingsView.Filechooser.Title"));
            // showDialog(null) opens the chooser with no owner window and returns null on cancel,
            // which leaves the current target as it is.
            final File file = directoryChooser.showDialog(null);

            if (file != null) {
                // A chosen folder always becomes a USB-mode location built from that folder's URI.
                exportTarget.set(new SettingsSetLocation(EImportExportMode.USB, file.toURI()));
            }
        });

        final Button exportButton = new Button(I18N.translate(ExportSettingsView.class, "ExportSettingsView.ExportSettings"), SchillerIconViewFactory.createGlyph(ESchillerIcon.EXPORT));
        exportButton.setOnAction((e) -> exportService.restart());
        // The button is enabled only when the service is idle, the model is unlocked, a target is
        // set and the name is non-empty. The binding re-evaluates whenever any of these changes.
        exportButton.disableProperty().bind(exportService.runningProperty().or(settingsModel.lockedProperty()).or(exportTarget.isNull())
                                            .or(exportFilename.isEmpty()));
        exportButton.setMaxWidth(Integer.MAX_VALUE);

        GridPane.setHgrow(targetLabel, Priority.NEVER);
        GridPane.setHgrow(filenameLabel, Priority.NEVER);

        GridPane.setHgrow(targetTextField, Priority.ALWAYS);
        GridPane.setHgrow(filenameTextField, Priority.ALWAYS);

        GridPane.setHgrow(directoryButton, Priority.NEVER);
        GridPane.setHgrow(exportButton, Priority.NEVER);

        final GridPane grid = new GridPane();
        grid.getStyleClass().add("settings-view-grid");
        // The info label spans every column of the first row. Rows 1 and 2 put a label, a text
        // field and a button into three columns, and only the text fields grow horizontally.
        grid.add(infoLabel, 0, 0, Integer.MAX_VALUE, 1);
        grid.addRow(1, targetLabel, targetTextField, directoryButton);
        grid.addRow(2, filenameLabel, filenameTextField, exportButton);

        final VBox vbox = new VBox();
        vbox.getStyleClass().add("settings-view-vbox");
        vbox.getChildren().addAll(new Separator(Orientation.HORIZONTAL), grid, new Separator(Orientation.HORIZONTAL));
        return vbox;


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a name edited earlier is replaced with the default each time
        // the view is shown again.
        exportFilename.set(getDefaultFilename());
    }

    private String getDefaultFilename() {
        // Looks up IDeviceInfo twice, once for the model and once for the version name, and
        // formats both into DEFAULT_FILE_NAME.
        return String.format(DEFAULT_FILE_NAME, ServiceLookup.lookup(IDeviceInfo.class).getDeviceModel(),
                             ServiceLookup.lookup(IDeviceInfo.class).getVersion().getVersionName());
    }

    private void exportFailed(final Throwable t) {
        // The exception is only logged; the dialog shows a fixed message without its details.
        LOG.error("Error exporting settings.", t);
        Dialogs.showError(I18N.translate(ExportSettingsView.class, "ExportSettingsView.SettingsExportFailed.Dialog.Title"),
                          I18N.translate(ExportSettingsView.class, "ExportSettingsView.SettingsExportFailed.Dialog.Message"),
                          "SettingsExportErrorDialog");
    }

    private void exportFinished() {
        Dialogs.showSuccessBalloon(I18N.translate(ExportSettingsView.class, "ExportSettingsView.SettingsExportFinished.Dialog.Title"),
                                   I18N.translate(ExportSettingsView.class, "ExportSettingsView.SettingsExportFinished.Dialog.Message"));
    }

    private static class ExportTargetConverter extends StringConverter<SettingsSetLocation> {

        @Override
        public SettingsSetLocation fromString(final String path) {

            // Null or empty text maps to no target, which disables the export button.
            if (path == null || path.isEmpty()) { return null; }

            // Any other text is read as a file system path and stored as a USB-mode location with
            // that path's URI. On a Unix-like system, typing "/media/usb" gives a file URI for
            // that path.
            return new SettingsSetLocation(EImportExportMode.USB, Paths.get(path).toUri());
        }

        @Override
        public String toString(final SettingsSetLocation path) {
            if (path == null) { return null; }

            // Turns the location's URI back into a platform path string. Paths.get(URI) accepts
            // only URIs that an installed file system provider handles, such as file URIs.
            return Paths.get(path.getURI()).toString();
        }
    }
}
