/*
 * Hookup view for resting ECG. After the base initialization, it ties the lead-quality colours and
 * the main online view's colours and line width to the online display settings. It also refreshes
 * the online view's font size from the font settings on each resume.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.recording.ui.acquire.IRecorderHeader;
import ch.schiller.recording.ui.acquire.RecorderHookupView;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

/**
 * View that displays a recorder hookup.
 */
public class RestingEcgRecorderHookupView extends RecorderHookupView {

    public RestingEcgRecorderHookupView(final ViewType name, final Navigator navigator, final IRecorderHeader recorderHeader) {
        super(name, navigator, recorderHeader);
    }

    @Override
    protected void initialize() {
        // The base initialization runs first, and the settings bindings are added after it.
        super.initialize();

        // The good, medium and bad colours come from the three lead-line colour settings.
        bindWhenDisplayed(goodColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
        bindWhenDisplayed(mediumColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_MEDIUM);
        bindWhenDisplayed(badColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_BAD);

        bindWhenDisplayed(getOnlineEcgView().backgroundColorProperty(), EcgOnlineDisplaySettings.BACKGROUND_COLOR);
        bindWhenDisplayed(getOnlineEcgView().gridColorLightnessProperty(), EcgOnlineDisplaySettings.GRID_COLOR_LIGHTNESS);
        bindWhenDisplayed(getOnlineEcgView().gridColorProperty(), EcgOnlineDisplaySettings.GRID_COLOR);
        bindWhenDisplayed(getOnlineEcgView().invertLightnessProperty(), EcgOnlineDisplaySettings.INVERT_LIGHTNESS_DELTA);
        bindWhenDisplayed(getOnlineEcgView().scaleColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
        bindWhenDisplayed(getOnlineEcgView().textColorProperty(), EcgOnlineDisplaySettings.TEXT_COLOR);
        // As in the recorder view, the main lead colour reuses the good-quality colour, and scale
        // and text colour share TEXT_COLOR.
        bindWhenDisplayed(getOnlineEcgView().leadColorProperty(), EcgOnlineDisplaySettings.LEAD_LINE_COLOR_GOOD);
        bindWhenDisplayed(getOnlineEcgView().lineWidthProperty(), EcgOnlineDisplaySettings.LEAD_LINE_WIDTH);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a changed font setting applies the next time the view is
        // shown.
        getOnlineEcgView().fontSizeProperty().set(FontSettings.getSmallFontSizeInMM());
    }
}
