/*
 * Declares the FVC recorder's global XML layout settings for its activity bar and navigation bar,
 * each with a default built by a static helper.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.fvc;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.activity.recording.spirometry.acquire.StartTrialAction;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public final class SpirometryFvcRecorderLayoutSettings extends AbstractActionLayoutSettingsProvider {

	/* Layout Keys */
	@Override public String getSectionName() { return "ui.layout.spirometryfvcrecorderactivity"; }

	/* ActivityBar Properties */
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, SpirometryFvcRecorderLayoutSettings.class, "ui.layout.spirometryfvcrecorderactivity.activitybar", false, getActivityDefaultConfig(), ActivityConfig.class);

	/**
	 * Called during static initialization of ACTIVITYBAR_LAYOUT, so it can only rely on what is
	 * available then, such as the enum keys.
	 */
	private static ActivityConfig getActivityDefaultConfig() {
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, ESpirometryFvcRecorderViews.FvcView.getKey()),
				new ActivityConfigElement(0, 1, ESpirometryFvcRecorderViews.IncentiveView.getKey()),
				new ActivityConfigElement(0, 2, ESpirometryFvcRecorderViews.RecordingDetail.getKey())));
	}

	/* NavigationBar Properties */
	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL, SpirometryFvcRecorderLayoutSettings.class, "ui.layout.spirometryfvcrecorderactivity.navigationbar", false, getNavigationDefaultConfig(), ActivityConfig.class);

	private static ActivityConfig getNavigationDefaultConfig() {
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, "BackAction"),
				new ActivityConfigElement(4, 0, StartTrialAction.KEY)));
	}

}
