/*
 * At startup, binds the data devices' powerline filter property one way to the POWERLINE_FILTER
 * setting, so later setting changes reach the devices.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.settings.ecg.PowerlineFilterSettings;
import ch.schiller.services.datamanager.DataDevices;

public final class DisplayFilterInitializer implements IInitializer {

  @Override
  public void startup() throws InitException {
    DataDevices.getInstance().powerlineFilterProperty().bind(PowerlineFilterSettings.POWERLINE_FILTER);
  }
}
