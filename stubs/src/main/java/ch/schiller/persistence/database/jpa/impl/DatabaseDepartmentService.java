package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;
import ch.schiller.usermanagement.model.Department;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseDepartmentService, written from its callers:
// the departments (with their institutes) of the local database.
public class DatabaseDepartmentService implements ISchillerService
{
    @Override
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    public List<Department> getAllDepartments()
    {
        return JpaSupport.read(getEntityManagerFactory(), em -> JpaSupport.list(em, "SELECT d FROM Department d ORDER BY d.ident", Department.class));
    }

    public Department getDepartmentByIdentifier(final String ident)
    {
        return JpaSupport.read(getEntityManagerFactory(),
                               em -> JpaSupport.single(em, "SELECT d FROM Department d WHERE d.ident = ?1", Department.class, ident));
    }

    /** The stored department of that identifier, stored first if new. */
    static Department storeDepartment(final EntityManager em, final Department department)
    {
        Department stored = JpaSupport.single(em, "SELECT d FROM Department d WHERE d.ident = ?1", Department.class, department.getIdent());
        if (stored == null)
        {
            stored = new Department(department.getIdent(), department.getName(),
                                    department.getInstitute() == null ? null : department.getInstitute().getIdent(),
                                    department.getInstitute() == null ? null : department.getInstitute().getName());
            em.persist(stored);
        }
        return stored;
    }

    public void deleteDepartments(final Set<Department> departments)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            for (final Department department : departments)
            {
                final Department stored = JpaSupport.single(em, "SELECT d FROM Department d WHERE d.ident = ?1", Department.class,
                                                            department.getIdent());
                if (stored != null)
                {
                    em.remove(stored);
                }
            }
        });
    }
}
