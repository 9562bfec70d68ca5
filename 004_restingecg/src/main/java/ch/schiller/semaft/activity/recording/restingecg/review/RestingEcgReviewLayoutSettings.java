/*
 * Declares the two global XML settings that hold the resting ECG review activity's button layouts:
 * one for the activity bar and one for the navigation bar. Each setting is created with its own
 * key, the ActivityConfig type and a default ActivityConfig built by one of the private static
 * factories below. The keys share the prefix that getSectionName returns.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class RestingEcgReviewLayoutSettings extends AbstractActionLayoutSettingsProvider {
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			RestingEcgReviewLayoutSettings.class, "ui.layout.recgreviewactivity.activitybar", false,
			getActivityDefaultConfig(), ActivityConfig.class);

	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			RestingEcgReviewLayoutSettings.class, "ui.layout.recgreviewactivity.navigationbar", false,
			getNavigationDefaultConfig(), ActivityConfig.class);

	@Override
	public String getSectionName() {
		// The section name is the common prefix of both setting keys, so the two layouts fall in
		// this section.
		return "ui.layout.recgreviewactivity";
	}

	/**
	 * Default activity bar: the seven review views take second coordinates 0 to 6, and the three
	 * actions take 11 to 13. Slots 7 to 10 stay empty. Every element has 0 as its first
	 * coordinate.
	 */
	private static ActivityConfig getActivityDefaultConfig() {
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, ERestingReviewViews.Rhythm1xNView.getKey()),
				new ActivityConfigElement(0, 1, ERestingReviewViews.Rhythm2xNView.getKey()),
				new ActivityConfigElement(0, 2, ERestingReviewViews.AverageMxNPlus2View.getKey()),
				new ActivityConfigElement(0, 3, ERestingReviewViews.RhythmMxNPlus2View.getKey()),
				new ActivityConfigElement(0, 4, ERestingReviewViews.MeasurementsView.getKey()),
				new ActivityConfigElement(0, 5, ERestingReviewViews.RemeasureView.getKey()),
				new ActivityConfigElement(0, 6, ERestingReviewViews.RecordingDetailView.getKey()),
				new ActivityConfigElement(0, 11, "SelectPdfAction"),
				new ActivityConfigElement(0, 12, "SelectPrintAction"),
				new ActivityConfigElement(0, 13, "DisplayFilterAction")));
	}

	/**
	 * Unlike the activity bar, the two navigation actions differ in the first coordinate (0 and 4)
	 * and share 0 as the second.
	 */
	private static ActivityConfig getNavigationDefaultConfig() {
		return new ActivityConfig(Arrays.asList(new ActivityConfigElement(0, 0, "DiscardAction"),
				new ActivityConfigElement(4, 0, "StoreRecordingAction")));
	}

}
