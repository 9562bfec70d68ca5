/*
 * A navigation action that opens the edit-patient activity for the patient held in
 * selectedPatient. When fired, it loads that patient with its visits by id and stops if
 * EntityExistCheck reports it missing. Otherwise it hands the loaded patient to the supplied
 * consumer and then navigates. Its disabled state is bound in onResume and unbound in onPause, so
 * the disable rules only apply while the component is resumed.
 */
package ch.schiller.semaft.activity.patient.editpatient;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.EPatientActivities;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.services.PatientVisitLoader;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.function.Consumer;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

/**
 * Action to navigate to EditPatientActivity.
 */
public final class EditPatientAction extends ActivityAction implements ILifecycleComponent {
  public static final String KEY = "EditPatientAction";
  /**
   * Set from outside through selectedPatientProperty. The event handler reads it without a null
   * check, and while the action is resumed the disable binding keeps it off whenever this is null.
   */
  private final ObjectProperty<SimplePatient> selectedPatient = new SimpleObjectProperty<>();

  /**
   * @param aConsumer consumer to store patient in central data model which is mutable
   */
  public EditPatientAction(Navigator aNavigator, ObservableList<SimplePatient> aPatientList, Consumer<Patient> aConsumer) {
    super(KEY, I18N.translate(EditPatientAction.class, "EditPatientAction.Text"), null); //NON-NLS
    setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.PATIENT_EDIT));
    getStyleClass().add("navigation-action");

    setEventHandler(e -> {
      // The handler does not use the list entry directly: it loads the full Patient, including
      // visits, by the entry's id through PatientVisitLoader.
      final Patient patient = PatientVisitLoader.loadPatientWithVisits(selectedPatient.get().getId());

      if (!EntityExistCheck.patientExists(selectedPatient.get().getId(), patient, aPatientList, null)) {
        return;
      }

      // The patient is handed over before navigating, so whatever the consumer stores is already
      // in place when the navigator switches activities.
      aConsumer.accept(patient);
      aNavigator.navigateToActivity(EPatientActivities.EditPatient);
    });
  }

  public ObjectProperty<SimplePatient> selectedPatientProperty() {
    return selectedPatient;
  }

  @Override
  public void onResume() {
    // A new binding is built on every resume, so the NETWORK setting and the service lookups are
    // evaluated again each time.
    disabledProperty().bind(createDisableBinding());
  }

  @Override
  public void onPause() {
    // After unbinding, disabledProperty keeps its last bound value until the next resume.
    disabledProperty().unbind();
  }

  /* In network mode the action is also disabled while the server is unavailable. */
  private BooleanBinding createDisableBinding() {
    // Example: with NETWORK true, a patient selected and the EditPatient privilege granted, the
    // action is still disabled while serverUnavailableProperty is true.
    if (BootstrapSettingsProvider.NETWORK.get()) {
      return selectedPatient.isNull()
        .or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditPatient).not())
        .or(ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
    }

    return selectedPatient.isNull()
      .or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditPatient).not());
  }
}
