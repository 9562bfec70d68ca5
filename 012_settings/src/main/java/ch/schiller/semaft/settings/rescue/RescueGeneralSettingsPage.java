/*
 * Builds the general rescue page with two rows, one for the rate thresholds and one for the depth
 * thresholds. Each row is laid out as caption, min field, a "≤ ok ≤" label, max field and an
 * elevate node. createSettingsPageNode creates a single builder, passes it to the two row helpers
 * in turn and then builds it.
 */
package ch.schiller.semaft.settings.rescue;

import static ch.schiller.semaft.settings.rescue.RescueGeneralSettings.MAX_COMP_DEPTH_THRESHOLD;
import static ch.schiller.semaft.settings.rescue.RescueGeneralSettings.MAX_COMP_RATE_THRESHOLD;
import static ch.schiller.semaft.settings.rescue.RescueGeneralSettings.MIN_COMP_DEPTH_THRESHOLD;
import static ch.schiller.semaft.settings.rescue.RescueGeneralSettings.MIN_COMP_RATE_THRESHOLD;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class RescueGeneralSettingsPage extends AbstractSettingsPage {

	public RescueGeneralSettingsPage() {
		super(I18N.translate(RescueGeneralSettingsPage.class, "settings.recording.rescue.general.title"), null);
	}

	@Override
	public int getPosition() {
		return 100;
	}

	@Override
	public Collection<String> getSearchKeys() {
		return Arrays.asList(MIN_COMP_RATE_THRESHOLD.getDisplayName(), MAX_COMP_RATE_THRESHOLD.getDisplayName(), MIN_COMP_DEPTH_THRESHOLD.getDisplayName(), MAX_COMP_DEPTH_THRESHOLD.getDisplayName());
	}

	@Override
	protected Node createSettingsPageNode() {
		final SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

		// Both helpers append to the same builder, so swapping these two calls swaps the order of
		// the rows.
		createRateSetting(builder);
		createDepthSetting(builder);
		return builder.build();
	}
	
	private void createRateSetting(SettingPaneBuilder builder) {
		Label caption = builder.createLabel(I18N.translate(RescueGeneralSettingsPage.class, "settings.rescue.general.comprate.threshold.title"));
		// The translated word is framed by ≤ signs; with the min field on its left and the max
		// field on its right, the row reads min ≤ ok ≤ max.
		Label okLabel = builder.createLabel("\u2264 " + I18N.translate(RescueGeneralSettingsPage.class, "settings.rescue.general.threshold.ok") + " \u2264");
		okLabel.getStyleClass().add("generalrescuesettings-oklabel");
		NumberTextField minEdit = builder.createNumericTextField(MIN_COMP_RATE_THRESHOLD);
		NumberTextField maxEdit = builder.createNumericTextField(MAX_COMP_RATE_THRESHOLD);
		// Only the min property is passed to createElevateNode, so the row gets one elevate node
		// for both of its fields.
		Node elevateNode = builder.createElevateNode(MIN_COMP_RATE_THRESHOLD);
		builder.addNodes(caption, minEdit, okLabel, maxEdit, elevateNode);
	}
	
	private void createDepthSetting(SettingPaneBuilder builder) {
		Label caption = builder.createLabel(I18N.translate(RescueGeneralSettingsPage.class, "settings.rescue.general.compdepth.threshold.title"));
		Label okLabel = builder.createLabel("\u2264 " + I18N.translate(RescueGeneralSettingsPage.class, "settings.rescue.general.threshold.ok") + " \u2264");
		okLabel.getStyleClass().add("generalrescuesettings-oklabel");
		// Double.NEGATIVE_INFINITY is the JavaFX USE_PREF_SIZE marker, so this label's minimum
		// width equals its preferred width and it is not squeezed below its text; the rate row's
		// label has no such setting.
		okLabel.setMinWidth(Double.NEGATIVE_INFINITY);
		NumberTextField minEdit = builder.createNumericTextField(MIN_COMP_DEPTH_THRESHOLD);
		NumberTextField maxEdit = builder.createNumericTextField(MAX_COMP_DEPTH_THRESHOLD);
		Node elevateNode = builder.createElevateNode(MIN_COMP_DEPTH_THRESHOLD);

		builder.addNodes(caption, minEdit, okLabel, maxEdit, elevateNode);
	}

}
