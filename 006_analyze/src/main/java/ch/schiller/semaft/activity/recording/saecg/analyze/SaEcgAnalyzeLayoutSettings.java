/*
 * Declares the two global XML settings for the SaEcg analyze activity's activity bar and
 * navigation bar layouts, each with a built-in default, grouped under the section name
 * ui.layout.saecganalyzeactivity.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class SaEcgAnalyzeLayoutSettings extends AbstractActionLayoutSettingsProvider
{
	/**
	 * The defaults come from the private static methods below and are built once, when the class
	 * is initialised.
	 */
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, SaEcgAnalyzeLayoutSettings.class, "ui.layout.saecganalyzeactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);
	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, SaEcgAnalyzeLayoutSettings.class, "ui.layout.saecganalyzeactivity.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);

	@Override
	public String getSectionName()
	{
		return "ui.layout.saecganalyzeactivity";
	}

	private static ActivityConfig getActivityDefaultConfig()
	{
		// Places the summary, average and detail views at (0,0), (0,1) and (0,2) by their enum
		// keys, and the select-PDF and select-print actions at (0,12) and (0,13) by plain action
		// names.
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, ESaEcgAnalyzeViews.SummaryView.getKey()),
				new ActivityConfigElement(0, 1, ESaEcgAnalyzeViews.AverageView.getKey()),
				new ActivityConfigElement(0, 2, ESaEcgAnalyzeViews.RecordingDetailView.getKey()),
				new ActivityConfigElement(0, 12, "SelectPdfAction"),
				new ActivityConfigElement(0, 13, "SelectPrintAction")
		));
	}

	private static ActivityConfig getNavigationDefaultConfig()
	{
		// Places the back action at (0,0) and the update action at (4,0), referenced by action
		// name.
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, "BackAction"),
				new ActivityConfigElement(4, 0, "UpdateSaEcgAction")
		));
	}
}
