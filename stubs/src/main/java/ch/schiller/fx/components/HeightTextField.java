package ch.schiller.fx.components;

import ch.schiller.ecg.pdms.model.EHeight;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.controlsfx.validation.ValidationSupport;

// Stand-in for the missing library type ch.schiller.fx.components.HeightTextField, written from its callers:
// a number field for a body height in the unit of heightUnit (up to 300 cm or 118 inch, whole numbers).
public class HeightTextField extends NumberTextField
{
    private final ObjectProperty<EHeight> heightUnit = new SimpleObjectProperty<>(this, "heightUnit");

    public HeightTextField(ValidationSupport validationSupport)
    {
        super(validationSupport, 5, new NumberValidator(false, 1, 300, 0));
        heightUnit.addListener((o, ov, nv) -> setUpperLimit(BigDecimal.valueOf(nv != null && !"cm".equals(nv.name()) ? 118 : 300)));
    }

    public ObjectProperty<EHeight> heightUnitProperty()
    {
        return heightUnit;
    }
}
