/*
 * Acts as a single toggle that starts or stops a calibration run, showing a stop label and icon
 * while running and a start label and icon otherwise. Within this class the running flag is only
 * read; its value comes from whoever sets or binds runningProperty. Starting submits a device
 * start task and begins recording only when that task succeeds. Stopping cancels the recording at
 * once and then submits a device stop task to the same sequential scheduler.
 */
package ch.schiller.semaft.activity.recording.spirometry.calibration;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.device.spiroscout.SpiroDataDevice;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.acquire.CalibrationDataController;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Action that starts/stops the spirometry calibration
 *
 */
public final class StartSpirometryCalibrationAction extends ActivityAction {
	
	/**
	 * Identifier for this action
	 */
	public final static String KEY = "StartSpirometryCalibrationAction";

	/**
	 * Decides both the displayed text and icon and which branch the click handler takes.
	 */
	private final BooleanProperty running = new SimpleBooleanProperty();

	private final CalibrationDataController dataController;

	public StartSpirometryCalibrationAction(CalibrationDataController dataController) {
		super(KEY, null, null);

		this.dataController = dataController;
		
		// Both translations are resolved once at construction. The binding only chooses between
		// the two strings as running changes.
		textProperty().bind(Bindings
				.when(running)
				.then(I18N.translate(StartSpirometryCalibrationAction.class, "StartSpirometryCalibrationAction.Stop.Text"))
				.otherwise(I18N.translate(StartSpirometryCalibrationAction.class, "StartSpirometryCalibrationAction.Start.Text")));

		// The two icon labels are created once here and reused each time running flips.
		graphicProperty().bind(Bindings
				.when(running)
				.then(ESchillerIcon.TIMES.createIconLabel())
				.otherwise(ESchillerIcon.CARET_RIGHT.createIconLabel()));

		getStyleClass().add("navigation-action");
		// A click while running stops the run; any other click starts one.
		setEventHandler(e -> {
			if (running.get()) {
				stopCalibration();
			} else {
				startCalibration();
			}
		});
	}

	private void startCalibration() {
		// start device
		DeviceManager deviceManager = ServiceLookup.lookup(DeviceManager.class);
		// Uses whichever spiro device the DeviceManager holds at the moment of the click.
		ISpiroDevice spiroDevice = deviceManager.spiroDeviceProperty().get();
		SpiroDataDevice.StartSpiroDeviceTask startTask = new SpiroDataDevice.StartSpiroDeviceTask(spiroDevice, false);
		// Recording begins only after the start task succeeds, so a failed device start never
		// starts a calibration run.
		startTask.setOnSucceeded(e -> {
			// start calibration run once the device is started
			dataController.startRecording();
		});
		TaskScheduler.getInstance().submitSequentialTask(startTask);
	}
	
	private void stopCalibration() {
		// stop calibration run immediately
		dataController.cancelRecording();
		// stop device in background
		SpiroDataDevice.StopSpiroDeviceTask stopTask = new SpiroDataDevice.StopSpiroDeviceTask();
		// The stop task goes to the same sequential scheduler as the start task, so the device
		// stop is ordered after any start already submitted.
		TaskScheduler.getInstance().submitSequentialTask(stopTask);
	}

	/** Property controlling if a calibration run is running */
	public BooleanProperty runningProperty() {
		return running;
	}
}
