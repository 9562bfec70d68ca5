/*
 * Builds a JavaFX settings page with a recording-type choice box above a content area that shows
 * one prebuilt form per external recording type. The constructor builds every form up front, each
 * with its own SemaFTSettingPaneBuilder, binds field disabling to that type's
 * ALLOW_EXTERNAL_RECORDER setting, and registers input validators on one ValidationSupport shared
 * by all forms. Changing the selection only swaps which stored form sits in the center of content.
 * createSettingsPageNode wraps the choice box and content into the page, and onDisplay redecorates
 * validation markers whenever the page is shown.
 */
package ch.schiller.semaft.settings.importexport.externalrecorder;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.gdt.model.EGDTFileExtensionMode;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2Settings;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.BooleanBinding;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;

/**
 * Settings page for external recorder applications.
 */
public class ExternalRecorderSettingsPage extends AbstractSettingsPage {
	/**
	 * Placeholders listed in the parameter tooltips; they match the tokens in the default command
	 * templates of ExternalRecorderSettings, for example %pid% in the patient template.
	 */
	public static final String PARAM_PID = "%pid%";
	public static final String PARAM_FIRSTNAME = "%firstname%";
	public static final String PARAM_LASTNAME = "%lastname%";
	public static final String PARAM_VID = "%visitid%";
	public static final String PARAM_ORDERID = "%orderid%";
	public static final String PARAM_JOBID = "%jobid%";

	/**
	 * Single validation support for the fields of every recording type, so initial decoration and
	 * redecoration cover all forms, including ones not currently shown.
	 */
	private final ValidationSupport validationSupport = new ValidationSupport();
	private final EnumChoiceBox<ERecordingType> recordingTypeChoice;
	/**
	 * One form node per recording type, filled once in the constructor and only read afterwards by
	 * setContent.
	 */
	private final Map<ERecordingType, Node> settingsPages = new EnumMap<>(ERecordingType.class);
	/**
	 * Its center holds the form of the selected type; createSettingsPageNode places it below the
	 * choice box.
	 */
	private final BorderPane content = new BorderPane();

