/*
 * Tracks the ECG acquisition devices that a set of discoverers report, holds the user's settings
 * for ergometer, NIBP, SpO2 and spirometry devices, and starts acquisition for resting or exercise
 * recordings. Discoverers add devices to one synchronized observable list. That list is filtered
 * by the simulation flag and then sorted, and the sorted view is what callers and listeners see.
 * startup runs asynchronously on the sequential task scheduler: it hands the list to the
 * discoverers, picks a default ECG device, creates the spiro device and wires listeners, then
 * calls the given runnable. Starting a recording uses the first discoverer that supports the ECG
 * device's type. Its data pipe factory is installed on DataDevices, with any running acquisition
 * stopped first, and a start task is then submitted. The create methods build bike, treadmill,
 * NIBP, SpO2 and spiro devices from the current property values, using simulated variants where
 * simulation is on.
 */
package ch.schiller.semaft.base.devices;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.device.bp200plus.BP200PlusDevice;
import ch.schiller.ecg.dataprocessor.factory.NoOpProcessor;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.dataprocessor.spi.device.DataDeviceComparator;
import ch.schiller.ecg.dataprocessor.spi.device.IBikeDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IDataDevice;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.dataprocessor.spi.device.INibpDevice;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.dataprocessor.spi.device.ISpo2Device;
import ch.schiller.ecg.dataprocessor.spi.device.ITreadmillDevice;
import ch.schiller.ecg.dataprocessor.spi.device.SerialConnectionUtils;
import ch.schiller.ecg.dataprocessor.spi.device.SimuBP200plusDevice;
import ch.schiller.ecg.dataprocessor.spi.device.SimuBikeDevice;
import ch.schiller.ecg.dataprocessor.spi.device.SimuSpiroDevice;
import ch.schiller.ecg.device.spiroscout.SpiroDataDevice;
import ch.schiller.ecg.device.spiroscout.impl.SpiroScoutUsbDeviceFactory;
import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.exercise.ErgoDeviceFactory;
import ch.schiller.recording.exercise.acquire.EBikeModel;
import ch.schiller.recording.exercise.acquire.ENibpDevice;
import ch.schiller.recording.exercise.acquire.ETreadmillModel;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.settings.ecg.XMLDeviceIdentification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings live in public JavaFX properties returned by the accessor methods. Each create method
 * reads their values at call time, so a changed setting only affects devices created afterwards.
 */
public class DeviceManager {
	private static final Logger LOG = LoggerFactory.getLogger(DeviceManager.class);

	/**
	 * The selected ECG device. startup sets it to the first sorted device if it is still null, and
	 * the default list listener sets it to each device added later.
	 */
	private final ObjectProperty<XMLDeviceIdentification> ecgDeviceId = new SimpleObjectProperty<>();
	/**
	 * Switches the visible device list between devices of type "SimuDevice" only and all other
	 * devices. It also selects the simulated bike, BP200plus and spiro variants.
	 */
	private final BooleanProperty simulationDevice = new SimpleBooleanProperty();

	private final StringProperty spirometryComPort = new SimpleStringProperty();
	/**
	 * Defaults to Unsupported, which yields a SimuBikeDevice when simulation is on.
	 */
	private final ObjectProperty<EBikeModel> bikeModel = new SimpleObjectProperty<>(EBikeModel.Unsupported);
	private final StringProperty bikeComPort = new SimpleStringProperty();

	private final ObjectProperty<ETreadmillModel> treadmillModel = new SimpleObjectProperty<>(ETreadmillModel.Unsupported);
	private final StringProperty treadmillComPort = new SimpleStringProperty();
	private final ObjectProperty<ESpeed> treadmillSpeedUnit = new SimpleObjectProperty<>(ESpeed.kmh);

	/**
	 * Defaults to None, and None also suppresses the treadmill SpO2 device in createSpO2Device.
	 */
	private final ObjectProperty<ENibpDevice> treadmillNIBPDevice = new SimpleObjectProperty<>(ENibpDevice.None);
	private final StringProperty treadmillNIBPComPort = new SimpleStringProperty();
	private final BooleanProperty enableTreadmillSPO2Trend = new SimpleBooleanProperty();

