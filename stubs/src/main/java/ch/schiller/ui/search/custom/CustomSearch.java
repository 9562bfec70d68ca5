package ch.schiller.ui.search.custom;

import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

// Replacement for the missing library type ch.schiller.ui.search.custom.CustomSearch, written from its callers.
// A search saved by a user: id, name and description; subclasses hold the criteria.
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CustomSearch
{
    private String id = UUID.randomUUID().toString();
    private String name;
    private String description;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CustomSearch other = (CustomSearch) o;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(description, other.description);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, name, description);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
