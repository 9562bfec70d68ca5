/*
 * Opens the JPA EntityManagerFactory for a given AbstractDatabase and registers it in
 * ServiceLookup, and can migrate the schema with Liquibase over a separate plain JDBC connection.
 * startup first closes and unregisters any factory already in the lookup, then creates and
 * registers a new one, then migrates if the constructor flag is set. shutdown does only the
 * close-and-unregister step. The factory registry in ServiceLookup is the state shared by both
 * paths, so a repeated startup replaces the factory instead of adding a second one.
 */
package ch.schiller.semaft.init.database;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.init.EInitFailure;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collection;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;
import liquibase.resource.CompositeResourceAccessor;
import liquibase.resource.ResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DatabaseManager implements IInitializer
{
    private final static Logger LOG = LoggerFactory.getLogger(DatabaseManager.class);
    
    private final AbstractDatabase abstractDatabase;
    /**
     * When true, startup applies the Liquibase changelog after the factory is registered.
     */
    private final boolean updateRequired;

    public DatabaseManager(AbstractDatabase abstractDatabase, boolean updateRequired)
    {
        this.abstractDatabase = abstractDatabase;
        this.updateRequired = updateRequired;
    }

    @Override
    public void startup() throws InitException
    {
        initializeDatabase();
        if (this.updateRequired)
        {
            updateDatabase();
        }
    }
    
    @Override
    public void shutdown()
    {
        cleanupDatabase();
    }

    private void initializeDatabase()
    {
        // Removing every registered factory first means the lookup holds only the new one
        // afterwards.
        cleanupDatabase();

        ServiceLookup.add(Persistence.createEntityManagerFactory(abstractDatabase.getPersistenceUnitName(), abstractDatabase.getConnectionProperties()));
        
    }
    
    private void cleanupDatabase()
    {
        // Every registered factory is handled, whichever manager created it: it is closed if still
        // open, and always unregistered.
        final Collection<? extends EntityManagerFactory> existingEntityManagerFactory = ServiceLookup.lookupAll(EntityManagerFactory.class);
        for (EntityManagerFactory emf : existingEntityManagerFactory) 
        {
            if (emf.isOpen()) 
            {
                emf.close();
            }
            ServiceLookup.remove(emf);
        }
    }
    
    private void updateDatabase() throws InitException
    {
        Connection connection = null;
        Database database = null;
        
        try 
        {
            // The migration uses its own JDBC connection built from the subclass URL and
            // credentials, not the JPA factory.
            connection = DriverManager.getConnection(this.abstractDatabase.getJdbcUrl(), this.abstractDatabase.getDbUser(), this.abstractDatabase.getDbPassword());
            database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection));

            final ResourceAccessor resourceAccessor = new ClassLoaderResourceAccessor();

            Liquibase  liquibase = new Liquibase("ch/schiller/persistence/changelog/client/db.client.changelog-master.xml", 
                                                 new CompositeResourceAccessor(resourceAccessor), 
                                                 database);
            
            // Changesets run with the "production" context, and the master changelog is read from
            // the classpath.
            liquibase.update("production");
        } 
        catch (Exception ex) 
        {
            // Any failure while connecting or migrating becomes DatabaseUpdateFailed; the finally
            // block still closes whatever was opened.
            throw new InitException(EInitFailure.DatabaseUpdateFailed, ex);
        } 
        finally 
        {
            // Close errors are only logged, so they cannot replace an exception already thrown
            // from the try block.
            if (database != null) 
            {
                try 
                {
                    database.close();
                } 
                catch (Exception ex) 
                {
                    LOG.error("Close database failed: ", ex);
                }
            }
            if (connection != null) 
            {
                try 
                {
                    connection.close();
                } 
                catch (Exception ex) 
                {
                   LOG.error("Close connection failed: ", ex);
                }
            }
        }
    }
    
}
