package ch.schiller.services.pdq;

import ch.schiller.ecg.pdms.model.Patient;

import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;

// Replacement for the missing library type ch.schiller.services.pdq.AbstractPdqByPatientIdService, written from its
// callers: a background query of the patient with the id set in patientIdProperty; subclasses make the task.
public abstract class AbstractPdqByPatientIdService extends Service<Optional<Patient>>
{
    private final StringProperty patientId = new SimpleStringProperty(this, "patientId");

    public StringProperty patientIdProperty()
    {
        return patientId;
    }
}
