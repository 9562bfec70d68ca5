package ch.schiller.fx.components.configurabletable;

import javafx.scene.control.TableColumn;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.ConfigurableTableColumn, written from its callers:
// a table column made from an IColumnDefinition.
public class ConfigurableTableColumn<S, T> extends TableColumn<S, T>
{
    private final IColumnDefinition definition;

    public ConfigurableTableColumn(IColumnDefinition definition)
    {
        this.definition = definition;
        setId(definition.getColumnId());
        if (definition.showHeaderName() && definition.displayNameProperty() != null)
        {
            textProperty().bind(definition.displayNameProperty());
        }
        setSortable(definition.isSortable());
    }

    public IColumnDefinition getDefinition()
    {
        return definition;
    }

    public String getColumnId()
    {
        return definition.getColumnId();
    }
}
