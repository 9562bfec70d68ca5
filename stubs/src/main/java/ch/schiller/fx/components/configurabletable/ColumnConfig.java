package ch.schiller.fx.components.configurabletable;

import java.util.Objects;

import javafx.scene.control.TableColumn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.ColumnConfig, written from its callers:
// the stored layout of one table column: position, width as a fraction of the table width, visibility and sorting.
// A column given without a width is hidden.
@XmlAccessorType(XmlAccessType.FIELD)
public class ColumnConfig
{
    @XmlAttribute
    private String columnId;

    @XmlAttribute
    private int index;

    @XmlAttribute
    private double width;

    @XmlAttribute
    private boolean visible;

    // Position in the sort order, -1 when the column is not sorted.
    @XmlAttribute
    private int sortOrder = -1;

    @XmlAttribute
    private TableColumn.SortType sortType = TableColumn.SortType.ASCENDING;

    public ColumnConfig()
    {
    }

    public ColumnConfig(String columnId, int index)
    {
        this.columnId = columnId;
        this.index = index;
    }

    public ColumnConfig(String columnId, int index, double width)
    {
        this(columnId, index);
        this.width = width;
        this.visible = true;
    }

    public String getColumnId()
    {
        return columnId;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public double getWidth()
    {
        return width;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public TableColumn.SortType getSortType()
    {
        return sortType;
    }

    public void setSortType(TableColumn.SortType sortType)
    {
        this.sortType = sortType;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ColumnConfig))
        {
            return false;
        }
        final ColumnConfig other = (ColumnConfig) obj;
        return Objects.equals(columnId, other.columnId) && index == other.index && Double.compare(width, other.width) == 0
                && visible == other.visible && sortOrder == other.sortOrder && sortType == other.sortType;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(columnId, index, width, visible, sortOrder, sortType);
    }

    @Override
    public String toString()
    {
        return columnId + "[" + index + (visible ? ", " + width : ", hidden") + (sortOrder >= 0 ? ", " + sortType + " " + sortOrder : "") + "]";
    }
}
