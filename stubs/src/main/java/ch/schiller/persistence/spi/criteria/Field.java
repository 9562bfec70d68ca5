package ch.schiller.persistence.spi.criteria;

import java.util.Objects;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.Field, written from its callers:
// an attribute of an entity, reached from the query's root entity through a dotted path.
public class Field<T>
{
    private final String path;
    private final Class<?> entityType;
    private final String name;

    /**
     * @param path the attribute path from the root entity to the entity holding the field (e.g.
     *            "visit.patient"), null for a field of the root entity
     * @param entityType the entity class holding the field
     * @param name the field name, itself possibly a dotted path (e.g. "validatedBy.name")
     */
    public Field(final String path, final Class<?> entityType, final String name)
    {
        this.path = path;
        this.entityType = entityType;
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public Class<?> getEntityType()
    {
        return entityType;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the full attribute path from the root entity
     */
    public String getFullPath()
    {
        return (path == null || path.isEmpty()) ? name : path + "." + name;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof Field && Objects.equals(getFullPath(), ((Field<?>) obj).getFullPath());
    }

    @Override
    public int hashCode()
    {
        return getFullPath().hashCode();
    }

    @Override
    public String toString()
    {
        return getFullPath();
    }
}
