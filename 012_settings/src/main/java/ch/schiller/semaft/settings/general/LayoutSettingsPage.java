/*
 * Builds the layout settings page, which has two numeric fields for the action bar and navigation
 * bar action counts, plus a screen-size setting that appears only while
 * BootstrapSettingsProvider.SCREENSIZE has no value. createSettingsPageNode creates the two fields
 * and detaches them from their settings. onDisplay loads the stored counts into the fields, and
 * onHide parses the validated text and writes it back. The fields are assigned only in
 * createSettingsPageNode, so onDisplay and onHide depend on it having run first.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.converter.IntegerConverter;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.Node;

/**
 * Layout settingspage
 */
public class LayoutSettingsPage extends AbstractSettingsPage {
	/**
	 * Assigned in createSettingsPageNode and null before then; read by onDisplay and onHide, as is
	 * the navigation field below.
	 */
	private NumberTextField actionCountField;
	private NumberTextField navigationCountField;

	public LayoutSettingsPage() {
		super(I18N.translate(LayoutSettingsPage.class, "settings.generalsettings.layout.title"), null);
	}

	@Override
	public int getPosition() {
		// Fixed value for this page; the mandatory-fields page returns 650 and the medication page
		// 800.
		return 400;
	}

	@Override
	public Collection<String> getSearchKeys() {
		Collection<String> keys = new ArrayList<>();
		// Uses the same condition as createSettingsPageNode, so the screen-size name is searchable
		// only while that row is actually built.
		if (BootstrapSettingsProvider.SCREENSIZE.get() == null) {
			keys.add(LayoutSettings.SCREEN_SIZE.getDisplayName());
		}
		keys.add(ActionSettings.ACTIONBAR_ACTIONCOUNT.getDisplayName());
		keys.add(ActionSettings.NAVIGATIONBAR_ACTIONCOUNT.getDisplayName());
		return keys;
	}

	@Override
	public void onDisplay() {
		super.onDisplay();
		// Reloads the stored counts each time the page is shown, replacing any text left from an
		// earlier visit.
		this.actionCountField.setText(String.valueOf(ActionSettings.ACTIONBAR_ACTIONCOUNT.get()));
		this.navigationCountField.setText(String.valueOf(ActionSettings.NAVIGATIONBAR_ACTIONCOUNT.get()));
	}

	@Override
	public void onHide() {
		// Parses the validated text, not the raw text, with a fresh IntegerConverter for each
		// field. Within this page, this is the only place where edits in the two fields reach the
		// settings.
		ActionSettings.ACTIONBAR_ACTIONCOUNT.set(new IntegerConverter(false).fromString(this.actionCountField.validatedTextProperty().get()));
		ActionSettings.NAVIGATIONBAR_ACTIONCOUNT.set(new IntegerConverter(false).fromString(this.navigationCountField.validatedTextProperty().get()));

		super.onHide();
	}

	@Override
	protected Node createSettingsPageNode() {
		SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

		this.actionCountField = builder.createNumericTextField(ActionSettings.ACTIONBAR_ACTIONCOUNT);
		// Drops any bidirectional link between the field's validated text and the setting, so
		// typed values are stored only by onHide and not as they are typed.
		this.actionCountField.validatedTextProperty().unbindBidirectional(ActionSettings.ACTIONBAR_ACTIONCOUNT);

		this.navigationCountField = builder.createNumericTextField(ActionSettings.NAVIGATIONBAR_ACTIONCOUNT);
		this.navigationCountField.validatedTextProperty().unbindBidirectional(ActionSettings.NAVIGATIONBAR_ACTIONCOUNT);

		if (BootstrapSettingsProvider.SCREENSIZE.get() == null) {
			builder.addSetting(LayoutSettings.SCREEN_SIZE).setCssStyleClassForComponents("info-text-label").addInfoTextNode(
				I18N.translate(LayoutSettingsPage.class, "settings.generalsettings.screensize.info")).setCssStyleClassForComponents(null).addSeparator();

		}
		return builder.addLabeledRow(ActionSettings.ACTIONBAR_ACTIONCOUNT.getDisplayName(), this.actionCountField, builder.createElevateNode(ActionSettings.ACTIONBAR_ACTIONCOUNT))
			.setCssStyleClassForComponents("info-text-label").addInfoTextNode(I18N.translate(LayoutSettingsPage.class, "settings.generalsettings.actionbar.info")).setCssStyleClassForComponents(
				"warning-text-label").addInfoTextNode(I18N.translate(LayoutSettingsPage.class, "settings.generalsettings.actions.warning")).setCssStyleClassForComponents(null).addSeparator()
			.addLabeledRow(ActionSettings.NAVIGATIONBAR_ACTIONCOUNT.getDisplayName(), this.navigationCountField,
				builder.createElevateNode(ActionSettings.NAVIGATIONBAR_ACTIONCOUNT)).setCssStyleClassForComponents("info-text-label").addInfoTextNode(
					I18N.translate(LayoutSettingsPage.class, "settings.generalsettings.navigationbar.info")).setCssStyleClassForComponents("warning-text-label")
			.addInfoTextNode(I18N.translate(LayoutSettingsPage.class, "settings.generalsettings.actions.warning")).build();
	}
}
