/*
 * Builds the page that shows the four resting ECG scale settings. Its title comes from a
 * translated key. getSearchKeys exposes the display names of the same four properties.
 * createSettingsPageNode lays them out as the rhythm pair, a separator and the average pair,
 * passing the page's locked property to the builder.
 */
package ch.schiller.semaft.settings.restingecg;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

/**
 * The resting ECG scale settings page.
 */
public class RestingEcgScaleSettingsPage extends AbstractSettingsPage {

    public RestingEcgScaleSettingsPage() {
        super(I18N.translate(RestingEcgScaleSettingsPage.class,
            "settings.recording.restingecg.scale.title"), null);
    }

    @Override
    public int getPosition() {
        return 100;
    }

    /**
     * Lists exactly the properties placed on the page by createSettingsPageNode, so a row added
     * there needs its display name added here to be found by search.
     */
    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(
            RestingEcgScaleSettings.RHYTHM_AMPLITUDE.getDisplayName(),
            RestingEcgScaleSettings.RHYTHM_SPEED.getDisplayName(),
            RestingEcgScaleSettings.AVERAGE_AMPLITUDE.getDisplayName(),
            RestingEcgScaleSettings.AVERAGE_SPEED.getDisplayName()
        );
    }

    @Override
    protected Node createSettingsPageNode() {
        // The separator splits the rhythm pair from the average pair, and the row order follows
        // the order of these addSetting calls.
        return new SemaFTSettingPaneBuilder(lockedProperty())
            .addSetting(RestingEcgScaleSettings.RHYTHM_AMPLITUDE)
            .addSetting(RestingEcgScaleSettings.RHYTHM_SPEED)
            .addSeparator()
            .addSetting(RestingEcgScaleSettings.AVERAGE_AMPLITUDE)
            .addSetting(RestingEcgScaleSettings.AVERAGE_SPEED)
            .build();
    }
}
