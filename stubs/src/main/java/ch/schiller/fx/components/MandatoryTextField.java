package ch.schiller.fx.components;

import javafx.beans.property.StringProperty;

import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

// Stand-in for the missing library type ch.schiller.fx.components.MandatoryTextField, written from its callers:
// a length-limited text field that must not be empty and must pass the given validators.
public class MandatoryTextField extends LengthLimitedTextField
{
    private final StringProperty validatedText;

    @SafeVarargs
    public MandatoryTextField(ValidationSupport validationSupport, int maxLength, Validator<String>... validators)
    {
        super(maxLength);
        validatedText = installValidation(validationSupport, true,
                Validator.combine(Validator.createEmptyValidator("Value required"), Validator.combine(validators)));
    }

    // The text while it is not empty and valid, otherwise null.
    public StringProperty validatedTextProperty()
    {
        return validatedText;
    }
}
