/*
 * Provides a settings page for browsing, creating, copying, renaming, deleting and editing
 * exercise test protocols for bicycle and treadmill ergometers. The protocols come from the
 * built-in set and from the CUSTOM_PROTOCOLS setting, and each protocol's ramp and warmup flags
 * are stored separately in PROTOCOL_CONFIG. Choosing an ergometer type refills the protocol
 * chooser. Each change of protocol first saves the protocol being left, then loads the new one
 * into the ExerciseProtocolEditor and the two checkboxes. Hiding the page saves the protocol on
 * screen, so edits persist without an explicit save button.
 */
package ch.schiller.semaft.settings.exerciseecg;

import static ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings.CUSTOM_PROTOCOLS;
import static ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings.PROTOCOL_CONFIG;
import static ch.schiller.semaft.settings.exerciseecg.ExerciseRecorderSettings.MAX_EXERCISE_DURATION;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.dataprocessor.spi.device.ELoadUnit;
import ch.schiller.ecg.dataprocessor.spi.device.ELoadValueType;
import ch.schiller.ecg.dataprocessor.spi.device.LoadValue;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.exercise.acquire.IExerciseProtocol;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocol;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolSetting;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolStep;
import ch.schiller.recording.exercise.acquire.protocols.setting.ExerciseProtocolConfig;
import ch.schiller.recording.exercise.acquire.protocols.setting.ExerciseProtocolEditor;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * The page keeps no protocol data of its own. Every read and write goes through fresh setting
 * objects built from CUSTOM_PROTOCOLS and PROTOCOL_CONFIG, and the editor and checkboxes only
 * mirror the protocol currently selected.
 */
public class ExerciseProtocolEditorPage extends AbstractSettingsPage {

    private EnumChoiceBox<EExerciseType> ergoTypeChoice;
    private ChoiceBox<String> protocolChooser;
    private ExerciseProtocolEditor protocolEditor;
    private CheckBox rampCheckbox;
    private CheckBox warmupCheckbox;
    /**
     * Ergometer type of the protocol now in the editor, set in protocolChanged. It can differ from
     * ergoTypeChoice after the user switches type, and saveProtocol uses it so a newly added
     * config entry for the outgoing protocol is filed under the type it belongs to.
     */
    private EExerciseType shownErgoType;

