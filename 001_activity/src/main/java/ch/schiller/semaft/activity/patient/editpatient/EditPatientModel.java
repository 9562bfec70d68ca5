/*
 * Combines one patient's editable fields and that patient's visits into a single model for the
 * edit views. Patient accessors delegate to an inner PatientModel. Visit accessors delegate to a
 * front VisitModel, which is bound bidirectionally to the per-visit model of whichever visit is
 * selected, so the editors always work on one set of visit properties. Each visit added to the
 * list gets its own VisitModel in visitModelMap, and a dirty flag for visits is recomputed on
 * additions and on dirtiness changes of the selected model. fillModelWithPatientData loads the
 * data; fillPatientDataWithModel and getDirtyVisits write the per-visit models back into the Visit
 * objects.
 */
package ch.schiller.semaft.activity.patient.editpatient;

import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.VisitModel;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Data model for EditPatient activity. Represents an existing patient.
 */
public class EditPatientModel implements IPatientModel, IVisitModel {

  /**
   * Holds the loaded patient's Visit objects. Additions to this list create the entries in
   * visitModelMap.
   */
  private final ObservableList<Visit> visits;
  private final PatientModel patientModel;
  /**
   * Front model used by the visit accessors. While a visit is selected, its properties mirror that
   * visit's model through bidirectional bindings; with no selection they are detached.
   */
  private final VisitModel visitModel;

  /**
   * A HashMap keyed by Visit, so lookups depend on Visit's equals and hashCode. It holds one
   * VisitModel per visit added to the list.
   */
  private final Map<Visit, VisitModel> visitModelMap;
  private final BooleanProperty visitsDirtyFlag;
  /**
   * Attached only to the selected visit's model. Dirtiness changes on other models do not trigger
   * a recompute until visits are added again.
   */
  private final ChangeListener<Boolean> dirtyVisitModelListener = (observable, oldValue, newValue) -> updateVisitsDirtyFlag();

  private final ObjectProperty<Visit> selectedVisit;
  /**
   * UUID of a visit created in this session. A visit model carrying this UUID counts as dirty even
   * when none of its fields changed.
   */
  private final StringProperty newVisitUUID;

  /**
   * Null while no visit model is bound. isDirty, revertChanges and reset only reach the visit side
   * through this field.
   */
  private VisitModel boundVisitModel;

  /**
   * Creates new model.
   */
  public EditPatientModel() {
    this.visits = FXCollections.observableArrayList();
    this.patientModel = new PatientModel();
    this.visitModel = new VisitModel();
    this.visitModelMap = new HashMap<>();
    visitsDirtyFlag = new SimpleBooleanProperty(false);
    selectedVisit = new SimpleObjectProperty<>();
    newVisitUUID = new SimpleStringProperty();

    // The old model is unbound and loses the dirty listener before the new one is bound, so the
    // front properties never hold two bidirectional bindings at once. A visit with no map entry is
    // ignored and leaves the front model unbound.
    selectedVisit.addListener((observable, oldValue, newValue) -> {
      if (oldValue != null && visitModelMap.get(oldValue) != null) {
        unbindVisitModel(visitModelMap.get(oldValue));
        visitModelMap.get(oldValue).dirtyBinding().removeListener(dirtyVisitModelListener);
      }

      if (newValue != null && visitModelMap.get(newValue) != null) {
        // bindBidirectional first copies the per-visit values into the front properties, so the
        // views show the selected visit straight away.
        bindVisitModel(visitModelMap.get(newValue));
        visitModelMap.get(newValue).dirtyBinding().addListener(dirtyVisitModelListener);
      }
    });

    // Only additions are handled here; visitModelMap is emptied only by reset.
    visits.addListener((ListChangeListener<Visit>) change -> {
      while (change.next()) {
        if (!change.wasAdded()) {
          continue;
        }

        for (var visit : change.getAddedSubList()) {
          // Each added visit gets its own model filled from its current data. Edits made through
          // the bound front model then land in this model rather than directly in the Visit.
          final var visitModel = new VisitModel();
          visitModel.fillModelWithVisitData(visit);
          visitModelMap.put(visit, visitModel);
        }

        // Recomputed once per added range, after the models exist, so an added visit whose UUID
        // equals newVisitUUID sets the flag.
        updateVisitsDirtyFlag();
      }
    });
  }

