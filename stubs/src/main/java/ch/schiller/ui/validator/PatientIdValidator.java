package ch.schiller.ui.validator;

import ch.schiller.ecg.pdms.model.idsystem.EPatientIdSystem;
import ch.schiller.ecg.pdms.model.idsystem.IPatientIdFormat;
import ch.schiller.ecg.pdms.model.idsystem.PatientIdParseResult;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.Validator;

// Replacement for the missing library type ch.schiller.ui.validator.PatientIdValidator, written from its callers.
// Checks a patient id against the format of the chosen patient id system. The system's format and the
// parse result are reached through their accessors (getFormat, parse, getState).
public class PatientIdValidator implements Validator<String>
{
    private final ObjectProperty<EPatientIdSystem> systemType = new SimpleObjectProperty<>(this, "systemType");
    private final ObjectBinding<IPatientIdFormat> patientIdFormat = Bindings.createObjectBinding(
            () -> systemType.get() == null ? null : systemType.get().getFormat(), systemType);

    public ObjectProperty<EPatientIdSystem> systemTypeProperty()
    {
        return systemType;
    }

    public ObjectBinding<IPatientIdFormat> patientIdFormatProperty()
    {
        return patientIdFormat;
    }

    public IPatientIdFormat getPatientIdFormat()
    {
        return patientIdFormat.get();
    }

    /**
     * @return an error when the id does not parse as a valid id of the system
     */
    @Override
    public ValidationResult apply(Control control, String patientId)
    {
        IPatientIdFormat format = getPatientIdFormat();
        if (format == null) {
            return new ValidationResult();
        }
        PatientIdParseResult result = format.parse(patientId);
        boolean valid = result != null && result.getState() == PatientIdParseResult.EState.VALID;
        return ValidationResult.fromErrorIf(control, "Invalid patient id", !valid);
    }
}
