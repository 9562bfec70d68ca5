/*
 * Settings page for the eight general spirometry settings, with a translated title. It offers
 * their display names as search keys and lays them out in three blocks separated by separators.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class SpirometryGeneralSettingsPage extends AbstractSettingsPage {

    public SpirometryGeneralSettingsPage() {
        super(I18N.translate(SpirometryGeneralSettingsPage.class, "settings.recording.spirometry.general.title"), null);
    }

    @Override
    public int getPosition() {
        // Lower than the 400 returned by the spirometry measurement page.
        return 100;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Lists all eight settings, although in a different order from the page layout.
        return Arrays.asList(
            SpirometryGeneralSettings.REPORT_TYPE.getDisplayName(),
            SpirometryGeneralSettings.PEF_UNIT.getDisplayName(),
            SpirometryGeneralSettings.SHOW_ZSCORE.getDisplayName(),
            SpirometryGeneralSettings.SHOW_REFERENCE_DEVIATION.getDisplayName(),
            SpirometryGeneralSettings.SHOW_QUADRANT.getDisplayName(),
            SpirometryGeneralSettings.SHOW_REFERENCE.getDisplayName(),
            SpirometryGeneralSettings.SHOW_LUNG_AGE.getDisplayName(),
            SpirometryGeneralSettings.SHOW_LAST_CALIBRATION.getDisplayName()
        );
    }

    @Override
    protected Node createSettingsPageNode() {
        // The quadrant switch and the reference switch each get a block of their own after a
        // separator; the builder receives the page's locked property.
        return new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(SpirometryGeneralSettings.REPORT_TYPE)
                .addSetting(SpirometryGeneralSettings.PEF_UNIT)
                .addSetting(SpirometryGeneralSettings.SHOW_ZSCORE)
                .addSetting(SpirometryGeneralSettings.SHOW_REFERENCE_DEVIATION)
                .addSetting(SpirometryGeneralSettings.SHOW_LUNG_AGE)
                .addSetting(SpirometryGeneralSettings.SHOW_LAST_CALIBRATION)
                .addSeparator()
                .addSetting(SpirometryGeneralSettings.SHOW_QUADRANT)
                .addSeparator()
                .addSetting(SpirometryGeneralSettings.SHOW_REFERENCE)
                .build();
    }

}
