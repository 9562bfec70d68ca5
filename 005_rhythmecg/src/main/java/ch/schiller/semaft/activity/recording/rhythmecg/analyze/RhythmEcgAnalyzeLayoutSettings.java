/*
 * Provides the default activity bar and navigation bar layouts for the rhythm ECG analyze activity
 * as global XML settings under one section. The defaults name views through
 * ERhythmEcgAnalyzeViews.getKey and actions through literal strings. The activity reads both
 * settings to lay out its bars.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class RhythmEcgAnalyzeLayoutSettings extends AbstractActionLayoutSettingsProvider {

	@Override
	public String getSectionName() {
		return "ui.layout.rhythmecganalyzeactivity";
	}

	/**
	 * This default is built once, during static initialization, from getActivityDefaultConfig.
	 */
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			RhythmEcgAnalyzeLayoutSettings.class, "ui.layout.rhythmecganalyzeactivity.activitybar", false, getActivityDefaultConfig(),
			ActivityConfig.class);

	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			RhythmEcgAnalyzeLayoutSettings.class, "ui.layout.rhythmecganalyzeactivity.navigationbar", false,
			getNavigationDefaultConfig(), ActivityConfig.class);

	private static ActivityConfig getActivityDefaultConfig() {
		// View entries come from getKey, so they follow the enum constants. The action entries are
		// plain strings that have to equal the names the actions are known by, or those entries
		// match nothing.
		return new ActivityConfig(Arrays.asList(//
				new ActivityConfigElement(0, 0, ERhythmEcgAnalyzeViews.RhythmView.getKey()), //
				new ActivityConfigElement(0, 1, ERhythmEcgAnalyzeViews.Rhythm1xNView.getKey()), //
				new ActivityConfigElement(0, 2, ERhythmEcgAnalyzeViews.Rhythm2xNView.getKey()), //
				new ActivityConfigElement(0, 3, ERhythmEcgAnalyzeViews.EventView.getKey()), //
				new ActivityConfigElement(0, 4, ERhythmEcgAnalyzeViews.RecordingDetailView.getKey()), //
				new ActivityConfigElement(0, 11, "SelectPdfAction"), //
				new ActivityConfigElement(0, 12, "SelectPrintAction"), //
				new ActivityConfigElement(0, 13, "DisplayFilterAction") //
		));
	}

	private static ActivityConfig getNavigationDefaultConfig() {
		// Places the back action and the rhythm ECG update action on the navigation bar by
		// default.
		return new ActivityConfig(Arrays.asList(//
				new ActivityConfigElement(0, 0, "BackAction"), //
				new ActivityConfigElement(4, 0, "UpdateRhythmEcgAction") //
		));
	}
}
