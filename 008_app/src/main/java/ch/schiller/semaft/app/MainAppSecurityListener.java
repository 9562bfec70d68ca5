/*
 * Handles the security framework's login, lock, unlock and logout events. Before login or unlock
 * it checks the client license and sends any license failure to the login screen, the license
 * screen or the unlock dialog. After a successful login, unlock, lock or logout it starts or stops
 * the background services: the inactivity listener, the command processor and the three import
 * services. On a successful login it may also create and register a DeviceManager bound to the
 * device settings. The application screen then appears only once that manager's startup calls
 * back. mainApp and unlockDialog come in through setters and must be set before the callbacks that
 * use them run, and screen changes are posted to the JavaFX thread with Platform.runLater.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.licensing.simple.exception.ExpiredLicenseException;
import ch.schiller.licensing.simple.exception.InvalidFloatingLicenseException;
import ch.schiller.licensing.simple.exception.LicenseException;
import ch.schiller.licensing.simple.exception.MaxFloatingLicenseException;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.exceptions.PersistenceException;
import ch.schiller.recording.gdt.importer.IGDTImportService;
import ch.schiller.recording.sema2.importer.ISema2ImportService;
import ch.schiller.recording.semaxml.ISemaXmlImportService;
import ch.schiller.security.simple.ISecurityListener;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.app.authentication.UnlockDialog;
import ch.schiller.semaft.app.automation.ICommandProcessor;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ecg.EcgSettings;
import ch.schiller.semaft.settings.exerciseecg.BicycleDeviceSettings;
import ch.schiller.semaft.settings.exerciseecg.TreadmillDeviceSettings;
import ch.schiller.semaft.settings.general.SimulationDeviceSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryRecorderSettings;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainAppSecurityListener implements ISecurityListener {

    private static final Logger LOG = LoggerFactory.getLogger(MainAppSecurityListener.class);

    /**
     * Used by onCanLogin, onLock, onLogout and showApplication; stays null until setMainApp is
     * called.
     */
    private MainApp mainApp;
    /**
     * Only onCanUnlock uses this, to show license errors while the user stays in the unlock
     * dialog.
     */
    private UnlockDialog unlockDialog;

    public void setMainApp(final MainApp mainApp) {
        this.mainApp = mainApp;
    }

    public void setUnlockDialog(final UnlockDialog unlockDialog) {
        this.unlockDialog = unlockDialog;
    }

    @Override
    public boolean onCanLock(final String principal) {
        // Locking is allowed for every principal.
        return true;
    }

    @Override
    public boolean onCanUnlock() {
        // Each license failure is logged, shown as a translated message in the unlock dialog and
        // answered with false, so the session stays locked.
        try {
            checkClientLicense();
            return true;
        } catch (final InvalidFloatingLicenseException ex) {
            MainAppSecurityListener.LOG.error("Invalid floating license", ex);
            unlockDialog.showError(I18N.translate(MainAppSecurityListener.class, "Authentication.InvalidLicense"));
        } catch (final MaxFloatingLicenseException ex) {
            MainAppSecurityListener.LOG.error("Currently no floating license is available", ex);
            unlockDialog.showError(I18N.translate(MainAppSecurityListener.class, "Authentication.NoFloatingLicenseAvailable"));
        } catch (final ExpiredLicenseException ex) {
            MainAppSecurityListener.LOG.error("License expired", ex);
            // The expiry message includes the expiration date, formatted with the regional date
            // format setting.
            unlockDialog.showError(I18N.translate(MainAppSecurityListener.class, "Authentication.ExpiredLicenseException",
                                             SemaRegionalSettings.DATE_FORMAT.get().formatLocalDate(ex.getExpirationDate())));
        } catch (final LicenseException ex) {
            MainAppSecurityListener.LOG.error("Unknown license error", ex);
            unlockDialog.showError(I18N.translate(MainAppSecurityListener.class, "Authentication.UnknownLicenseError"));
        }

        return false;
    }

    @Override
    public void onPreLogout(final String principal) {
        // ignore
    }

    @Override
    public boolean onCanLogin() {
        try {
            checkClientLicense();
            return true;
        } catch (final InvalidFloatingLicenseException ex) {
            MainAppSecurityListener.LOG.error("Invalid floating license", ex);
            mainApp.showLoginScreen(I18N.translate(MainAppSecurityListener.class, "Authentication.InvalidLicense"));
        } catch (final MaxFloatingLicenseException ex) {
            MainAppSecurityListener.LOG.error("Currently no floating license is available", ex);
            mainApp.showLoginScreen(I18N.translate(MainAppSecurityListener.class, "Authentication.NoFloatingLicenseAvailable"));
        } catch (final ExpiredLicenseException ex) {
            MainAppSecurityListener.LOG.error("License expired", ex);
            // An expired license returns to the login screen in SEMA mode and opens the license
            // screen in every other mode. Unknown license errors always open the license screen,
            // while invalid or unavailable floating licenses return to the login screen.
            if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
                mainApp.showLoginScreen(I18N.translate(MainAppSecurityListener.class, "Authentication.ExpiredLicenseException",
                                                  SemaRegionalSettings.DATE_FORMAT.get().formatLocalDate(ex.getExpirationDate())));
            } else {
                mainApp.showLicenseScreen(I18N.translate(MainAppSecurityListener.class, "Authentication.ExpiredLicenseException",
                                                    SemaRegionalSettings.DATE_FORMAT.get().formatLocalDate(ex.getExpirationDate())));
            }
        } catch (final LicenseException ex) {
            MainAppSecurityListener.LOG.error("Unknown license error", ex);
            mainApp.showLicenseScreen(I18N.translate(MainAppSecurityListener.class, "Authentication.UnknownLicenseError"));
        }

        return false;
    }

    @Override
    public boolean onCanLogout(final String principal) {
        // When a StateMachine is registered, logout goes ahead only if its stop() returns true.
        // With no StateMachine registered, logout is always allowed.
        if (ServiceLookup.lookupOptional(StateMachine.class).isPresent()) {
            return ServiceLookup.<StateMachine> lookup(StateMachine.class).stop();
        }

        return true;
    }

    @Override
    public void onUnlock(final AuthenticationInfo info) {
        // Restarts the same five services that onLock stops. The DeviceManager is not touched on
        // lock or unlock.
        ServiceLookup.<ApplicationInactivityListener> lookup(ApplicationInactivityListener.class).start();
        ServiceLookup.<ICommandProcessor> lookup(ICommandProcessor.class).start();
        ServiceLookup.<IGDTImportService> lookup(IGDTImportService.class).start();
        ServiceLookup.<ISema2ImportService> lookup(ISema2ImportService.class).start();
        ServiceLookup.<ISemaXmlImportService> lookup(ISemaXmlImportService.class).start();
    }

    @Override
    public void onLock(final String principal, final EAuthenticationMode authenticationMode) {
        // If the current activity is a DirtyActivity, its save-changes dialog is cancelled before
        // the services stop and the lock dialog appears. Unlike onCanLogout, this uses lookup
        // rather than lookupOptional, so a StateMachine must already be registered when a lock
        // happens.
        if (ServiceLookup.<StateMachine> lookup(StateMachine.class).currentActivityProperty().get() instanceof DirtyActivity) {
            final DirtyActivity da = (DirtyActivity) ServiceLookup.<StateMachine> lookup(StateMachine.class).currentActivityProperty().get();
            da.cancelSaveChangesDialog();
        }

        ServiceLookup.<ApplicationInactivityListener> lookup(ApplicationInactivityListener.class).stop();
        ServiceLookup.<ICommandProcessor> lookup(ICommandProcessor.class).stop();
        ServiceLookup.<IGDTImportService> lookup(IGDTImportService.class).stop();
        ServiceLookup.<ISema2ImportService> lookup(ISema2ImportService.class).stop();
        ServiceLookup.<ISemaXmlImportService> lookup(ISemaXmlImportService.class).stop();

        // Posted with runLater, so the lock dialog is displayed on the JavaFX thread after this
        // method returns.
        Platform.runLater(() -> mainApp.displayLockDialog(authenticationMode));
    }

    @Override
    public void onSuccess(final AuthenticationInfo info) {
        // Only the inactivity listener starts right away. The command processor and importers
        // start later, in showApplication.
        ServiceLookup.<ApplicationInactivityListener> lookup(ApplicationInactivityListener.class).start();

        // The DeviceManager is created at most once, because the check skips creation when one is
        // already registered. For example, after a logout and a second login the manager is still
        // registered, since onLogout does not remove it, so the flow goes straight to
        // showApplication.
        if (!ServiceLookup.<DeviceManager> lookupOptional(DeviceManager.class).isPresent() &&
                (ServiceLookup.<ILicenseService> lookup(ILicenseService.class).hasOption(EOption.RestingRecorder) ||
                        ServiceLookup.<ILicenseService> lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder) ||
                        ServiceLookup.<ILicenseService> lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder))) {
            // device manager should only be instantiated when the license has any recorder option
            final DeviceManager deviceManager = new DeviceManager();
            // Only the ECG device id is bound in both directions, so a change the manager makes is
            // written back to the setting. Every other property is bound one way and simply
            // follows its setting.
            deviceManager.ecgDeviceIdProperty().bindBidirectional(EcgSettings.ECG_DEVICE_ID);
            deviceManager.simulationDeviceProperty().bind(SimulationDeviceSettings.SIMULATION_DEVICE);
            deviceManager.spirometryComPortProperty().bind(SpirometryRecorderSettings.SPIROSCOUT_COM_PORT);
            deviceManager.bikeModelProperty().bind(BicycleDeviceSettings.MODEL);
            deviceManager.bikeComPortProperty().bind(BicycleDeviceSettings.COM_PORT);
            deviceManager.treadmillModelProperty().bind(TreadmillDeviceSettings.MODEL);
            deviceManager.treadmillComPortProperty().bind(TreadmillDeviceSettings.COM_PORT);
            deviceManager.treadmillSpeedUnitProperty().bind(TreadmillDeviceSettings.SPEED_UNIT);
            deviceManager.treadmillNIBPDeviceProperty().bind(TreadmillDeviceSettings.NIBP_DEVICE);
            deviceManager.treadmillNIBPComPortProperty().bind(TreadmillDeviceSettings.NIBP_COM_PORT);
            deviceManager.enableTreadmillSPO2TrendProperty().bind(TreadmillDeviceSettings.ENABLE_SPO2_TREND);
            deviceManager.bikeNIBPDeviceProperty().bind(BicycleDeviceSettings.NIBP_DEVICE);
            deviceManager.bikeNIBPComPortProperty().bind(BicycleDeviceSettings.NIBP_COM_PORT);
            deviceManager.enableBikeSPO2TrendProperty().bind(BicycleDeviceSettings.ENABLE_SPO2_TREND);
            // Registered before startup so that the lookup on the next line finds it and later
            // logins skip creating it again.
            ServiceLookup.add(deviceManager);

            // showApplication is passed as the startup callback, so the application screen and the
            // services appear only when the manager invokes it.
            ServiceLookup.<DeviceManager> lookup(DeviceManager.class).startup(this::showApplication);
        } else {
            showApplication();
        }
    }

    /**
     * Runs on the JavaFX thread: it shows the application screen first, then starts the command
     * processor and the GDT, Sema2 and SemaXml importers. The inactivity listener is left out here
     * because onSuccess has already started it.
     */
    private void showApplication() {
        Platform.runLater(() -> {
            mainApp.showApplicationScreen();

            ServiceLookup.<ICommandProcessor> lookup(ICommandProcessor.class).start();
            ServiceLookup.<IGDTImportService> lookup(IGDTImportService.class).start();
            ServiceLookup.<ISema2ImportService> lookup(ISema2ImportService.class).start();
            ServiceLookup.<ISemaXmlImportService> lookup(ISemaXmlImportService.class).start();
        });
    }

    @Override
    public void onLogout(final String principal) {
        // Stops the same five services as onLock, then returns to the login screen with a null
        // message instead of a lock dialog.
        ServiceLookup.<ApplicationInactivityListener> lookup(ApplicationInactivityListener.class).stop();
        ServiceLookup.<ICommandProcessor> lookup(ICommandProcessor.class).stop();
        ServiceLookup.<IGDTImportService> lookup(IGDTImportService.class).stop();
        ServiceLookup.<ISema2ImportService> lookup(ISema2ImportService.class).stop();
        ServiceLookup.<ISemaXmlImportService> lookup(ISemaXmlImportService.class).stop();

        Platform.runLater(() -> mainApp.showLoginScreen(null));
    }

    @Override
    public void onFailure(final IAuthenticationToken token, final AuthenticationException ae) {
        // ignore
    }

    /**
     * Static and shared by onCanUnlock and onCanLogin, so the license is reloaded on every login
     * and unlock attempt. A PersistenceException while loading and a missing Client option both
     * become a plain LicenseException with the same message. Callers therefore see them as an
     * unknown license error: the license screen on login, the unknown-error text on unlock.
     */
    public static void checkClientLicense() throws LicenseException {
        // load the license and check if client option is present
        try {
            ServiceLookup.<ILicenseService> lookup(ILicenseService.class).loadLicense();
        } catch (final PersistenceException e) {
            throw new LicenseException("No client license available");
        }
        // The Client option is checked after loading, in every mode.
        if (!ServiceLookup.<ILicenseService> lookup(ILicenseService.class).hasOption(EOption.Client)) {
            throw new LicenseException("No client license available");
        }

        // SDS connected to a server requires the network option
        if (ESemaMode.getCurrent() == ESemaMode.SDS && BootstrapSettingsProvider.NETWORK.get().booleanValue()
                && !ServiceLookup.<ILicenseService> lookup(ILicenseService.class).hasOption(EOption.Network)) {
            // Reached only in SDS mode with the NETWORK bootstrap setting true and no Network
            // option. SDS with NETWORK false passes without that option, and SEMA mode never
            // performs this check.
            throw new LicenseException("SDS is running as 'connected to SEMA server' but NETWORK option is not available!");

        }
    }

}