	public ExternalRecorderSettingsPage() {
		super(I18N.translate(ExternalRecorderSettingsPage.class, "settings.importexport.externalrecorder.title"), null);

		// The first external type becomes the initial selection, so this list must not be empty;
		// get(0) throws IndexOutOfBoundsException on an empty list.
		List<ERecordingType> supportedTypes = SupportedRecordingTypes.getExternalTypes();
		this.recordingTypeChoice = new EnumChoiceBox<>(ERecordingType.class, false, null, supportedTypes.get(0), supportedTypes.toArray(new ERecordingType[supportedTypes.size()]));
		// An unbounded max width lets the box actually stretch once GridPane Hgrow is set in
		// createSettingsPageNode.
		this.recordingTypeChoice.setMaxWidth(Integer.MAX_VALUE);
		this.recordingTypeChoice.setId("RecordingTypeChoice");

		for (ERecordingType type : this.recordingTypeChoice.getItems()) {
			// A fresh builder per type, since each build() must yield its own independent form
			// node.
			SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

			// True while the recorder is switched off for this type; passed to each field so the
			// whole form stays disabled until the switch is turned on.
			BooleanBinding disableBinding = ExternalRecorderSettings.ALLOW_EXTERNAL_RECORDER.get(type).isEqualTo(Boolean.FALSE);

			TextField emrTextField = builder.createTextField(ExternalRecorderSettings.EMR_DEVICE.get(type), disableBinding);
			// The second argument false marks the field as not required; an error marker appears
			// only when GdtSema2Settings rejects the entered text.
			validationSupport.registerValidator(emrTextField, false, (Control control, String emrDevice) ->
					ValidationResult.fromErrorIf(
							emrTextField,
							I18N.translate(ExternalRecorderSettingsPage.class, "settings.importexport.externalrecorder.invalidchars.text"),
							!GdtSema2Settings.isEmrDeviceValid(emrDevice)
					)
			);

			TextField devIdTextField = builder.createTextField(ExternalRecorderSettings.DEVICE_ID.get(type), disableBinding);
			validationSupport.registerValidator(devIdTextField, false, (Control control, String deviceId) ->
					ValidationResult.fromErrorIf(
							devIdTextField,
							I18N.translate(ExternalRecorderSettingsPage.class, "settings.importexport.externalrecorder.invalidchars.text"),
							!GdtSema2Settings.isDeviceIdValid(deviceId)
					)
			);

			// Disabled when the recorder is off or when the extension mode is anything but Static,
			// for example Autoincrement.
			TextField fileExtensionField = builder.createTextField(ExternalRecorderSettings.STATIC_FILE_EXTENSION.get(type), disableBinding.or(ExternalRecorderSettings.FILE_EXTENSION_USE.get(type).isNotEqualTo(EGDTFileExtensionMode.Static)));
			validationSupport.registerValidator(fileExtensionField, false, (Control control, String deviceId) ->
					ValidationResult.fromErrorIf(
							fileExtensionField,
							I18N.translate(ExternalRecorderSettingsPage.class, "settings.importexport.externalrecorder.invalidextension.text"),
							!GdtSema2Settings.isFileExtensionValid(deviceId)
					)
			);

			// Rows appear in the order added; the patient tooltip lists the patient ID and names,
			// and the visit tooltip additionally lists the visit ID.
			builder
					.setUseStartEndSeparator(false)
					.addSetting(ExternalRecorderSettings.ALLOW_EXTERNAL_RECORDER.get(type))
					.addConditionalSetting(disableBinding, ExternalRecorderSettings.CUSTOM_NAME.get(type))
					.addNodes(
							builder.createLabelWithTooltip(ExternalRecorderSettings.PDQ_BY_PATIENT_PARAM.get(type).getDisplayName(), createParamGridPane(false, false)),
							builder.createTextField(ExternalRecorderSettings.PDQ_BY_PATIENT_PARAM.get(type), disableBinding),
							builder.createElevateNode(ExternalRecorderSettings.PDQ_BY_PATIENT_PARAM.get(type))
					)
					.addNodes(
							builder.createLabelWithTooltip(ExternalRecorderSettings.PDQ_BY_VISIT_PARAM.get(type).getDisplayName(), createParamGridPane(true, false)),
							builder.createTextField(ExternalRecorderSettings.PDQ_BY_VISIT_PARAM.get(type), disableBinding),
							builder.createElevateNode(ExternalRecorderSettings.PDQ_BY_VISIT_PARAM.get(type))
					);

			// The worklist row is added only when the license service reports the Worklist option;
			// otherwise this form has no worklist field.
			if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.Worklist)) {
				builder.addNodes(
						builder.createLabelWithTooltip(ExternalRecorderSettings.WORKLIST_PARAM.get(type).getDisplayName(), createParamGridPane(true, true)),
						builder.createTextField(ExternalRecorderSettings.WORKLIST_PARAM.get(type), disableBinding),
						builder.createElevateNode(ExternalRecorderSettings.WORKLIST_PARAM.get(type))
				);
			}

