package ch.schiller.services.datamanager;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.dataprocessor.spi.device.IBikeDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IDataDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.INibpDevice;
import ch.schiller.ecg.dataprocessor.spi.device.ISpo2Device;
import ch.schiller.ecg.dataprocessor.spi.device.ITreadmillDevice;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.services.datamanager.DataDevices, written from its callers: the
// acquisition of the devices in use (ECG amplifier, bike or treadmill, NIBP, SpO2). Starting builds one data pipe per
// data source of the devices with the installed pipe factory; the pipes' results go to the visualisation and storage
// listeners. The JavaFX properties follow the devices on the FX thread.
public final class DataDevices implements IAcquisitionContext
{
    /** Receives the named results the data pipes deliver for one destination. */
    @FunctionalInterface
    public interface IDataListener
    {
        void dataReceived(DataDeviceProfile.DataSourceMetaData source, String name, IImmutableSampleList2D data);
    }

    private static final Logger LOG = LoggerFactory.getLogger(DataDevices.class);
    private static final DataDevices INSTANCE = new DataDevices();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable ->
    {
        final Thread thread = new Thread(runnable, "DataDevices-pipes");
        thread.setDaemon(true);
        return thread;
    });
    private final List<IDataListener> visualisationListeners = new CopyOnWriteArrayList<>();
    private final List<IDataListener> storageListeners = new CopyOnWriteArrayList<>();
    private final List<IDataPipe> pipes = new ArrayList<>();
    private final List<IDataDevice> runningDevices = new ArrayList<>();

    private final ReadOnlyObjectWrapper<IEcgDevice> fxEcgDevice = new ReadOnlyObjectWrapper<>(this, "ecgDevice");
    private final ReadOnlyObjectWrapper<IBikeDevice> fxBikeDevice = new ReadOnlyObjectWrapper<>(this, "bikeDevice");
    private final ReadOnlyObjectWrapper<ITreadmillDevice> fxTreadmillDevice = new ReadOnlyObjectWrapper<>(this, "treadmillDevice");
    private final ObjectProperty<ELeadConfiguration> fxLeadConfiguration = new SimpleObjectProperty<>(this, "leadConfiguration");
    private final ObservableList<ELeadConfiguration> ecgDeviceLeadConfigurations =
            FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>(this, "powerlineFilter", EPowerlineFilter.OFF);
    private final ObjectProperty<EApplicableFilter> displayFilter = new SimpleObjectProperty<>(this, "displayFilter");

    private volatile IEcgDevice ecgDevice;
    private volatile IBikeDevice bikeDevice;
    private volatile ITreadmillDevice treadmillDevice;
    private volatile INibpDevice nibpDevice;
    private volatile ISpo2Device spo2Device;
    private volatile DynamicDataPipeFactory dataPipeFactory;
    private volatile boolean running;
    private volatile boolean visualise = true;

    private DataDevices()
    {
        fxLeadConfiguration.addListener((obs, oldValue, newValue) ->
        {
            final IEcgDevice device = ecgDevice;
            if (device != null && newValue != null && device.getSupportedLeadConfigurations().contains(newValue))
            {
                device.setLeadConfiguration(newValue);
            }
        });
    }

    public static DataDevices getInstance()
    {
        return INSTANCE;
    }

    private static void runOnFxThread(final Runnable runnable)
    {
        if (Platform.isFxApplicationThread())
        {
            runnable.run();
            return;
        }
        try
        {
            Platform.runLater(runnable);
        }
        catch (final IllegalStateException e)
        {
            // no JavaFX toolkit running (e.g. in a test): update here
            runnable.run();
        }
    }

    public IEcgDevice getEcgDevice()
    {
        return ecgDevice;
    }

    public IBikeDevice getBikeDevice()
    {
        return bikeDevice;
    }

    public ITreadmillDevice getTreadmillDevice()
    {
        return treadmillDevice;
    }

    public INibpDevice getNibpDevice()
    {
        return nibpDevice;
    }

    public ISpo2Device getSpo2Device()
    {
        return spo2Device;
    }

    public ReadOnlyObjectProperty<IEcgDevice> fxEcgDeviceProperty()
    {
        return fxEcgDevice.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<IBikeDevice> fxBikeDeviceProperty()
    {
        return fxBikeDevice.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<ITreadmillDevice> fxTreadmillDeviceProperty()
    {
        return fxTreadmillDevice.getReadOnlyProperty();
    }

    /** The lead configuration recorded; setting it switches the running ECG device. */
    public ObjectProperty<ELeadConfiguration> fxLeadConfigurationProperty()
    {
        return fxLeadConfiguration;
    }

    /** The lead configurations the current ECG device supports. */
    public ObservableList<ELeadConfiguration> getEcgDeviceLeadConfigurations()
    {
        return ecgDeviceLeadConfigurations;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    public ObjectProperty<EApplicableFilter> displayFilterProperty()
    {
        return displayFilter;
    }

    public boolean isRunning()
    {
        return running;
    }

    /** The factory that builds the data pipes of the next start. */
    public void setDataPipeBuilder(final DynamicDataPipeFactory dataPipeFactory)
    {
        this.dataPipeFactory = dataPipeFactory;
    }

    public void addVisualisationListener(final IDataListener listener)
    {
        visualisationListeners.add(listener);
    }

    public void removeVisualisationListener(final IDataListener listener)
    {
        visualisationListeners.remove(listener);
    }

    public void addStorageListener(final IDataListener listener)
    {
        storageListeners.add(listener);
    }

    public void removeStorageListener(final IDataListener listener)
    {
        storageListeners.remove(listener);
    }

    @Override
    public Executor getExecutor()
    {
        return executor;
    }

    @Override
    public void deliver(final EDestination destination, final DataDeviceProfile.DataSourceMetaData source, final String name,
            final IImmutableSampleList2D data)
    {
        final List<IDataListener> listeners;
        if (destination == EDestination.STORAGE)
        {
            listeners = storageListeners;
        }
        else if (destination == EDestination.VISUALISATION && visualise)
        {
            listeners = visualisationListeners;
        }
        else
        {
            return;
        }
        for (final IDataListener listener : listeners)
        {
            try
            {
                listener.dataReceived(source, name, data);
            }
            catch (final RuntimeException e)
            {
                LOG.error("Data listener failed on {} of {}", name, source, e);
            }
        }
    }

    @Override
    public EPowerlineFilter getPowerlineFilter()
    {
        final EPowerlineFilter filter = powerlineFilter.get();
        return filter == null ? EPowerlineFilter.OFF : filter;
    }

    @Override
    public Object getSetting(final String name)
    {
        if ("displayFilter".equals(name) || "signalFilter".equals(name))
        {
            return displayFilter.get();
        }
        if ("leadConfiguration".equals(name))
        {
            return fxLeadConfiguration.get();
        }
        return null;
    }

    private synchronized void start(final boolean visualiseData, final IEcgDevice ecg, final ELeadConfiguration leadConfiguration,
            final IBikeDevice bike, final ITreadmillDevice treadmill, final INibpDevice nibp, final ISpo2Device spo2) throws Exception
    {
        if (running)
        {
            stop();
        }
        this.visualise = visualiseData;
        this.ecgDevice = ecg;
        this.bikeDevice = bike;
        this.treadmillDevice = treadmill;
        this.nibpDevice = nibp;
        this.spo2Device = spo2;

        ELeadConfiguration effective = leadConfiguration;
        final List<ELeadConfiguration> supported = new ArrayList<>();
        if (ecg != null)
        {
            supported.addAll(ecg.getSupportedLeadConfigurations());
            if (effective == null || !supported.contains(effective))
            {
                effective = ecg.getLeadConfiguration();
            }
            if (effective != null)
            {
                ecg.setLeadConfiguration(effective);
            }
        }
        final ELeadConfiguration selected = effective;
        runOnFxThread(() ->
        {
            ecgDeviceLeadConfigurations.setAll(supported);
            fxEcgDevice.set(ecg);
            // the ergo device given up is cleared first: the recorder takes the protocols of the one set last
            if (treadmill == null)
            {
                fxTreadmillDevice.set(null);
            }
            fxBikeDevice.set(bike);
            fxTreadmillDevice.set(treadmill);
            if (selected != null)
            {
                fxLeadConfiguration.set(selected);
            }
        });

        final List<IDataDevice> devices = new ArrayList<>();
        for (final IDataDevice device : new IDataDevice[] { ecg, bike, treadmill, nibp, spo2 })
        {
            if (device != null)
            {
                devices.add(device);
            }
        }
        running = true;
        try
        {
            for (final IDataDevice device : devices)
            {
                startPipes(device);
            }
            for (final IDataDevice device : devices)
            {
                device.start();
                runningDevices.add(device);
            }
        }
        catch (final Exception e)
        {
            stop();
            throw e;
        }
    }

    private void startPipes(final IDataDevice device)
    {
        final DynamicDataPipeFactory factory = dataPipeFactory;
        if (factory == null)
        {
            return;
        }
        for (final DataDeviceProfile profile : device.getProfiles())
        {
            for (final DataDeviceProfile.DataSourceMetaData source : profile.getDataSources().values())
            {
                final IChannelBuffer channel = device.getChannelBuffer(source);
                if (channel == null)
                {
                    continue;
                }
                final IDataPipe pipe = factory.createDataPipe(channel, this);
                if (pipe != null)
                {
                    pipe.start();
                    pipes.add(pipe);
                }
            }
        }
    }

    private synchronized void stop()
    {
        for (final IDataDevice device : runningDevices)
        {
            try
            {
                device.stop();
            }
            catch (final RuntimeException e)
            {
                LOG.error("Device {} did not stop", device.getDeviceId(), e);
            }
        }
        runningDevices.clear();
        for (final IDataPipe pipe : pipes)
        {
            pipe.stop();
        }
        pipes.clear();
        running = false;
    }

    /** Starts the given devices (any may be null) with the pipe factory set before. */
    public static final class StartDevicesTask extends Task<Void>
    {
        private final boolean visualise;
        private final IEcgDevice ecgDevice;
        private final ELeadConfiguration leadConfiguration;
        private final IBikeDevice bikeDevice;
        private final ITreadmillDevice treadmillDevice;
        private final INibpDevice nibpDevice;
        private final ISpo2Device spo2Device;

        public StartDevicesTask(final boolean visualise, final IEcgDevice ecgDevice, final ELeadConfiguration leadConfiguration)
        {
            this(visualise, ecgDevice, leadConfiguration, null, null, null, null);
        }

        public StartDevicesTask(final boolean visualise, final IEcgDevice ecgDevice, final ELeadConfiguration leadConfiguration,
                final IBikeDevice bikeDevice, final INibpDevice nibpDevice, final ISpo2Device spo2Device)
        {
            this(visualise, ecgDevice, leadConfiguration, bikeDevice, null, nibpDevice, spo2Device);
        }

        public StartDevicesTask(final boolean visualise, final IEcgDevice ecgDevice, final ELeadConfiguration leadConfiguration,
                final ITreadmillDevice treadmillDevice, final INibpDevice nibpDevice, final ISpo2Device spo2Device)
        {
            this(visualise, ecgDevice, leadConfiguration, null, treadmillDevice, nibpDevice, spo2Device);
        }

        private StartDevicesTask(final boolean visualise, final IEcgDevice ecgDevice, final ELeadConfiguration leadConfiguration,
                final IBikeDevice bikeDevice, final ITreadmillDevice treadmillDevice, final INibpDevice nibpDevice,
                final ISpo2Device spo2Device)
        {
            this.visualise = visualise;
            this.ecgDevice = ecgDevice;
            this.leadConfiguration = leadConfiguration;
            this.bikeDevice = bikeDevice;
            this.treadmillDevice = treadmillDevice;
            this.nibpDevice = nibpDevice;
            this.spo2Device = spo2Device;
        }

        @Override
        protected Void call() throws Exception
        {
            INSTANCE.start(visualise, ecgDevice, leadConfiguration, bikeDevice, treadmillDevice, nibpDevice, spo2Device);
            return null;
        }
    }

    /** Stops the running devices and their data pipes. */
    public static final class StopDevicesTask extends Task<Void>
    {
        @Override
        protected Void call()
        {
            INSTANCE.stop();
            return null;
        }
    }
}
