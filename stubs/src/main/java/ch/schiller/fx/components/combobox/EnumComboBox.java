package ch.schiller.fx.components.combobox;

import ch.schiller.commons.EnumTranslator;

import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.combobox.EnumComboBox, written from its callers:
// a combo box of all constants of an enum shown translated; a nullable box offers an empty entry first.
public class EnumComboBox<E extends Enum<E>> extends ComboBox<E>
{
    public EnumComboBox(Class<E> type, boolean nullable, E defaultValue)
    {
        if (nullable)
        {
            getItems().add(null);
        }
        getItems().addAll(type.getEnumConstants());
        setConverter(new StringConverter<E>()
        {
            @Override
            public String toString(E value)
            {
                return value == null ? "" : EnumTranslator.translate(value);
            }

            @Override
            public E fromString(String text)
            {
                for (E item : type.getEnumConstants())
                {
                    if (toString(item).equals(text))
                    {
                        return item;
                    }
                }
                return null;
            }
        });
        setValue(defaultValue);
    }
}
