package ch.schiller.fx.components.configurableaction;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.ActivityConfigElement, written from its callers:
// one cell of an action bar layout: column, row and the key of the action shown there.
@XmlAccessorType(XmlAccessType.FIELD)
public class ActivityConfigElement
{
    @XmlAttribute
    private int columnIdx;

    @XmlAttribute
    private int rowIdx;

    @XmlAttribute
    private String key;

    public ActivityConfigElement()
    {
    }

    public ActivityConfigElement(int columnIdx, int rowIdx, String key)
    {
        this.columnIdx = columnIdx;
        this.rowIdx = rowIdx;
        this.key = key;
    }

    public int getColumnIdx()
    {
        return columnIdx;
    }

    public int getRowIdx()
    {
        return rowIdx;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ActivityConfigElement))
        {
            return false;
        }
        final ActivityConfigElement other = (ActivityConfigElement) obj;
        return columnIdx == other.columnIdx && rowIdx == other.rowIdx && Objects.equals(key, other.key);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(columnIdx, rowIdx, key);
    }

    @Override
    public String toString()
    {
        return key + "@" + columnIdx + "/" + rowIdx;
    }
}
