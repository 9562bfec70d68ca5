package ch.schiller.persistence.semaserver;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.semaserver.util.ServerConnectionConfig;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

// Part of the stand-in for the central server (no such server can be had here): the server is an HSQLDB server
// holding the same schema as the local database, reached at the configured SERVER_HOST and SERVER_PORT (database
// alias semaftdb). The remote services use the persistence code of the local ones through this connection.
public final class SemaServerPersistence
{
    public static final String DATABASE_ALIAS = "semaftdb";

    private static EntityManagerFactory factory;
    private static String factoryUrl;

    private SemaServerPersistence()
    {
    }

    /** The JDBC URL of the server the registered server connection is configured for. */
    public static String getJdbcUrl()
    {
        final IServerConnection connection = ServiceLookup.lookup(IServerConnection.class);
        final ServerConnectionConfig config = connection == null ? null : connection.getServerConnectionConfig();
        if (config == null || config.getHost() == null || config.getHost().isBlank() || config.getPort() == null)
        {
            throw new PersistenceException("No server configured");
        }
        return "jdbc:hsqldb:hsql://" + config.getHost() + ":" + config.getPort() + "/" + DATABASE_ALIAS;
    }

    /** The entity manager factory of the server's database, made anew when the server address changes. */
    public static synchronized EntityManagerFactory getEntityManagerFactory()
    {
        final String url = getJdbcUrl();
        if (factory != null && factory.isOpen() && url.equals(factoryUrl))
        {
            return factory;
        }
        close();
        final Map<String, Object> properties = new HashMap<>();
        properties.put("javax.persistence.jdbc.driver", "org.hsqldb.jdbcDriver");
        properties.put("javax.persistence.jdbc.url", url);
        properties.put("javax.persistence.jdbc.user", "SA");
        properties.put("javax.persistence.jdbc.password", "");
        // Its own session, apart from the local database's.
        properties.put("eclipselink.session-name", "semaserver:" + url);
        try
        {
            factory = Persistence.createEntityManagerFactory("semaft-pu", properties);
            factoryUrl = url;
            return factory;
        }
        catch (final RuntimeException ex)
        {
            throw new PersistenceException("Server database not available at " + url, ex);
        }
    }

    /** An entity manager on the server's database. */
    public static EntityManager createEntityManager()
    {
        try
        {
            return getEntityManagerFactory().createEntityManager();
        }
        catch (final javax.persistence.PersistenceException ex)
        {
            throw new PersistenceException("Server database not reachable", ex);
        }
    }

    /** Closes the connection to the server's database. */
    public static synchronized void close()
    {
        if (factory != null && factory.isOpen())
        {
            factory.close();
        }
        factory = null;
        factoryUrl = null;
    }
}