			// rowsVisibleIf gets a binding that is true only for GDT_6302, ahead of the EMR
			// device, device ID, charset, directory and extension rows.
			builder
					.addConditionalSetting(disableBinding, ExternalRecorderSettings.ADDITIONAL_INFO_FILE_TYPE.get(type))
					.rowsVisibleIf(ExternalRecorderSettings.ADDITIONAL_INFO_FILE_TYPE.get(type).isEqualTo(EAdditionalInformationFileType.GDT_6302))
					.addNodes(
							builder.createLabel(ExternalRecorderSettings.EMR_DEVICE.get(type).getDisplayName()),
							emrTextField,
							builder.createElevateNode(ExternalRecorderSettings.EMR_DEVICE.get(type))
					)
					.addNodes(
							builder.createLabel(ExternalRecorderSettings.DEVICE_ID.get(type).getDisplayName()),
							devIdTextField,
							builder.createElevateNode(ExternalRecorderSettings.DEVICE_ID.get(type))
					)
					.addNodes(
							builder.createLabelWithTooltip(ExternalRecorderSettings.CHARSET.get(type).getDisplayName(), createCharsetGridPane()),
							builder.createCharsetTextField(ExternalRecorderSettings.CHARSET.get(type), disableBinding),
							builder.createElevateNode(ExternalRecorderSettings.CHARSET.get(type))
					)
					.addConditionalSetting(disableBinding, ExternalRecorderSettings.EXPORT_DIRECTORY.get(type))
					.addConditionalSetting(disableBinding, ExternalRecorderSettings.FILE_EXTENSION_USE.get(type))
					.addNodes(
							builder.createLabel(ExternalRecorderSettings.STATIC_FILE_EXTENSION.get(type).getDisplayName()),
							fileExtensionField,
							builder.createElevateNode(ExternalRecorderSettings.STATIC_FILE_EXTENSION.get(type))
					);

			// build() runs once per type; the stored node is reused whenever the selection returns
			// to this type.
			settingsPages.put(type, builder.build());

