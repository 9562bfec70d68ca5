package ch.schiller.usermanagement.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

// Replacement for the missing library type ch.schiller.usermanagement.model.Department, written from its callers: a
// department of an institute (JPA entity, equal by ident).
@Entity
@Table(name = "DEPARTMENTS")
public class Department implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The institute a department belongs to. */
    public static final class Institute
    {
        private final String ident;
        private final String name;

        public Institute(final String ident, final String name)
        {
            this.ident = ident;
            this.name = name;
        }

        public String getIdent()
        {
            return ident;
        }

        public String getName()
        {
            return name;
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID")
    private Long id;

    @Column(name = "IDENT", nullable = false, unique = true, length = 64)
    private String ident;

    @Column(name = "NAME", length = 256)
    private String name;

    @Column(name = "INSTITUTE_IDENT", length = 64)
    private String instituteIdent;

    @Column(name = "INSTITUTE_NAME", length = 256)
    private String instituteName;

    public Department()
    {
    }

    public Department(final String ident, final String name, final String instituteIdent, final String instituteName)
    {
        this.ident = ident;
        this.name = name;
        this.instituteIdent = instituteIdent;
        this.instituteName = instituteName;
    }

    public Long getId()
    {
        return id;
    }

    public String getIdent()
    {
        return ident;
    }

    public String getName()
    {
        return name;
    }

    public Institute getInstitute()
    {
        return new Institute(instituteIdent, instituteName);
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof Department && Objects.equals(ident, ((Department) obj).ident);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(ident);
    }
}
