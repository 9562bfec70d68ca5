/*
 * Builds the settings page for the GDT options, shown at position 300. A help grid listing example
 * charset names appears as the tooltip of the charset label. The EMR device, device ID and static
 * extension fields each get a ControlsFX validator that calls the matching static check in
 * GdtSema2Settings. The search keys are the display names of the six settings. Each time the page
 * is shown, the validation decorations are applied again.
 */
package ch.schiller.semaft.settings.importexport.gdt;

import ch.schiller.commons.I18N;
import ch.schiller.recording.gdt.model.EGDTFileExtensionMode;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;

public class GdtSema2SettingsPage extends AbstractSettingsPage {

	/**
	 * One ValidationSupport holds all three field validators. It lives as long as the page, so
	 * onDisplay can redecorate the fields created in createSettingsPageNode.
	 */
	private final ValidationSupport validationSupport = new ValidationSupport();

	public GdtSema2SettingsPage() {

		super(I18N.translate(GdtSema2SettingsPage.class, "settings.importexport.gdtsema2.title"), null);
	}

	@Override
	public int getPosition() {

		return 300;
	}

	@Override
	public Collection<String> getSearchKeys() {

		return Arrays.asList(
				GdtSema2Settings.CHARSET.getDisplayName(),
				GdtSema2Settings.EMR_DEVICE.getDisplayName(),
				GdtSema2Settings.DEVICE_ID.getDisplayName(),
				GdtSema2Settings.MEASUREMENT_EXPORT.getDisplayName(),
				GdtSema2Settings.FILE_EXTENSION_USE.getDisplayName(),
				GdtSema2Settings.STATIC_FILE_EXTENSION.getDisplayName()
		);
	}

	@Override
	protected Node createSettingsPageNode() {

		SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
		GridPane grid = new GridPane();
		grid.getStyleClass().add("tooltip-grid");
		// Row 0 spans both columns for the heading. Rows 1 to 7 pair a charset name with its
		// translated region description.
		grid.add(new Label(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.Example.Text")), 0, 0, 2, 1);
		grid.addRow(1, new Label("cp1250"), new Label(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.CentralEurope.Text")));
		grid.addRow(2, new Label("cp1252"), new Label(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.WesternEurope.Text")));
		grid.addRow(3, new Label("cp1253"), new Label(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.Greek.Text")));
		grid.addRow(4, new Label("cp1254"), new Label(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.Turkish.Text")));
		grid.addRow(5, new Label("ISO8859-2"), new Label(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.EasternEurope.Text")));
		grid.addRow(6, new Label("ASCII"), new Label(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.7bit.Text")));
		grid.addRow(7, new Label("cp437"), new Label(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.IBMStandard.Text")));

		TextField emrTextField = builder.createTextField(GdtSema2Settings.EMR_DEVICE);
		// The validator is registered with required set to false. It reports an error only when
		// isEmrDeviceValid rejects the current text, for example "AB1" or "AB-1".
		validationSupport.registerValidator(emrTextField, false,
				(Control c, String newValue) -> ValidationResult.fromErrorIf(emrTextField, I18N.translate(GdtSema2SettingsPage.class, "settings.importexport.gdt.invalidchars.text"), !GdtSema2Settings.isEmrDeviceValid(newValue)));
		TextField devIdTextField = builder.createTextField(GdtSema2Settings.DEVICE_ID);
		validationSupport.registerValidator(devIdTextField, false,
				(Control c, String newValue) -> ValidationResult.fromErrorIf(devIdTextField, I18N.translate(GdtSema2SettingsPage.class, "settings.importexport.gdt.invalidchars.text"), !GdtSema2Settings.isDeviceIdValid(newValue)));
		// The extension field also receives a binding that holds whenever FILE_EXTENSION_USE is
		// anything other than Static.
		TextField fileExtensionField = builder.createTextField(GdtSema2Settings.STATIC_FILE_EXTENSION, GdtSema2Settings.FILE_EXTENSION_USE.isNotEqualTo(EGDTFileExtensionMode.Static));
		validationSupport.registerValidator(fileExtensionField, false,
				(Control c, String newValue) -> ValidationResult.fromErrorIf(fileExtensionField, I18N.translate(GdtSema2SettingsPage.class, "settings.importexport.gdt.invalidextension.text"), !GdtSema2Settings.isFileExtensionValid(newValue)));

		// setCssStyleClassForComponents is set to the title style just before the title text, then
		// reset to null. Without the reset, the following rows would also get the title style.
		return builder
				.addNodes(
						builder.createLabelWithTooltip(GdtSema2Settings.CHARSET.getDisplayName(), grid),
						builder.createCharsetTextField(GdtSema2Settings.CHARSET, lockedProperty()),
						builder.createElevateNode(GdtSema2Settings.CHARSET)
				)
				.addSeparator()
				.setCssStyleClassForComponents("title-text-label")
				.addTextNodes(I18N.translate(GdtSema2SettingsPage.class, "GdtSema2SettingsPage.GDTSettings.Title"))
				.setCssStyleClassForComponents(null)
				.addNodes(builder.createLabel(GdtSema2Settings.EMR_DEVICE.getDisplayName()), emrTextField, builder.createElevateNode(GdtSema2Settings.EMR_DEVICE))
				.addNodes(builder.createLabel(GdtSema2Settings.DEVICE_ID.getDisplayName()), devIdTextField, builder.createElevateNode(GdtSema2Settings.DEVICE_ID))
				.addSetting(GdtSema2Settings.MEASUREMENT_EXPORT)
				.addSetting(GdtSema2Settings.FILE_EXTENSION_USE)
				.addNodes(builder.createLabel(GdtSema2Settings.STATIC_FILE_EXTENSION.getDisplayName()), fileExtensionField, builder.createElevateNode(GdtSema2Settings.STATIC_FILE_EXTENSION))
				.build();
	}

	@Override
	public void onDisplay() {

		// Reapplies the validation markers to the registered fields each time the page is
		// displayed.
		validationSupport.redecorate();
	}
}
