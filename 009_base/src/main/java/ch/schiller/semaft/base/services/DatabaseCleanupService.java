/*
 * Every two hours after a five-minute delay, on an SDS node with networking enabled and a
 * reachable server of valid version, removes local data that has no remote or local owner left.
 * Local users the remote user service doesn't know are deleted together with their settings, then
 * roles and departments held by no remaining local user are deleted. The constructor itself
 * schedules the job, so startup keeps a single registered instance and with it a single schedule.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.database.jpa.impl.DatabaseDepartmentService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRoleService;
import ch.schiller.persistence.database.jpa.impl.DatabaseSettingsService;
import ch.schiller.persistence.database.jpa.impl.DatabaseUserManagementService;
import ch.schiller.persistence.spi.IUserManagementService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.TaskScheduler;
import ch.schiller.usermanagement.model.Department;
import ch.schiller.usermanagement.model.Role;
import ch.schiller.usermanagement.model.User;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DatabaseCleanupService {

    /**
     * Both values are minutes, per the TimeUnit given to the scheduler.
     */
    private static final long INITIAL_DELAY = 5;
    private static final long PERIOD = 120;

    /**
     * Creating an instance starts the periodic job, so an instance created outside startup would
     * add another schedule.
     */
    DatabaseCleanupService() {
        final TaskScheduler scheduler = TaskScheduler.getInstance();
        scheduler.scheduleAtFixedRate(this::cleanup, INITIAL_DELAY, PERIOD, TimeUnit.MINUTES);
    }

    public static void startup() {
        if (ServiceLookup.exists(DatabaseCleanupService.class)) {
            return;
        }
        ServiceLookup.add(new DatabaseCleanupService());
    }

    private void cleanup() {
        if (ESemaMode.getCurrent() != ESemaMode.SDS) {
            return;
        }
        if (!BootstrapSettingsProvider.NETWORK.get()) {
            return;
        }
        if (!ServerConnectionUtil.isServerReachableAndVersionValid()) {
            return;
        }
        // Users go first so that roles and departments held only by users deleted here become
        // orphaned and are removed in the same run.
        cleanupUsers();
        cleanupRoles();
        cleanupDepartments();
    }

    void cleanupUsers() {
        final DatabaseUserManagementService localUserService = ServiceLookup.lookup(DatabaseUserManagementService.class);
        final IUserManagementService remoteUserService = SemaFTServiceLocator.getService(IUserManagementService.class, EServiceType.Remote);
        for (final User localUser : localUserService.getAllUsers()) {
            // Matching is by username only; a null result counts as the user being gone remotely.
            final User remoteUser = remoteUserService.getUserByUsername(localUser.getUsername());
            if (remoteUser == null) {
                localUserService.deleteUser(localUser);
                final DatabaseSettingsService localSettingsService = ServiceLookup.lookup(DatabaseSettingsService.class);
                localSettingsService.deleteUserSettings(localUser.getUsername());
            }
        }
    }

    void cleanupRoles() {
        final DatabaseRoleService roleService = ServiceLookup.lookup(DatabaseRoleService.class);
        // A copy, because removeAll mutates it; whatever survives the loop is held by no local
        // user. Example: roles {A, B, C}, users hold A and B, so only C is deleted. Matching
        // relies on Role equality and hashing.
        Set<Role> roles = new HashSet<>(roleService.getAllRoles());
        IUserManagementService service = SemaFTServiceLocator.getService(IUserManagementService.class, EServiceType.Local);
        for (final User user : service.getAllUsers()) {
            roles.removeAll(user.getRoles());
        }
        // An empty set skips the delete call entirely.
        if (roles.isEmpty()) {
            return;
        }
        roleService.deleteRoles(roles);
    }

    void cleanupDepartments() {
        final DatabaseDepartmentService departmentService = ServiceLookup.lookup(DatabaseDepartmentService.class);
        // Same subtraction as for roles, applied to departments via each user's department set.
        Set<Department> departments = new HashSet<>(departmentService.getAllDepartments());
        IUserManagementService service = SemaFTServiceLocator.getService(IUserManagementService.class, EServiceType.Local);
        for (final User user : service.getAllUsers()) {
            departments.removeAll(user.getDepartments());
        }
        if (departments.isEmpty()) {
            return;
        }
        departmentService.deleteDepartments(departments);
    }
}
