/*
 * Defines the stored layout settings for the rhythm ECG review activity: two global XML-backed
 * properties, one for the activity bar and one for the navigation bar. Each property carries a
 * built-in default ActivityConfig, made by a private static factory method, that is used as its
 * default value. Both property keys share the prefix returned by getSectionName, which groups them
 * under one settings section.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.review;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.Arrays;

public class RhythmEcgReviewLayoutSettings extends AbstractActionLayoutSettingsProvider {

	/**
	 * The default config is built while the class initializes, so getActivityDefaultConfig runs
	 * once when this static field is set up.
	 */
	public static final XMLSettingsProperty<ActivityConfig> ACTIVITYBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			RhythmEcgReviewLayoutSettings.class,
			"ui.layout.rhythmecgreviewactivity.activitybar", false,
			getActivityDefaultConfig(), ActivityConfig.class);

	public static final XMLSettingsProperty<ActivityConfig> NAVIGATIONBAR_LAYOUT = xmlSetting(ESettingLevel.GLOBAL,
			RhythmEcgReviewLayoutSettings.class,
			"ui.layout.rhythmecgreviewactivity.navigationbar", false,
			getNavigationDefaultConfig(), ActivityConfig.class);

	@Override
	public String getSectionName() {
		// Must stay the common prefix of both property keys above so that they fall under this
		// section.
		return "ui.layout.rhythmecgreviewactivity";
	}

	/**
	 * Lists the five review views first, with second arguments 0 to 4, then three actions at 11 to
	 * 13; the first argument is 0 for every entry.
	 */
	private static ActivityConfig getActivityDefaultConfig() {
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, ERhythmReviewViews.RhythmView.getKey()),
				new ActivityConfigElement(0, 1, ERhythmReviewViews.Rhythm1xNView.getKey()),
				new ActivityConfigElement(0, 2, ERhythmReviewViews.Rhythm2xNView.getKey()),
				new ActivityConfigElement(0, 3, ERhythmReviewViews.EventView.getKey()),
				new ActivityConfigElement(0, 4, ERhythmReviewViews.RecordingDetailView.getKey()),
				new ActivityConfigElement(0, 11, "SelectPdfAction"),
				new ActivityConfigElement(0, 12, "SelectPrintAction"),
				new ActivityConfigElement(0, 13, "DisplayFilterAction")));
	}

	/**
	 * Only the two entries' first arguments differ, 0 for discard and 4 for store, with 0 as the
	 * second argument for both.
	 */
	private static ActivityConfig getNavigationDefaultConfig() {
		return new ActivityConfig(Arrays.asList(
				new ActivityConfigElement(0, 0, "DiscardAction"),
				new ActivityConfigElement(4, 0, "StoreRecordingAction")));
	}
}
