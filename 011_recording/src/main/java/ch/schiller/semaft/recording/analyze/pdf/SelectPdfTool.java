/*
 * Sidebar menu button that lists PDF recording files as radio items sorted by display name and
 * exposes the chosen file as a read-only property. Callers fill the list returned by getPdfFiles.
 * Every change to the sorted view rebuilds the menu, which first resets the selection to null and
 * then selects the first item, so listeners see null followed by the first file whenever the list
 * changes and is not empty.
 */
package ch.schiller.semaft.recording.analyze.pdf;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class SelectPdfTool extends MenuButton {

    private final ObjectProperty<RecordingFile> selectedPdfFile = new SimpleObjectProperty<>();
    private final ObservableList<RecordingFile> pdfFiles = FXCollections.observableArrayList();
    /**
     * Sorted view of pdfFiles by display name using case-sensitive String ordering; the menu is
     * built from this view, not the raw list.
     */
    private final SortedList<RecordingFile> sortedPdfFiles = new SortedList<>(pdfFiles, (file1, file2) -> getFileName(file1).compareTo(getFileName(file2)));

    public SelectPdfTool() {
        super(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.LIST));
        // Because the listener is on the sorted view, any addition, removal or reordering rebuilds
        // the whole menu.
        sortedPdfFiles.addListener((ListChangeListener<RecordingFile>) change -> rebuildMenu());
        setId("SelectPdfTool");
        getStyleClass().addAll("sidebar-tool", "select-pdf-tool");
    }

    public ReadOnlyObjectProperty<RecordingFile> selectedPdfFileProperty() {
        return selectedPdfFile;
    }

    public ObservableList<RecordingFile> getPdfFiles() {
        return pdfFiles;
    }

    private void rebuildMenu() {
        getItems().clear();
        // Clearing the selection first means an empty list leaves no file selected.
        selectedPdfFile.set(null);

        // A fresh group per rebuild leaves the toggles of the old items behind.
        ToggleGroup toggleGroup = new ToggleGroup();
        for (final RecordingFile pdfFile : sortedPdfFiles) {
            // A non-PDF entry throws partway through the rebuild; items added before it remain in
            // the menu.
            if (pdfFile.getFiletype() != EFileFormat.PDF) {
                throw new IllegalArgumentException("Only recording files of type PDF are allowed");
            }
            final RadioMenuItem menuItem = new RadioMenuItem(getFileName(pdfFile), SchillerIconViewFactory.createGlyph(ESchillerIcon.PDF_SYMBOL));
            menuItem.setToggleGroup(toggleGroup);
            // Turned off so underscores in file names show literally instead of marking a
            // mnemonic.
            menuItem.setMnemonicParsing(false);

            // Registered before the selectToggle call below, so selecting the first item already
            // reaches selectedPdfFile; each item's listener reacts only when the group selects
            // that item.
            toggleGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>) (observable, oldToggle, newToggle) -> {
                if (newToggle == menuItem) {
                    selectedPdfFile.set(pdfFile);
                }
            });

            // Only the first item in sorted order becomes selected.
            if (toggleGroup.getSelectedToggle() == null) {
                toggleGroup.selectToggle(menuItem);
            }

            getItems().add(menuItem);
        }
    }

    private String getFileName(RecordingFile recordingFile) {
        // The display name is the description, or the file name when Strings.isBlank reports the
        // description blank; it also serves as the sort key.
        return Strings.isBlank(recordingFile.getDescription()) ? recordingFile.getFilename() : recordingFile.getDescription();
    }
}
