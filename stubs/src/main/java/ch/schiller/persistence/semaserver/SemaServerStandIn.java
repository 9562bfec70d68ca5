package ch.schiller.persistence.semaserver;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.hsqldb.server.Server;

// Stand-in for the central server (no such server can be had here): an HSQLDB server holding the program's schema
// (the local changelog with the contexts "production" and "server") and a SERVER_VERSION row, serving the database
// alias semaftdb at a host and port. The SemaServer* services reach it through SemaServerPersistence.
// Start it with: java -cp <classpath> ch.schiller.persistence.semaserver.SemaServerStandIn [host] [port] [folder] [version]
public final class SemaServerStandIn
{
    private static final String CHANGELOG = "ch/schiller/persistence/changelog/client/db.client.changelog-master.xml";

    private final Server server;

    private SemaServerStandIn(final Server server)
    {
        this.server = server;
    }

    /** Starts the server at host:port with its database in folder, reporting the version. */
    public static SemaServerStandIn start(final String host, final int port, final Path folder, final long version)
            throws SQLException
    {
        final Server server = new Server();
        server.setAddress(host);
        server.setPort(port);
        server.setDatabaseName(0, SemaServerPersistence.DATABASE_ALIAS);
        server.setDatabasePath(0, "file:" + folder.resolve("semaserver").toAbsolutePath());
        server.setSilent(true);
        // the program's reachability probe opens and closes bare sockets; the server need not report each one
        server.setLogWriter(null);
        server.setErrWriter(null);
        server.setNoSystemExit(true);
        server.start();
        final String url = "jdbc:hsqldb:hsql://" + host + ":" + port + "/" + SemaServerPersistence.DATABASE_ALIAS;
        try (Connection connection = DriverManager.getConnection(url, "SA", ""))
        {
            final Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection));
            new Liquibase(CHANGELOG, new ClassLoaderResourceAccessor(), database).update("production,server");
            connection.setAutoCommit(true);
            try (PreparedStatement statement = connection.prepareStatement("DELETE FROM SERVER_VERSION"))
            {
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO SERVER_VERSION (VERSION) VALUES (?)"))
            {
                statement.setLong(1, version);
                statement.executeUpdate();
            }
        }
        catch (final liquibase.exception.LiquibaseException ex)
        {
            server.stop();
            throw new SQLException("Server schema could not be applied", ex);
        }
        return new SemaServerStandIn(server);
    }

    public int getPort()
    {
        return server.getPort();
    }

    /** Stops the server; the program's connection to it is closed too. */
    public void stop()
    {
        SemaServerPersistence.close();
        server.shutdownCatalogs(org.hsqldb.Database.CLOSEMODE_NORMAL);
        server.stop();
    }

    public static void main(final String[] args) throws SQLException
    {
        final String host = args.length > 0 ? args[0] : "127.0.0.1";
        final int port = args.length > 1 ? Integer.parseInt(args[1]) : 8181;
        final Path folder = Paths.get(args.length > 2 ? args[2] : "semaserver-data");
        final long version = args.length > 3 ? Long.parseLong(args[3]) : 1;
        start(host, port, folder, version);
        System.out.println("Server stand-in at " + host + ":" + port + "/" + SemaServerPersistence.DATABASE_ALIAS);
    }
}
