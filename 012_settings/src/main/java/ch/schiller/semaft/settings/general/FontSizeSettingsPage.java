/*
 * Builds the settings page for the display size: the SIZE setting control, then a hint text in the
 * info style. The page is found in search by the setting's display name.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class FontSizeSettingsPage extends AbstractSettingsPage {

    public FontSizeSettingsPage() {
	super(I18N.translate(FontSizeSettingsPage.class, "settings.generalsettings.font.size.title"), null);
    }

    @Override
    public int getPosition() {
	return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Collections.singleton(FontSettings.SIZE.getDisplayName());
    }

    @Override
    protected Node createSettingsPageNode() {
	final ToggleGroup group = new ToggleGroup();

	final RadioButton button1 = new RadioButton();
	button1.setToggleGroup(group);

	// The info style class is set after the setting is added, so only the hint text uses it.
	return new SemaFTSettingPaneBuilder(lockedProperty())
		.addSetting(FontSettings.SIZE)
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(FontSizeSettingsPage.class, "settings.generalsettings.font.size.hint"))
		.build();
    }

}
