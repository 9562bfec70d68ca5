package ch.schiller.usermanagement.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

// Replacement for the missing library type ch.schiller.usermanagement.model.User, written from its callers: a user
// account with its password hash, state, roles and departments (JPA entity, equal by user name).
@Entity
@Table(name = "USERS")
public class User implements Serializable
{
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "USERNAME", nullable = false, unique = true, length = 64)
    private String username;

    @Column(name = "PASSWORD", length = 256)
    private String password;

    @Column(name = "USERINFO", length = 256)
    private String userinfo;

    @Enumerated(EnumType.STRING)
    @Column(name = "USERSTATE", length = 16)
    private EUserState userState = EUserState.Enabled;

    @Enumerated(EnumType.STRING)
    @Column(name = "REALMTYPE", length = 16)
    private ERealmType realmType = ERealmType.Local;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "USER_ROLES", joinColumns = @JoinColumn(name = "USER_ID"), inverseJoinColumns = @JoinColumn(name = "ROLE_ID"))
    private Set<Role> roles = new HashSet<>();

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "MASTER_ROLE_ID")
    private Role masterRole;

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "USER_DEPARTMENTS", joinColumns = @JoinColumn(name = "USER_ID"), inverseJoinColumns = @JoinColumn(name = "DEPARTMENT_ID"))
    private Set<Department> departments = new HashSet<>();

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "MASTER_DEPARTMENT_ID")
    private Department masterDepartment;

    public Long getId()
    {
        return id;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(final String username)
    {
        this.username = username;
    }

    /** The password hash (see PasswordUtils), never the plain password. */
    public String getPassword()
    {
        return password;
    }

    public void setPassword(final String password)
    {
        this.password = password;
    }

    /** The name shown for the user. */
    public String getUserinfo()
    {
        return userinfo != null ? userinfo : username;
    }

    public void setUserinfo(final String userinfo)
    {
        this.userinfo = userinfo;
    }

    public EUserState getUserState()
    {
        return userState;
    }

    public void setUserState(final EUserState userState)
    {
        this.userState = userState;
    }

    public ERealmType getRealmType()
    {
        return realmType;
    }

    public void setRealmType(final ERealmType realmType)
    {
        this.realmType = realmType;
    }

    public Set<Role> getRoles()
    {
        return roles;
    }

    public Role getMasterRole()
    {
        return masterRole;
    }

    public void addRole(final Role role, final boolean master)
    {
        roles.add(role);
        if (master)
        {
            masterRole = role;
        }
    }

    public void resetUserroles()
    {
        roles.clear();
        masterRole = null;
    }

    public Set<Department> getDepartments()
    {
        return departments;
    }

    public Department getMasterDepartment()
    {
        return masterDepartment;
    }

    public void addDepartment(final Department department, final boolean master)
    {
        departments.add(department);
        if (master)
        {
            masterDepartment = department;
        }
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof User && Objects.equals(username, ((User) obj).username);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(username);
    }
}
