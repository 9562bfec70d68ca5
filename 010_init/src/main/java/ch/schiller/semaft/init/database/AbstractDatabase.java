/*
 * Holds the fixed connection settings of one database kind (driver class, database name, user,
 * password, persistence unit name). Subclasses supply the JPA connection properties and the JDBC
 * URL, which DatabaseManager uses to open the factory and to run migrations.
 */
package ch.schiller.semaft.init.database;

import java.util.Properties;

public abstract class AbstractDatabase
{
    private final String dbDriverName;
    private final String dbDefaultName;
    private final String dbUser;
    private final String dbPassword;
    private final String persistenceUnitName;

    public AbstractDatabase(String dbDriverName, String dbDefaultName, String dbUser, String dbPassword, String persistenceUnitName) 
    {
        this.dbDriverName = dbDriverName;
        this.dbDefaultName = dbDefaultName;
        this.dbUser = dbUser;
        this.dbPassword = dbPassword;
        this.persistenceUnitName = persistenceUnitName;
    }
    
    public String getDbDriverName() {
        return dbDriverName;
    }

    public String getDbDefaultName() {
        return dbDefaultName;
    }

    public String getDbUser() {
        return dbUser;
    }

    public String getDbPassword() {
        return dbPassword;
    }

    public String getPersistenceUnitName() {
        return persistenceUnitName;
    }
        
    /**
     * Both subclasses fill these from the getters above and from getJdbcUrl, adding an EclipseLink
     * target-database entry for their SQL dialect.
     */
    public abstract Properties getConnectionProperties();
    public abstract String getJdbcUrl();
}
