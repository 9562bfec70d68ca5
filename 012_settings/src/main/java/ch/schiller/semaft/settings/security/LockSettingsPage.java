/*
 * Builds the settings page for the automatic lock: a row with the LOCK_ENABLED checkbox and its
 * elevate node, the LOCK_PERIOD setting conditioned on that checkbox, and an info text.
 */
package ch.schiller.semaft.settings.security;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;

public class LockSettingsPage extends AbstractSettingsPage  {

    public LockSettingsPage() {
        super(I18N.translate(LockSettingsPage.class, "settings.security.lock.title"), null);
    }

    @Override
    public int getPosition() {
        // Lower than the 200 of the SSO page from the same provider.
        return 100;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Returns both settings' display names, so a search for either one finds this page.
        return Arrays.asList(SecuritySettings.LOCK_ENABLED.getDisplayName(), SecuritySettings.LOCK_PERIOD.getDisplayName());
    }

    @Override
    protected Node createSettingsPageNode() {

        SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        // CheckBox to enable auto lock
        final CheckBox autoLockCheckBox = builder.createCheckBox(SecuritySettings.LOCK_ENABLED);

        // The checkbox is created before this chain because its selected property is needed here:
        // LOCK_PERIOD is added with the condition that the checkbox is not selected.
        return builder
                .addLabeledRow(SecuritySettings.LOCK_ENABLED.getDisplayName(), autoLockCheckBox, builder.createElevateNode(SecuritySettings.LOCK_ENABLED))
                    .addConditionalSetting(autoLockCheckBox.selectedProperty().not(), SecuritySettings.LOCK_PERIOD)
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(LockSettingsPage.class, "settings.security.lock.info"))
                .build();
    }

}
