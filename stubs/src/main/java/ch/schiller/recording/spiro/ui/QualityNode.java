package ch.schiller.recording.spiro.ui;

import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import java.time.Period;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

// Replacement for the missing library type ch.schiller.recording.spiro.ui.QualityNode, written from its callers.
// The quality of the pre and post trials of one test, from the events of the recording and the age of the patient.
public class QualityNode extends VBox
{
    private final ESpirometryStepType preStepType;
    private final ESpirometryStepType postStepType;
    private final ObjectProperty<IEventList> events = new SimpleObjectProperty<>(this, "events");
    private final ObjectProperty<Period> age = new SimpleObjectProperty<>(this, "age");

    public QualityNode(ESpirometryStepType preStepType, ESpirometryStepType postStepType)
    {
        this.preStepType = preStepType;
        this.postStepType = postStepType;
        getStyleClass().add("quality-node");
        getChildren().addAll(new Label(String.valueOf(preStepType)), new Label(String.valueOf(postStepType)));
    }

    public ObjectProperty<IEventList> eventsProperty()
    {
        return events;
    }

    public ObjectProperty<Period> ageProperty()
    {
        return age;
    }

    public ESpirometryStepType getPreStepType()
    {
        return preStepType;
    }

    public ESpirometryStepType getPostStepType()
    {
        return postStepType;
    }
}