    public ExerciseProtocolEditorPage() {
        super(I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.title"), null);
    }

    @Override
    public int getPosition() {
        return 600;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(
                CUSTOM_PROTOCOLS.getDisplayName(),
                PROTOCOL_CONFIG.getDisplayName(),
                I18N.translate(ExerciseProtocolEditorPage.class, "ExerciseEcgProtocolEditorPage.ErgoDevice"),
                I18N.translate(ExerciseProtocolEditorPage.class, "ExerciseEcgProtocolEditorPage.ProtocolName"),
                I18N.translate(ExerciseProtocolEditorPage.class, "ExerciseEcgProtocolEditorPage.Ramp"),
                I18N.translate(ExerciseProtocolEditorPage.class, "ExerciseEcgProtocolEditorPage.WarmupStep")
        );
    }

    /**
     * Builds the controls, wires their listeners and lays them out as labelled rows above the
     * protocol editor. The fields are assigned here, so every other method assumes this has
     * already run.
     */
    @Override
    protected Node createSettingsPageNode() {
        SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(this.lockedProperty());

        ergoTypeChoice = new EnumChoiceBox<>(EExerciseType.class, false, null, EExerciseType.Bicycle, EExerciseType.Bicycle, EExerciseType.Treadmill);
        ergoTypeChoice.setId("ErgoTypeChoice");
        ergoTypeChoice.setMaxWidth(Integer.MAX_VALUE);
        GridPane.setHgrow(ergoTypeChoice, Priority.ALWAYS);
        // Switching ergometer type rebuilds the list and selects its first entry. That fires the
        // chooser listener, which saves the previous protocol before loading the new one.
        ergoTypeChoice.valueProperty().addListener((obs, oldValue, newValue) -> loadProtocolList(true));

        protocolChooser = new ChoiceBox<>();
        protocolChooser.setId("ProtocolChooser");
        protocolChooser.setMaxWidth(Integer.MAX_VALUE);
        // Every selection change, including those caused by replacing the item list or by
        // setValue, goes through protocolChanged. That is where the outgoing protocol gets saved.
        protocolChooser.valueProperty().addListener((obs, oldValue, newValue) -> protocolChanged(oldValue, newValue));

        rampCheckbox = new CheckBox();
        rampCheckbox.setId("RampCheckBox");
        rampCheckbox.disableProperty().bind(lockedProperty());

        protocolEditor = new ExerciseProtocolEditor(MAX_EXERCISE_DURATION);
        protocolEditor.setId("ProtocolEditor");
        // Ties the editor to the ramp checkbox, the regional speed unit and the custom protocol
        // setting through bindWhenDisplayed.
        bindWhenDisplayed(protocolEditor.hasRampProperty(), rampCheckbox.selectedProperty());
        bindWhenDisplayed(protocolEditor.speedUnitProperty(), SemaRegionalSettings.SPEED_UNIT);
        bindWhenDisplayed(protocolEditor.exerciseProtocolSettingProperty(), CUSTOM_PROTOCOLS);
        GridPane.setHgrow(protocolEditor, Priority.ALWAYS);

        Button newButton = createNewButton();
        Button copyButton = createCopyButton();
        Button editButton = createEditButton(builder);
        Button deleteButton = createDeleteButton(builder);

        HBox selectorHBox = new HBox(protocolChooser, newButton, copyButton, editButton, deleteButton);
        selectorHBox.getStyleClass().add("protocol-editor-spacer-hbox");
        HBox.setHgrow(protocolChooser, Priority.ALWAYS);
        HBox.setHgrow(newButton, Priority.NEVER);
        HBox.setHgrow(editButton, Priority.NEVER);
        HBox.setHgrow(deleteButton, Priority.NEVER);

        warmupCheckbox = new CheckBox();
        warmupCheckbox.setId("WarmupCheckbox");
        warmupCheckbox.disableProperty().bind(lockedProperty());

        Label spacer = new Label();
        spacer.setMaxWidth(Integer.MAX_VALUE);

        Label durationLabel = new Label(I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.duration.title"));
        Label duration = new Label();
        duration.setId("ExerciseDurationLabel");
        // Recomputes the shown work-phase duration whenever the editor's workphaseDuration
        // property changes.
        duration.textProperty().bind(Bindings.createStringBinding(
                () -> getWorkDurationText(protocolEditor.workphaseDurationProperty().get()), protocolEditor.workphaseDurationProperty())
        );

        HBox durationHBox = new HBox(warmupCheckbox, spacer, durationLabel, duration);
        durationHBox.getStyleClass().add("protocol-editor-spacer-hbox");
        HBox.setHgrow(warmupCheckbox, Priority.NEVER);
        HBox.setHgrow(spacer, Priority.ALWAYS);
        HBox.setHgrow(durationLabel, Priority.NEVER);
        HBox.setHgrow(duration, Priority.NEVER);

        // Only the device-type row carries the elevate node for CUSTOM_PROTOCOLS. The protocol
        // editor is appended last, below the labelled rows.
        builder.addLabeledRow(I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.devicetype"),
                ergoTypeChoice, builder.createElevateNode(CUSTOM_PROTOCOLS))
                .addLabeledRow(I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.protocol.combo.label"), selectorHBox)
                .addLabeledRow(I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.ramp.checkbox.label"), rampCheckbox)
                .addLabeledRow(I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.warmup.checkbox.label"), durationHBox)
                .addNodes(protocolEditor);

        return builder.build();
    }

    @Override
    public void onDisplay() {
        super.onDisplay();

        // Refills the list for the current ergometer type each time the page appears, so settings
        // changed elsewhere are picked up. Selecting the first entry loads it into the editor.
        loadProtocolList(true);
    }

    @Override
    public void onHide() {
        // automatically save the protocol when the user leaves the settings page
        saveProtocol(protocolChooser.getValue());

        super.onHide();
    }

    /**
     * Splits the current type's available protocols by isDefault, sorts each group alphabetically,
     * and lists custom protocols ahead of the built-in ones. For example, customs "B","A" and
     * defaults "Z","C" give A, B, C, Z. Pass selectFirst false when the caller will set the
     * selection itself; this avoids loading the first entry only to replace it straight away.
     */
    private void loadProtocolList(boolean selectFirst) {
        List<String> origProtocols = new ArrayList<>();
        List<String> customProtocols = new ArrayList<>();

        for (Map.Entry<String, IExerciseProtocol> entry : ExerciseProtocolSettings.getAvailableProtocols().get(ergoTypeChoice.getValue()).entrySet()) {
            if (entry.getValue().isDefault()) {
                origProtocols.add(entry.getKey());
            } else {
                customProtocols.add(entry.getKey());
            }
        }

        origProtocols.sort(String::compareTo);
        customProtocols.sort(String::compareTo);

        ObservableList<String> protocols = FXCollections.observableArrayList();
        protocols.addAll(customProtocols);
        protocols.addAll(origProtocols);

        protocolChooser.itemsProperty().set(protocols);

        if (selectFirst) {
            protocolChooser.getSelectionModel().selectFirst();
        }
    }

    /**
     * Reacts to a chooser change by saving the old protocol and then loading the new one. A null
     * new value, as when the items are replaced, just stops after the save. The order matters:
     * shownErgoType is updated only after the save, so the old protocol is still saved under its
     * own ergometer type.
     */
    private void protocolChanged(String oldProtocol, String newProtocol) {
        if (oldProtocol != null) {
            saveProtocol(oldProtocol);
        }

        if (newProtocol == null) {
            return;
        }
        shownErgoType = ergoTypeChoice.getValue();

        CustomExerciseProtocolSetting setting = new CustomExerciseProtocolSetting(CUSTOM_PROTOCOLS.get());
        Optional<CustomExerciseProtocol> storedProtocol = setting.getProtocolByKey(newProtocol);
        // A stored custom version takes precedence. Otherwise the built-in protocol of the current
        // type is converted into a CustomExerciseProtocol for display.
        if (storedProtocol.isPresent()) {
            protocolEditor.setProtocol(storedProtocol.get());
        } else {
            protocolEditor.setProtocol(new CustomExerciseProtocol(ExerciseProtocolSettings.getAvailableProtocols().get(ergoTypeChoice.getValue()).get(newProtocol),
                    false));
        }
        // Protocols without a config entry show both checkboxes cleared.
        Optional<CustomExerciseProtocol> protocolConfig = PROTOCOL_CONFIG.get().getProtocolByKey(newProtocol);
        if (protocolConfig.isPresent()) {
            rampCheckbox.setSelected(protocolConfig.get().hasRamp());
            warmupCheckbox.setSelected(protocolConfig.get().hasWarmup());
        } else {
            rampCheckbox.setSelected(false);
            warmupCheckbox.setSelected(false);
        }
    }

    /**
     * Writes the editor's protocol back to CUSTOM_PROTOCOLS, but only when a stored custom entry
     * with this key exists and differs from it. Built-in protocols are therefore never added here.
     * The ramp and warmup flags, by contrast, are written to PROTOCOL_CONFIG on every call, either
     * by updating the existing entry or by adding one.
     */
    private void saveProtocol(final String key) {
        CustomExerciseProtocolSetting setting = new CustomExerciseProtocolSetting(CUSTOM_PROTOCOLS.get());
        Optional<CustomExerciseProtocol> storedProtocol = setting.getProtocolByKey(key);
        CustomExerciseProtocol editedProtocol = protocolEditor.getProtocol();

        if (hasProtocolBeenEdited(storedProtocol, editedProtocol)) {
            // The old entry is deleted before the edited one is added, so the key keeps exactly
            // one entry.
            setting.deleteProtocolByKey(key);
            setting.addProtocol(editedProtocol);
            CUSTOM_PROTOCOLS.set(setting);
        }

        // save config
        ExerciseProtocolConfig configSetting = new ExerciseProtocolConfig(PROTOCOL_CONFIG.get());
        Optional<CustomExerciseProtocol> protocolConfig = configSetting.getProtocolByKey(key);
        if (protocolConfig.isPresent()) {
            protocolConfig.get().setHasRamp(rampCheckbox.isSelected());
            protocolConfig.get().setWarmup(warmupCheckbox.isSelected());
        } else {
            // The new config entry gets the key, the ergometer type, then the warmup and ramp
            // states in that order, and false as the last argument. The type falls back to the
            // chooser's value when no protocol has been shown yet.
            configSetting.addProtocol(new CustomExerciseProtocol(key, shownErgoType != null ? shownErgoType : ergoTypeChoice.getValue(), warmupCheckbox.isSelected(), rampCheckbox.isSelected(), false));
        }
        PROTOCOL_CONFIG.set(configSetting);
    }

    /**
     * True only when a stored version exists, the editor returned a protocol and the two are not
     * equal. A missing stored entry or a null edit both count as unedited.
     */
    private boolean hasProtocolBeenEdited(final Optional<CustomExerciseProtocol> storedProtocol, final CustomExerciseProtocol editedProtocol) {
        return storedProtocol.isPresent() && editedProtocol != null && !editedProtocol.equals(storedProtocol.get());
    }

    private Button createNewButton() {
        Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS));
        button.setId("NewProtocolButton");
        button.setOnAction(event -> {
            ProtocolDialog dialog = new ProtocolDialog(
                    I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.newprotocoldialog.title"),
                    ESchillerIcon.PLUS,
                    "NewProtocolDialog",
                    true
            );
            // Only OK creates the protocol. The dialog keeps OK disabled for blank or already-used
            // names, so newProtocol always gets a name that is new.
            dialog.showDialogAndWait()
                    .filter(response -> response == ButtonType.OK)
                    .ifPresent(response -> newProtocol(dialog.getProtocolName(), dialog.isUseLoadWeight()));
        });
        button.disableProperty().bind(lockedProperty());
        return button;
    }

    private Button createCopyButton() {
        Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.COPY));
        button.setId("CopyProtocolButton");

        button.setOnAction(event -> {
            ProtocolDialog dialog = new ProtocolDialog(
                    I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.copyprotocoldialog.title"),
                    ESchillerIcon.COPY,
                    "CopyProtocolDialog",
                    false
            );
            // Opens the name dialog without the load-weight option and copies the selected
            // protocol under the entered name.
            dialog.showDialogAndWait()
                    .filter(response -> response == ButtonType.OK)
                    .ifPresent(response -> copyProtocol(dialog.getProtocolName()));
        });
        button.disableProperty().bind(lockedProperty());
        return button;
    }

    private Button createEditButton(SettingPaneBuilder builder) {
        Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.EDIT));
        button.setId("EditProtocolButton");
        // Renaming is enabled only while the editor holds a custom protocol, and is further
        // restricted by the builder's binding for the CUSTOM_PROTOCOLS level. New and copy are
        // disabled only by the page lock.
        button.disableProperty().bind(builder.getDisableBinding(protocolEditor.customProtocolProperty().not(), CUSTOM_PROTOCOLS.getLevel()));

