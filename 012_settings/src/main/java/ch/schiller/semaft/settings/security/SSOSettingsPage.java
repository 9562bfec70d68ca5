/*
 * Builds the settings page for SSO_ENABLED: the setting itself followed by an info text, on a
 * builder given the page's locked property.
 */
package ch.schiller.semaft.settings.security;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;

public class SSOSettingsPage extends AbstractSettingsPage {

    public SSOSettingsPage() {
        super(I18N.translate(SSOSettingsPage.class, "settings.security.sso.title"), null);
    }

    @Override
    public int getPosition() {
        // Higher than the lock page's 100.
        return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Returns a single key, the display name of SSO_ENABLED, matching the only setting shown.
        return Collections.singleton(SecuritySettings.SSO_ENABLED.getDisplayName());
    }

    @Override
    protected Node createSettingsPageNode() {

        return new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(SecuritySettings.SSO_ENABLED)
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(SSOSettingsPage.class, "settings.security.sso.info"))
                .build();
    }
}
