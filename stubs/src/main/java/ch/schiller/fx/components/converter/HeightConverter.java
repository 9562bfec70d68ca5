package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.fx.components.NumberValidator;

import java.math.BigDecimal;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.HeightConverter, written from its callers:
// converts a height stored in cm to the text of the regional height unit (cm or inch) and back.
public class HeightConverter extends StringConverter<Integer>
{
    private static final double CM_PER_INCH = 2.54;

    private final ObservableValue<EHeight> unit;

    public HeightConverter(ObservableValue<EHeight> unit)
    {
        this.unit = unit;
    }

    static boolean isInch(Enum<?> unit)
    {
        return unit != null && !"cm".equals(unit.name());
    }

    @Override
    public String toString(Integer cm)
    {
        if (cm == null)
        {
            return "";
        }
        return isInch(unit.getValue()) ? String.valueOf(Math.round(cm / CM_PER_INCH)) : String.valueOf(cm);
    }

    @Override
    public Integer fromString(String text)
    {
        final BigDecimal value = NumberValidator.parse(text);
        if (value == null)
        {
            return null;
        }
        return (int) Math.round(isInch(unit.getValue()) ? value.doubleValue() * CM_PER_INCH : value.doubleValue());
    }
}
