/*
 * Builds the scale page by adding the three RescueScaleSettings properties to one builder in order
 * (rhythm amplitude, impedance amplitude, speed) with a separator between each. Their display
 * names are returned as search keys.
 */
package ch.schiller.semaft.settings.rescue;

import static ch.schiller.semaft.settings.rescue.RescueScaleSettings.IMPEDANCE_AMPLITUDE;
import static ch.schiller.semaft.settings.rescue.RescueScaleSettings.RHYTHM_AMPLITUDE;
import static ch.schiller.semaft.settings.rescue.RescueScaleSettings.SPEED;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class RescueScaleSettingsPage extends AbstractSettingsPage {

    public RescueScaleSettingsPage() {
        super(I18N.translate(RescueScaleSettingsPage.class, "settings.recording.rescue.scale.title"), null);
    }

    @Override
    public int getPosition() {
        return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(RHYTHM_AMPLITUDE.getDisplayName(), IMPEDANCE_AMPLITUDE.getDisplayName(), SPEED.getDisplayName());
    }
    
    @Override
    protected Node createSettingsPageNode() {
        // No controls are created by hand here; each property goes straight to addSetting, unlike
        // the card bin and general pages, which create their check boxes and number fields
        // themselves.
        return new SemaFTSettingPaneBuilder(lockedProperty())
            .addSetting(RHYTHM_AMPLITUDE)
            .addSeparator()
            .addSetting(IMPEDANCE_AMPLITUDE)            
            .addSeparator()
            .addSetting(SPEED)
            .build();
    }
}
