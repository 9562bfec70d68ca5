/*
 * Builds the quick search settings page. It shows the five field toggles with an info text, then a
 * separator and a recording search title. After those come the date toggle and three date default
 * rows, each tied to a condition on ENABLE_DATE. getSearchKeys returns the display names of all
 * nine QuickSearchSettings constants, so every row on the page can be found by search.
 */
package ch.schiller.semaft.settings.search;

import static ch.schiller.commons.I18N.translate;
import static java.lang.Boolean.FALSE;

import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class QuickSearchSettingsPage extends AbstractSettingsPage {

    public QuickSearchSettingsPage() {
        super(translate(QuickSearchSettingsPage.class, "settings.search.quicksearch.title"), null);
    }

    @Override
    public int getPosition() {
        // The general search page returns 100 here.
        return 200;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(QuickSearchSettings.ENABLE_DATE.getDisplayName(),
            QuickSearchSettings.DEFAULT_DATE_TYPE.getDisplayName(),
            QuickSearchSettings.DEFAULT_X_DAYS_BACK.getDisplayName(),
            QuickSearchSettings.DEFAULT_X_HOURS_BACK.getDisplayName(),
            QuickSearchSettings.ENABLE_PATIENT_ID.getDisplayName(),
            QuickSearchSettings.ENABLE_VISIT_ID.getDisplayName(),
            QuickSearchSettings.ENABLE_LAST_NAME.getDisplayName(),
            QuickSearchSettings.ENABLE_FIRST_NAME.getDisplayName(),
            QuickSearchSettings.ENABLE_DATE_OF_BIRTH.getDisplayName());
    }

    @Override
    protected Node createSettingsPageNode() {
        // The style class is switched between info text, title text and null around the text
        // nodes. The three date default rows are added through addConditionalSetting, each with
        // the condition that ENABLE_DATE equals FALSE.
        return new SemaFTSettingPaneBuilder(lockedProperty()).addSetting(QuickSearchSettings.ENABLE_PATIENT_ID)
            .addSetting(QuickSearchSettings.ENABLE_VISIT_ID).addSetting(QuickSearchSettings.ENABLE_LAST_NAME)
            .addSetting(QuickSearchSettings.ENABLE_FIRST_NAME).addSetting(QuickSearchSettings.ENABLE_DATE_OF_BIRTH)
            .setCssStyleClassForComponents("info-text-label")
            .addInfoTextNode(translate(QuickSearchSettingsPage.class, "settings.search.quicksearch.info")).addSeparator()
            .setCssStyleClassForComponents("title-text-label").addTextNodes(
                translate(QuickSearchSettingsPage.class, "settings.search.quicksearch.recordingsearch"))
            .setCssStyleClassForComponents(null).addSetting(QuickSearchSettings.ENABLE_DATE)
            .addConditionalSetting(QuickSearchSettings.ENABLE_DATE.isEqualTo(FALSE),
                QuickSearchSettings.DEFAULT_DATE_TYPE)
                    .addConditionalSetting(QuickSearchSettings.ENABLE_DATE.isEqualTo(FALSE),
                            QuickSearchSettings.DEFAULT_X_DAYS_BACK)
                    .addConditionalSetting(QuickSearchSettings.ENABLE_DATE.isEqualTo(FALSE),
                            QuickSearchSettings.DEFAULT_X_HOURS_BACK)
            .build();
    }
}
