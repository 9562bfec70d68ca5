/*
 * At startup, fetches the ApplicationTitleSecurityListener from ServiceLookup and calls buildTitle
 * on it once; shutdown and postInit come from IInitializer unchanged.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.app.authentication.ApplicationTitleSecurityListener;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;

public class ApplicationTitleInitializer implements IInitializer {

  @Override
  public void startup() throws InitException {
    ApplicationTitleSecurityListener applicationTitleSecurityListener = ServiceLookup.lookup(ApplicationTitleSecurityListener.class);
    applicationTitleSecurityListener.buildTitle();
  }
}
