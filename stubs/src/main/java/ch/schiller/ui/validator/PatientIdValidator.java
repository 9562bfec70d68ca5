package ch.schiller.ui.validator;

import ch.schiller.ecg.pdms.model.idsystem.EPatientIdSystem;
import ch.schiller.ecg.pdms.model.idsystem.IPatientIdFormat;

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
            () -> (IPatientIdFormat) call(systemType.get(), "getFormat"), systemType);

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
        Object state = call(call(format, "parse", patientId), "getState");
        boolean valid = state != null && "VALID".equals(((Enum<?>) state).name());
        return ValidationResult.fromErrorIf(control, "Invalid patient id", !valid);
    }

    private static Object call(Object target, String method, Object... args)
    {
        if (target == null) {
            return null;
        }
        try {
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
