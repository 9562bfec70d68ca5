/*
 * Settings page for the search limit. It shows the single SEARCH_LIMIT control with an info text
 * below it, and it is found by searching for that setting's display name.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;

public class SearchLimitSettingsPage extends AbstractSettingsPage {

    public SearchLimitSettingsPage() {
        super(I18N.translate(SearchLimitSettingsPage.class, "settings.search.searchlimit.title"), null);
    }

    @Override
    public int getPosition() {
        return 300;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // The single search key is read from the setting itself, so a changed display text for the
        // setting keeps the page findable without edits here.
        return Collections.singleton(SearchLimitSettings.SEARCH_LIMIT.getDisplayName());
    }

    @Override
    protected Node createSettingsPageNode() {
        return new SemaFTSettingPaneBuilder(this.lockedProperty())
                .addSetting(SearchLimitSettings.SEARCH_LIMIT)
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(SearchLimitSettingsPage.class, "settings.search.searchlimit.info"))
                .build();
    }
}
