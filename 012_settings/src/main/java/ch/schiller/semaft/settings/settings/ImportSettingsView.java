/*
 * Lets the user pick a settings XML file and import it through a SettingsImportService whose
 * import file is bound to this view's importFile property. The path field, through
 * ImportFileConverter, and the file chooser both write to that property. The import button
 * restarts the service when a file is set, the model is unlocked and no import is running. Each
 * resume clears the chosen file. The whole view is disabled unless the user holds all three
 * privileges AdjustUserSettings, AdjustSystemSettings and ElevateSettings. The service's outcome
 * is shown as an error dialog or a success balloon.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.settings.ESettingsViews;
import ch.schiller.settings.SettingsModel;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

import javax.xml.bind.ValidationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ImportSettingsView extends ActivityView {

    private static final Logger LOG = LoggerFactory.getLogger(ImportSettingsView.class);

    /**
     * Null until an existing file is chosen or typed. Null keeps the import button disabled, and
     * the property is set back to null on every resume.
     */
    private final ObjectProperty<File> importFile = new SimpleObjectProperty<>();

    private final SettingsModel settingsModel;
    private final SettingsImportService importService;

    /**
     * Instantiates a new import settings view.
     *
     * @param settingsModel The settingsModel.
     * @param navigator The navigator.
     */
    public ImportSettingsView(final SettingsModel settingsModel, final Navigator navigator) {
        super(navigator, ESettingsViews.ImportSettingsView, ESchillerIcon.IMPORT.createIconLabel());

        this.settingsModel = settingsModel;
        importService = new SettingsImportService();
        // Binding lets the service read whichever file is set at the moment it runs.
        importService.importFileProperty().bind(importFile);

        importService.setOnFailed((e) -> importFailed(e.getSource().getException()));
        importService.setOnSucceeded((e) -> importFinished());

        // Each privilege's observable value is negated and the three results are or-ed, so lacking
        // any one of the three privileges disables the view. Only with all three held is the
        // binding false and the view enabled.
        disableProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustUserSettings).not().or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.AdjustSystemSettings).not()).or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ElevateSettings).not()));
    }

    @Override
    protected Region onCreate() {
        final Label infoLabel = new Label(I18N.translate(ImportSettingsView.class, "ImportSettingsView.Info"));
        infoLabel.setWrapText(true);
        infoLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.INFO_CIRCLE));
        infoLabel.getStyleClass().add("info-label");

        final Label fileLabel = new Label(I18N.translate(ImportSettingsView.class, "ImportSettingsView.File"));

        final TextField fileTextField = new TextField();
        // Typed text goes through ImportFileConverter, so a blank entry or a path that does not
        // exist sets importFile to null.
        fileTextField.textProperty().bindBidirectional(importFile, new ImportFileConverter());
        fileTextField.disableProperty().bind(settingsModel.lockedProperty());

        final Button selectFileButton = new Button(I18N.translate(ImportSettingsView.class, "ImportSettingsView.SelectImportFile"));
        selectFileButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.FILE));
        selectFileButton.setMaxWidth(Integer.MAX_VALUE);
        selectFileButton.disableProperty().bind(settingsModel.lockedProperty());

        selectFileButton.setOnAction((event) -> {
            final FileChooser fileChooser = new FileChooser();

            // The chooser starts in the current file's folder only when that file has a parent
            // that is an existing directory; otherwise the chooser's own default is used.
            if (importFile.get() != null && importFile.get().getParentFile() != null && importFile.get().getParentFile().isDirectory()) {
                fileChooser.setInitialDirectory(importFile.get().getParentFile());
            }

            fileChooser.setTitle(I18N.translate(ImportSettingsView.class, "ImportSettingsView.Filechooser.Title"));
            // Only files matching *.xml are offered, under a translated filter label.
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(I18N.translate(ImportSettingsView.class, "ImportSettingsView.FileFilter"), "*.xml"));
            // A cancelled dialog returns null and leaves the current file unchanged.
            final File file = fileChooser.showOpenDialog(null);

            if (file != null) {
                importFile.set(file);
            }
        });

        final Button importButton = new Button(I18N.translate(ImportSettingsView.class, "ImportSettingsView.ImportSettings"), SchillerIconViewFactory.createGlyph(ESchillerIcon.IMPORT));
        importButton.setOnAction((e) -> importService.restart());
        // Enabled only when no import runs, the model is unlocked and a file is set.
        importButton.disableProperty().bind(importService.runningProperty().or(settingsModel.lockedProperty()).or(importFile.isNull()));
        importButton.setMaxWidth(Integer.MAX_VALUE);

        GridPane.setHgrow(fileLabel, Priority.NEVER);

        GridPane.setHgrow(fileTextField, Priority.ALWAYS);

        GridPane.setHgrow(selectFileButton, Priority.NEVER);
        GridPane.setHgrow(importButton, Priority.NEVER);

        final GridPane grid = new GridPane();
        grid.getStyleClass().add("settings-view-grid");
        grid.add(infoLabel, 0, 0, Integer.MAX_VALUE, 1);
        grid.addRow(1, fileLabel, fileTextField, selectFileButton);
        // The import button sits alone in column 2 of row 2, under the select button.
        grid.add(importButton, 2, 2);

        final VBox vbox = new VBox();
        vbox.getStyleClass().add("settings-view-vbox");
        vbox.getChildren().addAll(new Separator(Orientation.HORIZONTAL), grid, new Separator(Orientation.HORIZONTAL));
        return vbox;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the file on each resume means a file must be picked again after returning to
        // the view.
        importFile.set(null);
    }

    private void importFailed(final Throwable t) {
        LOG.error("Error importing settings.", t);

        // Only a ValidationException puts its message into the dialog. Any other failure uses the
        // same texts with an empty string as the message argument, and in both cases the full
        // exception is logged.
        if (t instanceof ValidationException) {
            Dialogs.showError(I18N.translate(ImportSettingsView.class, "ImportSettingsView.SettingsImportFailed.Dialog.Title"),
                              I18N.translate(ImportSettingsView.class, "ImportSettingsView.SettingsImportFailed.Dialog.Message", t.getMessage()),
                              "SettingsImportErrorDialog");

        } else {
            Dialogs.showError(I18N.translate(ImportSettingsView.class, "ImportSettingsView.SettingsImportFailed.Dialog.Title"),
                              I18N.translate(ImportSettingsView.class, "ImportSettingsView.SettingsImportFailed.Dialog.Message", ""),
                              "SettingsImportErrorDialog");
        }

    }

    private void importFinished() {
        Dialogs.showSuccessBalloon(I18N.translate(ImportSettingsView.class, "ImportSettingsView.SettingsImportFinished.Dialog.Title"), I18N.translate(ImportSettingsView.class, "ImportSettingsView.SettingsImportFinished.Dialog.Message"));
    }

    private static class ImportFileConverter extends StringConverter<File> {

        @Override
        public File fromString(final String file) {

            // Blank text, as judged by Strings.isBlank, maps to no file.
            if (Strings.isBlank(file)) { return null; }

            final Path path = Paths.get(file);

            // Files.notExists is true only when the path is known to be absent, so a path whose
            // existence cannot be checked is still accepted as a file.
            if (Files.notExists(path)) { return null; }

            return path.toFile();
        }

        @Override
        public String toString(final File file) {

            if (file == null) { return null; }

            // Shows the absolute path, so a relative file is displayed resolved against the
            // working directory.
            return file.getAbsolutePath();
        }
    }
}
