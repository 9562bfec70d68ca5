/*
 * Builds the FVC recording activity: an FVC data controller, then three views that share it and
 * the model, each spirometry view with its own header. On each resume it reloads the FVC volume
 * and time scales from the settings. It then switches to the incentive view when the patient's age
 * calls for it.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.fvc;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.recording.spiro.acquire.SpirometryFvcDataController;
import ch.schiller.recording.spiro.ui.SpirometryRecorderHeader;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderActivity;
import ch.schiller.semaft.recording.acquire.RecordingDetailAcquireView;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

public final class SpirometryFvcRecorderActivity extends AbstractSpirometryRecorderActivity<SpirometryFvcRecorderModel, SpirometryFvcDataController> {

	/**
	 * Kept so onResume can activate it; it is set in onCreate, which therefore has to run before
	 * onResume.
	 */
	private ActivityView incentiveView;

	public SpirometryFvcRecorderActivity() {
		super(SchillerIconViewFactory.createGlyph(ESchillerIcon.SPIRO_FVC), ERecorderActivities.SpirometryFvcRecorder, ERecorderActivities.ReviewSpirometryFvc);
	}

	@Override protected SpirometryFvcDataController createDataController(SpirometryFvcRecorderModel dataModel) { return new SpirometryFvcDataController(); }

	@Override protected void onCreate(SpirometryFvcRecorderModel dataModel, Navigator navigator) {
		super.onCreate(dataModel, navigator);
		// Views are added in the same order as the default activity bar layout: FVC view,
		// incentive view, then recording detail.
		incentiveView = new SpirometryFvcIncentiveView(navigator, getDataController(), dataModel, createHeader());
		activityViews.add(new SpirometryFvcRecorderView(navigator, getDataController(), dataModel, createHeader()));
		activityViews.add(incentiveView);
		activityViews.add(new RecordingDetailAcquireView(navigator, ESpirometryFvcRecorderViews.RecordingDetail, dataModel, dataModel.getVisits()));
	}

	/**
	 * Called once per spirometry view, so each view gets its own header whose step type,
	 * measurement standard, normals and post mode follow the model while displayed.
	 */
	private SpirometryRecorderHeader createHeader() {
		final SpirometryRecorderHeader header = new SpirometryRecorderHeader(getDataModel());
		bindWhenDisplayed(header.stepTypeProperty(), getDataModel().stepTypeProperty());
		bindWhenDisplayed(header.measurementStandardProperty(), getDataModel().measurementStandardBinding());
		bindWhenDisplayed(header.normalsProperty(), getDataModel().normalsBinding());
		bindWhenDisplayed(header.postModeProperty(), getDataModel().postModeBinding());
		register(header);
		return header;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume overwrites whatever FVC volume and time the model held with the current
		// setting values.
		getDataModel().fvcVolumeProperty().set(SpirometryScaleSettings.FVC_VOLUME.get());
		getDataModel().fvcTimeProperty().set(SpirometryScaleSettings.FVC_TIME.get());
		// Runs after the scales are set; when showIncentiveView returns false for the age, no view
		// is activated here.
		if(SpirometryUtils.showIncentiveView(getDataModel().ageProperty().get())) activateView(incentiveView);
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() { return SpirometryFvcRecorderLayoutSettings.ACTIVITYBAR_LAYOUT; }

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() { return SpirometryFvcRecorderLayoutSettings.NAVIGATIONBAR_LAYOUT; }

}
