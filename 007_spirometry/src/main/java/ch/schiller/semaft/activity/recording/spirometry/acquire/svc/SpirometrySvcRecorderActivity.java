/*
 * Acquires an SVC spirometry recording. The activity creates its own SVC data controller and
 * builds two views on the shared recorder model: the SVC recorder view and a recording detail
 * view. A header is created and its step type, measurement standard, normals and post mode follow
 * the model. Each time the activity resumes, the model's volume and time scales are reset from the
 * stored scale settings. The activity bar and navigation bar layouts come from
 * SpirometrySvcRecorderLayoutSettings.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.svc;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.spiro.acquire.SpirometrySvcDataController;
import ch.schiller.recording.spiro.ui.SpirometryRecorderHeader;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderActivity;
import ch.schiller.semaft.recording.acquire.RecordingDetailAcquireView;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Navigator;

public final class SpirometrySvcRecorderActivity extends AbstractSpirometryRecorderActivity<SpirometrySvcRecorderModel, SpirometrySvcDataController> {

    public SpirometrySvcRecorderActivity() {
        // The arguments are the SVC glyph, this activity's own constant and the SVC review
        // activity constant.
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.SPIRO_SVC), ERecorderActivities.SpirometrySvcRecorder, ERecorderActivities.ReviewSpirometrySvc);
    }

    @Override
    protected SpirometrySvcDataController createDataController(SpirometrySvcRecorderModel dataModel) {
        // The model argument is not used; each call returns a new controller.
        return new SpirometrySvcDataController();
    }

    @Override
    protected void onCreate(SpirometrySvcRecorderModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);
        // Both views are passed the controller and model held by the base class. Their view types
        // match the two keys in the default activity bar layout.
        activityViews.add(new SpirometrySvcRecorderView(navigator, getDataController(), dataModel, createHeader()));
        activityViews.add(new RecordingDetailAcquireView(navigator, ESpirometrySvcRecorderViews.RecordingDetail, dataModel, dataModel.getVisits()));
    }

    private SpirometryRecorderHeader createHeader() {
        final SpirometryRecorderHeader header = new SpirometryRecorderHeader(getDataModel());
        // The model values are bound to the header through bindWhenDisplayed, so the header shows
        // them without copying them by hand.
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
        // This runs after the base class resume, so any scale changed in the view during a session
        // is replaced by the stored setting on every resume.
        getDataModel().svcMvvVolumeProperty().set(SpirometryScaleSettings.SVC_MVV_VOLUME.get());
        getDataModel().svcMvvTimeProperty().set(SpirometryScaleSettings.SVC_MVV_TIME.get());
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return SpirometrySvcRecorderLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return SpirometrySvcRecorderLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }
}
