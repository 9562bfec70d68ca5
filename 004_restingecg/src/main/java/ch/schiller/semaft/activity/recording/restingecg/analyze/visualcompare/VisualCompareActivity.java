/*
 * Sets up the visual compare activity for a main and a compare resting ECG recording. On creation
 * it adds the recording info node, the four compare views, a back action, a display filter action
 * and an update action. On every resume it loads the display filter and the scale values from
 * settings. One display filter choice drives both recordings, while filtering state, scale values
 * and updates apply to the main recording only.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgUpdater;
import ch.schiller.semaft.activity.recording.restingecg.analyze.UpdateRestingEcgAction;
import ch.schiller.semaft.recording.acquire.DisplayFilterAction;
import ch.schiller.semaft.settings.ecg.RestingAndRhythmEcgDisplayFilterSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Navigator;

/**
 * Main Class that coordinates all Views and UI items
 */
public final class VisualCompareActivity extends DirtyActivity<VisualCompareModel> {


    /**
     * Both fields are null until onCreate runs; onResume dereferences the filter action and
     * saveChanges the updater, so onCreate must come first.
     */
    private DisplayFilterAction displayFilterAction;
    private RestingEcgUpdater updater;

    public VisualCompareActivity() {
        super(null, EVisualCompareActivities.VisualCompare);
    }


    @Override
    public void onCreate(final VisualCompareModel dataModel, final Navigator navigator) {
        super.onCreate(dataModel, navigator);


        VisualCompareRecordingInfo visualCompareRecordingInfo = new VisualCompareRecordingInfo(dataModel);
        infoNode.set(visualCompareRecordingInfo);
        register(visualCompareRecordingInfo);


        activityViews.add(new Rhythm1xVisualCompareView(navigator, dataModel));
        activityViews.add(new Rhythm2xVisualCompareView(navigator, dataModel));
        activityViews.add(new AverageVisualCompareView(navigator, dataModel));
        activityViews.add(new SequenceVisualCompareView(navigator, dataModel));


        activityActions.add(new BackAction(navigator, false));

        displayFilterAction = new DisplayFilterAction();
        // The action's filtering state follows the main model, and both models' display filters
        // are bound to the action's single display filter, so one choice changes both plots.
        bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().getMainRestingEcgModel().filteringProperty());
        bindWhenDisplayed(dataModel.getMainRestingEcgModel().displayFilterProperty(),displayFilterAction.displayFilterProperty());
        bindWhenDisplayed(dataModel.getCompareRestingEcgModel().displayFilterProperty(),displayFilterAction.displayFilterProperty());
        activityActions.add(displayFilterAction);

        // The updater wraps only the main model, so saveChanges and the update action work on the
        // main recording alone.
        updater = new RestingEcgUpdater(dataModel.getMainRestingEcgModel());

        final UpdateRestingEcgAction updateRecordingAction = new UpdateRestingEcgAction(navigator,updater, dataModel.getMainRestingEcgModel(), null);
        register(updateRecordingAction);
        activityActions.add(updateRecordingAction);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Settings are read again on every resume, so values changed elsewhere take effect the
        // next time this activity is shown.
        displayFilterAction.getAvailableFilters().setAll(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTERS);
        displayFilterAction.displayFilterProperty().set(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTER.get());
        // Amplitude and speed are set on the main model only; the compare model's scale values are
        // not touched here.
        getDataModel().getMainRestingEcgModel().rhythmAmplitudeProperty().set(RestingEcgScaleSettings.RHYTHM_AMPLITUDE.get());
        getDataModel().getMainRestingEcgModel().rhythmSpeedProperty().set(RestingEcgScaleSettings.RHYTHM_SPEED.get());

        getDataModel().getMainRestingEcgModel().averageAmplitudeProperty().set(RestingEcgScaleSettings.AVERAGE_AMPLITUDE.get());
        getDataModel().getMainRestingEcgModel().averageSpeedProperty().set(RestingEcgScaleSettings.AVERAGE_SPEED.get());

    }

    @Override
    public void onPause() {

        // The selected recording is cleared on every pause, before the base class pause runs.
        getDataModel().selectedRecordingProperty().set(null);
        super.onPause();
    }

    public void saveChanges(){
        updater.updateRecording();

    }

    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return VisualCompareLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return VisualCompareLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }



}
