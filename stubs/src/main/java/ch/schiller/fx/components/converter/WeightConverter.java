package ch.schiller.fx.components.converter;

import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.fx.components.NumberValidator;

import java.math.BigDecimal;

import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.converter.WeightConverter, written from its callers:
// converts a weight stored in kg to the text of the regional weight unit (kg or pound) and back.
public class WeightConverter extends StringConverter<Integer>
{
    private static final double POUND_PER_KG = 2.20462262;

    private final ObservableValue<EWeight> unit;

    public WeightConverter(ObservableValue<EWeight> unit)
    {
        this.unit = unit;
    }

    static boolean isPound(Enum<?> unit)
    {
        return unit != null && !"kg".equals(unit.name());
    }

    @Override
    public String toString(Integer kg)
    {
        if (kg == null)
        {
            return "";
        }
        return isPound(unit.getValue()) ? String.valueOf(Math.round(kg * POUND_PER_KG)) : String.valueOf(kg);
    }

    @Override
    public Integer fromString(String text)
    {
        final BigDecimal value = NumberValidator.parse(text);
        if (value == null)
        {
            return null;
        }
        return (int) Math.round(isPound(unit.getValue()) ? value.doubleValue() / POUND_PER_KG : value.doubleValue());
    }
}
