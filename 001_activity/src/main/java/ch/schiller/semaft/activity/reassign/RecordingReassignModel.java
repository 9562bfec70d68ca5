/*
 * Holds the shared state of the reassign activity: search results, source models for the recording
 * being moved, and the chosen target patient, visit and work item. Setting the target work item
 * sets the target patient from that work item's visit. Setting the target patient starts an
 * asynchronous load whose result fills the patient model and visit list and then picks the target
 * visit. Setting the target visit fills the visit model, and clearing any of these to null resets
 * the models that depend on it.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.IWorkitemModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.RecordingModel;
import ch.schiller.recording.model.VisitModel;
import ch.schiller.recording.model.WorkitemModel;
import ch.schiller.semaft.base.services.PatientEntityLoaderService;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.utils.DomainModelHelpers;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordingReassignModel implements WorkflowDataModel {
   private static final Logger LOG = LoggerFactory.getLogger(RecordingReassignModel.class);

   /**
    * A single loader serves every patient load, so its success and failure handlers are set once
    * in the constructor.
    */
   private final PatientEntityLoaderService entityService = new PatientEntityLoaderService();

   private final ObservableList<SimplePatient> searchPatients =
         FXCollections.observableArrayList();
   private final ObservableList<WorkItem> searchWorkitems = FXCollections.observableArrayList();

   private final IPatientModel sourcePatientModel = new PatientModel();
   private final IVisitModel sourceVisitModel = new VisitModel();
   private final IRecordingModel sourceRecordingModel = new RecordingModel();

   private final IPatientModel targetPatientModel = new PatientModel();
   private final IVisitModel targetVisitModel = new VisitModel();
   private final IWorkitemModel targetWorkitemModel = new WorkitemModel();

   private final ObjectProperty<SimplePatient> targetPatient = new SimpleObjectProperty<>();
   private final ObjectProperty<Visit> targetVisit = new SimpleObjectProperty<>();
   private final ObjectProperty<WorkItem> targetWorkitem = new SimpleObjectProperty<>();

    private final ObservableList<Visit> targetPatientVisits = FXCollections.observableArrayList();
    /**
     * A sorted view over the target patient's visits; its first element is the default visit after
     * a load.
     */
    private final SortedList<Visit> sortedTargetPatientVisits = new SortedList<>(targetPatientVisits, new DomainModelHelpers.VisitComparatorDesc());

   public RecordingReassignModel() {
      // Runs when a load finishes; if the target patient was cleared in the meantime, the loaded
      // patient is discarded.
      entityService.setOnSucceeded(event -> {
         Patient patient = entityService.getValue();
         if (targetPatient.get() == null) {
            return;
         }
         targetPatientModel.fillModelWithPatientData(patient);
         targetPatientVisits.setAll(patient.getVisits());
            // A visit taken from the target work item wins. Otherwise the first visit in
            // VisitComparatorDesc order is used, or null when the patient has no visits.
            if (targetWorkitem.get() != null) {
                targetVisit.set(targetWorkitem.get().getVisit());
            } else {
                targetVisit.set(sortedTargetPatientVisits.isEmpty() ? null : sortedTargetPatientVisits.get(0));
            }
      });

      entityService
            .setOnFailed(event -> LOG.error("Failed to load patient", entityService.getException()));

      // A null patient clears the patient model, visit model, visit list and target visit. A
      // non-null patient only starts a load, and the success handler fills everything later.
      targetPatient.addListener((observable, oldValue, newValue) -> {
         if (newValue == null) {
            targetPatientModel.reset();
            targetVisitModel.reset();
            targetPatientVisits.clear();
            targetVisit.set(null);
            return;
         }
         entityService.loadPatient(newValue);
      });

      // Keeps the visit model in step with the target visit; null resets it.
      targetVisit.addListener((observable, oldValue, newValue) -> {
         if (newValue == null) {
            targetVisitModel.reset();
            return;
         }
         targetVisitModel.fillModelWithVisitData(newValue);
      });

      // A work item without a visit is handled like no work item, which clears the patient, visit
      // and work-item model.
      targetWorkitem.addListener((observable, oldValue, newValue) -> {
         if (newValue == null || newValue.getVisit() == null) {
            targetPatient.set(null);
            targetVisit.set(null);
            targetWorkitemModel.reset();
         } else {
            // The target visit is not set here; it is set by the load handler once the patient has
            // loaded.
            targetPatient.set(new SimplePatient(newValue.getVisit().getPatient()));
            targetWorkitemModel.fillModelWithWorkitemData(newValue);
         }
      });
   }

   /**
    * List of patients found by the search. It is needed in the reassign patient view and therefore
    * it is part of the dataflow for the activity.
    *
    * @return {@link ObservableList} of {@link SimplePatient}
    */
   public ObservableList<SimplePatient> getSearchPatients() {
      return searchPatients;
   }

   public ObservableList<WorkItem> getSearchWorkitems() {
      return searchWorkitems;
   }

   public IPatientModel getSourcePatientModel() {
      return sourcePatientModel;
   }

   public IVisitModel getSourceVisitModel() {
      return sourceVisitModel;
   }

   public IRecordingModel getSourceRecordingModel() {
      return sourceRecordingModel;
   }

   public ObjectProperty<SimplePatient> targetPatientProperty() {
      return targetPatient;
   }

   public ObjectProperty<Visit> targetVisitProperty() {
      return targetVisit;
   }

   public ObjectProperty<WorkItem> targetWorkitemProperty() {
      return targetWorkitem;
   }

   public IPatientModel getTargetPatientModel() {
      return targetPatientModel;
   }

   public IVisitModel getTargetVisitModel() {
      return targetVisitModel;
   }

   public IWorkitemModel getTargetWorkitemModel() {
      return targetWorkitemModel;
   }

   /**
    * The new visit joins the list, so the sorted view updates, and it becomes the target, which
    * fills the visit model through its listener.
    */
   public void addNewVisit(Visit newVisit) {
      targetPatientVisits.add(newVisit);
      targetVisit.set(newVisit);
   }

   public SortedList<Visit> getSortedTargetPatientVisits() {
      return sortedTargetPatientVisits;
   }

   public void reset() {
      searchPatients.clear();
      searchWorkitems.clear();

      sourcePatientModel.reset();
      sourceVisitModel.reset();
      sourceRecordingModel.reset();

      targetPatientModel.reset();
      targetVisitModel.reset();
      targetWorkitemModel.reset();

      // Nulling these properties also fires the listeners above, which repeat some of the resets.
      targetPatient.set(null);
      targetVisit.set(null);
      targetWorkitem.set(null);

      targetPatientVisits.clear();
      sortedTargetPatientVisits.clear();
   }
}
