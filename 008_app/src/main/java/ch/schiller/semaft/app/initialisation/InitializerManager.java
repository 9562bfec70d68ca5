/*
 * Builds a fixed, ordered list of initializers for the application. It lets a caller start,
 * post-initialise or shut down one of them by its exact class, or shut them all down in reverse
 * order. Every entry in the list has a distinct class, so each lookup by class hits at most one
 * initializer.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.Strings;
import ch.schiller.semaft.activity.parameterstart.StartParameter;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.init.SingleApplicationInitializer;
import ch.schiller.semaft.init.database.PersistenceInitializer;
import ch.schiller.semaft.init.logging.LoggingInitializer;
import ch.schiller.semaft.init.programdata.ProgramDataInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.Scene;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which is responsible for all Sema-Ft Initializers. Initializers are classes responsible
 * for startup/shutdown various parts of the system in a well known order.
 *
 * The class is used for normal startup and shutdown and allows
 * the controlled startup/shutdown of single initializers.
 */
public final class InitializerManager {

  private static final Logger LOG = LoggerFactory.getLogger(InitializerManager.class);

  private final List<IInitializer> initializers;

  /**
   * startParams may be null; the domain id then stays "default", as it also does when the
   * parameters carry an empty domain id.
   */
  public InitializerManager(final Scene mainScene, final StartParameter startParams){
    String domainId = "default";

    if( startParams != null && !Strings.isEmpty(startParams.getDomainId())){
      domainId = startParams.getDomainId();
    }

    initializers = new ArrayList<>();
    //initializers must be in the right order from empty -> filled! (shutdown reversed)
    initializers.add(new ProgramDataInitializer(domainId));
    initializers.add(new LoggingInitializer());
    // Passes true only when start parameters exist and carry an import parameter.
    initializers.add(new SingleApplicationInitializer( startParams != null && startParams.hasImportParam()));
    initializers.add(new SettingsInitializer());
    initializers.add(new ApplicationTitleInitializer());
    initializers.add(new PersistenceInitializer());
    initializers.add(new NetworkInitializer());
    initializers.add(new SettingsLookupInitializer());
    initializers.add(new LookupInitializer());
    initializers.add(new DisplayFilterInitializer());
    initializers.add(new LicenseInitializer());
    initializers.add(new ServiceInitializer());
    // CssInitializer is the only entry that takes the main scene.
    initializers.add(new CssInitializer(mainScene));
  }

  public void shutdownInitializers(){
    // Shutdown works on a reversed copy, so the list keeps its startup order; a runtime exception
    // from one shutdown stops the remaining ones.
    final List<IInitializer> reversedInitializers = new ArrayList<>(initializers);
    Collections.reverse(reversedInitializers);

    for(IInitializer initializer : reversedInitializers){
      initializer.shutdown();
    }
  }

  /**
   * Matches by exact runtime class, so a subclass of clazz does not match, and no match means the
   * call does nothing. An InitException from startup propagates to the caller. The logged duration
   * is wall-clock milliseconds, e.g. a start of 1000 and an end of 1250 logs Duration: 250.
   */
  public void startupInitializer(final Class<? extends IInitializer> clazz) throws InitException{
    for( IInitializer initializer : initializers){
      if( initializer.getClass() == clazz){
        final long start = System.currentTimeMillis();
        LOG.debug("Starting {}", initializer.getClass().getSimpleName());

        initializer.startup();

        final long end = System.currentTimeMillis();
        LOG.info("Started {}, Duration: {}", initializer.getClass().getSimpleName(), (end-start));
      }
    }
  }

  /**
   * Uses the same exact-class match as startupInitializer; postInit is neither timed nor logged.
   */
  public void postInit(final Class<? extends IInitializer> clazz){
    for( IInitializer initializer : initializers){
      if( initializer.getClass() == clazz){
        initializer.postInit();
      }
    }
  }

  /**
   * Shuts down only the matching initializer and leaves the others running, whatever its position
   * in the list.
   */
  public void shutdownInitializer(final Class<? extends IInitializer> clazz){
    for( IInitializer initializer : initializers){
      if( initializer.getClass() == clazz){
        initializer.shutdown();
      }
    }
  }
}
