/*
 * Toggles a spirometry trial from one navigation action. A click stops the trial when running is
 * true. Otherwise it locks the work item state and starts one. Starting submits a device start
 * task, and recording in the data controller begins only once that task succeeds. Stopping records
 * the end time, stops recording first and then queues the device stop task. Both tasks go through
 * the shared sequential scheduler, so a stop queued after a start runs after it.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.device.spiroscout.SpiroDataDevice;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.acquire.SpirometryDataController;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.workflow.ActivityAction;

import java.time.ZonedDateTime;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;

public final class StartTrialAction extends ActivityAction {

	public static final String KEY = "StartTrialAction";

	/**
	 * Only read here to pick the text, the icon and the click behavior; it is exposed through
	 * runningProperty and is not set anywhere in this class.
	 */
	private final BooleanProperty running = new SimpleBooleanProperty();
	private final SpirometryDataController dataController;
	private final AbstractSpirometryRecorderModel dataModel;

	public StartTrialAction (SpirometryDataController dataController, AbstractSpirometryRecorderModel dataModel) {
		super(KEY, null, null);
		this.dataController = dataController;
		this.dataModel = dataModel;
		textProperty().bind((ObservableValue<? extends String>) Bindings.when(running)
				.then(I18N.translate(StartTrialAction.class, "StartTrialAction.Stop.Text"))
				.otherwise(I18N.translate(StartTrialAction.class, "StartTrialAction.Start.Text")));
		graphicProperty().bind(Bindings.when(running)
				.then(ESchillerIcon.TIMES.createIconLabel())
				.otherwise(ESchillerIcon.CARET_RIGHT.createIconLabel()));
		getStyleClass().add("navigation-action");
		setEventHandler(e -> {
			if(running.get()) stopTrial();
			else {
				dataModel.workitemStateLockedProperty().set(true);
				startTrial();
			}
		});
	}

	private void startTrial() {
		final ISpiroDevice spiroDevice = ServiceLookup.lookup(DeviceManager.class).spiroDeviceProperty().get();
		final SpiroDataDevice.StartSpiroDeviceTask startTask = new SpiroDataDevice.StartSpiroDeviceTask(spiroDevice, false);
		startTask.setOnSucceeded(e -> {
			// Set only while still null, so across several trials the model keeps the start time
			// of the first successful start.
			if(dataModel.recordingStartTimeProperty().get() == null) dataModel.recordingStartTimeProperty().set(ZonedDateTime.now());
			dataController.startRecording();
		});
		TaskScheduler.getInstance().submitSequentialTask(startTask);
	}

	private void stopTrial() {
		// Overwritten on every stop, so it holds the time of the most recently stopped trial.
		dataModel.recordingEndTimeProperty().set(ZonedDateTime.now());
		dataController.stopRecording();
		SpiroDataDevice.StopSpiroDeviceTask stopTask = new SpiroDataDevice.StopSpiroDeviceTask();
		TaskScheduler.getInstance().submitSequentialTask(stopTask);
	}

	public BooleanProperty runningProperty() { return this.running; }
}
