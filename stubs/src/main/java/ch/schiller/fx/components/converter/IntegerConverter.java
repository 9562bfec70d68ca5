package ch.schiller.fx.components.converter;

import ch.schiller.fx.components.NumberValidator;

import java.math.BigDecimal;

import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.IntegerConverter, written from its callers:
// converts whole numbers to text and back; an empty or unreadable text gives null if nullable, otherwise 0.
public class IntegerConverter extends StringConverter<Integer>
{
    private final boolean nullable;

    public IntegerConverter(boolean nullable)
    {
        this.nullable = nullable;
    }

    @Override
    public String toString(Integer value)
    {
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public Integer fromString(String text)
    {
        final BigDecimal value = NumberValidator.parse(text);
        if (value == null)
        {
            return nullable ? null : 0;
        }
        return value.setScale(0, java.math.RoundingMode.HALF_UP).intValue();
    }
}
