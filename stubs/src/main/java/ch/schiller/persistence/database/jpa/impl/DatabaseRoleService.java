package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.spi.IRoleService;
import ch.schiller.usermanagement.model.Role;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseRoleService, written from its callers:
// the user roles of the local database.
public class DatabaseRoleService implements IRoleService
{
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    @Override
    public List<Role> getAllRoles()
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.list(em, "SELECT r FROM Role r ORDER BY r.name", Role.class));
    }

    /** The stored role of that name with the role's description and permissions, stored first if new. */
    static Role storeRole(final EntityManager em, final Role role)
    {
        Role stored = JpaSupport.single(em, "SELECT r FROM Role r WHERE r.name = ?1", Role.class, role.getName());
        if (stored == null)
        {
            stored = new Role(role.getName(), role.getDescription());
            em.persist(stored);
        }
        stored.setDescription(role.getDescription());
        stored.getPermissions().clear();
        stored.getPermissions().addAll(role.getPermissions());
        return stored;
    }

    @Override
    public void storeAllRoles(final Set<Role> roles)
    {
        JpaSupport.run(getEntityManagerFactory(), em -> roles.forEach(role -> storeRole(em, role)));
    }

    public void deleteRoles(final Set<Role> roles)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            for (final Role role : roles)
            {
                final Role stored = JpaSupport.single(em, "SELECT r FROM Role r WHERE r.name = ?1", Role.class, role.getName());
                if (stored != null)
                {
                    em.remove(stored);
                }
            }
        });
    }
}
