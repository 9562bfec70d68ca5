package ch.schiller.usermanagement.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

// Replacement for the missing library type ch.schiller.usermanagement.model.Permission, written from its callers: one
// permission string granted by a role.
@Embeddable
public class Permission implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Column(name = "PERMISSION", length = 64)
    private String name;

    public Permission()
    {
    }

    public Permission(final String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof Permission && Objects.equals(name, ((Permission) obj).name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(name);
    }
}
