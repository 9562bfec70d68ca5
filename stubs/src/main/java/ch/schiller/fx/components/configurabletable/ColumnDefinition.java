package ch.schiller.fx.components.configurabletable;

import java.util.Objects;

import javafx.beans.property.StringProperty;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.ColumnDefinition, written from its callers:
// a column definition whose header follows a given label property.
public class ColumnDefinition implements IColumnDefinition
{
    private final String columnId;
    private final StringProperty displayName;
    private final String entityPath;

    public ColumnDefinition(String columnId, StringProperty displayName, String entityPath)
    {
        this.columnId = columnId;
        this.displayName = displayName;
        this.entityPath = entityPath;
    }

    @Override
    public String getColumnId()
    {
        return columnId;
    }

    @Override
    public StringProperty displayNameProperty()
    {
        return displayName;
    }

    @Override
    public String getEntityPath()
    {
        return entityPath;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ColumnDefinition && Objects.equals(columnId, ((ColumnDefinition) obj).columnId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(columnId);
    }

    @Override
    public String toString()
    {
        return columnId;
    }
}
