/*
 * Presents two settings stores as one ISettings view. Keys at BOOTSTRAP level always go to the
 * bootstrap store; every other key goes to the cached store, but only while the initialized
 * binding is true, and otherwise reads give null and writes fail. Change events from both stores
 * are re-fired as this object's own updates. Bootstrap changes also set a flag so that persist
 * writes the bootstrap store only after something in it changed. The cached store is written only
 * under the network conditions checked in persist.
 */
package ch.schiller.semaft.settings;

import ch.schiller.persistence.spi.ISettingsService;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.settings.AbstractSettings;
import ch.schiller.services.settings.BootstrapSettings;
import ch.schiller.services.settings.CachedSettings;
import ch.schiller.services.settings.ISettingChangeListener;
import ch.schiller.services.settings.ISettings;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.model.ISettingKey;

import java.io.IOException;
import java.util.Objects;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.annotation.Nullable;

public final class CascadedSettings extends AbstractSettings {

    private final BootstrapSettings bootstrapSettings;
    private final CachedSettings cachedSettings;

    /**
     * The negation of a property left at false is always true, so non-bootstrap keys reach the
     * cached store until setInitializedBinding supplies another binding.
     */
    private BooleanExpression initializedBinding = new SimpleBooleanProperty().not();
    /**
     * Set by the bootstrap listener on its first change event; persist reads it to skip writing an
     * unchanged bootstrap store.
     */
    private boolean bootstrapHasChanged = false;

    public CascadedSettings(BootstrapSettings bootstrapSettings, CachedSettings cachedSettings) {
        // Marks the bootstrap store as changed before forwarding the event, so a listener that
        // calls persist sees the flag already set.
        ISettingChangeListener bootstrapListener = (settingKey, oldValue, newValue) -> {
            bootstrapHasChanged = true;
            fireSettingUpdate(settingKey, oldValue, newValue);
        };
        this.bootstrapSettings = bootstrapSettings;
        this.bootstrapSettings.addSettingChangeListener(bootstrapListener);

        this.cachedSettings = cachedSettings;
        this.cachedSettings.addSettingChangeListener(this::fireSettingUpdate);
    }

    public void setInitializedBinding(BooleanExpression initializedBinding) {
        this.initializedBinding = initializedBinding;
    }

    public void setService(ISettingsService service) {
        this.cachedSettings.setService(service);
    }

    public void setDeviceIdProperty(ReadOnlyObjectProperty<String> deviceIdProperty) {
        this.cachedSettings.setDeviceIdProperty(deviceIdProperty);
    }

    @Override
    public <T> void setSetting(ISettingKey<T> settingKey, T newValue) {

        // set only if values are not equal to previous
        T oldValue = getSetting(settingKey);
        // Before initialization getSetting yields null for a non-bootstrap key, so storing null
        // returns here quietly and only a non-null value reaches the exception below.
        if (Objects.equals(oldValue, newValue))
            return;

        final ISettings settings = getSettingsImplementationForLevel(settingKey.getLevel());

        if (settings == null) {
            throw new IllegalStateException(
                    "Non bootstrap settings can only be stored when application is initialized");
        }

        settings.setSetting(settingKey, newValue);
    }

    @Override
    public <T> void elevate(ISettingKey<T> settingKey) {
        // Goes straight to the cached store, whatever the key's level and whether or not the
        // initialized binding holds.
        this.cachedSettings.elevate(settingKey);
    }

    @Override
    public <T> boolean isGlobal(ISettingKey<T> settingKey) {
        // A key whose store is not available yet counts as not global.
        final ISettings settings = getSettingsImplementationForLevel(settingKey.getLevel());

        if (settings == null) {
            return false;
        }

        return settings.isGlobal(settingKey);
    }

    @Override
    public <T> T getSetting(ISettingKey<T> settingKey) {
        final ISettings settings = getSettingsImplementationForLevel(settingKey.getLevel());

        if (settings == null) {
            return null;
        }

        return settings.getSetting(settingKey);
    }

    @Override
    public void persist() throws IOException {
        if (bootstrapHasChanged) {
            bootstrapSettings.persist();
        }

        // NETWORK is a Boolean with three states: null skips the cached store entirely, false
        // writes it without a server check, and true writes it only when the server is reachable
        // and its version is valid.
        if (BootstrapSettingsProvider.NETWORK.get() == null)
            return;
        else if (!BootstrapSettingsProvider.NETWORK.get() || ServerConnectionUtil.isServerReachableAndVersionValid())
            cachedSettings.persist();
    }

    @Nullable
    private ISettings getSettingsImplementationForLevel(ESettingLevel level) {
        // Returns null for a non-bootstrap level while the initialized binding is false; every
        // caller in this class checks for that null.
        if (level == ESettingLevel.BOOTSTRAP) {
            return bootstrapSettings;
        } else if (initializedBinding.get()) {
            return cachedSettings;
        }

        return null;
    }
}
