package ch.schiller.fx.components.configurableaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.ActivityConfig, written from its callers:
// the layout of a configurable action bar (which action key sits in which cell), stored as an XML setting.
@XmlRootElement(name = "activityConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class ActivityConfig
{
    @XmlElement(name = "element")
    private List<ActivityConfigElement> elements = new ArrayList<>();

    public ActivityConfig()
    {
    }

    public ActivityConfig(Collection<ActivityConfigElement> elements)
    {
        this.elements = new ArrayList<>(elements);
    }

    public List<ActivityConfigElement> getElements()
    {
        return elements;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ActivityConfig && Objects.equals(elements, ((ActivityConfig) obj).elements);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(elements);
    }

    @Override
    public String toString()
    {
        return "ActivityConfig" + elements;
    }
}
