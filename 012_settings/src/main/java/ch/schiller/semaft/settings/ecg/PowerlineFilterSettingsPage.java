/*
 * Builds the power line filter page: the filter setting goes through the shared pane builder,
 * followed by a translated info text, and the setting's display name is the only search term.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;

public class PowerlineFilterSettingsPage extends AbstractSettingsPage {

    public PowerlineFilterSettingsPage() {
        super(I18N.translate(PowerlineFilterSettingsPage.class, "settings.powerlinefilter.title"), null);
    }

    @Override
    public int getPosition() {
        // Rank value below the print page's 500 and the PDF page's 600.
        return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Collections.singleton(PowerlineFilterSettings.POWERLINE_FILTER.getDisplayName());
    }

    /**
     * The "info-text-label" style class is set just before the info text is added and reset to
     * null before build, so the setting row added earlier comes before that pair of calls.
     */
    @Override
    protected Node createSettingsPageNode() {
        // @formatter:off
        return new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(PowerlineFilterSettings.POWERLINE_FILTER)
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(PowerlineFilterSettingsPage.class, "PowerlineFilterSettingsPage.PowerlineFilter.Info"))
                .setCssStyleClassForComponents(null)
                .build();
        // @formatter:on
    }
}