	private final ObjectProperty<ENibpDevice> bikeNIBPDevice = new SimpleObjectProperty<>(ENibpDevice.None);
	private final StringProperty bikeNIBPComPort = new SimpleStringProperty();
	private final BooleanProperty enableBikeSPO2Trend = new SimpleBooleanProperty();

	/**
	 * Replaced as a whole by updateSpiroDevice. It can hold null when no port is set and
	 * simulation is off.
	 */
	private final ObjectProperty<ISpiroDevice> spiroDevice = new SimpleObjectProperty<>();

	/**
	 * Raw list shared with every discoverer. It holds simulated and real devices alike; the filter
	 * decides which are visible.
	 */
	private final ObservableList<IEcgDevice> devices;
	private final FilteredList<IEcgDevice> filteredDevices;
	/**
	 * The filtered and sorted view that getDevices exposes and that the device listeners observe.
	 */
	private final SortedList<IEcgDevice> sortedDevices;
	private final Predicate<IEcgDevice> onlySimuDeviceFilter;
	private final Predicate<IEcgDevice> noSimuDeviceFilter;

	/**
	 * Order matters: startExercise and startRecg use the first discoverer whose supportsType
	 * matches.
	 */
	private final List<IEcgDeviceDiscoverer> deviceDiscoverers;
	/**
	 * Attached in startup, then swapped out or restored by setDeviceChangeListener.
	 */
	private final DeviceListListener defaultDeviceChangeListener = new DeviceListListener();
	private final SpiroDeviceListener spiroDeviceListener = new SpiroDeviceListener();
	/**
	 * Caller-supplied replacement for the default listener; null while the default one is active.
	 */
	private ListChangeListener<IEcgDevice> deviceChangeListener;

