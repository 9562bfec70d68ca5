package ch.schiller.fx.components;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.services.settings.EnumListSetting;
import ch.schiller.services.settings.SettingsPropertyBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.util.StringConverter;

// Stand-in for the missing library type ch.schiller.fx.components.EnumListView, written from its callers:
// a list of enum constants with check boxes; the checked constants are the value of an enum list setting.
public class EnumListView<E extends Enum<E>> extends ListView<E>
{
    private final SettingsPropertyBase<EnumListSetting<E>> setting;
    private final Class<E> type;
    private final Map<E, BooleanProperty> checked;
    private final Set<E> readOnlyItems = new HashSet<>();
    private boolean updating;

    @SafeVarargs
    public EnumListView(SettingsPropertyBase<EnumListSetting<E>> setting, Class<E> type, E... items)
    {
        this.setting = setting;
        this.type = type;
        this.checked = new EnumMap<>(type);
        getItems().setAll(items);
        getStyleClass().add("enum-list-view");
        for (E item : items)
        {
            final BooleanProperty property = new SimpleBooleanProperty();
            property.addListener((o, ov, nv) -> store());
            checked.put(item, property);
        }
        final StringConverter<E> converter = new StringConverter<E>()
        {
            @Override
            public String toString(E item)
            {
                return item == null ? "" : EnumTranslator.translate(item);
            }

            @Override
            public E fromString(String text)
            {
                return null;
            }
        };
        setCellFactory(listView -> new CheckBoxListCell<E>(checked::get, converter)
        {
            @Override
            public void updateItem(E item, boolean empty)
            {
                super.updateItem(item, empty);
                setDisable(!empty && readOnlyItems.contains(item));
            }
        });
        setting.addListener((o, ov, nv) -> load());
        load();
    }

    // These items are shown but cannot be checked or unchecked.
    @SafeVarargs
    public final void setReadOnlyItems(E... items)
    {
        readOnlyItems.clear();
        readOnlyItems.addAll(Arrays.asList(items));
        refresh();
    }

    private void load()
    {
        final EnumListSetting<E> value = setting.get();
        final List<E> selected = value == null ? new ArrayList<>() : value.getValues(type);
        updating = true;
        try
        {
            checked.forEach((item, property) -> property.set(selected.contains(item)));
        }
        finally
        {
            updating = false;
        }
    }

    private void store()
    {
        if (updating)
        {
            return;
        }
        final List<E> selected = new ArrayList<>();
        for (E item : getItems())
        {
            if (checked.get(item).get())
            {
                selected.add(item);
            }
        }
        setting.set(new EnumListSetting<>(selected));
    }
}
