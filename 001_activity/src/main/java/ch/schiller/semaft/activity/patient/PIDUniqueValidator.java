/*
 * Reports an error for any non-null ID whenever the last uniqueness result, set through
 * setPIDUnique, was false. It stores no ID, so callers must keep the flag in step with the value
 * being validated.
 */
package ch.schiller.semaft.activity.patient;

import ch.schiller.commons.I18N;

import javafx.scene.control.Control;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.Validator;

public final class PIDUniqueValidator implements Validator<String> {

    private boolean unique = true;

    public PIDUniqueValidator() {
    }

    public void setPIDUnique(boolean unique) {
        this.unique = unique;
    }

    @Override
    public ValidationResult apply(Control control, String pid) {
        if (pid != null && !unique) {
            return ValidationResult.fromError(control, I18N.translate(PIDUniqueValidator.class, "PIDUniqueValidator.PIDNotUnique.Text"));
        }

        return new ValidationResult();
    }

}