	public DeviceManager() {
		final List<IEcgDeviceDiscoverer> discoverers = new ArrayList<>();
		discoverers.add(new SimulationDeviceDiscoverer());
		// The streamer discoverer is included only when the license service reports the
		// FT1Streaming option. The service must be resolvable through ServiceLookup when the
		// constructor runs.
		if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.FT1Streaming)) {
			discoverers.add(new StreamerDeviceDiscoverer());
		}
		discoverers.add(new MS12BlueDiscoverer());
		discoverers.add(new MS12UsbDiscoverer());
		deviceDiscoverers = Collections.unmodifiableList(discoverers);

		// Objects.equals makes a null device type count as a real, non-simulation device.
		onlySimuDeviceFilter = device -> Objects.equals(device.getDeviceId().getDeviceType(), "SimuDevice");
		noSimuDeviceFilter = device -> !Objects.equals(device.getDeviceId().getDeviceType(), "SimuDevice");

		devices = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
		filteredDevices = new FilteredList<>(devices);
		// Because the predicate is bound, flipping simulationDevice re-filters the list
		// immediately and swaps the visible device set.
		filteredDevices.predicateProperty().bind(Bindings.when(simulationDevice).then(onlySimuDeviceFilter).otherwise(noSimuDeviceFilter));
		sortedDevices = new SortedList<>(filteredDevices);
		// The comparator decides which device ends up at index 0, and that device becomes the
		// default ECG device in startup.
		sortedDevices.setComparator(new DataDeviceComparator());
	}

	/**
	 * Returns at once; all work runs later as one sequential task. afterDeviceStartupRunnable runs
	 * on that task's thread only after every step has finished, so an exception in an earlier step
	 * skips it.
	 */
	public void startup(Runnable afterDeviceStartupRunnable) {
		TaskScheduler.getInstance().submitSequentialTask(() -> {
			final long start = System.currentTimeMillis();
			LOG.debug("Starting DeviceManager");
			for (final IEcgDeviceDiscoverer manager : deviceDiscoverers) {
				// Each discoverer gets the raw list, not the filtered view.
				manager.startup(devices);
			}
			// The listener is attached only after the discoverers' startup calls, so devices they
			// add during those calls do not overwrite ecgDeviceId.
			sortedDevices.addListener(defaultDeviceChangeListener);
			// A device id that was already configured is kept; one is chosen only when none is set
			// and at least one device is visible.
			if (ecgDeviceId.get() == null && !sortedDevices.isEmpty()) {
				final IEcgDevice device = sortedDevices.get(0);
				ecgDeviceId.set(new XMLDeviceIdentification(device.getDeviceId().getDeviceType(),
															device.getDeviceId().getUniqueId()));
			}
			// Creates the spiro device from the current port before the port listener exists, so
			// the initial value is honoured without a change event.
			updateSpiroDevice();
			spirometryComPort.addListener(spiroDeviceListener);
			// Toggling simulation disconnects a still connected spiro device and recreates it.
			simulationDevice.addListener((observable, oldValue, newValue) -> {
				final ISpiroDevice oldDevice = spiroDevice.get();
				if (oldDevice != null && oldDevice.isConnected()) {
					TaskScheduler.getInstance().submitSequentialTask(oldDevice::disconnect);
				}
				// The new device is created right away on the notifying thread, so spiroDevice
				// already holds it before the queued disconnect of the old device runs.
				updateSpiroDevice();
			});
			final long end = System.currentTimeMillis();
			LOG.info("Started DeviceManager, Duration: {}", (end - start));

			afterDeviceStartupRunnable.run();
		});
	}

	/**
	 * Runs synchronously on the calling thread: discoverers first, then the spiro device.
	 */
	public void shutdown() {
		for (final IEcgDeviceDiscoverer manager : deviceDiscoverers) {
			manager.shutdown();
		}
		if (spiroDevice.get() != null) {
			// The running check uses the SpiroDataDevice singleton rather than spiroDevice. run()
			// executes the stop task on this thread, and get() then raises any failure as an
			// ExecutionException, which is logged so the disconnect below still happens.
			if (SpiroDataDevice.getInstance().isRunning()) {
				final SpiroDataDevice.StopSpiroDeviceTask stopSpiroTask = new SpiroDataDevice.StopSpiroDeviceTask();
				stopSpiroTask.run();
				try {
					stopSpiroTask.get();
				} catch (final InterruptedException | ExecutionException ex) {
					LOG.error("Failed to correctly shut down spiro device", ex);
				}
			}
			spiroDevice.get().disconnect();
		}
	}

	/**
	 * Returns the filtered, sorted view, so devices hidden by the simulation flag are not
	 * included.
	 */
	public ObservableList<IEcgDevice> getDevices() {
		return sortedDevices;
	}

	public ReadOnlyObjectProperty<ISpiroDevice> spiroDeviceProperty() {
		return spiroDevice;
	}

	/**
	 * Linear scan of the visible view. It returns null when no visible device matches, including a
	 * matching device hidden by the simulation filter.
	 */
	public IEcgDevice getDeviceForUniqueId(final String uniqueId) {
		for (final IEcgDevice device : sortedDevices) {
			if (Objects.equals(uniqueId, device.getDeviceId().getUniqueId())) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Bike exercise start. The ECG device needs at least one profile, because iterator().next()
	 * throws NoSuchElementException on an empty set. If no discoverer supports its type, an
	 * IllegalStateException is thrown.
	 */
	public void startExercise(final IEcgDevice ecgDevice,
							  final IBikeDevice bikeDevice,
							  final INibpDevice nibpDevice,
							  final ISpo2Device spo2Device) {
		for (final IEcgDeviceDiscoverer manager : deviceDiscoverers) {
			if (manager.supportsType(ecgDevice.getDeviceId().getDeviceType())) {
				final DynamicDataPipeFactory dataPipeFactory = manager.createDataPipeFactory(ecgDevice.getProfiles().iterator().next());
				startExerciseDevicesTask(dataPipeFactory, ecgDevice, bikeDevice, nibpDevice, spo2Device);
				return;
			}
		}
		throw new IllegalStateException("No device initializer for device found");
	}

	/**
	 * Treadmill counterpart of the bike overload, with the same profile precondition and the same
	 * exception when no discoverer matches.
	 */
	public void startExercise(final IEcgDevice ecgDevice,
							  final ITreadmillDevice treadmillDevice,
							  final INibpDevice nibpDevice,
							  final ISpo2Device spo2Device) {
		for (final IEcgDeviceDiscoverer manager : deviceDiscoverers) {
			if (manager.supportsType(ecgDevice.getDeviceId().getDeviceType())) {
				final DynamicDataPipeFactory dataPipeFactory = manager.createDataPipeFactory(ecgDevice.getProfiles().iterator().next());
				startExerciseDevicesTask(dataPipeFactory, ecgDevice, treadmillDevice, nibpDevice, spo2Device);
				return;
			}
		}
		throw new IllegalStateException("No device initializer for device found");
	}

	/**
	 * Resting ECG start: it resolves the pipe factory the same way as the exercise starts but adds
	 * no ergometer builders.
	 */
	public void startRecg(final IEcgDevice ecgDevice) {
		for (final IEcgDeviceDiscoverer manager : deviceDiscoverers) {
			if (manager.supportsType(ecgDevice.getDeviceId().getDeviceType())) {
				final DynamicDataPipeFactory dataPipeFactory = manager.createDataPipeFactory(ecgDevice.getProfiles().iterator().next());
				startRecgDeviceTask(dataPipeFactory, ecgDevice);
				return;
			}
		}
		throw new IllegalStateException("No device initializer for device found");
	}

	private void startRecgDeviceTask(final DynamicDataPipeFactory dataPipeFactory, final IEcgDevice ecgDevice) {
		// The lead configuration is captured now, when the task is built, not when the task later
		// runs.
		final DataDevices.StartDevicesTask startDeviceTask = new DataDevices.StartDevicesTask(true, ecgDevice, DataDevices.getInstance().fxLeadConfigurationProperty().get());

		// If acquisition is running, it is stopped first. The factory is installed and the start
		// task submitted only from the stop task's success handler, so a stop that does not
		// succeed means nothing is started.
		if (DataDevices.getInstance().isRunning()) {
			final DataDevices.StopDevicesTask stop = new DataDevices.StopDevicesTask();
			stop.setOnSucceeded(event -> {
				DataDevices.getInstance().setDataPipeBuilder(dataPipeFactory);
				TaskScheduler.getInstance().submitSequentialTask(startDeviceTask);
			});
			TaskScheduler.getInstance().submitSequentialTask(stop);
		} else {
			DataDevices.getInstance().setDataPipeBuilder(dataPipeFactory);
			TaskScheduler.getInstance().submitSequentialTask(startDeviceTask);
		}
		startDeviceTask.setOnFailed(event -> LOG.error("Error while starting devices", startDeviceTask.getException()));
	}

	private void startExerciseDevicesTask(final DynamicDataPipeFactory dataPipeFactory,
										  final IEcgDevice ecgDevice,
										  final IBikeDevice bikeDevice,
										  final INibpDevice nibpDevice,
										  final ISpo2Device spo2Device) {
		// Same stop-then-start sequence as startRecgDeviceTask, with the bike, NIBP and SpO2
		// devices passed along to the start task.
		final DataDevices.StartDevicesTask startDeviceTask = new DataDevices.StartDevicesTask(true,
																							  ecgDevice,
																							  DataDevices.getInstance().fxLeadConfigurationProperty().get(),
																							  bikeDevice,
																							  nibpDevice,
																							  spo2Device);

		if (DataDevices.getInstance().isRunning()) {
			final DataDevices.StopDevicesTask stop = new DataDevices.StopDevicesTask();
			stop.setOnSucceeded(event -> {
				// The factory is installed before the builders are added, and putBuilder mutates
				// that same factory object that DataDevices now holds.
				DataDevices.getInstance().setDataPipeBuilder(dataPipeFactory);
				// The TREND data source of the bike's first profile is routed to
				// buildErgoDataPipe; the NIBP device gets the same routing. The SpO2 device gets
				// no builder here.
				if (bikeDevice != null) {
					dataPipeFactory.putBuilder(bikeDevice.getProfiles().iterator().next().getDataSourceMetaData(EDataType.TREND), this::buildErgoDataPipe);
				}
				if (nibpDevice != null) {
					dataPipeFactory.putBuilder(nibpDevice.getProfiles().iterator().next().getDataSourceMetaData(EDataType.TREND), this::buildErgoDataPipe);
				}
				TaskScheduler.getInstance().submitSequentialTask(startDeviceTask);
			});
			TaskScheduler.getInstance().submitSequentialTask(stop);
		} else {
			DataDevices.getInstance().setDataPipeBuilder(dataPipeFactory);
			// Same builder registration as in the success handler above, done directly because
			// there is nothing to stop.
			if (bikeDevice != null) {
				dataPipeFactory.putBuilder(bikeDevice.getProfiles().iterator().next().getDataSourceMetaData(EDataType.TREND), this::buildErgoDataPipe);
			}
			if (nibpDevice != null) {
				dataPipeFactory.putBuilder(nibpDevice.getProfiles().iterator().next().getDataSourceMetaData(EDataType.TREND), this::buildErgoDataPipe);
			}
			TaskScheduler.getInstance().submitSequentialTask(startDeviceTask);
		}
		startDeviceTask.setOnFailed(event -> LOG.error("Error while starting devices", startDeviceTask.getException()));
	}

	private void startExerciseDevicesTask(final DynamicDataPipeFactory dataPipeFactory,
										  final IEcgDevice ecgDevice,
										  final ITreadmillDevice treadmillDevice,
										  final INibpDevice nibpDevice,
										  final ISpo2Device spo2Device) {
		// Treadmill mirror of the bike variant; the treadmill's first-profile TREND source is
		// given the ergo pipe instead of the bike's.
		final DataDevices.StartDevicesTask startDeviceTask = new DataDevices.StartDevicesTask(true,
																							  ecgDevice,
																							  DataDevices.getInstance().fxLeadConfigurationProperty().get(),
																							  treadmillDevice,
																							  nibpDevice,
																							  spo2Device);

		if (DataDevices.getInstance().isRunning()) {
			final DataDevices.StopDevicesTask stop = new DataDevices.StopDevicesTask();
			stop.setOnSucceeded(event -> {
				DataDevices.getInstance().setDataPipeBuilder(dataPipeFactory);
				if (treadmillDevice != null) {
					dataPipeFactory.putBuilder(treadmillDevice.getProfiles().iterator().next().getDataSourceMetaData(EDataType.TREND), this::buildErgoDataPipe);
				}
				if (nibpDevice != null) {
					dataPipeFactory.putBuilder(nibpDevice.getProfiles().iterator().next().getDataSourceMetaData(EDataType.TREND), this::buildErgoDataPipe);
				}
				TaskScheduler.getInstance().submitSequentialTask(startDeviceTask);
			});
			TaskScheduler.getInstance().submitSequentialTask(stop);
		} else {
			DataDevices.getInstance().setDataPipeBuilder(dataPipeFactory);
			if (treadmillDevice != null) {
				dataPipeFactory.putBuilder(treadmillDevice.getProfiles().iterator().next().getDataSourceMetaData(EDataType.TREND), this::buildErgoDataPipe);
			}
			if (nibpDevice != null) {
				dataPipeFactory.putBuilder(nibpDevice.getProfiles().iterator().next().getDataSourceMetaData(EDataType.TREND), this::buildErgoDataPipe);
			}
			TaskScheduler.getInstance().submitSequentialTask(startDeviceTask);
		}
		startDeviceTask.setOnFailed(event -> LOG.error("Error while starting devices", startDeviceTask.getException()));
	}

	/**
	 * A simulated bike is returned only when the model is Unsupported and simulation is on. Any
	 * configured model still goes through ErgoDeviceFactory with the configured port, even in
	 * simulation mode.
	 */
	public IBikeDevice createBikeDevice() {
		if (bikeModel.get() == EBikeModel.Unsupported && simulationDevice.get()) {
			return new SimuBikeDevice();
		}
		return ErgoDeviceFactory.createBike(bikeModel.get(), bikeComPort.get());
	}

	/**
	 * Has no simulation branch; the configured model, port and speed unit go straight to the
	 * factory.
	 */
	public ITreadmillDevice createTreadmillDevice() {
		return ErgoDeviceFactory.createTreadmill(treadmillModel.get(), treadmillComPort.get(), treadmillSpeedUnit.get());
	}

	@Nullable
	public INibpDevice createTreadmillNIBPDevice(@Nullable final IDataDevice ergoDevice) {
		return createNIBPDevice(ergoDevice, treadmillNIBPDevice.get(), treadmillNIBPComPort.get());
	}

	@Nullable
	public INibpDevice createBikeNIBPDevice(@Nullable final IDataDevice ergoDevice) {
		return createNIBPDevice(ergoDevice, bikeNIBPDevice.get(), bikeNIBPComPort.get());
	}

	@Nullable
	private INibpDevice createNIBPDevice(@Nullable final IDataDevice ergoDevice, final ENibpDevice nibpDevice, final String nibpComPort) {
		switch (nibpDevice) {
			case ErgoDevice:
				if (ergoDevice instanceof INibpDevice) {
					return (INibpDevice) ergoDevice;
				}
				break;
			case BP200plus:
				if (simulationDevice.get()) {
					return new SimuBP200plusDevice();
				}
				return new BP200PlusDevice(SerialConnectionUtils.createConnection(nibpComPort, 2400));
		}
		return null;
	}

	@Nullable
	public ISpo2Device createTreadmillSpO2Device(@Nullable final IDataDevice ergoDevice) {
		// The treadmill NIBP setting also gates SpO2, in line with the no-SpO2-without-NIBP rule
		// below.
		return createSpO2Device(ergoDevice, treadmillNIBPDevice.get(), enableTreadmillSPO2Trend.get());
	}

	@Nullable
	public ISpo2Device createBikeSpO2Device(@Nullable final IDataDevice ergoDevice) {
		return createSpO2Device(ergoDevice, bikeNIBPDevice.get(), enableBikeSPO2Trend.get());
	}

	private ISpo2Device createSpO2Device(@Nullable final IDataDevice ergoDevice,
										 final ENibpDevice nibpDevice,
										 final boolean enableSPO2Trend) {
		// no spo2 without nibp
		if (nibpDevice == ENibpDevice.None) {
			return null;
		}
		// SpO2 comes only from the ergometer object itself, which is switched to SpO2 mode as a
		// side effect. For example, with NIBP set to BP200plus, the trend enabled and a bike
		// implementing ISpo2Device, the same bike object is returned with enableSpO2(true)
		// applied; with the trend disabled, null is returned.
		if (enableSPO2Trend && ergoDevice instanceof ISpo2Device) {
			final ISpo2Device spo2Device = (ISpo2Device) ergoDevice;
			spo2Device.enableSpO2(true);
			return spo2Device;
		}
		return null;
	}

	@Nullable
	private ISpiroDevice createSpiroDevice(@Nullable final String port) {
		// Simulation takes precedence over the port, so a simulated spiro device is created even
		// when no port is configured.
		if (simulationDevice.get()) {
			return new SimuSpiroDevice();
		}
		if (port == null) {
			return null;
		}
		return SpiroScoutUsbDeviceFactory.getInstance().getDeviceInstance(port);
	}

	/**
	 * Builds a pipe that passes every channel through a NoOpProcessor and sends the result under
	 * "noop-data" to the visualisation, storage and print destinations.
	 */
	private IDataPipe buildErgoDataPipe(final IChannelBuffer channelBuffer, final IAcquisitionContext context) {
		final DataPipeBuilder builder = new DataPipeBuilder(channelBuffer, context);
		builder.attach(null, new NoOpProcessor())
			   .toDestination("noop-data", EDestination.VISUALISATION)
			   .toDestination("noop-data", EDestination.STORAGE)
			   .toDestination("noop-data", EDestination.PRINT)
			   .end();
		return builder.build();
	}

	/**
	 * A non-null listener replaces either the default or the previous custom listener. Passing
	 * null restores the default only if a custom listener was set, so repeated null calls never
	 * attach the default twice.
	 */
	public void setDeviceChangeListener(final ListChangeListener<IEcgDevice> deviceChangeListener) {
		if (deviceChangeListener == null) {
			if (this.deviceChangeListener != null) {
				sortedDevices.removeListener(this.deviceChangeListener);
				sortedDevices.addListener(defaultDeviceChangeListener);
			}
			this.deviceChangeListener = null;
		} else {
			if (this.deviceChangeListener != null) {
				sortedDevices.removeListener(this.deviceChangeListener);
			}
			sortedDevices.removeListener(defaultDeviceChangeListener);
			sortedDevices.addListener(deviceChangeListener);
			this.deviceChangeListener = deviceChangeListener;
		}
	}

	/**
	 * Replaces the device without disconnecting the old one; callers queue that disconnect
	 * themselves before calling this.
	 */
	private void updateSpiroDevice() {
		spiroDevice.set(createSpiroDevice(spirometryComPort.get()));
	}

	public BooleanProperty simulationDeviceProperty() {
		return simulationDevice;
	}

	public ObjectProperty<XMLDeviceIdentification> ecgDeviceIdProperty() {
		return ecgDeviceId;
	}

	public StringProperty spirometryComPortProperty() {
		return spirometryComPort;
	}

	public ObjectProperty<EBikeModel> bikeModelProperty() {
		return bikeModel;
	}

	public StringProperty bikeComPortProperty() {
		return bikeComPort;
	}

	public ObjectProperty<ETreadmillModel> treadmillModelProperty() {
		return treadmillModel;
	}

	public StringProperty treadmillComPortProperty() {
		return treadmillComPort;
	}

	public ObjectProperty<ESpeed> treadmillSpeedUnitProperty() {
		return treadmillSpeedUnit;
	}

	public ObjectProperty<ENibpDevice> treadmillNIBPDeviceProperty() {
		return treadmillNIBPDevice;
	}

	public StringProperty treadmillNIBPComPortProperty() {
		return treadmillNIBPComPort;
	}

	public BooleanProperty enableTreadmillSPO2TrendProperty() {
		return enableTreadmillSPO2Trend;
	}

	public ObjectProperty<ENibpDevice> bikeNIBPDeviceProperty() {
		return bikeNIBPDevice;
	}

	public StringProperty bikeNIBPComPortProperty() {
		return bikeNIBPComPort;
	}

	public BooleanProperty enableBikeSPO2TrendProperty() {
		return enableBikeSPO2Trend;
	}

	/**
	 * Reacts to spirometry port changes. A connected old device is disconnected only when the
	 * previous port was non-null, and the disconnect is queued on the scheduler while the new
	 * device is created immediately.
	 */
	private class SpiroDeviceListener implements ChangeListener<String> {
		@Override
		public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
			final ISpiroDevice oldDevice = spiroDevice.get();
			if (oldValue != null && oldDevice != null && oldDevice.isConnected()) {
				TaskScheduler.getInstance().submitSequentialTask(oldDevice::disconnect);
			}
			updateSpiroDevice();
		}
	}

	/**
	 * Default selection rule: every added device becomes the selected ECG device in turn, so when
	 * several are added at once, the last one in the last sub-change wins. Removals and
	 * permutations leave the selection unchanged.
	 */
	private class DeviceListListener implements ListChangeListener<IEcgDevice> {
		@Override
		public void onChanged(final Change<? extends IEcgDevice> change) {
			while (change.next()) {
				for (final IEcgDevice addedDevice : change.getAddedSubList()) {
					ecgDeviceId.set(new XMLDeviceIdentification(addedDevice.getDeviceId().getDeviceType(), addedDevice.getDeviceId().getUniqueId()));

				}
			}
		}
	}
}
