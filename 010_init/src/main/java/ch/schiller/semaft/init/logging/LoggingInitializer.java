/*
 * Sets up java.util.logging at startup. It reads a level from bootstrapsettings.properties in the
 * config path, attaches a rotating UTF-8 file handler that writes structured records under the log
 * path, and applies the level to every root handler and to the "ch.schiller" logger. The level is
 * read before the handler is built. A failure in either step surfaces as an InitException of kind
 * LoggingInitFailed.
 */
package ch.schiller.semaft.init.logging;

import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.init.EInitFailure;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.services.log.StructuredLogFormatter;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingInitializer implements IInitializer
{
    /**
     * Used when the settings file is missing or the key is absent or blank.
     */
    private final static Level DEFAULT_LOG_LEVEL = Level.SEVERE;
    
    private static final String LOGGING_LEVEL_KEY = "bootstrap.loglevel";
    private final static int LOG_FILE_COUNT = 5;
    /**
     * Each file rotates at 1 MiB and five are kept. Because the pattern has no %g, FileHandler
     * appends the generation as a suffix, giving sema.log.0 to sema.log.4.
     */
    private final static int LOG_FILE_SIZE = 1024 * 1024;
    
    @Override
    public void startup() throws InitException
    {
        Level logLevel = readLogLevelFromBootstrapSettingsFile();

        try 
        {
            Path logPath = ServiceLookup.lookup(AbstractProgramData.class).getLogPath();    
            // With append set to true, earlier log content survives a restart.
            final Handler handler = new FileHandler(logPath.resolve("sema.log").toString(), LOG_FILE_SIZE, LOG_FILE_COUNT, true);
            handler.setEncoding("UTF-8");
            handler.setFormatter(new StructuredLogFormatter());
            handler.setLevel(logLevel);

            final Logger logger = Logger.getLogger("");
            logger.addHandler(handler);

            // Handlers that were already on the root logger also get the level, so every root
            // handler filters at the same threshold.
            for (Handler h: Logger.getLogger("").getHandlers())
            {
                h.setLevel(logLevel);
            }

            // Only the ch.schiller logger gets this level; the root logger's own level is not
            // changed here.
            Logger.getLogger("ch.schiller").setLevel(logLevel);
        }
        catch (Exception ex)
        {
            throw new InitException(EInitFailure.LoggingInitFailed, ex);
        }
    }

    private Level readLogLevelFromBootstrapSettingsFile() throws InitException
    {
        try
        {
            final AbstractProgramData programData = ServiceLookup.lookup(AbstractProgramData.class);

            Path settingsPropertiesPath = programData.getConfigPath().resolve("bootstrapsettings.properties");
            Properties properties = new Properties();

            if (!Files.exists(settingsPropertiesPath)) 
            {
                return DEFAULT_LOG_LEVEL;
            }
            
            try (InputStream fileIn = Files.newInputStream(settingsPropertiesPath)) 
            {
                properties.load(fileIn);
            }
            // log4j-style names are mapped: DEBUG and TRACE to FINEST, ERROR to SEVERE, WARN to
            // WARNING. Any other value must be a java.util.logging level name or number, so "info"
            // becomes INFO.
            String logLevel = (String) properties.get(LOGGING_LEVEL_KEY);
            if (Strings.isBlank(logLevel)) 
            {
                return DEFAULT_LOG_LEVEL;
            } 
            else if ("DEBUG".equalsIgnoreCase(logLevel)) 
            {
                return Level.FINEST;
            } 
            else if("ERROR".equalsIgnoreCase(logLevel)) 
            {
                return Level.SEVERE;
            } 
            else if ("WARN".equalsIgnoreCase(logLevel)) 
            {
                return Level.WARNING;
            } 
            else if ("TRACE".equalsIgnoreCase(logLevel)) 
            {
                return Level.FINEST;
            } 
            else
            {
                // An unknown value makes Level.parse throw IllegalArgumentException, which the
                // catch turns into an InitException, so startup fails instead of falling back to
                // the default.
                return Level.parse(logLevel.toUpperCase());
            }

        } 
        catch (Exception e) 
        {
            throw new InitException(EInitFailure.LoggingInitFailed, e);
                   
        } 
    }
}
