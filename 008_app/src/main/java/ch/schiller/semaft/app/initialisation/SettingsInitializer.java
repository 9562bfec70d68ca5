/*
 * Sets up settings in two steps. startup converts the init properties file from the install
 * directory into the bootstrap properties file in the config directory. It then wraps the
 * resulting BootstrapSettings and a CachedSettings in a CascadedSettings registered in
 * ServiceLookup, and sets the default locale. postInit needs a defined SEMA mode and starts server
 * connection polling. It then chooses the settings service by mode and network once the client is
 * initialized and, in SEMA mode with no valid server at that moment, once the server is also
 * available.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.persistence.database.jpa.impl.DatabaseSettingsService;
import ch.schiller.persistence.semaserver.SemaServerSettingService;
import ch.schiller.semaft.app.authentication.ApplicationTitleSecurityListener;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.semaft.settings.CascadedSettings;
import ch.schiller.semaft.settings.general.ActionSettings;
import ch.schiller.semaft.settings.general.ScreenResolutionSettings;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.settings.BootstrapSettings;
import ch.schiller.services.settings.CachedSettings;
import ch.schiller.services.settings.DiagnosticSettingsService;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes the base settings, the settings service and the default locale.
 *
 */
public class SettingsInitializer implements IInitializer {

    private static final String INITPROPERTIES_FILE_NAME = "initsettings.properties";
    private static final Logger LOG = LoggerFactory.getLogger(SettingsInitializer.class);
    /**
     * Holds the condition under which setupSettingsService runs; it is chosen in
     * initSettingsService.
     */
    private BooleanBinding settingsInitBinding;
    /**
     * Set at the start of setupSettingsService and checked in both paths of initSettingsService,
     * so the setup is not repeated.
     */
    private boolean settingsSetupRun = false;

    @Override
    public void startup() throws InitException {
        try {
            AbstractProgramData programData = ServiceLookup.lookup(AbstractProgramData.class);
            Path settingsPropertiesPath = programData.getConfigPath().resolve("bootstrapsettings.properties");
            Path initPropertiesPath = programData.getInstallPath().resolve(INITPROPERTIES_FILE_NAME);
            // The converter receives the install-directory file and the config-directory path
            // before BootstrapSettings is built from the latter.
            new InitPropertiesConverter().convert(initPropertiesPath, settingsPropertiesPath);

            BootstrapSettings bootstrapSettings = new BootstrapSettings(settingsPropertiesPath);
            CascadedSettings settings = new CascadedSettings(bootstrapSettings, new CachedSettings());

            // setupSettingsService later looks up this instance to set its service.
            ServiceLookup.add(settings);
            settings.setDeviceIdProperty(BootstrapSettingsProvider.DEVICE_ID);
            settings.setInitializedBinding(BootstrapSettingsProvider.CLIENT_INITIALIZED);

            setupLocale();
        } catch (IOException ex) {
            // The failure is logged and startup stops, because if it happens before registration,
            // CascadedSettings is missing from ServiceLookup.
            LOG.error("Startup of settings failed", ex);
            throw new IllegalStateException("Startup of settings failed", ex);
        }
    }

    @Override
    public void postInit() {
        // Throwing here ends the post-init thread in SemaFTInitialization before onSuccess is
        // scheduled.
        if (ESemaMode.getCurrent() == ESemaMode.Undefined) {
            throw new IllegalStateException("SEMA Mode not defined!");
        }
        // Polling comes first because initSettingsService and setupSettingsService may look up the
        // ObservableServerConnectionState that polling registers.
        startConnectionPolling();
        initSettingsService();
    }

