/*
 * Builds the general exercise settings page from ExerciseGeneralSettings. The page has two titled
 * sections, one for the summary view and one for averages, separated by a line. getSearchKeys
 * lists the same five properties that the page shows.
 */
package ch.schiller.semaft.settings.exerciseecg;

import static ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings.HR_X_BP_UNIT;
import static ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings.SHOW_ISOELECTRIC_LINE;
import static ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings.SHOW_REFERENCE_CURVE;
import static ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings.SHOW_ST_TREND;
import static ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings.SUMMARY_VIEW_SPLIT_FACTOR;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public final class ExerciseGeneralSettingsPage extends AbstractSettingsPage {

  public ExerciseGeneralSettingsPage() {
    super(I18N.translate(ExerciseGeneralSettingsPage.class, "settings.recording.exerciseecg.general.title"), null);
  }


  @Override
  public int getPosition() {
    // Puts this page first among the exercise pages, ahead of events (300) and bicycle (400).
    return 100;
  }

  @Override
  public Collection<String> getSearchKeys() {
    return Arrays.asList(SUMMARY_VIEW_SPLIT_FACTOR.getDisplayName(), SHOW_ST_TREND.getDisplayName(), HR_X_BP_UNIT.getDisplayName(), SHOW_ISOELECTRIC_LINE.getDisplayName(),
        SHOW_REFERENCE_CURVE.getDisplayName());
  }

  @Override
  protected Node createSettingsPageNode() {
    // The style class is set just before each title text and cleared right after it, so the
    // settings rows that follow are not styled as titles.
    return new SemaFTSettingPaneBuilder(lockedProperty())
        .setCssStyleClassForComponents("title-text-label")
        .addTextNodes(I18N.translate(ExerciseGeneralSettingsPage.class, "ExerciseEcgGeneralSettingsPage.Summary.Title"))
        .setCssStyleClassForComponents(null)

        .addSetting(SUMMARY_VIEW_SPLIT_FACTOR)
        .addSetting(SHOW_ST_TREND)
        .addSetting(HR_X_BP_UNIT)

        .addSeparator()
        .setCssStyleClassForComponents("title-text-label")
        .addTextNodes(I18N.translate(ExerciseGeneralSettingsPage.class, "ExerciseEcgGeneralSettingsPage.Averages.Title"))
        .setCssStyleClassForComponents(null)

        .addSetting(SHOW_ISOELECTRIC_LINE)
        .addSetting(SHOW_REFERENCE_CURVE)

        .build();
  }
}
