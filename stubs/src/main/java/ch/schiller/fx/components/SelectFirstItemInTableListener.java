package ch.schiller.fx.components;

import javafx.collections.ListChangeListener;
import javafx.scene.control.TableView;

// Stand-in for the missing library type ch.schiller.fx.components.SelectFirstItemInTableListener, written from its callers:
// selects the first row of a table whenever its items change and no row is selected.
public class SelectFirstItemInTableListener<S> implements ListChangeListener<S>
{
    private final TableView<S> table;

    public SelectFirstItemInTableListener(TableView<S> table)
    {
        this.table = table;
    }

    public void register()
    {
        table.getItems().addListener(this);
        table.itemsProperty().addListener((o, ov, nv) -> {
            if (ov != null)
            {
                ov.removeListener(this);
            }
            if (nv != null)
            {
                nv.addListener(this);
            }
            selectFirst();
        });
    }

    @Override
    public void onChanged(Change<? extends S> change)
    {
        selectFirst();
    }

    private void selectFirst()
    {
        if (table.getItems() != null && !table.getItems().isEmpty() && table.getSelectionModel().getSelectedItem() == null)
        {
            table.getSelectionModel().select(0);
        }
    }
}