  private void unbindVisitModel(VisitModel modelToUnbind) {
    // Each binding made in bindVisitModel must be undone here. A pair left bound would keep the
    // old visit's model tied to the front properties.
    visitUUIDProperty().unbindBidirectional(modelToUnbind.visitUUIDProperty());
    visitIdProperty().unbindBidirectional(modelToUnbind.visitIdProperty());
    visitStartTimeProperty().unbindBidirectional(modelToUnbind.visitStartTimeProperty());
    locationProperty().unbindBidirectional(modelToUnbind.locationProperty());
    attendingPhysicianProperty().unbindBidirectional(modelToUnbind.attendingPhysicianProperty());
    referringPhysicianProperty().unbindBidirectional(modelToUnbind.referringPhysicianProperty());
    visitDatasourceProperty().unbindBidirectional(modelToUnbind.visitDatasourceProperty());

    boundVisitModel = null;
  }

  private void bindVisitModel(VisitModel modelToBind) {
    visitUUIDProperty().bindBidirectional(modelToBind.visitUUIDProperty());
    visitIdProperty().bindBidirectional(modelToBind.visitIdProperty());
    visitStartTimeProperty().bindBidirectional(modelToBind.visitStartTimeProperty());
    locationProperty().bindBidirectional(modelToBind.locationProperty());
    attendingPhysicianProperty().bindBidirectional(modelToBind.attendingPhysicianProperty());
    referringPhysicianProperty().bindBidirectional(modelToBind.referringPhysicianProperty());
    visitDatasourceProperty().bindBidirectional(modelToBind.visitDatasourceProperty());

    boundVisitModel = modelToBind;
  }

  private void updateVisitsDirtyFlag() {
    for (var visitModel : visitModelMap.values()) {
      // Stops at the first dirty or new model. Example: with three visits where none is dirty but
      // the second's UUID equals newVisitUUID, the flag becomes true.
      if (visitModel.isDirty() || visitModel.visitUUIDProperty().isEqualTo(newVisitUUID).get()) {
        visitsDirtyFlag.set(true);
        return;
      }
    }

    visitsDirtyFlag.set(false);
  }

  @Override
  public ObjectProperty<LocalDate> dateOfBirthProperty() {
    return patientModel.dateOfBirthProperty();
  }

  @Override
  public ObjectProperty<EEthnicity> ethnicityProperty() {
    return patientModel.ethnicityProperty();
  }

  @Override
  public StringProperty firstnameProperty() {
    return patientModel.firstnameProperty();
  }

  @Override
  public ObjectProperty<EGender> genderProperty() {
    return patientModel.genderProperty();
  }

  @Override
  public ObjectProperty<Integer> patientHeightProperty() {
    return patientModel.patientHeightProperty();
  }

  @Override
  public StringProperty lastnameProperty() {
    return patientModel.lastnameProperty();
  }

  @Override
  public ObjectProperty<EPacemaker> patientPacemakerProperty() {
    return patientModel.patientPacemakerProperty();
  }

  @Override
  public StringProperty patientUUIDProperty() {
    return patientModel.patientUUIDProperty();
  }

  @Override
  public StringProperty patientIdProperty() {
    return patientModel.patientIdProperty();
  }

  @Override
  public ObjectProperty<Integer> patientWeightProperty() {
    return patientModel.patientWeightProperty();
  }

  @Override
  public ObjectBinding<Float> patientBMIBinding() {
    return patientModel.patientBMIBinding();
  }

  @Override
  public StringProperty accountNumberProperty() {
    return patientModel.accountNumberProperty();
  }

  @Override
  public StringProperty anamneseProperty() {
    return patientModel.anamneseProperty();
  }

  @Override
  public StringProperty maidenNameProperty() {
    return patientModel.maidenNameProperty();
  }

  @Override
  public StringProperty socialSecurityNumberProperty() {
    return patientModel.socialSecurityNumberProperty();
  }

  @Override
  public void fillModelWithPatientData(Patient patientToUse) {
    // reset runs first and clears the previous bindings, models and flags. setAll then fires one
    // add change, which builds a VisitModel for each visit.
    reset();
    patientModel.fillModelWithPatientData(patientToUse);
    visits.setAll(patientToUse.getVisits());
  }

  @Override
  public Patient fillPatientDataWithModel(Patient patientToUse) {
    patientModel.fillPatientDataWithModel(patientToUse);
    // The patient's visit list is rebuilt from visitModelMap, so its order follows HashMap
    // iteration. Each Visit object is overwritten with its model's values before it is re-added.
    patientToUse.getVisits().clear();
    for (var entry : visitModelMap.entrySet()) {
      final var visit = entry.getKey();
      final var model = entry.getValue();
      model.fillVisitDataWithModel(visit);
      patientToUse.addVisit(visit);
    }

    return patientToUse;
  }

