/*
 * Builds the recording export screen, where users search for recordings, pick which to export and
 * set the export options. A query widget fills the model's searched-exports list, and a table
 * shows that list. Anonymizer, format and destination panes below it read and write
 * RecordingExportSettings. Export events from the service are matched to table rows to update each
 * row's state and scroll the table. The button, field and table fields are only assigned in
 * onCreate, so onResume, onStop and the event handler rely on onCreate having run first.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.MandatoryTextField;
import ch.schiller.fx.components.border.LegendPane;
import ch.schiller.fx.components.configurabletable.ConfigurableTableColumn;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.importexport.EImportExportState;
import ch.schiller.semaft.activity.recordingsearch.advancedsearch.AdvancedRecordingSearchQueryEntry;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.QuickSearchSettings;
import ch.schiller.ui.search.QueryWidget;
import ch.schiller.ui.search.SearchResultBox;
import ch.schiller.ui.search.SearchResultNode;
import ch.schiller.ui.search.custom.ECustomSearchType;
import ch.schiller.ui.tooltip.SemaTooltip;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;

/**
 * Activity view for exporting. Its widgets are created in onCreate and synced with stored settings
 * in onResume.
 */
class RecordingExportView extends ActivityView {
    /**
     * Shared model: the searched, sorted and selected export lists, the export-running flag, the
     * remove-identifiers flag and the log entries all live here.
     */
    private final RecordingExportModel dataModel;

    /**
     * Assigned in onCreate. handleExportEvent also reads its items to find rows, so events that
     * reach the handler assume it is already set.
     */
    private ExportFileTable fileTable;

    private QueryWidget<SimpleRecording> queryWidget;

    /**
     * Used as the header graphic of the import/export column. Checking it sets every searched
     * export's selected flag.
     */
    private CheckBox selectUnselectCheckBox;

    /**
     * The three format buttons are created in createFormatPane. onResume selects one of them from
     * the stored export format.
     */
    private RadioButton sema3Button;
    private RadioButton dicomButton;
    private RadioButton aecgButton;

    /**
     * Created in createDestinationPane. onResume overwrites its text with the stored export path.
     */
    private MandatoryTextField pathField;

