/*
 * Builds the units page from the unit settings of SemaRegionalSettings, adding the altitude row
 * only when the license grants AnalyzeAllRecordingTypes or SpiroRecorder. The same license check
 * appears in getSearchKeys, so search offers altitude only where the page shows it. The license
 * service is queried on each call, so a license change takes effect the next time either method
 * runs.
 */
package ch.schiller.semaft.settings.regional;

import static ch.schiller.semaft.settings.regional.SemaRegionalSettings.ALTITUDE_UNIT;
import static ch.schiller.semaft.settings.regional.SemaRegionalSettings.HEIGHT_UNIT;
import static ch.schiller.semaft.settings.regional.SemaRegionalSettings.SPEED_UNIT;
import static ch.schiller.semaft.settings.regional.SemaRegionalSettings.TEMPERATURE_UNIT;
import static ch.schiller.semaft.settings.regional.SemaRegionalSettings.WEIGHT_UNIT;

import ch.schiller.commons.I18N;
import ch.schiller.commons.fx.StringConstant;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.Node;

public final class UnitsSettingsPage extends AbstractSettingsPage {

    public UnitsSettingsPage() {
        super(I18N.translate(UnitsSettingsPage.class, "settings.regionalsettings.units.title"), null);
    }

    @Override
    public int getPosition() {
        return 300;
    }

    @Override
    public Collection<String> getSearchKeys() {
        List<String> searchKeys = new ArrayList<>();
        searchKeys.add(WEIGHT_UNIT.getDisplayName());
        // The height setting is listed under the translated length text rather than its own
        // display name, matching the label used in createSettingsPageNode.
        searchKeys.add(I18N.translate(UnitsSettingsPage.class, "UnitsSettingsPage.Length.Text"));
        searchKeys.add(SPEED_UNIT.getDisplayName());
        searchKeys.add(TEMPERATURE_UNIT.getDisplayName());
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes) || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            searchKeys.add(ALTITUDE_UNIT.getDisplayName());
        }
        return searchKeys;
    }

    @Override
    protected Node createSettingsPageNode() {
        SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(WEIGHT_UNIT)
                .addSetting(StringConstant.of(I18N.translate(UnitsSettingsPage.class, "UnitsSettingsPage.Length.Text")), HEIGHT_UNIT)
                .addSetting(SPEED_UNIT);
        // When present, altitude sits between speed and temperature, giving the row order weight,
        // length, speed, altitude, temperature.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes) || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
            builder.addSetting(ALTITUDE_UNIT);
        }
        return builder.addSetting(TEMPERATURE_UNIT)
                .build();
    }
}
