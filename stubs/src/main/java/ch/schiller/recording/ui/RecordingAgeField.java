package ch.schiller.recording.ui;

import ch.schiller.recording.model.AgeCalculator;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.recording.ui.RecordingAgeField, written from its callers: the age
// of the patient at the recording. It is computed from the date of birth when there is one; otherwise the years can be
// typed in while the field is editable.
public class RecordingAgeField extends HBox
{
    private final ObjectProperty<Period> age = new SimpleObjectProperty<>();
    private final ObjectProperty<LocalDate> dateOfBirth = new SimpleObjectProperty<>();
    private final ObjectProperty<ZonedDateTime> recordingStartTime = new SimpleObjectProperty<>();
    private final BooleanProperty editable = new SimpleBooleanProperty(true);
    private final TextField yearsField = new TextField();
    private boolean updating;

    public RecordingAgeField()
    {
        super(4);
        yearsField.setId("AgeField");
        yearsField.setPrefColumnCount(3);
        yearsField.editableProperty().bind(editable.and(dateOfBirth.isNull()));
        getChildren().addAll(yearsField, new Label("y"));
        age.addListener((obs, oldValue, newValue) -> showAge());
        dateOfBirth.addListener((obs, oldValue, newValue) -> computeAge());
        recordingStartTime.addListener((obs, oldValue, newValue) -> computeAge());
        yearsField.textProperty().addListener((obs, oldValue, newValue) -> typedAge(newValue));
    }

    public ObjectProperty<Period> ageProperty()
    {
        return age;
    }

    public ObjectProperty<LocalDate> dateOfBirthProperty()
    {
        return dateOfBirth;
    }

    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return recordingStartTime;
    }

    public BooleanProperty editableProperty()
    {
        return editable;
    }

    /** Clears the field; the properties must be unbound before. */
    public void reset()
    {
        age.set(null);
        dateOfBirth.set(null);
        recordingStartTime.set(null);
        yearsField.clear();
    }

    private void computeAge()
    {
        if (dateOfBirth.get() != null && !age.isBound())
        {
            age.set(AgeCalculator.calculateAge(dateOfBirth.get(), recordingStartTime.get()));
        }
    }

    private void showAge()
    {
        updating = true;
        yearsField.setText(age.get() == null ? "" : String.valueOf(age.get().getYears()));
        updating = false;
    }

    private void typedAge(String text)
    {
        if (updating || dateOfBirth.get() != null || age.isBound())
        {
            return;
        }
        final String digits = text == null ? "" : text.trim();
        if (digits.isEmpty())
        {
            age.set(null);
        }
        else if (digits.matches("\\d{1,3}"))
        {
            age.set(Period.ofYears(Integer.parseInt(digits)));
        }
    }
}
