package ch.schiller.usermanagement.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

// Replacement for the missing library type ch.schiller.usermanagement.model.Role, written from its callers: a named role
// with its permissions (JPA entity, equal by name).
@Entity
@Table(name = "ROLES")
public class Role implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME", nullable = false, unique = true, length = 64)
    private String name;

    @Column(name = "DESCRIPTION", length = 256)
    private String description;

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "ROLE_PERMISSIONS", joinColumns = @JoinColumn(name = "ROLE_ID"))
    private Set<Permission> permissions = new HashSet<>();

    public Role()
    {
    }

    public Role(final String name, final String description)
    {
        this.name = name;
        this.description = description;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public Set<Permission> getPermissions()
    {
        return permissions;
    }

    public void setPermissions(final Set<Permission> permissions)
    {
        this.permissions = new HashSet<>(permissions);
    }

    public boolean containsPermission(final String permission)
    {
        return permissions.contains(new Permission(permission));
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof Role && Objects.equals(name, ((Role) obj).name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(name);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
