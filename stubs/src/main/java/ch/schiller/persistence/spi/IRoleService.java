package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;
import ch.schiller.usermanagement.model.Role;

import java.util.List;
import java.util.Set;

// Stand-in for the missing library type ch.schiller.persistence.spi.IRoleService, written from its callers.
public interface IRoleService extends ISchillerService
{
    List<Role> getAllRoles();

    /** Stores the given roles, new ones added and known ones updated. */
    void storeAllRoles(Set<Role> roles);
}
