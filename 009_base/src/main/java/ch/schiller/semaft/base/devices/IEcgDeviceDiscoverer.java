/*
 * Contract for an ECG device source: startup fills a shared observable device list, shutdown stops
 * updating it, and supportsType selects the source whose createDataPipeFactory builds the pipes.
 */
package ch.schiller.semaft.base.devices;

import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import javafx.collections.ObservableList;

public interface IEcgDeviceDiscoverer
{
	void startup(ObservableList<IEcgDevice> devices);

	void shutdown();

	DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile dataType);

	boolean supportsType(String identifier);
}
