package ch.schiller.fx.components.combobox;

import java.util.ArrayList;
import java.util.Collection;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

// Stand-in for the missing library type ch.schiller.fx.components.combobox.CheckComboBox, written from its callers:
// the ControlsFX check combo box with a list of the checked items that can also be changed to check items.
public class CheckComboBox<T> extends org.controlsfx.control.CheckComboBox<T>
{
    private final ObservableList<T> selectedItems = FXCollections.observableArrayList();
    private boolean updating;

    public CheckComboBox()
    {
        this(FXCollections.observableArrayList());
    }

    public CheckComboBox(Collection<T> items)
    {
        super(items instanceof ObservableList ? (ObservableList<T>) items : FXCollections.observableArrayList(items));
        getCheckModel().getCheckedItems().addListener((ListChangeListener<T>) change -> {
            if (!updating)
            {
                updating = true;
                try
                {
                    selectedItems.setAll(new ArrayList<>(getCheckModel().getCheckedItems()));
                }
                finally
                {
                    updating = false;
                }
            }
        });
        selectedItems.addListener((ListChangeListener<T>) change -> {
            if (!updating)
            {
                updating = true;
                try
                {
                    getCheckModel().clearChecks();
                    for (T item : new ArrayList<>(selectedItems))
                    {
                        getCheckModel().check(item);
                    }
                }
                finally
                {
                    updating = false;
                }
            }
        });
    }

    // The checked items, in the order they were checked.
    public ObservableList<T> getSelectedItems()
    {
        return selectedItems;
    }
}