			// A listener is added on every loop pass, so one selection change calls setContent
			// once per type, each time with the same new value, which simply sets the same center
			// again.
			recordingTypeChoice.valueProperty().addListener((observable, oldValue, newValue) -> setContent(newValue));
			// Shows the form for the current selection; if that type's form is not built yet,
			// EnumMap.get returns null and the center stays empty until a later pass.
			setContent(recordingTypeChoice.getValue());
		}

		// Runs after all validators of all types are registered, so the initial markers reflect
		// every field's starting value.
		validationSupport.initInitialDecoration();
	}

	@Override
	public Collection<String> getSearchKeys() {
		// Uses the display names of the first external type only; the worklist name is included
		// even when the Worklist option is not licensed.
		ERecordingType recordingType = SupportedRecordingTypes.getExternalTypes().get(0);
		return Arrays.asList(
				ExternalRecorderSettings.ALLOW_EXTERNAL_RECORDER.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.PDQ_BY_PATIENT_PARAM.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.PDQ_BY_VISIT_PARAM.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.WORKLIST_PARAM.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.ADDITIONAL_INFO_FILE_TYPE.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.EMR_DEVICE.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.DEVICE_ID.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.CHARSET.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.EXPORT_DIRECTORY.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.FILE_EXTENSION_USE.get(recordingType).getDisplayName(),
				ExternalRecorderSettings.STATIC_FILE_EXTENSION.get(recordingType).getDisplayName()
		);
	}

	@Override
	public int getPosition() {
		return 300;
	}

	@Override
	public void onDisplay() {
		super.onDisplay();
		// Re-applies the validation decorations to all registered fields each time the page is
		// shown.
		validationSupport.redecorate();
	}

	@Override
	protected Node createSettingsPageNode() {
		SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

		// Top row is the translated label with the choice box; below it goes the content pane
		// whose center setContent swaps.
		builder
				.addLabeledRow(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.RecordingType), recordingTypeChoice)
				.addNodes(content);

		// Hgrow ALWAYS lets both the content and the choice box take up the free width of their
		// grid column.
		GridPane.setHgrow(content, Priority.ALWAYS);
		GridPane.setHgrow(recordingTypeChoice, Priority.ALWAYS);

		return builder.build();
	}


	private void setContent(ERecordingType newValue) {
		// A type without a stored form gives null from the map, which clears the center.
		content.setCenter(settingsPages.get(newValue));
	}

	private GridPane createCharsetGridPane() {
		GridPane grid = new GridPane();
		grid.getStyleClass().add("tooltip-grid");

		int rowIdx = 0;
		// The header label spans two columns in row 0; each addRow then puts a charset name in
		// column 0 and its translated region in column 1, giving eight rows in total.
		grid.add(new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.Example)), 0, rowIdx++, 2, 1);
		grid.addRow(rowIdx++, new Label("cp1250"), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.CentralEurope)));
		grid.addRow(rowIdx++, new Label("cp1252"), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.WesternEurope)));
		grid.addRow(rowIdx++, new Label("cp1253"), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.Greek)));
		grid.addRow(rowIdx++, new Label("cp1254"), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.Turkish)));
		grid.addRow(rowIdx++, new Label("ISO8859-2"), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.EasternEurope)));
		grid.addRow(rowIdx++, new Label("ASCII"), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys._7bit)));
		grid.addRow(rowIdx++, new Label("cp437"), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.IbmStandard)));

		return grid;
	}

	/**
	 * Row count depends on the flags: a header plus patient ID, last name and first name always;
	 * supportVisit adds one row and supportWorkitem two, so (true, true) yields seven rows for the
	 * worklist tooltip and (false, false) four for the patient one.
	 */
	private GridPane createParamGridPane(boolean supportVisit, boolean supportWorkitem) {
		GridPane grid = new GridPane();
		grid.getStyleClass().add("tooltip-grid");

		int rowIdx = 0;
		grid.add(new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.ParameterHint)), 0, rowIdx++, 2, 1);
		grid.addRow(rowIdx++, new Label(PARAM_PID), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.PatientId)));
		grid.addRow(rowIdx++, new Label(PARAM_LASTNAME), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.LastName)));
		grid.addRow(rowIdx++, new Label(PARAM_FIRSTNAME), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.FirstName)));

		if (supportVisit) {
			grid.addRow(rowIdx++, new Label(PARAM_VID), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.VisitId)));
		}

		if (supportWorkitem) {
			grid.addRow(rowIdx++, new Label(PARAM_ORDERID), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.OrderId)));
			grid.addRow(rowIdx++, new Label(PARAM_JOBID), new Label(I18N.translate(ExternalRecorderSettingsPage.class, I18nKeys.JobId)));
		}

		return grid;
	}

	/**
	 * Keys for all translations in this class.
	 */
	private static class I18nKeys {
		/**
		 * Resolved through I18N.translate with ExternalRecorderSettingsPage.class; these first
		 * eight feed the charset tooltip, the header plus seven region rows.
		 */
		public static final String Example = "ExternalRecorderSettingsPage.Example.Text";
		public static final String CentralEurope = "ExternalRecorderSettingsPage.CentralEurope.Text";
		public static final String WesternEurope = "ExternalRecorderSettingsPage.WesternEurope.Text";
		public static final String Greek = "ExternalRecorderSettingsPage.Greek.Text";
		public static final String Turkish = "ExternalRecorderSettingsPage.Turkish.Text";
		public static final String EasternEurope = "ExternalRecorderSettingsPage.EasternEurope.Text";
		public static final String _7bit = "ExternalRecorderSettingsPage.7bit.Text";
		public static final String IbmStandard = "ExternalRecorderSettingsPage.IBMStandard.Text";
		/**
		 * This one and the following keys up to JobId feed the parameter tooltip, with this hint
		 * as its header row.
		 */
		public static final String ParameterHint = "ExternalRecorderSettingsPage.Parameter.Hint";
		public static final String PatientId = "ExternalRecorderSettingsPage.PatientID.Text";
		public static final String LastName = "ExternalRecorderSettingsPage.LastName.Text";
		public static final String FirstName = "ExternalRecorderSettingsPage.FirstName.Text";
		public static final String VisitId = "ExternalRecorderSettingsPage.VisitID.Text";
		public static final String OrderId = "ExternalRecorderSettingsPage.OrderID.Text";
		public static final String JobId = "ExternalRecorderSettingsPage.JobID.Text";
		/**
		 * Label for the choice box row built in createSettingsPageNode.
		 */
		public static final String RecordingType = "ExternalRecorderSettingsPage.RecordingType";
	}
}
