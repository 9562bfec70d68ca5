package ch.schiller.fx.components;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

// Stand-in for the missing library type ch.schiller.fx.components.LengthLimitedTextField, written from its callers:
// a text field that accepts at most maxLength characters.
public class LengthLimitedTextField extends TextField
{
    private final int maxLength;
    private Runnable validation;
    private ValidationSupport validationSupport;

    public LengthLimitedTextField(int maxLength)
    {
        this.maxLength = maxLength;
        // the new length from the parts of the change: for a text set to null JavaFX passes a range over the old text while
        // the control text is already empty, where getControlNewText() throws
        setTextFormatter(new TextFormatter<String>(change -> change.getControlText().length()
            - (change.getRangeEnd() - change.getRangeStart()) + change.getText().length() <= maxLength ? change : null));
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    /**
     * Registers the validator and returns a property that holds the text while it is valid and null otherwise.
     * Setting the property sets the text.
     */
    protected StringProperty installValidation(ValidationSupport validationSupport, boolean required, Validator<String> validator)
    {
        final StringProperty validatedText = new SimpleStringProperty(this, "validatedText");
        final boolean[] updating = new boolean[1];
        final Runnable validate = () -> {
            final String text = getText();
            final boolean empty = text == null || text.isEmpty();
            final ValidationResult result = validator.apply(this, text);
            final boolean valid = !(required && empty) && result.getErrors().isEmpty();
            updating[0] = true;
            try
            {
                validatedText.set(valid ? text : null);
            }
            finally
            {
                updating[0] = false;
            }
        };
        textProperty().addListener((o, ov, nv) -> validate.run());
        validatedText.addListener((o, ov, nv) -> {
            if (!updating[0] && (nv != null || getText() != null && !getText().isEmpty()))
            {
                setText(nv == null ? "" : nv);
                // a text equal to the field's (e.g. "" while it is empty) fires no text change: validate it here
                validate.run();
            }
        });
        if (validationSupport != null)
        {
            validationSupport.registerValidator(this, required, validator);
        }
        this.validation = validate;
        this.validationSupport = validationSupport;
        validate.run();
        return validatedText;
    }

    // Validates the current text again, e.g. after a limit changed.
    protected void revalidate()
    {
        if (validation != null)
        {
            validation.run();
        }
        if (validationSupport != null)
        {
            validationSupport.revalidate(this);
        }
    }
}
