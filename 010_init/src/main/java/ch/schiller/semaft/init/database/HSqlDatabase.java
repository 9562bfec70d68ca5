/*
 * Configures an embedded, file-based HSQLDB database for persistence unit "semaft-pu", with its
 * files under the program data's database path.
 */
package ch.schiller.semaft.init.database;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.init.programdata.AbstractProgramData;

import java.util.Properties;

public final class HSqlDatabase extends AbstractDatabase
{
    public HSqlDatabase() 
    {
        super("org.hsqldb.jdbcDriver", "semaftdb", "SA", "", "semaft-pu");
        
        // This is a JVM-wide system property, set before any connection is opened, that stops
        // HSQLDB from reconfiguring the application's logging.
        System.setProperty("hsqldb.reconfig_logging", "false");
    }
    
    @Override
    public Properties getConnectionProperties() 
    {
        Properties connection = new Properties();
        connection.setProperty("javax.persistence.jdbc.driver", getDbDriverName());
        connection.setProperty("javax.persistence.jdbc.url", getJdbcUrl());
        connection.setProperty("javax.persistence.jdbc.user", getDbUser());
        connection.setProperty("javax.persistence.jdbc.password", getDbPassword());
        connection.setProperty("eclipselink.target-database", "org.eclipse.persistence.platform.database.HSQLPlatform");
        return connection;
    }

    @Override
    public String getJdbcUrl() 
    {
        // An AbstractProgramData must be in ServiceLookup at call time. For a database path
        // /data/db the result is
        // jdbc:hsqldb:file:/data/db/semaftdb;ifexists=false;sql.ignore_case=true;hsqldb.default_table_type=cached.
        final AbstractProgramData programData = ServiceLookup.lookup(AbstractProgramData.class);
        final StringBuilder jdbcString = new StringBuilder();
        
        jdbcString.append("jdbc:hsqldb:file:");
        jdbcString.append(programData.getDatabasePath()).append('/');
        jdbcString.append("semaftdb");
        // ifexists=false lets the first connection create the database. ignore_case makes string
        // comparisons case-insensitive. Cached tables keep their rows on disk rather than entirely
        // in memory.
        jdbcString.append(";ifexists=false");
        jdbcString.append(";sql.ignore_case=true");
        jdbcString.append(";hsqldb.default_table_type=cached");
        
        return jdbcString.toString();
    }
}
