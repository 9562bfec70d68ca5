package ch.schiller.recording;

import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.recording.PatientInfoNode, written from its callers: a one-line
// summary of the patient (name, id, sex, date of birth) shown in an activity header.
public class PatientInfoNode extends HBox implements ILifecycleComponent
{
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);

    private final Label nameLabel = new Label();
    private final Label idLabel = new Label();
    private final Label detailsLabel = new Label();

    public PatientInfoNode(IPatientModel model)
    {
        this(model.patientIdProperty(), model.firstnameProperty(), model.lastnameProperty(), model.genderProperty(),
            model.dateOfBirthProperty());
    }

    public PatientInfoNode(ObservableValue<String> patientId, ObservableValue<String> firstname, ObservableValue<String> lastname,
        ObservableValue<EGender> gender, ObservableValue<LocalDate> dateOfBirth)
    {
        super(10);
        getStyleClass().add("patient-info-node");
        nameLabel.setId("PatientInfoName");
        idLabel.setId("PatientInfoId");
        detailsLabel.setId("PatientInfoDetails");
        nameLabel.textProperty().bind(Bindings.createStringBinding(() -> join(lastname.getValue(), firstname.getValue()), lastname, firstname));
        idLabel.textProperty().bind(Bindings.createStringBinding(() -> patientId.getValue() == null ? "" : patientId.getValue(), patientId));
        detailsLabel.textProperty().bind(Bindings.createStringBinding(() ->
        {
            final String sex = gender.getValue() == null || gender.getValue() == EGender.Undefined ? "" : gender.getValue().toString();
            final String born = dateOfBirth.getValue() == null ? "" : DATE_FORMAT.format(dateOfBirth.getValue());
            return sex.isEmpty() || born.isEmpty() ? sex + born : sex + ", " + born;
        }, gender, dateOfBirth));
        getChildren().addAll(nameLabel, idLabel, detailsLabel);
    }

    private static String join(String lastname, String firstname)
    {
        final boolean hasLast = lastname != null && !lastname.isBlank();
        final boolean hasFirst = firstname != null && !firstname.isBlank();
        if (hasLast && hasFirst)
        {
            return lastname + ", " + firstname;
        }
        return hasLast ? lastname : hasFirst ? firstname : "";
    }
}
