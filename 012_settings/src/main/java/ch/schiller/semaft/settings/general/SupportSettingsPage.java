/*
 * Lets the user keep a named list of external programs, each with a file path, and start one
 * directly from the page. On display the stored entries are copied into an observable list. A
 * choice box shows them sorted by name, and the first entry is selected. The path text field
 * always shows the selected entry. A change of selection first writes the field's text back into
 * the previously selected entry, then loads the new entry's path. Hiding the page saves the
 * current entry the same way and then stores a new setting built from the whole list. New and Edit
 * share one dialog builder, which rejects blank or duplicate names.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SupportSettingsPage extends AbstractSettingsPage {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(SupportSettingsPage.class);

    /**
     * Two-way bound to the choice box value, so a pick in the box and a set from code both reach
     * the constructor's listener, which saves the old entry's path and loads the new one.
     */
    private final ObjectProperty<SupportSetting.Executable> selectedExecutable = new SimpleObjectProperty<>();
    /**
     * Bound to the name field of the New dialog, and read after Save to name the new entry.
     */
    private final StringProperty newExecutableName = new SimpleStringProperty();
    /**
     * Bound to the name field of the Edit dialog; it is pre-filled with the current name before
     * the dialog opens.
     */
    private final StringProperty editExecutableName = new SimpleStringProperty();
    /**
     * Backing list that every add, replace and remove goes to; the entries are mutable, and their
     * names and paths are changed in place.
     */
    private final ObservableList<SupportSetting.Executable> executables = FXCollections.observableArrayList();
    /**
     * Read-only view sorted with String.compareTo, which is case-sensitive, so "Zeta" sorts before
     * "alpha" because uppercase letters come first in UTF-16.
     */
    private final SortedList<SupportSetting.Executable> sortedExecutables = new SortedList<>(executables,
            (executable1, executable2) -> executable1.getName().compareTo(executable2.getName()));

    /**
     * Created in createSettingsPageNode, and it must exist before the selection first changes,
     * because the selection listener reads and writes its text.
     */
    private TextField executableField;

    /**
     * Creates an new instance of the class {@link SupportSettingsPage}.
     */
    public SupportSettingsPage() {
        super(I18N.translate(SupportSettingsPage.class, "settings.general.support.title"), null);
        selectedExecutable.addListener((obs, oldValue, newValue) -> loadExecutable(oldValue, newValue));
    }

    public Collection<String> getSearchKeys() {
        return Collections.singleton(SupportSettings.EXECUTABLES.getDisplayName());
    }

    @Override
    public void onDisplay() {
        super.onDisplay();
        // Replaces the working list with the stored entries each time the page is shown, so
        // unsaved edits from a previous display are not kept.
        executables.setAll(SupportSettings.EXECUTABLES.get().getExecutables());
        // Picks the entry that comes first by name; if the list is empty, the selection is left as
        // it was.
        selectFirstExecutable();
    }

    @Override
    public void onHide() {
        super.onHide();
        // The path is only copied into an entry when the selection changes, so the field's current
        // text is saved explicitly here, before storing; otherwise the last typed path would be
        // lost.
        updateExecutable(selectedExecutable.get());
        SupportSettings.EXECUTABLES.set(new SupportSetting(executables));
    }

    protected Node createSettingsPageNode() {
        SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        ChoiceBox<SupportSetting.Executable> executablesBox = new ChoiceBox<>(sortedExecutables);
        executablesBox.setId("ExecutableChoiceBox");
        executablesBox.setMaxWidth(Integer.MAX_VALUE);
        executablesBox.setConverter(new ExecutableConverter());
        // With no entries there is nothing to choose, so the box is disabled while the sorted view
        // has size 0.
        executablesBox.disableProperty().bind(Bindings.size(sortedExecutables).isEqualTo(0));
        selectedExecutable.bindBidirectional(executablesBox.valueProperty());

        Button newButton = new Button(null, ESchillerIcon.PLUS.createIconLabel());
        newButton.setId("newExecutableButton");
        // The New button passes no extra condition, so it is governed only by the setting's level
        // and stays usable with nothing selected.
        newButton.disableProperty().bind(builder.getDisableBinding(null, SupportSettings.EXECUTABLES.getLevel()));
        newButton.setOnAction((event) -> onNewExecutable());

        Button editButton = new Button(null, ESchillerIcon.EDIT.createIconLabel());
        editButton.setId("EditExecutableButton");
        editButton.disableProperty().bind(builder.getDisableBinding(selectedExecutable.isNull(),
                SupportSettings.EXECUTABLES.getLevel()));
        editButton.setOnAction((event) -> onEditExecutable());

        Button deleteButton = new Button(null, ESchillerIcon.TRASH.createIconLabel());
        deleteButton.setId("DeleteExecutableButton");
        deleteButton.disableProperty().bind(builder.getDisableBinding(selectedExecutable.isNull(),
                SupportSettings.EXECUTABLES.getLevel()));
        deleteButton.setOnAction((event) -> onDeleteExecutable());

        this.executableField = new TextField();
        executableField.setId("ExecutableTextField");
        executableField.setMaxWidth(Integer.MAX_VALUE);
        executableField.disableProperty().bind(builder.getDisableBinding(selectedExecutable.isNull(),
                SupportSettings.EXECUTABLES.getLevel()));

        Button selectPathButton = new Button(null, ESchillerIcon.FILE.createIconLabel());
        selectPathButton.setId("PathButton");
        selectPathButton.disableProperty().bind(builder.getDisableBinding(selectedExecutable.isNull(),
                SupportSettings.EXECUTABLES.getLevel()));
        selectPathButton.setOnAction((event) -> onSelectExecutable());

        Button runButton = new Button(null, ESchillerIcon.CARET_RIGHT.createIconLabel());
        runButton.setId("RunButton");
        // Run depends on the field's text rather than on a selection, so any non-empty path can be
        // started.
        runButton.disableProperty().bind(builder.getDisableBinding(executableField.textProperty().isEmpty(),
                SupportSettings.EXECUTABLES.getLevel()));
        runButton.setOnAction((event) -> onRunExecutable());

        HBox.setHgrow(executablesBox, Priority.ALWAYS);
        HBox nameBox = new HBox(executablesBox, newButton, editButton, deleteButton);
        nameBox.setSpacing(10);

        HBox.setHgrow(executableField, Priority.ALWAYS);
        HBox executableBox = new HBox(executableField, selectPathButton, runButton);
        executableBox.setSpacing(10);

        // Builds two labelled rows: the name row, which carries the setting's elevate node, and
        // the path row.
        return builder.addLabeledRow(
                I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.Name.Text"),
                nameBox, builder.createElevateNode(SupportSettings.EXECUTABLES))
                .addLabeledRow(
                        I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.Executable.Text"),
                        executableBox)
                .build();
    }

    /**
     * Gets the position in the top-level settings.
     *
     * @return the position
     */
    public int getPosition() {
        return 1100;
    }

    private void onNewExecutable() {
        // Clearing the bound property empties the dialog field, so the Save button starts out
        // disabled because the name is blank.
        newExecutableName.set(null);
        createDialog(I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.NewExecutable.Title"),
                ESchillerIcon.PLUS, "NewExecutableDialog", newExecutableName)
                .showDialogAndWait()
                .filter((buttonType) -> buttonType.getButtonData() == ButtonBar.ButtonData.OK_DONE)
                .ifPresent((buttonType) -> {
                    // The new entry starts with an empty path; selecting it makes the listener
                    // store the field text into the previous entry and then clear the field.
                    SupportSetting.Executable executable =
                            new SupportSetting.Executable(newExecutableName.get(), "");
                    executables.add(executable);
                    selectedExecutable.set(executable);
                    executableField.requestFocus();
                });
    }

    private void onEditExecutable() {
        // The duplicate check in createDialog also matches this entry's own name, so Save stays
        // disabled until the name actually differs.
        editExecutableName.set(selectedExecutable.get().getName());
        createDialog(I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.EditExecutable.Title"),
                ESchillerIcon.EDIT, "EditExecutableDialog", editExecutableName)
                .showDialogAndWait()
                .filter((buttonType) -> buttonType.getButtonData() == ButtonBar.ButtonData.OK_DONE)
                .ifPresent((buttonType) -> {
                    SupportSetting.Executable executable = selectedExecutable.get();
                    executable.setName(editExecutableName.get());
                    // Replacing the entry with itself at the same index makes the list fire a
                    // change, so the sorted view re-sorts and the choice box redraws the new name.
                    executables.set(executables.indexOf(executable), executable);
                    selectedExecutable.set(executable);
                    executableField.requestFocus();
                });
    }

    private void onDeleteExecutable() {
        Dialogs.showConfirmation(
                I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.DeleteDialog.Title"),
                I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.DeleteDialog.Text"),
                "DeleteExecutableDialog")
                .filter((buttonType) -> buttonType.getButtonData() == ButtonBar.ButtonData.YES)
                .ifPresent((buttonType) -> {
                    // Removes the chosen entry and then selects whichever remaining entry comes
                    // first by name; when none remain, the selection is not reset.
                    executables.remove(selectedExecutable.get());
                    selectFirstExecutable();
                });
    }

    private void onSelectExecutable() {
        // The current text sets the chooser's start folder, but only when its parent exists:
        // "C:\tools\run.exe" opens in C:\tools, while empty text has no parent and keeps the
        // default folder.
        Path path = Paths.get(executableField.getText());
        FileChooser fileChooser = new FileChooser();
        if (path.getParent() != null && Files.exists(path.getParent())) {
            fileChooser.setInitialDirectory(path.getParent().toFile());
        }
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.ExecutableFile.Text"),
                        "*.bat", "*.exe"));
        fileChooser.setTitle(
                I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.SelectExecutable.Text"));
        // No owner window is passed; Cancel returns null and leaves the field unchanged.
        File file = fileChooser.showOpenDialog(null);
        if (file != null) {
            executableField.setText(file.getAbsolutePath());
        }
    }

    private void onRunExecutable() {
        try {
            // The whole field text is the program path, with no argument splitting. The process is
            // started without waiting for it, and its output goes to this application's streams.
            new ProcessBuilder(executableField.getText())
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
        } catch (IOException ex) {
            // A start failure is logged and reported in an error dialog; it is not rethrown, so
            // the page stays usable.
            LOG.error("Failed to start executable", ex);
            Dialogs.showError(
                    I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.StartExecutableFailedDialog.Title"),
                    I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.StartExecutableFailedDialog.Text"),
                    "StartExecutableFailedDialog");
        }
    }

    /**
     * Builds the name dialog. The caller's property is bound two-way to a fresh text field, so
     * after Save the caller reads the typed name from that property.
     */
    private FTDialog createDialog(String title, ESchillerIcon icon, String id, StringProperty textProperty) {
        Label nameLabel = new Label(
                I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.ExecutableName.Text"));
        TextField nameField = new TextField();
        nameField.setId("ExecutableNameTextField");
        nameField.setPromptText(
                I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.Prompt.Text"));
        nameField.textProperty().bindBidirectional(textProperty);
        HBox nameBox = new HBox(nameLabel, nameField);
        nameBox.setSpacing(10);
        nameBox.setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(nameField, Priority.ALWAYS);

        FTDialog dialog = new FTDialog(nameBox, id);
        dialog.setHeaderText(title);
        dialog.setGraphic(SchillerIconViewFactory.createGlyph(icon));
        // Selecting and focusing are posted with runLater, so they run after the dialog's shown
        // event has finished, and the whole pre-filled name is selected and ready to be replaced.
        dialog.setOnShown((event) -> {
            Platform.runLater(() -> {
                nameField.selectAll();
                nameField.requestFocus();
            });
        });

        ButtonType okButtonType = new ButtonType(I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.Save.Text"),
                ButtonBar.ButtonData.OK_DONE);
        dialog.addButton(okButtonType, "SaveButton");
        dialog.addButton(
                new ButtonType(I18N.translate(SupportSettingsPage.class, "SupportSettingsPage.Cancel.Text"),
                        ButtonBar.ButtonData.CANCEL_CLOSE),
                "CancelButton");
        // The Save node is looked up only after its button type has been added to the dialog.
        Node okButton = dialog.getDialogPane().lookupButton(okButtonType);
        // Save is disabled for a blank name or an exact, case-sensitive match: with "Backup"
        // present, typing "Backup" or "  " disables it, while "backup" enables it. The binding
        // only re-evaluates when the text changes.
        okButton.disableProperty().bind(Bindings.createBooleanBinding(
                () -> {
                    String name = textProperty.get();
                    if (Strings.isBlank(name)) {
                        return true;
                    }
                    for (SupportSetting.Executable other : executables) {
                        if (other.getName().equals(name)) {
                            return true;
                        }
                    }
                    return false;
                },
                textProperty));

        return dialog;
    }

    /**
     * Uses the sorted view, so "first" means first by name, not first in insertion order.
     */
    private void selectFirstExecutable() {
        if (!sortedExecutables.isEmpty()) {
            selectedExecutable.set(sortedExecutables.get(0));
        }
    }

    /**
     * The old entry must take the field text before the field is overwritten; in the reverse
     * order, the new entry's path would be copied into the old one.
     */
    private void loadExecutable(SupportSetting.Executable oldExecutable,
            SupportSetting.Executable newExecutable) {
        updateExecutable(oldExecutable);
        if (newExecutable != null) {
            executableField.setText(newExecutable.getPath());
        } else {
            executableField.clear();
        }
    }

    /**
     * Null is ignored, which covers the first selection, when there is no previous entry.
     */
    private void updateExecutable(SupportSetting.Executable executable) {
        if (executable != null) {
            executable.setPath(executableField.getText());
        }
    }

    /**
     * Only renders entry names in the choice box; the box never converts text back, so fromString
     * is not supported.
     */
    private static class ExecutableConverter extends StringConverter<SupportSetting.Executable> {

        @Override
        public String toString(SupportSetting.Executable object) {
            return object == null ? null : object.getName();
        }

        @Override
        public SupportSetting.Executable fromString(String string) {
            throw new UnsupportedOperationException();
        }

    }

}