    public RecordingExportView(final Navigator navigator,
                               final RecordingExportModel dataModel,
                               final RecordingExportService exportService) {
        super(navigator, ERecordingExportViews.Export,
                ESchillerIcon.EXPORT.createIconLabel());
        this.dataModel = dataModel;

        // The callback is registered before onCreate builds the table. Each event is matched
        // against the table's items, not the model's list.
        exportService.setOnExportEvent(event -> handleExportEvent(event));
    }

    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    protected Region onCreate() {
        selectUnselectCheckBox = new CheckBox();
        selectUnselectCheckBox.setId("SelectUnselectCheckBox");
        // The new value is pushed to every export in the list at that moment. Unchecking therefore
        // deselects all rows, not just the last state.
        selectUnselectCheckBox.selectedProperty().addListener((obs, oldValue, newValue) ->
                dataModel.getSearchedExports().forEach(exportFile -> exportFile.selectedProperty().set(newValue)));

        // Any change to the searched list, such as a new search or a reset, unticks the header
        // box. If it was ticked, the listener above then clears the selected flag of every entry
        // now in the list.
        dataModel.getSearchedExports().addListener((ListChangeListener<? super ExportFile>) change ->
                selectUnselectCheckBox.setSelected(false));

        //table
        fileTable = new ExportFileTable();
        // register is also applied to queryWidget below; both are the components this view hands
        // to ActivityView.
        register(fileTable);

        // The table's backing items and the searched exports mirror each other both ways. The
        // model's sorted-exports list in turn follows the table's items.
        bindContentBidirectionalWhenDisplayed(fileTable.getBackingItems(), dataModel.getSearchedExports());
        bindContentWhenDisplayed(dataModel.getSortedExports(), fileTable.getItems());
        // Rows cannot be edited while an export is running.
        bindWhenDisplayed(fileTable.editableProperty(), dataModel.exportProcessProperty().not());
        // Columns of the configurable table can be replaced. Reattaching the header check box on
        // each column change keeps it visible. The direct call covers the columns already present.
        fileTable.getColumns().addListener((ListChangeListener<TableColumn<ExportFile, ?>>) change ->
                updateImportExportColumn());
        updateImportExportColumn();

        //search
        queryWidget = new QueryWidget<>();

        // Result fields are supplied lazily through a method reference, so each search reads them
        // fresh from the settings.
        final ExportQuickSearchQueryEntry quickSearch =
                new ExportQuickSearchQueryEntry(RecordingExportSettings::getResultFields);

        queryWidget.addSearch(quickSearch);

        // The advanced search shares the export result fields and the same search limit as the
        // result node.
        queryWidget.addSearch(new AdvancedRecordingSearchQueryEntry(ECustomSearchType.ExportRecordingSearch,
                RecordingExportSettings.SEARCH_LIMIT, RecordingExportSettings::getResultFields));

        final SearchResultNode resultNode = new SearchResultNode(RecordingExportSettings.SEARCH_LIMIT);

        // One action instance serves both the result node and the query widget's search button. It
        // writes results into the searched list and gets the selected list as well.
        final ExportSearchAction searchAction =
                new ExportSearchAction(queryWidget,
                        dataModel.getSearchedExports(),
                        dataModel.getSelectedExports());

        // The found-count display is the live size of the searched list.
        bindWhenDisplayed(resultNode.numberOfFoundObjectsProperty(),
                Bindings.size(dataModel.getSearchedExports()));

        resultNode.onActionProperty().set(searchAction);
        queryWidget.setOnSearchAction(searchAction);
        // Reset only empties the searched list. The list listener above then also unticks the
        // header check box.
        queryWidget.setOnResetAction(action -> dataModel.getSearchedExports().clear());

        // Searching is locked while an export runs, so the searched list stays stable during the
        // export.
        bindWhenDisplayed(queryWidget.disableProperty(), dataModel.exportProcessProperty());

        register(queryWidget);

        final SearchResultBox resultBox = new SearchResultBox(fileTable, resultNode);

        // createOptionBox runs here and assigns the format buttons and pathField. The bindings
        // further down that use those fields therefore have to stay after this line.
        final VBox contentBox = new VBox(queryWidget, resultBox, createOptionBox());
        contentBox.setId("ExportViewPane");
        contentBox.getStyleClass().add("export-view");
        // The results area takes the spare vertical space, while the query and option rows keep
        // their preferred height.
        VBox.setVgrow(resultBox, Priority.ALWAYS);

        //settings
        bindWhenDisplayed(quickSearch.patientIdVisibleProperty(), QuickSearchSettings.ENABLE_PATIENT_ID);
        bindWhenDisplayed(quickSearch.visitIdVisibleProperty(), QuickSearchSettings.ENABLE_VISIT_ID);
        bindWhenDisplayed(quickSearch.lastNameVisibleProperty(), QuickSearchSettings.ENABLE_LAST_NAME);
        bindWhenDisplayed(quickSearch.firstNameVisibleProperty(), QuickSearchSettings.ENABLE_FIRST_NAME);
        bindWhenDisplayed(quickSearch.dateOfBirthVisibleProperty(), QuickSearchSettings.ENABLE_DATE_OF_BIRTH);

        bindWhenDisplayed(quickSearch.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT);

        // The DICOM and aECG formats only show when the license service reports the matching
        // option. Binding managed to visible makes a hidden button take no layout space.
        bindWhenDisplayed(dicomButton.visibleProperty(),
                ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.DicomBasicExport));
        bindWhenDisplayed(aecgButton.visibleProperty(),
                ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.HL7AEcgExport));
        dicomButton.managedProperty().bind(dicomButton.visibleProperty());
        aecgButton.managedProperty().bind(aecgButton.visibleProperty());

        // The path setting is bound to the validated text of the field, not its raw text.
        bindBidirectionalWhenDisplayed(pathField.validatedTextProperty(), RecordingExportSettings.PATH);

        return contentBox;
    }

    /**
     * Looks up the import/export column by its config id. When the column is not configured, the
     * lookup gives null and nothing is attached.
     */
    private void updateImportExportColumn() {
        final ConfigurableTableColumn<?, ?> column =
                fileTable.getColumnForConfig(ExportFileTable.EExportFileTableColumns.importExport.getColumnId());
        if (column != null) {
            column.setGraphic(selectUnselectCheckBox);
        }
    }

    /**
     * Lays the three panes side by side. The format pane keeps its preferred width while the other
     * two share the extra width.
     */
    private HBox createOptionBox() {
        final LegendPane<VBox> anonymizerPane = createAnonymizerPane();
        final LegendPane<VBox> formatPane = createFormatPane();
        final LegendPane<GridPane> destinationPane = createDestinationPane();

        //Box
        final HBox optionBox = new HBox(anonymizerPane, formatPane, destinationPane);
        optionBox.getStyleClass().add("option-box");

        HBox.setHgrow(anonymizerPane, Priority.ALWAYS);
        HBox.setHgrow(formatPane, Priority.NEVER);
        HBox.setHgrow(destinationPane, Priority.ALWAYS);
        return optionBox;
    }

    /**
     * All four anonymizer controls are bound both ways to their settings. The mask grid is
     * disabled whenever anonymizing is off, and the whole pane is disabled during an export.
     */
    private LegendPane<VBox> createAnonymizerPane() {
        final CheckBox anonymizeBox = new CheckBox(RecordingExportSettings.ENABLE_ANONYMIZER.getDisplayName());
        anonymizeBox.setId("AnonymizeBox");
        bindBidirectionalWhenDisplayed(anonymizeBox.selectedProperty(), RecordingExportSettings.ENABLE_ANONYMIZER);
        // Lifting the max width lets the check box actually use the horizontal grow it is given
        // next, pushing the help icon to the right.
        anonymizeBox.setMaxWidth(Integer.MAX_VALUE);
        HBox.setHgrow(anonymizeBox, Priority.ALWAYS);

        final CheckBox replaceIdsBox = new CheckBox(RecordingExportSettings.REPLACE_IDS.getDisplayName());
        replaceIdsBox.setId("ReplaceIdsBox");
        bindBidirectionalWhenDisplayed(replaceIdsBox.selectedProperty(), RecordingExportSettings.REPLACE_IDS);

        final Label lastNameLabel = new Label(RecordingExportSettings.LAST_NAME_MASK.getDisplayName());
        final TextField lastNameField = new TextField();
        lastNameField.setId("LastNameField");
        bindBidirectionalWhenDisplayed(lastNameField.textProperty(), RecordingExportSettings.LAST_NAME_MASK);

        final Label firstNameLabel = new Label(RecordingExportSettings.FIRST_NAME_MASK.getDisplayName());
        final TextField firstNameField = new TextField();
        firstNameField.setId("FirstNameField");
        bindBidirectionalWhenDisplayed(firstNameField.textProperty(), RecordingExportSettings.FIRST_NAME_MASK);

        final Label middleNameLabel = new Label(RecordingExportSettings.MIDDLE_NAME_MASK.getDisplayName());
        final TextField middleNameField = new TextField();
        middleNameField.setId("MiddleNameField");
        bindBidirectionalWhenDisplayed(middleNameField.textProperty(), RecordingExportSettings.MIDDLE_NAME_MASK);

        final GridPane grid = new GridPane();
        grid.getStyleClass().add("anonymize-grid");
        // The replace-IDs box spans both grid columns on row 0. Rows 1 to 3 pair each mask label
        // with its field.
        grid.add(replaceIdsBox, 0, 0, 2, 1);
        grid.add(lastNameLabel, 0, 1);
        grid.add(lastNameField, 1, 1);
        grid.add(firstNameLabel, 0, 2);
        grid.add(firstNameField, 1, 2);
        grid.add(middleNameLabel, 0, 3);
        grid.add(middleNameField, 1, 3);

        grid.disableProperty().bind(anonymizeBox.selectedProperty().not());
        GridPane.setHgrow(lastNameField, Priority.ALWAYS);
        GridPane.setHgrow(firstNameField, Priority.ALWAYS);
        GridPane.setHgrow(middleNameField, Priority.ALWAYS);

        // Help icon whose tooltip shows a worked masking example.
        final Label questionLabel = new Label(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.QUESTION_CIRCLE));
        final Tooltip tooltip = new SemaTooltip(questionLabel);
        tooltip.setGraphic(createAnonymizationTooltipNode());
        questionLabel.setTooltip(tooltip);

        final VBox box = new VBox(new HBox(anonymizeBox, questionLabel), grid);
        box.getStyleClass().add("anonymize-box");
        bindWhenDisplayed(box.disableProperty(), dataModel.exportProcessProperty());

        return new LegendPane<>(I18N.translate(RecordingExportView.class, "RecordingExportView.Anonymizer.Title"),
                box, Pos.TOP_LEFT);
    }

    /**
     * Tooltip table: an intro text spanning three columns, a row of input, mask and output
     * headings, and a fixed sample row. The sample is static text, not computed by the masking
     * code.
     */
    private Node createAnonymizationTooltipNode() {
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("tooltip-grid");
        grid.add(new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.AnonymizationTooltip.Text")),
                0, 0, 3, 1);

        grid.addRow(1, new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.Input.Text")),
                new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.Mask.Text")),
                new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.Output.Text")));
        grid.addRow(2, new Label("Jonathan"), new Label("??XXXX"), new Label("JoXXXX"));

        return grid;
    }

    /**
     * Builds the format radio group. Choosing a button writes the matching format to the
     * EXPORT_FORMAT setting.
     */
    private LegendPane<VBox> createFormatPane() {
        sema3Button = new RadioButton(EnumTranslator.translate(EExportFormat.Sema3));
        sema3Button.setId("Sema3Button");
        dicomButton = new RadioButton(EnumTranslator.translate(EExportFormat.Dicom));
        dicomButton.setId("DicomButton");
        aecgButton = new RadioButton(EnumTranslator.translate(EExportFormat.Aecg));
        aecgButton.setId("AecgButton");

        final ToggleGroup group = new ToggleGroup();
        group.getToggles().addAll(sema3Button, dicomButton, aecgButton);

        group.selectedToggleProperty().addListener((obs, oldValue, newValue) -> {
            if (newValue == sema3Button) {
                RecordingExportSettings.EXPORT_FORMAT.set(EExportFormat.Sema3);
            } else if (newValue == dicomButton) {
                RecordingExportSettings.EXPORT_FORMAT.set(EExportFormat.Dicom);
            } else if (newValue == aecgButton) {
                RecordingExportSettings.EXPORT_FORMAT.set(EExportFormat.Aecg);
            } else {
                // Any value other than the three buttons reaches this branch, including a null new
                // selection.
                throw new IllegalStateException("Unknown toggle");
            }
        });

        final VBox box = new VBox(sema3Button, dicomButton, aecgButton);
        box.getStyleClass().add("format-box");
        return new LegendPane<>(I18N.translate(RecordingExportView.class, "RecordingExportView.Format.Title"),
                box, Pos.TOP_LEFT);
    }

    /**
     * Builds the destination pane: export path with a folder chooser, sub-folder name pattern, and
     * the remove-system-identifiers option. The whole pane is disabled during an export.
     */
    private LegendPane<GridPane> createDestinationPane() {
        //Path
        final ValidationSupport validation = new ValidationSupport();
        // The validator rejects text that Paths.get cannot parse, and paths that do not exist or
        // are not directories. For example, the path of an existing plain file fails because
        // isDirectory is false.
        pathField = new MandatoryTextField(validation, 1000, (c, v) -> {
            final ValidationResult result = new ValidationResult();
            try {
                final Path path = Paths.get(v);
                result.addErrorIf(c, I18N.translate(RecordingExportView.class, "RecordingExportView.InvalidPath.Text"),
                        !Files.exists(path) || !Files.isDirectory(path));
            } catch (final InvalidPathException ex) {
                result.add(ValidationMessage.error(c, I18N.translate(RecordingExportView.class, "RecordingExportView.InvalidPath.Text")));
            }

            return result;
        });
        pathField.setId("PathField");

        final Button selectDirButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.FOLDER));
        selectDirButton.setId("SelectDirButton");
        // Opens a directory chooser and stores the chosen folder in the PATH setting. Cancelling
        // returns null and leaves the setting unchanged.
        selectDirButton.setOnAction(e -> {
            final DirectoryChooser directoryChooser = new DirectoryChooser();
            directoryChooser.setTitle(I18N.translate(RecordingExportView.class, "RecordingExportView.ChooseDirectory.Text"));

            // The chooser opens at the currently stored export path when it names an existing folder.
            final File file = RecordingExportSettings.PATH.getAsFile();

            if (file != null && file.isDirectory()) {
                directoryChooser.setInitialDirectory(file);
            }

            final File dir = directoryChooser.showDialog(null);
            if (dir != null) {
                // pathField is bound both ways to PATH in onCreate, so it shows the chosen folder.
                RecordingExportSettings.PATH.setFile(dir);
            }
        });

        //Folder
        final TextField subFolderField = new TextField();
        subFolderField.setId("SubFolderField");
        bindBidirectionalWhenDisplayed(subFolderField.textProperty(), RecordingExportSettings.SUB_FOLDER_NAME);

        final Label subFolderHintLabel = new Label(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.QUESTION_CIRCLE));
        final Tooltip subFolderHintTooltip = new SemaTooltip(subFolderHintLabel);

        subFolderHintTooltip.setGraphic(createSubFolderTooltipNode());
        subFolderHintLabel.setTooltip(subFolderHintTooltip);

        final CheckBox removeSystemIdentifiersBox = new CheckBox(
                I18N.translate(RecordingExportView.class, "RecordingExportView.RemoveSystemIdentifiers.Text"));
        removeSystemIdentifiersBox.setId("RemoveSystemIdentifiersBox");
        // The check box and its hint only show while the export format is Sema3. The box writes to
        // the model's flag, not to a setting.
        bindWhenDisplayed(removeSystemIdentifiersBox.visibleProperty(),
                RecordingExportSettings.EXPORT_FORMAT.isEqualTo(EExportFormat.Sema3));
        bindBidirectionalWhenDisplayed(removeSystemIdentifiersBox.selectedProperty(),
                dataModel.removeSystemIdentifiersProperty());

        final Label removeSystemIdentifiersHintLabel = new Label(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.QUESTION_CIRCLE));
        bindWhenDisplayed(removeSystemIdentifiersHintLabel.visibleProperty(),
                RecordingExportSettings.EXPORT_FORMAT.isEqualTo(EExportFormat.Sema3));
        removeSystemIdentifiersHintLabel.setTooltip(
                new SemaTooltip(I18N.translate(RecordingExportView.class, "RecordingExportView.RemoveSystemIdentifiers.Tooltip"),
                        removeSystemIdentifiersHintLabel));

        // Rows 0 to 4 are: path label, path field with chooser button, sub-folder label,
        // sub-folder field with hint, and the identifier option with its hint.
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("destination-grid");
        grid.addRow(0, new Label(RecordingExportSettings.PATH.getDisplayName()));
        grid.addRow(1, pathField, selectDirButton);
        grid.addRow(2, new Label(RecordingExportSettings.SUB_FOLDER_NAME.getDisplayName()));
        grid.addRow(3, subFolderField, subFolderHintLabel);
        grid.addRow(4, removeSystemIdentifiersBox, removeSystemIdentifiersHintLabel);

        bindWhenDisplayed(grid.disableProperty(), dataModel.exportProcessProperty());

        GridPane.setHgrow(pathField, Priority.ALWAYS);
        GridPane.setHgrow(subFolderField, Priority.ALWAYS);

        return new LegendPane<>(I18N.translate(RecordingExportView.class, "RecordingExportView.Destination.Title"),
                grid, Pos.TOP_LEFT);
    }

    /**
     * Tooltip table listing the placeholders for the sub-folder name, each with its translated
     * meaning. rowIdx advances after every row except the last. The two date entries pass their
     * format pattern into the translated text.
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private Node createSubFolderTooltipNode() {
        int rowIdx = 0;
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("tooltip-grid");
        grid.add(new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.SubFolderTooltip.Text")),
                0, rowIdx++, 2, 1);

        grid.addRow(rowIdx++, new Label("%uuid%"), new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.UUID.Tooltip")));
        grid.addRow(rowIdx++, new Label("%pid%"), new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.PatientID.Tooltip")));
        grid.addRow(rowIdx++, new Label("%firstname%"), new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.FirstName.Tooltip")));
        grid.addRow(rowIdx++, new Label("%lastname%"), new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.LastName.Tooltip")));
        grid.addRow(rowIdx++, new Label("%dateofbirth%"),
                new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.DateOfBirth.Tooltip", "yyyyMMdd")));
        grid.addRow(rowIdx++, new Label("%gender%"), new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.Gender.Tooltip")));
        grid.addRow(rowIdx++, new Label("%visitid%"), new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.VisitID.Tooltip")));
        grid.addRow(rowIdx++, new Label("%deviceid%"), new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.DeviceID.Tooltip")));
        grid.addRow(rowIdx++, new Label("%recordingdate%"),
                new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.RecordingDate.Tooltip", "yyyyMMdd_HHmmss")));
        grid.addRow(rowIdx++, new Label("%recordingtype%"),
                new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.RecordingType.Tooltip")));
        grid.addRow(rowIdx, new Label("%refphysician%"),
                new Label(I18N.translate(RecordingExportView.class, "RecordingExportView.RefPhysician.Tooltip")));

        return grid;
    }

    /**
     * Syncs the radio buttons with the stored format each time the view resumes. A stored DICOM or
     * aECG format without its license option falls back to Sema3. Selecting a button runs the
     * group listener, which writes the fallback format back into EXPORT_FORMAT.
     */
    @Override
    public void onResume() {
        super.onResume();

        switch (RecordingExportSettings.EXPORT_FORMAT.get()) {
            case Sema3:
                sema3Button.setSelected(true);
                break;
            case Dicom:
                if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.DicomBasicExport)) {
                    dicomButton.setSelected(true);
                } else {
                    sema3Button.setSelected(true);
                }
                break;
            case Aecg:
                if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.HL7AEcgExport)) {
                    aecgButton.setSelected(true);
                } else {
                    sema3Button.setSelected(true);
                }
                break;
            default:
                // Reached only if EExportFormat gains a value this switch does not handle.
                throw new IllegalStateException("Unknown export format: " + RecordingExportSettings.EXPORT_FORMAT.get());
        }

        // Reloads the field from the stored path so it matches the setting on every resume.
        pathField.setText(RecordingExportSettings.PATH.get());
    }

    @Override
    public void onStop() {
        // Resetting the query widget before stopping is expected to clear the previous search, as
        // the reset action empties the searched list.
        queryWidget.reset();
        super.onStop();
    }

    /**
     * Finds the table row whose recording equals the event's recording and updates that row's
     * state. Events for recordings not in the table are ignored. Error events also append their
     * message to the model's log.
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private void handleExportEvent(final ExportEvent event) {
        int index = -1;
        // Linear scan over the table's items in table order; the first match wins.
        for (int idx = 0; idx < fileTable.getItems().size(); ++idx) {
            final ExportFile export = fileTable.getItems().get(idx);
            if (Objects.equals(export.getRecording(), event.getRecording())) {
                index = idx;
                break;
            }
        }

        if (index < 0) {
            return;
        }

        if (event.getEventType() == ExportEvent.EXPORT_PROCESSING) {
            fileTable.getItems().get(index).stateProperty().set(EImportExportState.Processing);
        } else if (event.getEventType() == ExportEvent.EXPORT_DONE) {
            fileTable.getItems().get(index).stateProperty().set(EImportExportState.Done);
        } else if (event.getEventType() == ExportEvent.EXPORT_ERROR) {
            fileTable.getItems().get(index).stateProperty().set(EImportExportState.Error);
            dataModel.getLogEntries().add(event.getMessage());
        }

        // The row is scrolled to a point 14 rows above the matched row, clamped at 0. For example,
        // a match at index 20 scrolls to row 6, and a match at index 5 scrolls to row 0. Event
        // types other than the three above still scroll.
        final int scrollToIdx = Math.max(index - 14, 0);
        fileTable.scrollTo(scrollToIdx);
    }
}
