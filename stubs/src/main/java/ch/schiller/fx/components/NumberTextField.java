package ch.schiller.fx.components;

import java.math.BigDecimal;

import javafx.beans.property.StringProperty;

import org.controlsfx.validation.ValidationSupport;

// Stand-in for the missing library type ch.schiller.fx.components.NumberTextField, written from its callers:
// a text field for a decimal number; validatedText holds the text while it is a valid number within the limits.
public class NumberTextField extends LengthLimitedTextField
{
    private static final int DEFAULT_MAX_LENGTH = 20;

    private final NumberValidator validator;
    private final StringProperty validatedText;

    public NumberTextField(ValidationSupport validationSupport, boolean mandatory)
    {
        this(validationSupport, mandatory, DEFAULT_MAX_LENGTH);
    }

    public NumberTextField(ValidationSupport validationSupport, boolean mandatory, int maxLength)
    {
        this(validationSupport, maxLength, new NumberValidator(mandatory));
    }

    public NumberTextField(ValidationSupport validationSupport, int maxLength, NumberValidator validator)
    {
        super(maxLength);
        this.validator = validator;
        // Only characters that can be part of a number are typed in.
        addEventFilter(javafx.scene.input.KeyEvent.KEY_TYPED, event -> {
            final String character = event.getCharacter();
            if (!character.isEmpty() && !character.matches("[0-9.,+\\-]") && !Character.isISOControl(character.charAt(0)))
            {
                event.consume();
            }
        });
        validatedText = installValidation(validationSupport, validator.isMandatory(), validator);
    }

    public StringProperty validatedTextProperty()
    {
        return validatedText;
    }

    public void setLowerLimit(BigDecimal lowerLimit)
    {
        validator.setLowerLimit(lowerLimit);
        revalidate();
    }

    public void setUpperLimit(BigDecimal upperLimit)
    {
        validator.setUpperLimit(upperLimit);
        revalidate();
    }

    public void setMaxFractionsAllowed(int maxFractionsAllowed)
    {
        validator.setMaxFractionsAllowed(maxFractionsAllowed);
        revalidate();
    }
}
