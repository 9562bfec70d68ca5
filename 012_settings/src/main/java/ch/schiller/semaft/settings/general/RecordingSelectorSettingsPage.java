/*
 * Builds a settings page with the RecordingSelectorSettings.ENABLED toggle followed by a
 * translated info text. The setting's display name is the page's only search key.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;

public class RecordingSelectorSettingsPage extends AbstractSettingsPage {

    public RecordingSelectorSettingsPage() {
        super(I18N.translate(RecordingSelectorSettingsPage.class, "settings.generalsettings.recordingselector.title"), null);
    }

    @Override
    public int getPosition() {
        // Returns a fixed 500, lower than the 1000 used by RecorderThemeSettingsPage.
        return 500;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Collections.singleton(RecordingSelectorSettings.ENABLED.getDisplayName());
    }

    @Override
    protected Node createSettingsPageNode() {
        // The builder shares the page lock, and the info-text-label style is set before the info
        // node so that node receives it.
        return new SemaFTSettingPaneBuilder(lockedProperty()).
                addSetting(RecordingSelectorSettings.ENABLED).
                setCssStyleClassForComponents("info-text-label").
                addInfoTextNode(I18N.translate(RecordingSelectorSettingsPage.class, "settings.generalsettings.recordingselector.info")).
                build();
    }
}
