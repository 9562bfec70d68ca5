package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.codec.PasswordUtils;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.spi.IUserManagementService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService, written from its callers:
// the users of the local database; passwords are kept hashed only.
public class DatabaseUserManagementService implements IUserManagementService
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
    public List<User> getAllUsers()
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.list(em, "SELECT u FROM User u ORDER BY u.username", User.class));
    }

    @Override
    public User getUserByUsername(final String username)
    {
        return JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.single(em, "SELECT u FROM User u WHERE u.username = ?1", User.class, username));
    }

    @Override
    public void changePassword(final String username, final String currentPassword, final String newPassword)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final User user = JpaSupport.single(em, "SELECT u FROM User u WHERE u.username = ?1", User.class, username);
            if (user == null || !PasswordUtils.checkPassword(currentPassword, user.getPassword()))
            {
                throw new PersistenceException("The current password is not correct");
            }
            user.setPassword(PasswordUtils.encryptPassword(newPassword));
        });
    }

    /**
     * Stores the user (e.g. the one the server knows) under its user name: its data, and its roles
     * and departments matched by name and identifier, the missing ones stored first.
     */
    public void updateLocalUser(final User user)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            User local = JpaSupport.single(em, "SELECT u FROM User u WHERE u.username = ?1", User.class, user.getUsername());
            if (local == null)
            {
                local = new User();
                local.setUsername(user.getUsername());
                em.persist(local);
            }
            local.setPassword(user.getPassword());
            local.setUserinfo(user.getUserinfo());
            local.setUserState(user.getUserState());
            local.setRealmType(user.getRealmType());
            local.resetUserroles();
            for (final Role role : user.getRoles())
            {
                local.addRole(DatabaseRoleService.storeRole(em, role), Objects.equals(role, user.getMasterRole()));
            }
            local.getDepartments().clear();
            for (final Department department : user.getDepartments())
            {
                local.addDepartment(DatabaseDepartmentService.storeDepartment(em, department), Objects.equals(department, user.getMasterDepartment()));
            }
            if (user.getMasterDepartment() != null && !user.getDepartments().contains(user.getMasterDepartment()))
            {
                local.addDepartment(DatabaseDepartmentService.storeDepartment(em, user.getMasterDepartment()), true);
            }
        });
    }

    public void deleteUser(final User user)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            final User stored = JpaSupport.single(em, "SELECT u FROM User u WHERE u.username = ?1", User.class, user.getUsername());
            if (stored != null)
            {
                em.remove(stored);
            }
        });
    }
}
