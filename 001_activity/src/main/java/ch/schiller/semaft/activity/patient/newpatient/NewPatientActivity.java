/*
 * Builds the activity for creating a patient, based on a DirtyActivity over an EditPatientModel.
 * onCreate adds a patient info node, then a patient view and a visit view sharing that model, then
 * a back action and the insert action. The insert action is disabled while the patient id is
 * empty, and Ctrl+S triggers it as well. Bar layouts come from NewPatientLayoutSettings, and
 * saveChanges stores the model directly through PatientInserter.
 */
package ch.schiller.semaft.activity.patient.newpatient;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.PatientInfoNode;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.patient.EPatientActivities;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.activity.patient.visit.NewVisitView;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.Navigator;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

@SuppressWarnings("restriction")
public class NewPatientActivity extends DirtyActivity<EditPatientModel> {

	public NewPatientActivity() {
		super(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT_NEW), EPatientActivities.NewPatient);
	}

	@Override
	public void onCreate(EditPatientModel dataModel, Navigator navigator) {
		// The base class sets up the data model first, which the components created below rely on.
		super.onCreate(dataModel, navigator);
		PatientInfoNode patientInfoNode = new PatientInfoNode(dataModel);
		infoNode.set(patientInfoNode);
		// Registering the info node ties it to the activity as well as displaying it through
		// infoNode.
		register(patientInfoNode);

		activityViews.add(new NewPatientView(dataModel, navigator));
		activityViews.add(new NewVisitView(dataModel, navigator));

		activityActions.add(new BackAction(navigator, true));

		InsertPatientAction insertPatientAction = new InsertPatientAction(dataModel, navigator);
		activityActions.add(insertPatientAction);
		bindWhenDisplayed(insertPatientAction.disabledProperty(), dataModel.patientIdProperty().isEmpty());

		// Passing null as the event works because InsertPatientAction's handler ignores its event
		// argument.
		getAccelerators().put(new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN),
				() -> insertPatientAction.handle(null));
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
		return NewPatientLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
		return NewPatientLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}

	@Override
	public void saveChanges() {
		// A null and an empty patient id are both treated as missing, so no insert is attempted
		// and an error dialog is shown instead.
		if (dataModelProperty().get().patientIdProperty().get() == null
				|| dataModelProperty().get().patientIdProperty().get().isEmpty()) {
			Dialogs.showError(
					I18N.translate(NewPatientActivity.class, "NewPatientActivity.PatientIdAlreadyExist.Title"),
					I18N.translate(NewPatientActivity.class, "NewPatientActivity.PatientIdAlreadyExist.Text"), "DuplicatePatientIdDialog");
		} else {
			new PatientInserter().insertPatient(dataModelProperty().get());
		}
	}
}