        button.setOnAction(event -> {
            ProtocolDialog dialog = new ProtocolDialog(
                    I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.editprotocoldialog.title"),
                    ESchillerIcon.EDIT,
                    "EditProtocolDialog",
                    false
            );
            dialog.showDialogAndWait()
                    .filter(response -> response == ButtonType.OK)
                    .ifPresent(response -> editProtocol(dialog.getProtocolName()));
        });
        return button;
    }

    private Button createDeleteButton(SettingPaneBuilder builder) {
        Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.TRASH));
        button.setId("DeleteProtocolButton");
        button.disableProperty().bind(builder.getDisableBinding(protocolEditor.customProtocolProperty().not(), CUSTOM_PROTOCOLS.getLevel()));

        button.setOnAction(event -> {
            Dialogs.showConfirmation(I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.deletedialog.title"),
                    I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.deletedialog.text"),
                    "DeleteProtocolDialog")
                    .filter(response -> response.getButtonData() == ButtonBar.ButtonData.YES)
                    .ifPresent(response -> deleteSelectedProtocol());
        });
        return button;
    }

    /**
     * Creates a custom protocol for the current ergometer type with ramp and warmup off. It
     * contains one Work step and one Recover step, both of zero duration and zero load. After
     * storing it, the list is reloaded without auto-selection and the new name is selected. That
     * selection saves the previous protocol and then loads the new one.
     */
    private void newProtocol(final String name, final boolean useLoadWeight) {
        CustomExerciseProtocol protocol = new CustomExerciseProtocol(name, ergoTypeChoice.getValue(), false, false, useLoadWeight);
        CustomExerciseProtocolStep loadStep = new CustomExerciseProtocolStep(EExerciseStepType.Work,
                Duration.ZERO,
                true,
                createZeroValueMap(useLoadWeight));

        CustomExerciseProtocolStep recoverStep = new CustomExerciseProtocolStep(EExerciseStepType.Recover,
                Duration.ZERO, true,
                createZeroValueMap(useLoadWeight));

        protocol.getStepList().add(loadStep);
        protocol.getStepList().add(recoverStep);

        CustomExerciseProtocolSetting setting = new CustomExerciseProtocolSetting(CUSTOM_PROTOCOLS.get());
        setting.addProtocol(protocol);
        CUSTOM_PROTOCOLS.set(setting);

        loadProtocolList(false);
        protocolChooser.setValue(name);
    }

    /**
     * Builds the zero starting load for a step. A bicycle gets 0 W, or 0 W/kg when useLoadWeight
     * is set. A treadmill gets 0 % elevation plus 0 km/h speed. Any other type throws
     * IllegalStateException.
     */
    private Map<ELoadValueType, LoadValue> createZeroValueMap(boolean useLoadWeight) {
        Map<ELoadValueType, LoadValue> zeroLoad = new EnumMap<>(ELoadValueType.class);
        switch (ergoTypeChoice.getValue()) {
            case Bicycle: {
                if (useLoadWeight) {
                    zeroLoad.put(ELoadValueType.WATT_PER_KILOGRAMM, new LoadValue(0, ELoadUnit.WATT_PER_KILOGRAMM));
                } else {
                    zeroLoad.put(ELoadValueType.WATT, new LoadValue(0, ELoadUnit.WATT));
                }
                return zeroLoad;
            }
            case Treadmill: {
                zeroLoad.put(ELoadValueType.ELEVATION, new LoadValue(0, ELoadUnit.PERCENT));
                zeroLoad.put(ELoadValueType.SPEED, new LoadValue(0, ELoadUnit.KMH));
                return zeroLoad;
            }
            default:
                throw new IllegalStateException("ErgoType: " + ergoTypeChoice.getValue() + " not supported");
        }
    }

    /**
     * A custom source is copied from the stored setting and the copy is re-keyed. A built-in source is
     * converted through the CustomExerciseProtocol constructor before being re-keyed.
     */
    private void copyProtocol(final String name) {
        // Saving first means a copy of a custom protocol includes edits not yet written to the
        // setting.
        saveProtocol(protocolChooser.getValue());
        CustomExerciseProtocolSetting setting = new CustomExerciseProtocolSetting(CUSTOM_PROTOCOLS.get());

        Optional<CustomExerciseProtocol> customProtocolToCopy = setting.getProtocolByKey(protocolChooser.getValue());

        CustomExerciseProtocol protocol;
        if (customProtocolToCopy.isPresent()) {
            protocol = new CustomExerciseProtocolSetting(CUSTOM_PROTOCOLS.get()).getProtocolByKey(protocolChooser.getValue()).get();
            protocol.setKey(name);
        } else {
            // A built-in source is looked up among the current type's available protocols by the
            // selected name.
            IExerciseProtocol toCopy = ExerciseProtocolSettings.getAvailableProtocols().get(ergoTypeChoice.getValue()).get(protocolChooser.getValue());
            protocol = new CustomExerciseProtocol(toCopy, false);
            protocol.setKey(name);
        }

        setting.addProtocol(protocol);
        CUSTOM_PROTOCOLS.set(setting);

        // As in newProtocol, selecting the new name triggers protocolChanged. That saves the
        // source and loads the copy into the editor.
        loadProtocolList(false);
        protocolChooser.setValue(name);
    }

    /**
     * Only the stored custom entry and its ramp and warmup config are re-keyed. If the selection has no custom entry, the setting
     * is written back unchanged.
     */
    private void editProtocol(final String name) {
        // Saving before re-keying makes the renamed entry carry the pending edits and guarantees
        // the selection has a config entry to rename.
        saveProtocol(protocolChooser.getValue());
        CustomExerciseProtocolSetting setting = new CustomExerciseProtocolSetting(CUSTOM_PROTOCOLS.get());
        setting.getProtocolByKey(protocolChooser.getValue()).ifPresent(protocol -> protocol.setKey(name));
        CUSTOM_PROTOCOLS.set(setting);
        ExerciseProtocolConfig configSetting = new ExerciseProtocolConfig(PROTOCOL_CONFIG.get());
        // The config lookup still uses the old name, which remains the chooser's value until
        // setValue below.
        configSetting.getProtocolByKey(protocolChooser.getValue()).ifPresent(config -> config.setKey(name));
        PROTOCOL_CONFIG.set(configSetting);

        loadProtocolList(false);
        protocolChooser.setValue(name);
    }

    /**
     * Removes only the CUSTOM_PROTOCOLS entry. Any later save of the deleted key, triggered by the
     * selection change, finds no stored entry, so it is not added back. The list is then rebuilt
     * and its first entry selected.
     */
    private void deleteSelectedProtocol() {
        String name = protocolChooser.getValue();

        CustomExerciseProtocolSetting setting = new CustomExerciseProtocolSetting(CUSTOM_PROTOCOLS.get());
        setting.deleteProtocolByKey(name);
        CUSTOM_PROTOCOLS.set(setting);

        loadProtocolList(true);
    }

    /**
     * Formats the work-phase length as total minutes and remaining seconds, then the translated
     * unit. For example, 125 s gives 2 and 5, shown as "02:05". A null duration shows 00:00, and
     * 100 minutes or more prints all digits, for example "100:00".
     */
    private String getWorkDurationText(final Duration workDuration) {
        long minutes = 0;
        long seconds = 0;
        if (workDuration != null) {
            minutes = workDuration.toMinutes();
            seconds = workDuration.minusMinutes(workDuration.toMinutes()).getSeconds();
        }

        return String.format("%02d:%02d %s", minutes, seconds, I18N.translate(ExerciseProtocolEditorPage.class, "settings.recording.exerciseecg.protocoleditorpage.duration.unit.minutes"));
    }

    /**
     * Modal name prompt shared by the new, copy and rename buttons. Callers read the name and
     * load-weight choice only after an OK response.
     */
    private class ProtocolDialog extends FTDialog {

        private final LengthLimitedTextField protocolName;
        private final CheckBox useLoadWeight;

        public ProtocolDialog(final String title, final ESchillerIcon icon, final String dialogId, final boolean showLoadWeight) {
            super(title, SchillerIconViewFactory.createGlyph(icon), dialogId);
            protocolName = new LengthLimitedTextField(20);
            protocolName.setId("ProtocolNameTextField");
            useLoadWeight = new CheckBox(I18N.translate(ProtocolDialog.class, "settings.recording.exerciseecg.protocoleditorpage.ProtocolDialog.CalcLoadAsWattPerKg"));
            useLoadWeight.setId("ProtocolLoadWeight");

            getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

            Node okButton = getDialogPane().lookupButton(ButtonType.OK);
            okButton.setId("OkButton");
            // OK stays disabled while the name is blank or already used by any bicycle or
            // treadmill protocol, so names stay unique across both types. Keeping the current name
            // when renaming therefore also disables OK.
            okButton.disableProperty().bind(Bindings.createBooleanBinding(() -> {
                String value = protocolName.getText();
                return Strings.isBlank(value) || protocolExists(value);
            }, protocolName.textProperty()));
            getDialogPane().lookupButton(ButtonType.CANCEL).setId("CancelButton");

            // Selecting and focusing are deferred to a later FX pulse so they take effect once the
            // dialog window is showing.
            setOnShown(event -> Platform.runLater(() -> {
                protocolName.selectAll();
                protocolName.requestFocus();
            }));

            BorderPane pane = new BorderPane(protocolName);
            // The load-weight choice appears only in the new-protocol dialog and only for
            // bicycles. Elsewhere the checkbox is never shown and stays unselected.
            if(showLoadWeight && ergoTypeChoice.valueProperty().get() == EExerciseType.Bicycle) {
                pane.setBottom(useLoadWeight);
                BorderPane.setMargin(useLoadWeight, new Insets(10, 0, 0, 0));
            }
            pane.getStyleClass().add("settings-pane");
            getDialogPane().setContent(pane);
        }

        private String getProtocolName() {
            return protocolName.textProperty().get();
        }

        private boolean isUseLoadWeight() {
            return useLoadWeight.isSelected();
        }

        /**
         * Checks the entered name against the keys of both ergometer types, built-in and custom
         * alike.
         */
        private boolean protocolExists(final String name) {
            return ExerciseProtocolSettings.getAvailableProtocols().get(EExerciseType.Bicycle).keySet().contains(name) ||
                    ExerciseProtocolSettings.getAvailableProtocols().get(EExerciseType.Treadmill).keySet().contains(name);
        }
    }
}
