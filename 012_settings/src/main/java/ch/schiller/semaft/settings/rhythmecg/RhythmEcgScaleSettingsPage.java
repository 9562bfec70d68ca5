/*
 * Builds the page that shows the four rhythm ECG scale settings. Its title comes from a translated
 * key. getSearchKeys exposes the display names of the same four properties. createSettingsPageNode
 * lays them out as the rhythm pair, a separator and the continuous pair, passing the page's locked
 * property to the builder.
 */
package ch.schiller.semaft.settings.rhythmecg;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

/**
 * The rhythm ECG scale settings page.
 */
public class RhythmEcgScaleSettingsPage extends AbstractSettingsPage {

    public RhythmEcgScaleSettingsPage() {
        super(I18N.translate(RhythmEcgScaleSettingsPage.class,
            "settings.recording.rhythmecg.scale.title"), null);
    }

    @Override
    public int getPosition() {
        // Position 200 places this page between the general page (100) and the events page (400)
        // from the same provider.
        return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Mirrors the rows built in createSettingsPageNode, so a setting added there needs its
        // display name here as well to be found by search.
        return Arrays.asList(
            RhythmEcgScaleSettings.RHYTHM_AMPLITUDE.getDisplayName(),
            RhythmEcgScaleSettings.RHYTHM_SPEED.getDisplayName(),
            RhythmEcgScaleSettings.CONTINUOUS_AMPLITUDE.getDisplayName(),
            RhythmEcgScaleSettings.CONTINUOUS_SPEED.getDisplayName()
        );
    }

    @Override
    protected Node createSettingsPageNode() {
        return new SemaFTSettingPaneBuilder(lockedProperty())
            .addSetting(RhythmEcgScaleSettings.RHYTHM_AMPLITUDE)
            .addSetting(RhythmEcgScaleSettings.RHYTHM_SPEED)
            .addSeparator()
            .addSetting(RhythmEcgScaleSettings.CONTINUOUS_AMPLITUDE)
            .addSetting(RhythmEcgScaleSettings.CONTINUOUS_SPEED)
            .build();
    }
}
