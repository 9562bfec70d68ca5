package ch.schiller.fx.components.configurabletable;

import javafx.beans.property.StringProperty;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.IColumnDefinition, written from its callers:
// describes one column a ConfigurableTable may show; the column id links it to its ColumnConfig.
public interface IColumnDefinition
{
    String getColumnId();

    StringProperty displayNameProperty();

    // The path of the entity field behind the column, or null when the column has none.
    default String getEntityPath()
    {
        return null;
    }

    default boolean isSortable()
    {
        return true;
    }

    default boolean showHeaderName()
    {
        return true;
    }

    default String getChartName()
    {
        return displayNameProperty().get();
    }
}
