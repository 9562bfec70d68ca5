/*
 * Builds the spirometry scale settings page from the four SpirometryScaleSettings constants. The
 * FVC volume and time come first, then a hint text and a separator, then the SVC/MVV volume and
 * time. Every control follows the lock state passed to the builder.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class SpirometryScaleSettingsPage extends AbstractSettingsPage {

  public SpirometryScaleSettingsPage() {
    super(I18N.translate(SpirometryScaleSettingsPage.class, "settings.recording.spirometry.scale.title"), null);
  }

  @Override
  public int getPosition() {
    return 300;
  }

  @Override
  public Collection<String> getSearchKeys() {
    // Search finds this page by the display names of the same four settings that the builder adds.
    return Arrays.asList(SpirometryScaleSettings.FVC_VOLUME.getDisplayName(), SpirometryScaleSettings.FVC_TIME.getDisplayName(), SpirometryScaleSettings.SVC_MVV_VOLUME.getDisplayName(),
        SpirometryScaleSettings.SVC_MVV_TIME.getDisplayName());
  }

  @Override
  protected Node createSettingsPageNode() {
    return new SemaFTSettingPaneBuilder(lockedProperty())
      .addSetting(SpirometryScaleSettings.FVC_VOLUME)
      .addSetting(SpirometryScaleSettings.FVC_TIME)
      .setCssStyleClassForComponents("info-text-label")
      .addInfoTextNode(I18N.translate(SpirometryScaleSettingsPage.class, "SpirometryScaleSettingsPage.Flow.Hint"))
      .setCssStyleClassForComponents(null)
      .addSeparator()
      .addSetting(SpirometryScaleSettings.SVC_MVV_VOLUME)
      .addSetting(SpirometryScaleSettings.SVC_MVV_TIME)
      .build();
  }
}
