/*
 * Loads the recordings of one patient, or of one visit, in the background for a JavaFX UI. Callers
 * set the patient and visit properties and then start or restart the service. Each start creates a
 * task that copies those values, and the field list from the supplier, at that moment, so later
 * changes to the properties do not affect a load that is already running. The task builds a
 * persistence query, filtered by visit when one is set and otherwise by patient, and passes it to
 * the recording service to get a list of simple recordings.
 */
package ch.schiller.semaft.activity.patient.searchpatient;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class LoadPatientRecordingsService extends Service<List<SimpleRecording>> {

    private final ObjectProperty<SimplePatient> patient;
    private final ObjectProperty<Visit> visit;
    /**
     * The supplier is called once per task creation, so the result fields can differ from one run
     * to the next.
     */
    private final Supplier<List<Field<?>>> resultFieldSupplier;

    public LoadPatientRecordingsService(Supplier<List<Field<?>>> resultFieldSupplier)
    {
        this.patient     = new SimpleObjectProperty<>();
        this.visit       = new SimpleObjectProperty<>();
        this.resultFieldSupplier = resultFieldSupplier;
    }

    @Override
    protected Task<List<SimpleRecording>> createTask()
    {
        return new LoadPatientRecordingsTask(patient.get(), visit.get(), resultFieldSupplier.get());
    }

    public ObjectProperty<SimplePatient> patientProperty()
    {
        return patient;
    }

    public ObjectProperty<Visit> visitProperty() {
        return visit;
    }

    private static class LoadPatientRecordingsTask extends Task<List<SimpleRecording>>
    {
        private final SimplePatient patient;
        private final Visit visit;
        private final List<Field<?>> resultFields;

        private LoadPatientRecordingsTask(SimplePatient patient, Visit visit, List<Field<?>> resultFields)
        {
            this.patient      = patient;
            this.visit = visit;
            this.resultFields = Collections.unmodifiableList(resultFields);

            // Fails at task creation when both a patient and a visit are set but the visit's
            // patient id differs from the patient's id. A null patient or a null visit skips this
            // check.
            if (patient != null && visit != null && !Objects.equals(patient.getId(), visit.getPatient().getId()))
                throw new IllegalStateException("The given visit does not match the given patient");
        }

        @Override
        protected List<SimpleRecording> call() throws Exception
        {
            // With no patient set, the load succeeds with an empty, immutable list and no query is
            // run.
            if (patient == null) {
                return Collections.emptyList();
            }

            Query<Recording> query;

            // A visit narrows the query to that visit's recordings. Without one, every recording
            // whose visit's patient id equals the patient's id is matched.
            if (visit == null) {
                query = new Query<>(Recording.class, SimpleCondition.equals(new Field<>("visit.patient", Patient.class, "id"), patient.getId()));
            } else {
                query = new Query<>(Recording.class, SimpleCondition.equals(new Field<>("visit", Visit.class, "id"), visit.getId()));
            }

            query.setResultFields(resultFields);
            
            return SemaFTServiceLocator.getService(IRecordingService.class).getSimpleRecordingList(query);
        }
    }
}
