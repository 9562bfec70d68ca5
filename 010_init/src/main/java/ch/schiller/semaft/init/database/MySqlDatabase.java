/*
 * Configures a MySQL server on the local machine, port 3306, for persistence unit "semaft-pu",
 * using the database name given to the superclass.
 */
package ch.schiller.semaft.init.database;

import java.util.Properties;

public final class MySqlDatabase extends AbstractDatabase 
{

    public MySqlDatabase() 
    {
        super("com.mysql.jdbc.Driver", "semaftdb", "sema", "DB_PASSWORD_PLACEHOLDER", "semaft-pu");
    }
   
    @Override
    public Properties getConnectionProperties() 
    {
        Properties connection = new Properties();
        connection.setProperty("javax.persistence.jdbc.driver", getDbDriverName());
        connection.setProperty("javax.persistence.jdbc.url", getJdbcUrl());
        connection.setProperty("javax.persistence.jdbc.user", getDbUser());
        connection.setProperty("javax.persistence.jdbc.password", getDbPassword());
        // Selects EclipseLink's MySQL SQL dialect.
        connection.setProperty("eclipselink.target-database", "org.eclipse.persistence.platform.database.MySQLPlatform");
        return connection;
    }
    
    @Override
    public String getJdbcUrl() 
    {
        return "jdbc:mysql://localhost:3306/" + getDbDefaultName();
    }
}
