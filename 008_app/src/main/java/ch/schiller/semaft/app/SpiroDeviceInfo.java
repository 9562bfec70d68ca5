/*
 * Header indicator with a spirometry icon that shows while a spiro device is connected and
 * licensed, and a tooltip that names the device and can offer a calibrate button. Device checks
 * run off the FX thread, both on a schedule and on a new thread whenever the device property
 * changes. A lock makes overlapping checks skip. Each check pushes its results to the FX thread
 * with Platform.runLater into tooltipText and simulatorDevice, and these drive the tooltip label
 * and the button's visibility.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.I18N;
import ch.schiller.commons.fx.PropertyUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.ISpiroDevice;
import ch.schiller.ecg.dataprocessor.spi.device.SimuSpiroDevice;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.header.IHeaderInfo;
import ch.schiller.ui.tooltip.SemaTooltip;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.statemachine.InitialActivityType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("InstanceVariableNamingConvention")
public final class SpiroDeviceInfo extends VBox implements IHeaderInfo {

	private static final Logger LOG = LoggerFactory.getLogger(SpiroDeviceInfo.class);

	/**
	 * Keeps runs of updateDeviceInfo from overlapping; a run that finds it held is skipped, not
	 * queued.
	 */
	private final Lock tryLock = new ReentrantLock();
	/**
	 * Written on the FX thread after each check; true hides the calibrate button.
	 */
	private final BooleanProperty simulatorDevice = new SimpleBooleanProperty(false);
	/**
	 * Written only on the FX thread through updateTooltip; null when no device is present.
	 */
	private final StringProperty tooltipText = new SimpleStringProperty();

	public SpiroDeviceInfo(final int initDelayInSeconds, final int intervalInSeconds) {
		getStyleClass().add("connected-device-info");
		Node deviceInfo = ESchillerIcon.DEVICE_SPIRO.createIconLabel();
		deviceInfo.getStyleClass().add("device-info");
		// The icon shows only while a spiro device is set and the SpiroRecorder license option is
		// on. managed follows visible, so a hidden icon takes no layout space.
		deviceInfo.visibleProperty().bind(
				ServiceLookup.lookup(DeviceManager.class).spiroDeviceProperty().isNotNull().and(
						ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.SpiroRecorder)
				)
		);
		deviceInfo.managedProperty().bind(deviceInfo.visibleProperty());
		getChildren().add(deviceInfo);

		Label tooltipLabel = new Label();
		tooltipLabel.textProperty().bind(PropertyUtils.toFxThreadProperty(tooltipText));

		Tooltip tooltip = new SemaTooltip(deviceInfo);
		Button calibrateButton = new Button(
				I18N.translate(SpiroDeviceInfo.class, "SpiroDeviceInfo.Calibrate.Text"),
				ESchillerIcon.CALIBRATION_SYRINGE.createIconLabel()
		);
		// Hides the tooltip, then navigates to spirometry calibration unless that is already the
		// current activity.
		calibrateButton.setOnAction(e -> {
			tooltip.hide();
			if (getCurrentActivityType() != EInitialActivity.SpirometryCalibration) {
				ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(EInitialActivity.SpirometryCalibration);
			}
		});

		// Recomputed whenever the current activity or simulatorDevice changes.
		calibrateButton.visibleProperty().bind(
				Bindings.createBooleanBinding(
						this::showCalibrateButton,
						ServiceLookup.lookup(StateMachine.class).currentActivityProperty(),
						simulatorDevice
				)
		);
		calibrateButton.managedProperty().bind(calibrateButton.visibleProperty());

		VBox tooltipBox = new VBox(tooltipLabel, calibrateButton);
		// A 10 px gap between label and button only while the button shows.
		tooltipBox.spacingProperty().bind(
				Bindings.when(calibrateButton.visibleProperty()).then(10).otherwise(0)
		);
		tooltipBox.setAlignment(Pos.CENTER_RIGHT);
		tooltip.setGraphic(tooltipBox);
		this.setAlignment(Pos.CENTER);

		// A device change starts a check at once on a fresh thread, in addition to the scheduled
		// checks given their delays in seconds.
		ServiceLookup.lookup(DeviceManager.class).spiroDeviceProperty().addListener((o, v, n) -> new Thread(this::updateDeviceInfo).start());
		TaskScheduler.getInstance().scheduleWithFixedDelay(
				this::updateDeviceInfo,
				initDelayInSeconds,
				intervalInSeconds,
				TimeUnit.SECONDS
		);
	}

	/**
	 * Runs off the FX thread. It reads the current device, queues the simulator flag and tooltip
	 * text for the FX thread, and logs any failure; the finally block releases the lock on every
	 * path.
	 */
	private void updateDeviceInfo() {
		boolean lockSuccess = tryLock.tryLock();
		if (!lockSuccess) { //Already running
			return;
		}
		try {
			ISpiroDevice spiroDevice = ServiceLookup.lookup(DeviceManager.class).spiroDeviceProperty().get();

			// No device means the tooltip text becomes null.
			if (spiroDevice == null) {
				updateTooltip(null);
				return;
			}
			Platform.runLater(() -> simulatorDevice.set(spiroDevice instanceof SimuSpiroDevice));

			updateTooltip(I18N.translate(SpiroDeviceInfo.class, "SpiroDeviceInfo.Device.Text", spiroDevice.getDeviceId().getDisplayName()));

		} catch (Exception ex) {
			LOG.error("Error while checking device connection for status info", ex);
		} finally {
			tryLock.unlock();
		}
	}

	private void updateTooltip(final String text) {
		Platform.runLater(() -> tooltipText.set(text));
	}

	/**
	 * Hidden for simulator devices; otherwise shown only while the current activity type is an
	 * InitialActivityType, which a null type is not.
	 */
	private boolean showCalibrateButton() {
		if (simulatorDevice.get()) {
			return false;
		}

		return getCurrentActivityType() instanceof InitialActivityType;
	}

	/**
	 * Null when the state machine has no current activity.
	 */
	private ActivityType getCurrentActivityType() {
		return ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get() == null ?
				null :
				ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get().getActivityType();
	}

}
