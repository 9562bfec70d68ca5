/*
 * Top-level spirometry recorder activity. It offers a recording detail view and a smoke view, plus
 * actions to start post mode, an FVC, SVC or MVV trial, or go back. Each resume sets the model's
 * recording type to spirometry. Layout settings for the activity bar and navigation bar come from
 * SpirometryRecorderLayoutSettings.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.recording.RecordingInfoNode;
import ch.schiller.semaft.recording.acquire.RecordingDetailAcquireView;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.property.SimpleObjectProperty;

public final class SpirometryRecorderActivity extends Activity<SpirometryRecorderModel> {

  public SpirometryRecorderActivity() {
    super(SchillerIconViewFactory.createGlyph(ESchillerIcon.SPIROMETRY), ERecorderActivities.SpirometryRecorder);
  }

  @Override
  protected void onCreate(SpirometryRecorderModel dataModel, Navigator navigator) {
    super.onCreate(dataModel, navigator);

    // Info node with an undefined lead configuration and null as the last argument, the same shape
    // as in the trial activities.
    SpirometryRecorderInfo node = new SpirometryRecorderInfo(dataModel);
    infoNode.set(node);
    register(node);

    // Built after super.onCreate; both builders read the model and the navigator through
    // getDataModel and getNavigator.
    initializeViews();
    initializeActions();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Set on every resume, not only at creation, so the type is spirometry each time the activity
    // is entered.
    getDataModel().recordingTypeProperty().set(ERecordingType.Spirometry);
  }

  private void initializeViews() {
    activityViews.add(new RecordingDetailAcquireView(getNavigator(), ESpirometryRecorderViews.RecordingDetail, getDataModel(), getDataModel().getVisits()));
    activityViews.add(new SpirometrySmokeView(getNavigator(), getDataModel()));
  }

  private void initializeActions() {
    // Only the post action is both registered with the activity and added to the actions; the
    // trial-start actions receive just the navigator.
    StartPostAction startPostAction = new StartPostAction(getNavigator(), getDataModel());
    register(startPostAction);
    activityActions.add(startPostAction);
    activityActions.add(new StartSpirometryFvcAction(getNavigator()));
    activityActions.add(new StartSpirometrySvcAction(getNavigator()));
    activityActions.add(new StartSpirometryMvvAction(getNavigator()));
    // Passes true here, where the trial recorder activity passes false and binds the back action's
    // visibility itself.
    activityActions.add(new BackAction(getNavigator(), true));
  }

  private final class SpirometryRecorderInfo extends RecordingInfoNode<SpirometryRecorderModel> {
    public SpirometryRecorderInfo(SpirometryRecorderModel dataModel) {
      super(dataModel, new SimpleObjectProperty<ELeadConfiguration>(ELeadConfiguration.UNDEFINED), null);
    }
  }

  public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
    return SpirometryRecorderLayoutSettings.ACTIVITYBAR_LAYOUT;
  }

  public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
    return SpirometryRecorderLayoutSettings.NAVIGATIONBAR_LAYOUT;
  }
}