  @Override
  public IntegerProperty patientDatasourceProperty() {
    return patientModel.patientDatasourceProperty();
  }

  @Override
  public StringProperty alternatePatientIdProperty() {
    throw new UnsupportedOperationException();
  }

  @Override
  public StringProperty visitUUIDProperty() {
    return visitModel.visitUUIDProperty();
  }

  @Override
  public StringProperty visitIdProperty() {
    return visitModel.visitIdProperty();
  }

  @Override
  public StringProperty attendingPhysicianProperty() {
    return visitModel.attendingPhysicianProperty();
  }

  @Override
  public StringProperty attendingInstituteProperty() {
    return visitModel.attendingInstituteProperty();
  }

  @Override
  public StringProperty attendingDepartmentProperty() {
    return visitModel.attendingDepartmentProperty();
  }

  @Override
  public StringProperty locationProperty() {
    return visitModel.locationProperty();
  }

  @Override
  public StringProperty referringPhysicianProperty() {
    return visitModel.referringPhysicianProperty();
  }

  @Override
  public StringProperty referringInstituteProperty() {
    return visitModel.referringInstituteProperty();
  }

  @Override
  public StringProperty referringDepartmentProperty() {
    return visitModel.referringDepartmentProperty();
  }

  @Override
  public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
    return visitModel.visitStartTimeProperty();
  }


  @Override
  public IntegerProperty visitDatasourceProperty() {
    return visitModel.visitDatasourceProperty();
  }

  @Override
  public void fillModelWithVisitData(Visit visitToUse) {
    visitModel.fillModelWithVisitData(visitToUse);
  }

  @Override
  public Visit fillVisitDataWithModel(Visit visitToUse) {
    return visitModel.fillVisitDataWithModel(visitToUse);
  }

  @Override
  public StringProperty initialsProperty() {
    throw new UnsupportedOperationException();
  }

  @Override
  public BooleanExpression dirtyBinding() {
    // True when any patient field is dirty or visitsDirtyFlag is set. A new expression is built on
    // each call.
    return patientModel.dirtyBinding().or(visitsDirtyFlag);
  }

  @Override
  public boolean isDirty(Property<?> property) {
    // Visit properties are only checked against the currently bound model. With none bound, only
    // patient fields can report dirty.
    if (patientModel.isDirty(property)) {
      return true;
    }
    else if (boundVisitModel != null) {
      return boundVisitModel.isDirty(property);
    }

    return false;
  }

  @Override
  public void revertChanges() {
    // Only the selected visit's edits are reverted; the other visit models keep their changes.
    patientModel.revertChanges();
    if (boundVisitModel != null) {
      boundVisitModel.revertChanges();
    }
  }

  /**
   * Returns all visits that are newly added or whose model is dirty and fills the data with data from the model.
   *
   * @return the dirty visits
   */
  public Set<Visit> getDirtyVisits() {
    final Set<Visit> dirtyVisits = new HashSet<>();
    // The flag gates the scan, so when it is false the result is empty.
    if (visitsDirtyFlag.get()) {
      for (var entry : visitModelMap.entrySet()) {
        final var visit = entry.getKey();
        final var model = entry.getValue();
        // Here a new visit is matched by the Visit's own id against newVisitUUID, checked before
        // the model data is written into it.
        if (model.isDirty() || Objects.equals(visit.getId(), newVisitUUID.get())) {
          // Side effect: each returned Visit is overwritten with its model's values, ready to be
          // stored.
          model.fillVisitDataWithModel(visit);
          dirtyVisits.add(visit);
        }
      }
    }

    return dirtyVisits;
  }

  @Override
  public void reset() {
    // The bound model is detached before the map is cleared, because afterwards it could no longer
    // be looked up.
    if (boundVisitModel != null) {
      boundVisitModel.dirtyBinding().removeListener(dirtyVisitModelListener);
      unbindVisitModel(boundVisitModel);
    }
    patientModel.reset();
    visits.clear();
    visitModel.reset();
    visitModelMap.clear();
    visitsDirtyFlag.set(false);
    // The map is already empty by this point, so the selection listener finds no model and binds
    // nothing.
    selectedVisit.set(null);
    newVisitUUID.set(null);
  }

  public ObservableList<Visit> getVisits() {
    return visits;
  }

  public ObjectProperty<Visit> selectedVisitProperty() {
    return selectedVisit;
  }

  public StringProperty newVisitUUIDProperty() {
    return newVisitUUID;
  }
}
