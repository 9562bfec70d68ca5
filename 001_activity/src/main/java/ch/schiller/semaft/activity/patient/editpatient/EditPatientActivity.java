/*
 * The activity for editing an existing patient. onCreate builds a patient info header, two views
 * (core data and visits) and the back and update actions, and all of them share the one
 * EditPatientModel. The layout getters return the static settings from EditPatientLayoutSettings,
 * whose default entries name these views and actions by key. saveChanges writes the model back
 * through a new PatientUpdater.
 */
package ch.schiller.semaft.activity.patient.editpatient;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.patient.EPatientActivities;
import ch.schiller.semaft.activity.patient.visit.EditVisitsView;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Navigator;

/**
 * Activity for editing an existing patient.
 */
public class EditPatientActivity extends DirtyActivity<EditPatientModel> {

  public EditPatientActivity() {
    super(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT_EDIT), EPatientActivities.EditPatient);
  }

  @Override
  public void onCreate(EditPatientModel aDataModel, Navigator aNavigator) {
    // The base setup runs before any info node, views or actions are added here.
    super.onCreate(aDataModel, aNavigator);

    final PatientInfoNode patientInfoNode = new PatientInfoNode(aDataModel);
    infoNode.set(patientInfoNode);
    // register is only called for the info node and UpdatePatientAction. The two views and
    // BackAction are added without it.
    register(patientInfoNode);

    activityViews.add(new EditPatientView(aDataModel, aNavigator));
    activityViews.add(new EditVisitsView(aDataModel, aNavigator));

    activityActions.add(new BackAction(aNavigator, true));

    UpdatePatientAction updatePatientAction = new UpdatePatientAction(aDataModel, aNavigator);
    register(updatePatientAction);
    activityActions.add(updatePatientAction);
  }

  @Override
  public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
    return EditPatientLayoutSettings.ACTIVITYBAR_LAYOUT;
  }

  @Override
  public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
    return EditPatientLayoutSettings.NAVIGATIONBAR_LAYOUT;
  }

  @Override
  public void saveChanges() {
    final var patientUpdater = new PatientUpdater();
    // A new updater is created for each save; PatientUpdater keeps no fields of its own.
    patientUpdater.updatePatient(getDataModel());
  }
}
