package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.services.settings.StringListSettingsProperty, written from its
// callers: a multi-line text setting whose non-blank lines are also offered as a list of items.
public class StringListSettingsProperty extends SettingsPropertyBase<String>
{
    private final int maxLength;
    private final int maxLineLength;
    private final ObservableList<String> items = FXCollections.observableArrayList();

    public StringListSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final String defaultValue, final int maxLength, final int maxLineLength)
    {
        super(level, provider, keyName, restart, defaultValue);
        this.maxLength = maxLength;
        this.maxLineLength = maxLineLength;
        addListener((obs, oldValue, newValue) -> items.setAll(toItems(newValue)));
        items.setAll(toItems(get()));
        init();
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    public int getMaxLineLength()
    {
        return maxLineLength;
    }

    /** The non-blank lines of the value, each cut to the maximum line length. */
    public ObservableList<String> getItemsProperty()
    {
        return items;
    }

    /** True while the value holds no non-blank line. */
    public BooleanBinding isEmpty()
    {
        return Bindings.isEmpty(items);
    }

    @Override
    public void set(final String value)
    {
        super.set(value != null && value.length() > maxLength ? value.substring(0, maxLength) : value);
    }

    private List<String> toItems(final String value)
    {
        final List<String> result = new ArrayList<>();
        if (value != null)
        {
            for (final String line : value.split("\\R"))
            {
                if (!line.isBlank())
                {
                    result.add(line.length() > maxLineLength ? line.substring(0, maxLineLength) : line);
                }
            }
        }
        return result;
    }

    @Override
    public String convertToObject(final String value)
    {
        return value;
    }
}
