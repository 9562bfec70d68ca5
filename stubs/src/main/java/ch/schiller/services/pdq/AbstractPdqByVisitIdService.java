package ch.schiller.services.pdq;

import ch.schiller.ecg.pdms.model.Visit;

import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;

// Replacement for the missing library type ch.schiller.services.pdq.AbstractPdqByVisitIdService, written from its
// callers: a background query of the visit with the id set in visitIdProperty; subclasses make the task.
public abstract class AbstractPdqByVisitIdService extends Service<Optional<Visit>>
{
    private final StringProperty visitId = new SimpleStringProperty(this, "visitId");

    public StringProperty visitIdProperty()
    {
        return visitId;
    }
}
