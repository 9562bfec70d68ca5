/*
 * Sets up the MVV recording activity. The constructor names its glyph, its own activity type and
 * the review activity. The data controller is created with its MVV formula bound to the model's.
 * onCreate adds the MVV recorder view and then the recording detail view, in the same order as
 * ESpirometryMvvRecorderViews. Each onResume copies the SVC/MVV scale and MVV formula settings
 * into the model, and the formula reaches the controller through the binding. The bar layouts come
 * from SpirometryMvvRecorderLayoutSettings.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.mvv;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.spiro.acquire.SpirometryMvvDataController;
import ch.schiller.recording.spiro.ui.SpirometryRecorderHeader;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderActivity;
import ch.schiller.semaft.recording.acquire.RecordingDetailAcquireView;
import ch.schiller.semaft.settings.spirometry.SpirometryRecorderSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Navigator;

/**
 * <p>
 * The Spirometry Recording Activity to record a spirometry with an underlying spirometric device.
 * </p>
 */
public final class SpirometryMvvRecorderActivity extends
        AbstractSpirometryRecorderActivity<SpirometryMvvRecorderModel, SpirometryMvvDataController> {

    /**
     * Standard Constructor.
     */
    public SpirometryMvvRecorderActivity() {
        // The third argument is the review activity, separate from this recorder's own type.
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.SPIRO_MVV), ERecorderActivities.SpirometryMvvRecorder,
                ERecorderActivities.ReviewSpirometryMvv);
    }

    @Override
    protected SpirometryMvvDataController createDataController(final SpirometryMvvRecorderModel dataModel) {
        final SpirometryMvvDataController dataController = new SpirometryMvvDataController();

        // The controller's formula follows the model's. The model starts with _35_TIMES_FEV1 until
        // onResume loads the MVV_FORMULA setting.
        bindWhenDisplayed(dataController.mvvFormulaProperty(), dataModel.mvvFormulaProperty());

        return dataController;
    }

    @Override
    protected void onCreate(final SpirometryMvvRecorderModel dataModel, final Navigator navigator) {
        // The base setup runs first, and the views below then read getDataController() and this
        // model.
        super.onCreate(dataModel, navigator);

        // The order of the adds matches the enum order: MvvView first, then RecordingDetail.
        activityViews.add(
                new SpirometryMvvRecorderView(navigator, getDataController(), dataModel, createHeader()));
        activityViews.add(new RecordingDetailAcquireView(navigator, ESpirometryMvvRecorderViews.RecordingDetail, dataModel,
                dataModel.getVisits()));
    }

    /**
     * Create and initialize the header of this activity.
     */
    private SpirometryRecorderHeader createHeader() {
        // The header is fed from the model: step type, measurement standard, normals and post
        // mode.
        final SpirometryRecorderHeader header = new SpirometryRecorderHeader(getDataModel());
        bindWhenDisplayed(header.stepTypeProperty(), getDataModel().stepTypeProperty());
        bindWhenDisplayed(header.measurementStandardProperty(), getDataModel().measurementStandardBinding());
        bindWhenDisplayed(header.normalsProperty(), getDataModel().normalsBinding());
        bindWhenDisplayed(header.postModeProperty(), getDataModel().postModeBinding());
        // The header is passed to register after its bindings are set up.
        register(header);

        return header;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so settings values overwrite any scale or formula left in the
        // model from before.
        getDataModel().svcMvvVolumeProperty().set(SpirometryScaleSettings.SVC_MVV_VOLUME.get());
        getDataModel().svcMvvTimeProperty().set(SpirometryScaleSettings.SVC_MVV_TIME.get());
        getDataModel().mvvFormulaProperty().set(SpirometryRecorderSettings.MVV_FORMULA.get());
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        // The default places MvvView at (0,0) and RecordingDetail at (0,1).
        return SpirometryMvvRecorderLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        // The default places BackAction at (0,0) and StartTrialAction at (4,0).
        return SpirometryMvvRecorderLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }
}
