/*
 * Builds the settings page for editing the six SAECG scale settings. The constructor sets a
 * translated title, getSearchKeys exposes the settings' display names for searching, and
 * createSettingsPageNode lays out the editors. Any setting added to SaEcgScaleSettings must be
 * added both to the search keys and to the builder chain here to stay consistent.
 */
package ch.schiller.semaft.settings.saecg;

import static ch.schiller.semaft.settings.saecg.SaEcgScaleSettings.AVERAGE_AMPLITUDE;
import static ch.schiller.semaft.settings.saecg.SaEcgScaleSettings.AVERAGE_SPEED;
import static ch.schiller.semaft.settings.saecg.SaEcgScaleSettings.FILTERED_AMPLITUDE;
import static ch.schiller.semaft.settings.saecg.SaEcgScaleSettings.FILTERED_SPEED;
import static ch.schiller.semaft.settings.saecg.SaEcgScaleSettings.MAGNITUDE_AMPLITUDE;
import static ch.schiller.semaft.settings.saecg.SaEcgScaleSettings.MAGNITUDE_SPEED;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

/**
 * Settings page for scale settings of the SAECG widget.
 */
public final class SaEcgScaleSettingsPage extends AbstractSettingsPage {

  public SaEcgScaleSettingsPage() {
    super(I18N.translate(SaEcgScaleSettingsPage.class, "settings.recording.saecg.scale.title"),
        null);
  }

  @Override
  public int getPosition() {
    return 100;
  }

  @Override
  public Collection<String> getSearchKeys() {
    // The array names the same six properties as the page node, so the search keys match exactly
    // what the page shows.
    return Arrays.asList(new String[] {AVERAGE_AMPLITUDE.getDisplayName(),
        AVERAGE_SPEED.getDisplayName(), FILTERED_AMPLITUDE.getDisplayName(),
        FILTERED_SPEED.getDisplayName(), MAGNITUDE_AMPLITUDE.getDisplayName(),
        MAGNITUDE_SPEED.getDisplayName()});
  }

  @Override
  protected Node createSettingsPageNode() {
    // The builder binds each editor to the page's locked property. The two separators split the
    // settings into average, filtered and magnitude groups, with amplitude before speed in each
    // group.
    return new SemaFTSettingPaneBuilder(lockedProperty()).addSetting(AVERAGE_AMPLITUDE)
        .addSetting(AVERAGE_SPEED).addSeparator().addSetting(FILTERED_AMPLITUDE)
        .addSetting(FILTERED_SPEED).addSeparator().addSetting(MAGNITUDE_AMPLITUDE)
        .addSetting(MAGNITUDE_SPEED).build();
  }

}
