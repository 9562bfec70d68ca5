/*
 * Builds the settings page for ECG PDF output. Four stored settings are laid out through the
 * shared pane builder, followed by a wave preview that uses the grid colour, grid lightness and
 * lead line width. The display names of the four settings are offered as search terms.
 */
package ch.schiller.semaft.settings.ecg;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public class EcgPdfSettingsPage extends AbstractSettingsPage {

    public EcgPdfSettingsPage() {
        super(I18N.translate(EcgPdfSettingsPage.class, "settings.ecg.pdf.title"), null);
    }

    @Override
    public int getPosition() {
        // Fixed rank value; the print page returns 500 and the power line filter page returns 200.
        return 600;
    }

    @Override
    protected Node createSettingsPageNode() {
        return new SemaFTSettingPaneBuilder(lockedProperty())
                .addSetting(EcgPdfSettings.GRID_COLOR)
                .addSetting(EcgPdfSettings.GRID_COLOR_LIGHTNESS)
                .addSetting(EcgPdfSettings.LEAD_LINE_WIDTH)
                .addSetting(EcgPdfSettings.CURVE_QUALITY)
                .addNodes(SemaFTSettingPaneBuilder.createWaveWidget(EcgPdfSettings.GRID_COLOR, EcgPdfSettings.GRID_COLOR_LIGHTNESS, EcgPdfSettings.LEAD_LINE_WIDTH))
                .build();
    }

    @Override
    public Collection<String> getSearchKeys() {
        // Lists the same four settings that are added to the pane, so each control on the page can
        // be found by its name.
        return Arrays.asList(EcgPdfSettings.GRID_COLOR.getDisplayName(),
                EcgPdfSettings.GRID_COLOR_LIGHTNESS.getDisplayName(),
                EcgPdfSettings.LEAD_LINE_WIDTH.getDisplayName(),
                EcgPdfSettings.CURVE_QUALITY.getDisplayName());
    }

}
