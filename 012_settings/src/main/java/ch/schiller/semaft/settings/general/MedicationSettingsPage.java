/*
 * Builds the medication settings page: a text area that the builder creates for
 * MedicationSettings.PREDEFINED_MEDICATIONS, with a label and an elevate node beside it and a hint
 * below. Only the single search key comes from the setting's display name.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Collection;
import java.util.Collections;

import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class MedicationSettingsPage extends AbstractSettingsPage {
	public MedicationSettingsPage() {
		super(I18N.translate(MedicationSettingsPage.class, "settings.generalsettings.medication.title"), null);
	}

	@Override
	public int getPosition() {
		return 800;
	}

	@Override
	public Collection<String> getSearchKeys() {
		return Collections.singleton(MedicationSettings.PREDEFINED_MEDICATIONS.getDisplayName());
	}

	@Override
	protected Node createSettingsPageNode() {
		SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

		final TextArea textArea = builder.createTextArea(MedicationSettings.PREDEFINED_MEDICATIONS);
		// Growing in both directions lets the text area fill the page, which makes its row much
		// taller than the label.
		GridPane.setVgrow(textArea, Priority.ALWAYS);
		GridPane.setHgrow(textArea, Priority.ALWAYS);

		Label label = new Label(MedicationSettings.PREDEFINED_MEDICATIONS.getDisplayName());
		// Top alignment keeps the label level with the first line of the tall text area instead of
		// at its vertical middle; the elevate node is aligned the same way.
		GridPane.setValignment(label, VPos.TOP);
		final Node elevateNode = builder.createElevateNode(MedicationSettings.PREDEFINED_MEDICATIONS);
		GridPane.setValignment(elevateNode, VPos.TOP);

		// The label, text area and elevate node are added as one row, followed by the hint styled
		// with info-text-label.
		return builder.addNodes(label, textArea, elevateNode).setCssStyleClassForComponents("info-text-label").addInfoTextNode(
			I18N.translate(MedicationSettingsPage.class, "settings.generalsettings.medication.hint")).build();
	}
}