    private void setupSettingsService() {
        settingsSetupRun = true;
        CascadedSettings settings = ServiceLookup.lookup(CascadedSettings.class);
        // SEMA mode uses the server-backed service, and SDS without network uses the database
        // only. Every other case, such as SDS with network, uses a DiagnosticSettingsService over
        // both. The branches that use the server refresh the connection state after setting the
        // service.
        if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
            settings.setService(new SemaServerSettingService());
            ServiceLookup.lookup(ObservableServerConnectionState.class).refresh();
        } else if (ESemaMode.getCurrent() == ESemaMode.SDS
                && !BootstrapSettingsProvider.NETWORK.get()) {
            settings.setService(new DatabaseSettingsService());
        } else {
            settings.setService(new DiagnosticSettingsService(new DatabaseSettingsService(),
                    new SemaServerSettingService()));
            ServiceLookup.lookup(ObservableServerConnectionState.class).refresh();
        }
        // These run only after the settings service has been set.
        ServiceLookup.lookup(ActionSettings.class).initListeners();
        ServiceLookup.lookup(ScreenResolutionSettings.class).initDPI();
    }

    private void setupLocale() {
        // With both language and country known, the default locale is set at once; for example,
        // language de and country CH give de_CH. Otherwise each property gets a listener that sets
        // the locale and rebuilds the application title once the other property is also set. The
        // listeners stay registered, so later changes update the locale again.
        if (BootstrapSettingsProvider.LANGUAGE.get() == null
                || BootstrapSettingsProvider.COUNTRY.get() == null) {
            BootstrapSettingsProvider.LANGUAGE.addListener((observable, oldValue, newValue) -> {
                if (BootstrapSettingsProvider.COUNTRY.get() != null) {
                    Locale.setDefault(new Locale(newValue.getLanguage(), BootstrapSettingsProvider.COUNTRY.get().getCountry()));
                    ServiceLookup.lookup(ApplicationTitleSecurityListener.class).buildTitle();
                }
            });
            BootstrapSettingsProvider.COUNTRY.addListener((observable, oldValue, newValue) -> {
                if (BootstrapSettingsProvider.LANGUAGE.get() != null) {
                    Locale.setDefault(new Locale(BootstrapSettingsProvider.LANGUAGE.get().getLanguage(), newValue.getCountry()));
                    ServiceLookup.lookup(ApplicationTitleSecurityListener.class).buildTitle();
                }
            });
        } else {
            Locale.setDefault(new Locale(BootstrapSettingsProvider.LANGUAGE.get().getLanguage(),
                    BootstrapSettingsProvider.COUNTRY.get().getCountry()));
        }
    }

    private void startConnectionPolling() {
        // An unset NETWORK value defers polling until it becomes true, except in SEMA mode, where
        // polling starts now. A false value never starts polling.
        if (BootstrapSettingsProvider.NETWORK.get() == null && ESemaMode.getCurrent() != ESemaMode.SEMA) {
            // Each change to true creates, registers and starts a new connection state.
            BootstrapSettingsProvider.NETWORK.addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                if (newValue.booleanValue()) {
                    ObservableServerConnectionState state = new ObservableServerConnectionState();
                    ServiceLookup.add(state);
                    state.startPolling();
                }
            });

        } else if (BootstrapSettingsProvider.NETWORK.get() == null || BootstrapSettingsProvider.NETWORK.get()) {
            ObservableServerConnectionState state = new ObservableServerConnectionState();
            ServiceLookup.add(state);
            state.startPolling();
        }
    }

    private void initSettingsService() {
        // In SEMA mode without a reachable server of a valid version, setup also waits for the
        // server to become available; otherwise client initialization alone decides.
        if (ESemaMode.getCurrent() == ESemaMode.SEMA
                && !ServerConnectionUtil.isServerReachableAndVersionValid()) {
            settingsInitBinding = BootstrapSettingsProvider.CLIENT_INITIALIZED.and(
                    ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty().not());
        } else {
            settingsInitBinding = BootstrapSettingsProvider.CLIENT_INITIALIZED;
        }

        // If the condition already holds, setup runs now. Otherwise a listener runs it when the
        // binding turns true, guarded by settingsSetupRun.
        if (settingsInitBinding.get() && !settingsSetupRun) {
            setupSettingsService();
        } else {
            settingsInitBinding.addListener((observable, oldValue, newValue) -> {
                if (newValue && !settingsSetupRun) {
                    setupSettingsService();
                }
            });
        }
    }
}
