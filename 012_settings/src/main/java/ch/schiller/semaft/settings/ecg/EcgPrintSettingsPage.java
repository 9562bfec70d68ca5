/*
 * Builds the print settings page. The three print settings are added to the shared pane builder,
 * which is given the page's locked property, followed by a wave preview fed the same three
 * settings. Their display names serve as search terms.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class EcgPrintSettingsPage extends AbstractSettingsPage {

    public EcgPrintSettingsPage() {
        super(I18N.translate(EcgPrintSettingsPage.class, "settings.ecg.print.title"), null);
    }

    @Override
    public int getPosition() {
        // Rank value between the power line filter page's 200 and the PDF page's 600.
        return 500;
    }

    @Override
    protected Node createSettingsPageNode() {
        return new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(EcgPrintSettings.GRID_COLOR)
                .addSetting(EcgPrintSettings.GRID_COLOR_LIGHTNESS)
                .addSetting(EcgPrintSettings.LEAD_LINE_WIDTH)
                .addNodes(SemaFTSettingPaneBuilder.createWaveWidget(EcgPrintSettings.GRID_COLOR, EcgPrintSettings.GRID_COLOR_LIGHTNESS, EcgPrintSettings.LEAD_LINE_WIDTH))
                .build();
    }

    @Override
    public Collection<String> getSearchKeys() {
        // One search term per setting on the page; unlike the PDF page, there is no curve quality
        // entry.
        return Arrays.asList(EcgPrintSettings.GRID_COLOR.getDisplayName(),
                EcgPrintSettings.GRID_COLOR_LIGHTNESS.getDisplayName(),
                EcgPrintSettings.LEAD_LINE_WIDTH.getDisplayName());
    }

}
