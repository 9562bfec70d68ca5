package ch.schiller.fx.components;

import java.math.BigDecimal;

import javafx.scene.control.Control;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.Validator;

// Stand-in for the missing library type ch.schiller.fx.components.NumberValidator, written from its callers:
// accepts a decimal number (point or comma) within optional limits and with at most maxFractionsAllowed decimals.
public class NumberValidator implements Validator<String>
{
    private final boolean mandatory;
    private BigDecimal lowerLimit;
    private BigDecimal upperLimit;
    private int maxFractionsAllowed;

    public NumberValidator(boolean mandatory)
    {
        this(mandatory, null, null, Integer.MAX_VALUE);
    }

    public NumberValidator(boolean mandatory, Number lowerLimit, Number upperLimit, int maxFractionsAllowed)
    {
        this.mandatory = mandatory;
        this.lowerLimit = toBigDecimal(lowerLimit);
        this.upperLimit = toBigDecimal(upperLimit);
        this.maxFractionsAllowed = maxFractionsAllowed;
    }

    public boolean isMandatory()
    {
        return mandatory;
    }

    public void setLowerLimit(BigDecimal lowerLimit)
    {
        this.lowerLimit = lowerLimit;
    }

    public void setUpperLimit(BigDecimal upperLimit)
    {
        this.upperLimit = upperLimit;
    }

    public void setMaxFractionsAllowed(int maxFractionsAllowed)
    {
        this.maxFractionsAllowed = maxFractionsAllowed;
    }

    // The number the text stands for, or null if it is no number.
    public static BigDecimal parse(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        try
        {
            return new BigDecimal(text.trim().replace(',', '.'));
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    @Override
    public ValidationResult apply(Control control, String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return ValidationResult.fromErrorIf(control, "Value required", mandatory);
        }
        final BigDecimal value = parse(text);
        if (value == null)
        {
            return ValidationResult.fromError(control, "Not a number: " + text);
        }
        if (Math.max(value.scale(), 0) > maxFractionsAllowed)
        {
            return ValidationResult.fromError(control, "At most " + maxFractionsAllowed + " decimals allowed");
        }
        if (lowerLimit != null && value.compareTo(lowerLimit) < 0)
        {
            return ValidationResult.fromError(control, "Value below " + lowerLimit.toPlainString());
        }
        if (upperLimit != null && value.compareTo(upperLimit) > 0)
        {
            return ValidationResult.fromError(control, "Value above " + upperLimit.toPlainString());
        }
        return new ValidationResult();
    }

    private static BigDecimal toBigDecimal(Number number)
    {
        return number == null ? null : new BigDecimal(number.toString());
    }
}
