/*
 * Settings page with standard rows for the date format and time format of SemaRegionalSettings;
 * both display names also serve as its search keys. Changing either setting recomputes
 * SemaRegionalSettings.DATE_TIME_FORMATTER.
 */
package ch.schiller.semaft.settings.regional;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public final class DateTimeSettingsPage extends AbstractSettingsPage {

    public DateTimeSettingsPage() {
        super(I18N.translate(DateTimeSettingsPage.class, "settings.regionalsettings.datetime.title"), null);
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(SemaRegionalSettings.DATE_FORMAT.getDisplayName(), SemaRegionalSettings.TIME_FORMAT.getDisplayName());
    }

    @Override
    public int getPosition() {
        return 100;
    }

    @Override
    protected Node createSettingsPageNode() {
        // Row order follows the addSetting calls: date above time.
        return new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(SemaRegionalSettings.DATE_FORMAT)
                .addSetting(SemaRegionalSettings.TIME_FORMAT)
                .build();
    }
}
