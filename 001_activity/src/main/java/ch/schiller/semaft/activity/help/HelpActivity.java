/*
 * Assembles the help activity: after the superclass setup it registers the about, logging and
 * support views plus a handbook action. It also supplies the help layout settings for the activity
 * bar and the navigation bar.
 */
package ch.schiller.semaft.activity.help;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.general.SupportSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

public class HelpActivity extends Activity<HelpModel> {

	public HelpActivity() {
		super(null, EInitialActivity.Help);
	}

	@Override
	public void onCreate(HelpModel dataModel, Navigator navigator) {
		super.onCreate(dataModel, navigator);

		activityViews.add(new AboutView(navigator));

		activityViews.add(new LoggingMessagesView(navigator));

		activityActions.add(new OpenHandbookAction());

		SupportView supportView = new SupportView(navigator);
		// The support view's setting property is bound to the support executables setting through
		// bindWhenDisplayed before the view is added.
		bindWhenDisplayed(supportView.supportSettingProperty(), SupportSettings.EXECUTABLES);
		activityViews.add(supportView);

	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
		return HelpLayoutSettings.HELP_ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
		return HelpLayoutSettings.HELP_NAVIGATIONBAR_LAYOUT;
	}
}
