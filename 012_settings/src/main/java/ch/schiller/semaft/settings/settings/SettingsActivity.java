/*
 * Builds the settings activity's views: the settings tree, import, export and reset. A maintenance
 * view is added only when a device manager exists, then a password view, and user management and
 * audit-log export only outside network mode. While resumed, the activity listens for setting
 * changes, and the first change to a key that needs a restart shows a blocking dialog and then
 * requests a restart. In network mode the settings model is locked while the server is
 * unavailable, bound on resume and unbound on pause. Stopping persists the settings; an I/O
 * failure is logged and does not prevent the stop.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IUserManagementService;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.settings.ExportAuditLogView;
import ch.schiller.semaft.settings.SettingsLayoutSettings;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.general.LayoutSettings;
import ch.schiller.semaft.settings.usermanagement.ChangePasswordView;
import ch.schiller.semaft.settings.usermanagement.UserManagementView;
import ch.schiller.services.IShutdown;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.settings.ISettingChangeListener;
import ch.schiller.services.settings.ISettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.SettingsModel;
import ch.schiller.settings.SettingsView;
import ch.schiller.settings.model.ISettingKey;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.ERealmType;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This activity presents the settings.
 */
public final class SettingsActivity extends Activity<SettingsModel> {
    private static final Logger LOG = LoggerFactory.getLogger(SettingsActivity.class);
    /**
     * Held in a field so the same instance added in onResume can be removed in onPause.
     */
    private final ISettingChangeListener<Object> restartListener =
            (settingKey, oldValue, newValue) -> settingChanged(settingKey);
    /**
     * Set when the first restart dialog is created and never reset, so each activity instance
     * shows at most one.
     */
    private RestartDialog restartDialog = null;
    /**
     * Kept so onResume and onPause can bind and unbind the model's locked state.
     */
    private SettingsModel dataModel;

    /**
     * Creates a new activity that renders the settings.
     */
    public SettingsActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.GEAR), EInitialActivity.Settings);
    }

    @Override
    public void onCreate(final SettingsModel dataModel, final Navigator navigator) {
        this.dataModel = dataModel;
        super.onCreate(dataModel, navigator);

        SettingsView settingsView = new SettingsView(dataModel, navigator);
        settingsView.showFilter(true);
        // The divider position is kept in a layout setting, bound both ways while the view is
        // displayed.
        bindBidirectionalWhenDisplayed(settingsView.dividerPositionProperty(),
                LayoutSettings.SETTINGS_DIVIDER_POSITION);
        activityViews.add(settingsView);
        activityViews.add(new ImportSettingsView(dataModel, navigator));
        activityViews.add(new ExportSettingsView(dataModel, navigator));
        activityViews.add(new ResetSettingsView(navigator));

        // The maintenance view looks up the device manager, so it is added only when that service
        // exists.
        if (ServiceLookup.exists(DeviceManager.class)) {
            activityViews.add(new MaintenanceView(navigator));
        }

        ChangePasswordView passwordResetView = new ChangePasswordView(navigator);
        if (BootstrapSettingsProvider.NETWORK.get()) {
            // In network mode the password view is disabled while the server is unavailable or the
            // current user's realm is not SemaServer. The binding is recomputed only when server
            // availability changes.
            bindWhenStarted(passwordResetView.disableProperty(),
                    Bindings.createBooleanBinding(this::isPasswordResetViewDisabled,
                            ServiceLookup.lookup(ObservableServerConnectionState.class)
                                    .serverUnavailableProperty()));
        }

        activityViews.add(passwordResetView);

        // User management and audit-log export are offered only outside network mode.
        if (!BootstrapSettingsProvider.NETWORK.get()) {
            activityViews.add(new UserManagementView(navigator));
            activityViews.add(new ExportAuditLogView(navigator));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is removed later on the FX thread, after onPause has returned.
        Platform.runLater(() -> {
            ServiceLookup.lookup(ISettings.class).removeSettingChangeListener(this.restartListener);
        });

        if (BootstrapSettingsProvider.NETWORK.get()) {
            // Unbinding leaves the lock at its last bound value.
            this.dataModel.lockedProperty().unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so changes are heard only while the activity is
        // resumed.
        ServiceLookup.lookup(ISettings.class).addSettingChangeListener(this.restartListener);

        if (BootstrapSettingsProvider.NETWORK.get()) {
            this.dataModel.lockedProperty()
                    .bind(ServiceLookup.lookup(ObservableServerConnectionState.class)
                            .serverUnavailableProperty());
        }
    }

    @Override
    public boolean onStop() {
        try {
            // A persistence failure is logged, and the stop still goes ahead.
            ServiceLookup.lookup(ISettings.class).persist();
        } catch (IOException ex) {
            LOG.error("Error while persisting settings", ex);
        }
        return super.onStop();
    }

    /**
     * Returns the activity bar layout setting.
     *
     * @return The activity bar layout property
     */
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return SettingsLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    /**
     * Returns the navigation bar layout setting.
     *
     * @return The navigation bar layout property
     */
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return SettingsLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * Returns true when the server is unavailable, without querying the user service; otherwise
     * the view is disabled unless the logged-in user's realm is SemaServer.
     */
    private boolean isPasswordResetViewDisabled() {
        if (ServiceLookup.lookup(ObservableServerConnectionState.class)
                .serverUnavailableProperty().get()) {
            return true;
        }

        return SemaFTServiceLocator.getService(IUserManagementService.class)
                .getUserByUsername(ServiceLookup.lookup(ISecuritySubject.class).getPrincipal())
                .getRealmType() != ERealmType.SemaServer;
    }

    private void settingChanged(final ISettingKey<Object> settingKey) {
        // Only the first change to a restart-requiring key acts. The dialog blocks until it is
        // dismissed, and the restart is requested afterwards.
        if (settingKey.needsRestart() && this.restartDialog == null) {
            this.restartDialog = new RestartDialog();
            this.restartDialog.showDialogAndWait();
            ServiceLookup.lookup(IShutdown.class).restart(true);
        }
    }

    private class RestartDialog extends FTDialog {
        public RestartDialog() {
            super(I18N.translate(RestartDialog.class,
                            "AbstractBootstrapSettingsPage.ApplicationRequiresRestartDialog.Title"),
                    I18N.translate(RestartDialog.class,
                            "AbstractBootstrapSettingsPage.ApplicationRequiresRestartDialog.Text"),
                    Alert.AlertType.INFORMATION, "ApplicationRequiresRestartDialog");
            // OK is the only button, so the dialog can only be acknowledged before the restart.
            getDialogPane().getButtonTypes().add(ButtonType.OK);
        }
    }
}
