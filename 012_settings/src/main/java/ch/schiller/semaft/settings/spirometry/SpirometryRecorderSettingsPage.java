/*
 * Builds the spirometry recorder settings page from the constants of SpirometryRecorderSettings.
 * The page holds the guideline and norm choices, a titled block of ethnic corrections and a COM
 * port row. The COM port box is created together with the page node, and its onResume and onPause
 * calls are tied to onDisplay and onHide. createSettingsPageNode must therefore have run before
 * the page is shown.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.ComPortSettingBox;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class SpirometryRecorderSettingsPage extends AbstractSettingsPage {

  /**
   * This field is set only in createSettingsPageNode, and onDisplay and onHide dereference it
   * without a null check.
   */
  private ComPortSettingBox comPortSettingBox;

  public SpirometryRecorderSettingsPage() {
    super(I18N.translate(SpirometryRecorderSettingsPage.class, "settings.recording.spirometry.recorder.title"), null);
  }

  @Override
  public int getPosition() {
    return 200;
  }

  @Override
  public Collection<String> getSearchKeys() {
    // Lists the display names of all ten settings. A setting added to the page must also be added
    // here for search to find it.
    return Arrays.asList(SpirometryRecorderSettings.GUIDELINE.getDisplayName(), SpirometryRecorderSettings.MEASUREMENT_STANDARD.getDisplayName(),
        SpirometryRecorderSettings.ADULT_NORM.getDisplayName(), SpirometryRecorderSettings.PAEDIATRIC_NORM.getDisplayName(),
        SpirometryRecorderSettings.MVV_FORMULA.getDisplayName(), SpirometryRecorderSettings.AFRICAN_CORRECTION.getDisplayName(),
        SpirometryRecorderSettings.ASIAN_CORRECTION.getDisplayName(), SpirometryRecorderSettings.HISPANIC_CORRECTION.getDisplayName(),
        SpirometryRecorderSettings.OTHER_CORRECTION.getDisplayName(), SpirometryRecorderSettings.SPIROSCOUT_COM_PORT.getDisplayName()
    );
  }

  @Override
  protected Node createSettingsPageNode() {
    comPortSettingBox = new ComPortSettingBox(SpirometryRecorderSettings.SPIROSCOUT_COM_PORT);
    // The box is built outside the builder, so it is bound to the lock state by hand.
    comPortSettingBox.disableProperty().bind(lockedProperty());
    final SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
    return builder
      .addSetting(SpirometryRecorderSettings.GUIDELINE)
      .addSetting(SpirometryRecorderSettings.MEASUREMENT_STANDARD)
      .addSetting(SpirometryRecorderSettings.ADULT_NORM)
      .addSetting(SpirometryRecorderSettings.PAEDIATRIC_NORM)
      .addSetting(SpirometryRecorderSettings.MVV_FORMULA)

      .addSeparator()
      .setCssStyleClassForComponents("title-text-label")
      .addTextNodes(I18N.translate(SpirometryRecorderSettingsPage.class, "SpirometryRecorderSettingsPage.EthnicCorrection.Text"))
      .setCssStyleClassForComponents(null)
      .addSetting(SpirometryRecorderSettings.AFRICAN_CORRECTION)
      .addSetting(SpirometryRecorderSettings.ASIAN_CORRECTION)
      .addSetting(SpirometryRecorderSettings.HISPANIC_CORRECTION)
      .addSetting(SpirometryRecorderSettings.OTHER_CORRECTION)

      .addSeparator()
      .addLabeledRow(SpirometryRecorderSettings.SPIROSCOUT_COM_PORT.getDisplayName(), comPortSettingBox, builder.createElevateNode(SpirometryRecorderSettings.SPIROSCOUT_COM_PORT))
      .build();
  }

  @Override
  public void onDisplay() {
    super.onDisplay();
    // The box resumes only after the superclass has handled display, and onHide pauses it before
    // the superclass hides the page.
    comPortSettingBox.onResume();
  }

  @Override
  public void onHide() {
    comPortSettingBox.onPause();
    super.onHide();
  }
}
