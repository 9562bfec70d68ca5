/*
 * Lets the user manage named combined reports for each recording type: creating, renaming and
 * deleting groups stored in the combined-formats setting, and choosing which reports each group
 * includes through the inherited configurator. A group's name is both its display text and its
 * persisted key, and groups are listed in String order. Each change copies the current
 * ReportFormatSetting, edits the copy and sets it back on the property. Renaming or deleting a
 * group also rewrites entries with the old name in the report-format setting for the same
 * recording type. Changing the selection through selectedGroupProperty triggers the inherited
 * reload of available and selected reports.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.provider.ReportLookup;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.settings.SettingPaneBuilder;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.FTDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public final class CombineReportsSettingsPage extends AbstractReportSettingsPage<FormatGroup<String>>
{

	public CombineReportsSettingsPage()
	{
		super(I18N.translate(CombineReportsSettingsPage.class, "settings.report.combine.title"), null, ReportSettings.COMBINED_FORMATS);
	}

	public int getPosition()
	{
		return 600;
	}

	public Collection<String> getSearchKeys()
	{
		return Collections.singleton(I18N.translate(CombineReportsSettingsPage.class, "CombineReportsSettingsPage.ReportName.Text"));
	}

	@Override
	protected List<FormatGroup<String>> getGroups(ERecordingType recordingType)
	{
		// Builds one FormatGroup per group stored in the setting for this recording type, keyed by
		// the stored group key; an empty result leaves the group box disabled through the base
		// class binding.
		return getSetting().get().getGroups(recordingType).stream().map(l -> new FormatGroup<>(recordingType, l.getKey())).collect(Collectors.toList());
	}

	@Override
	protected String getDisplayValue(FormatGroup<String> object)
	{
		return object.getGroup();
	}

	@Override
	protected String getGroupKey(FormatGroup<String> object)
	{
		// The typed name is also the persisted key, so a rename has to replace the stored group
		// rather than change a label (see editCombinedReportFormat).
		return object.getGroup();
	}

	@Override
	protected int compare(FormatGroup<String> group1, FormatGroup<String> group2)
	{
		// Plain case-sensitive String order: "Zeta" sorts before "alpha" because uppercase letters
		// have lower code points.
		return group1.getGroup().compareTo(group2.getGroup());
	}

	@Override
	protected Set<IReportFormat> getReportFormats(FormatGroup<String> group)
	{
		// Offers every report the lookup returns for the group's recording type; the HashSet drops
		// duplicates, and the base class later sorts them by display name.
		Set<IReportFormat> formats = new HashSet<>(ReportLookup.getDefault().getReports(group.getRecordingType()));

		return formats;
	}

	@Override
	protected Node createNode(SettingPaneBuilder builder)
	{
		Button newButton = createNewButton(builder);
		Button editButton = createEditButton(builder);
		Button deleteButton = createDeleteButton(builder);

		HBox hbox = new HBox(groupBox, newButton, editButton, deleteButton);
		hbox.getStyleClass().add("hbox");
		HBox.setHgrow(groupBox, Priority.ALWAYS);
		HBox.setHgrow(newButton, Priority.NEVER);
		HBox.setHgrow(editButton, Priority.NEVER);
		HBox.setHgrow(deleteButton, Priority.NEVER);

		builder	.addLabeledRow(I18N.translate(CombineReportsSettingsPage.class, "CombineReportsSettingsPage.RecordingType.Text"),
							   recordingTypeBox, builder.createElevateNode(setting))
				.addLabeledRow(I18N.translate(CombineReportsSettingsPage.class, "CombineReportsSettingsPage.ReportName.Text"), hbox)
				.addNodes(configurator);
		GridPane.setHgrow(configurator, Priority.ALWAYS);
		GridPane.setVgrow(configurator, Priority.ALWAYS);
		GridPane.setColumnSpan(configurator, 3);
		// Selecting the first analyzer type fires the recording-type listener, which fills the
		// groups and selects the first one. This must run after the configurator exists, because
		// that selection reloads the configurator's lists.
		recordingTypeBox.setValue(SupportedRecordingTypes.getAnalyzerTypes().get(0));
		Region settingPage = builder.build();
		settingPage.getStyleClass().add("combinereports-settingpage");
		return settingPage;
	}

	private Button createNewButton(SettingPaneBuilder builder)
	{
		Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS));
		button.setId("NewReportButton");
		button.disableProperty().bind(builder.getDisableBinding(null, getSetting().getLevel()));
		button.setOnAction(event -> {
			StringProperty text = new SimpleStringProperty();
			FTDialog dialog = createDialog(	I18N.translate(CombineReportsSettingsPage.class, "CombineReportsSettingsPage.NewReportDialog.Title"),
										   	ESchillerIcon.PLUS, text, "NewReportDialog");
			// Only OK creates a group; the bound text property carries the typed name out of the
			// dialog.
			dialog	.showDialogAndWait()
					.filter(r -> r == ButtonType.OK)
					.ifPresent(r -> createCombinedReportFormat(text.get()));
		});
		return button;
	}

	private Button createEditButton(SettingPaneBuilder builder)
	{
		Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.EDIT));
		button.setId("EditReportButton");
		// Disabled while no group is selected, so the handler can read the selected group without
		// a null check.
		button.disableProperty().bind(builder.getDisableBinding(selectedGroupProperty().isNull(), getSetting().getLevel()));
		button.setOnAction(event -> {
			// The dialog starts with the current name, and because that name already exists, OK
			// stays disabled until the text is changed.
			StringProperty text = new SimpleStringProperty(selectedGroupProperty().get().getGroup());
			FTDialog dialog = createDialog(	I18N.translate(CombineReportsSettingsPage.class, "CombineReportsSettingsPage.EditReportDialog.Title"),
										   	ESchillerIcon.EDIT, text, "EditReportDialog");
			dialog	.showDialogAndWait()
					.filter(r -> r == ButtonType.OK)
					.ifPresent(r -> editCombinedReportFormat(text.get()));
		});
		return button;
	}

	private Button createDeleteButton(SettingPaneBuilder builder)
	{
		Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.TRASH));
		button.setId("DeleteReportButton");
		button.disableProperty().bind(builder.getDisableBinding(selectedGroupProperty().isNull(), getSetting().getLevel()));
		button.setOnAction(event -> {
			// Deletes only when the confirmation returns a button with YES data; any other answer
			// leaves the settings unchanged.
			Dialogs	.showConfirmation(	I18N.translate(CombineReportsSettingsPage.class, "CombineReportsSettingsPage.DeleteCombinedReportDialog.Title"),
										I18N.translate(CombineReportsSettingsPage.class, "CombineReportsSettingsPage.DeleteCombinedReportDialog.Text"),
										"DeleteReportDialog")
					.filter(r -> r.getButtonData() == ButtonBar.ButtonData.YES)
					.ifPresent(r -> deleteCombinedReportFormat());
		});
		return button;
	}

	private FTDialog createDialog(String title, ESchillerIcon icon, StringProperty text, String dialogId)
	{
		TextField textField = new TextField();
		textField.setId("ReportNameTextField");
		textField.textProperty().bindBidirectional(text);

		FTDialog dialog = new FTDialog(title, SchillerIconViewFactory.createGlyph(icon), dialogId);
		dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

		Node okButton = dialog.getDialogPane().lookupButton(ButtonType.OK);
		okButton.setId("OkButton");
		// OK is disabled for blank names and for names already stored for the selected recording
		// type, so this dialog cannot create or rename a group to a key that type already has.
		okButton.disableProperty()
				.bind(Bindings.createBooleanBinding(() -> {
										String value = textField.getText();
										return Strings.isBlank(value) || getSetting().get().groupExists(selectedRecordingTypeProperty().get(), value);
									}, textField.textProperty()));

		dialog.getDialogPane().lookupButton(ButtonType.CANCEL).setId("CancelButton");

		// Select-all and focus are posted with runLater from the shown handler, so they run after
		// the dialog is on screen.
		dialog.setOnShown(e -> Platform.runLater(() -> {
			textField.selectAll();
			textField.requestFocus();
		}));
		BorderPane pane = new BorderPane(textField);
		pane.getStyleClass().add("settings-pane");
		dialog.getDialogPane().setContent(pane);
		return dialog;
	}

	private void createCombinedReportFormat(String groupKey)
	{
		ERecordingType type = selectedRecordingTypeProperty().get();
		ReportFormatSetting setting = new ReportFormatSetting(getSetting().get());
		// The new group is stored with no formats; selecting it afterwards reloads the
		// configurator, whose selected list then comes out empty.
		setting.addGroup(type, groupKey, Collections.emptyList());
		getSetting().set(setting);
		FormatGroup<String> group = new FormatGroup<>(type, groupKey);
		// Adding to the source list is enough, because the sorted view that feeds the group box
		// places the new group by name.
		getGroups().add(group);
		selectedGroupProperty().set(group);
	}

	private void editCombinedReportFormat(String newGroupKey)
	{
		String oldGroupKey = selectedGroupProperty().get().getGroup();
		ERecordingType type = selectedRecordingTypeProperty().get();
		ReportFormatSetting setting = new ReportFormatSetting(getSetting().get());
		// The old key is removed before the new one is added, and the formats currently selected
		// in the configurator carry over to the new key.
		setting.deleteGroupByKey(type, oldGroupKey);
		setting.addGroup(type, newGroupKey, getSelectedReportFormats());
		getSetting().set(setting);

		// rename references to the combined report in the report format setting
		ReportFormatSetting reportSetting = new ReportFormatSetting(ReportSettings.REPORT_FORMATS.get());
		boolean updateSetting = false;
		for (ReportFormatSetting.Group group : reportSetting.getGroups(type))
		{
			// Iterates over a snapshot so entries in the live list can be replaced in place; set
			// keeps the size, so indexOf on the snapshot matches the live position. Because of the
			// break, only the first matching entry in each group is renamed.
			List<ReportFormatSetting.Format> formats = new ArrayList<>(group.getFormats());
			for (ReportFormatSetting.Format format : formats)
				if (format.getKey().equals(oldGroupKey))
				{
					group.getFormats().set(formats.indexOf(format), new ReportFormatSetting.Format(newGroupKey));
					updateSetting = true;
					break;
				}
		}
		// Written back only if at least one reference was renamed.
		if (updateSetting) ReportSettings.REPORT_FORMATS.set(reportSetting);

		// Removal matches the exact selected instance, since FormatGroup does not override equals.
		getGroups().remove(selectedGroupProperty().get());
		FormatGroup<String> group = new FormatGroup<>(type, newGroupKey);
		getGroups().add(group);
		selectedGroupProperty().set(group);
	}

	private void deleteCombinedReportFormat()
	{
		String groupKeyToDelete = selectedGroupProperty().get().getGroup();
		ERecordingType type = selectedRecordingTypeProperty().get();
		ReportFormatSetting setting = new ReportFormatSetting(getSetting().get());
		setting.deleteGroupByKey(type, groupKeyToDelete);
		getSetting().set(setting);

		getGroups().remove(selectedGroupProperty().get());
		// Falls back to the first group in insertion order of the source list, not the first one
		// shown in the sorted box.
		if (!getGroups().isEmpty()) selectedGroupProperty().set(getGroups().get(0));

		// remove references to the deleted combined report from the report format setting
		ReportFormatSetting reportSetting = new ReportFormatSetting(ReportSettings.REPORT_FORMATS.get());
		boolean updateSetting = false;
		for (ReportFormatSetting.Group group : reportSetting.getGroups(type))
			updateSetting |= group.getFormats().removeIf(f -> f.getKey().equals(groupKeyToDelete));
		if (updateSetting) ReportSettings.REPORT_FORMATS.set(reportSetting);
	}

}
