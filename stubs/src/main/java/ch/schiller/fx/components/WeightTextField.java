package ch.schiller.fx.components;

import ch.schiller.ecg.pdms.model.EWeight;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.controlsfx.validation.ValidationSupport;

// Stand-in for the missing library type ch.schiller.fx.components.WeightTextField, written from its callers:
// a number field for a body weight in the unit of weightUnit (up to 500 kg or 1100 pound, whole numbers).
public class WeightTextField extends NumberTextField
{
    private final ObjectProperty<EWeight> weightUnit = new SimpleObjectProperty<>(this, "weightUnit");

    public WeightTextField(ValidationSupport validationSupport)
    {
        super(validationSupport, 5, new NumberValidator(false, 1, 500, 0));
        weightUnit.addListener((o, ov, nv) -> setUpperLimit(BigDecimal.valueOf(nv != null && !"kg".equals(nv.name()) ? 1100 : 500)));
    }

    public ObjectProperty<EWeight> weightUnitProperty()
    {
        return weightUnit;
    }
}
