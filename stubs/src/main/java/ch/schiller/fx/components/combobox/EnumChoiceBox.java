package ch.schiller.fx.components.combobox;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;

import java.util.function.Function;

import javafx.scene.control.ChoiceBox;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.combobox.EnumChoiceBox, written from its callers:
// a choice box of enum constants shown translated; a nullable box offers null first, shown as the translated null option.
public class EnumChoiceBox<E extends Enum<E>> extends ChoiceBox<E>
{
    public static final String ANY_OPTION = "Any";
    public static final String NONE_OPTION = "None";

    @SafeVarargs
    public EnumChoiceBox(Class<E> type, boolean nullable, String nullOption, E defaultValue, E... values)
    {
        this(type, nullable, nullOption, defaultValue, EnumTranslator::translate, values);
    }

    // Without values, all constants of the type are offered.
    @SafeVarargs
    public EnumChoiceBox(Class<E> type, boolean nullable, String nullOption, E defaultValue, Function<E, String> translator, E... values)
    {
        if (nullable)
        {
            getItems().add(null);
        }
        getItems().addAll(values == null || values.length == 0 ? type.getEnumConstants() : values);
        final String nullText = nullOption == null ? "" : I18N.translate(EnumChoiceBox.class, nullOption);
        setConverter(new StringConverter<E>()
        {
            @Override
            public String toString(E value)
            {
                return value == null ? nullText : translator.apply(value);
            }

            @Override
            public E fromString(String text)
            {
                for (E item : getItems())
                {
                    if (item != null && toString(item).equals(text))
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
