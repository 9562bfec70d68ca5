/*
 * Builds the ECG display analyzer page from grid colour, grid colour lightness and lead line width
 * in EcgDisplaySettings, followed by a wave widget made from the same three settings. The builder
 * gets the page's locked property.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class EcgDisplayAnalyzerSettingsPage extends AbstractSettingsPage {

    public EcgDisplayAnalyzerSettingsPage() {
        super(I18N.translate(EcgDisplayAnalyzerSettingsPage.class, "settings.ecg.displayanalyzer.title"), null);
    }

    @Override
    public int getPosition() {
        // Fixed position value; 400 here against 100 and 250 on the other ECG pages.
        return 400;
    }

    @Override
    protected Node createSettingsPageNode() {
        return new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(EcgDisplaySettings.GRID_COLOR)
                .addSetting(EcgDisplaySettings.GRID_COLOR_LIGHTNESS)
                .addSetting(EcgDisplaySettings.LEAD_LINE_WIDTH)
                .addNodes(SemaFTSettingPaneBuilder.createWaveWidget(
                        EcgDisplaySettings.GRID_COLOR,
                        EcgDisplaySettings.GRID_COLOR_LIGHTNESS,
                        EcgDisplaySettings.LEAD_LINE_WIDTH
                        ))
                .build();
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Search keys are the display names of the three settings the page shows, so this list
        // must change whenever a setting is added or removed above.
        return Arrays.asList(EcgDisplaySettings.GRID_COLOR_LIGHTNESS.getDisplayName(),
                EcgDisplaySettings.GRID_COLOR.getDisplayName(),
                EcgDisplaySettings.LEAD_LINE_WIDTH.getDisplayName());
    }
}
