package ch.schiller.fx.components.configurabletable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Stand-in for the missing library type ch.schiller.fx.components.configurabletable.TableConfig, written from its callers:
// the stored column layout of a ConfigurableTable, kept as an XML setting.
@XmlRootElement(name = "tableConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class TableConfig
{
    @XmlElement(name = "column")
    private List<ColumnConfig> elements = new ArrayList<>();

    public TableConfig()
    {
    }

    public TableConfig(Collection<ColumnConfig> elements)
    {
        this.elements = new ArrayList<>(elements);
    }

    public List<ColumnConfig> getElements()
    {
        return elements;
    }

    ColumnConfig getElement(String columnId)
    {
        for (ColumnConfig element : elements)
        {
            if (Objects.equals(columnId, element.getColumnId()))
            {
                return element;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TableConfig && Objects.equals(elements, ((TableConfig) obj).elements);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(elements);
    }

    @Override
    public String toString()
    {
        return "TableConfig" + elements;
    }
}
