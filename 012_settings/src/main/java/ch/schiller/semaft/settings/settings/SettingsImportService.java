/*
 * Reads a setting set from an XML file on a background task and, once that succeeds, writes every
 * setting in it into the current settings implementation. The file is read from importFile when
 * the service creates its task, so it must be set before restart; a null file makes the task
 * constructor throw. On success the setting set is walked twice: the navigation bar and action bar
 * action count settings are applied in the first pass and all other settings in the second. After
 * a setting is written, its key is also elevated if it supports the global level. The settings are
 * persisted once at the end, and a persist failure is only logged.
 */
package ch.schiller.semaft.settings.settings;

import ch.schiller.semaft.settings.general.ActionSettings;
import ch.schiller.services.settings.ISettings;
import ch.schiller.services.settings.SettingsProperties;
import ch.schiller.settings.io.SettingSetFileImporter;
import ch.schiller.settings.model.ISettingKey;
import ch.schiller.updater.model.settingset.Section;
import ch.schiller.updater.model.settingset.Setting;
import ch.schiller.updater.model.settingset.SettingSet;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service which imports the settings from a XML file.
 * To import the settings set the file property and call
 * "restart". Will update the settings after reading the given
 * XML file.
 */
public class SettingsImportService extends Service<SettingSet> {

    private static final Logger LOG = LoggerFactory.getLogger(SettingsImportService.class);

    /**
     * Read only in createTask, so a change made while an import is running takes effect on the
     * next restart.
     */
    private final ObjectProperty<File> importFile = new SimpleObjectProperty<>();

    /**
     * Property for the import file. The Service will read the
     * settings from the XML file set here.
     * @return Property to set the import file.
     */
    public ObjectProperty<File> importFileProperty() {
        return importFile;
    }

    @Override
    protected Task<SettingSet> createTask() {
        // The file is captured now and stays fixed for this task.
        return new SettingsImportTask(importFile.get());
    }

    /**
     * getValue() is the SettingSet returned by the task's call method.
     */
    @Override
    protected void succeeded() {
        // Action count settings are imported before all other settings.
        for (Section section : getValue().getSections()) {
            for (Setting setting : section.getSettings()) {
                importSettingIfActionCount(setting);
            }
        }
        // The second pass skips both action count names, so those two settings are not written
        // twice.
        for (Section section : getValue().getSections()) {
            for (Setting setting : section.getSettings()) {
                importSettingIfNotActionCount(setting);
            }
        }
        // Runs only after both passes finish, so an exception thrown by either pass also skips
        // persisting.
        try {
            SettingsProperties.getSettingsImplementation().persist();
        } catch (IOException ex) {
            LOG.error("Error while persisting settings", ex);
        }
    }

    /**
     * Writes the setting only when its name equals one of the two action count key names, and
     * ignores every other name.
     */
    private void importSettingIfActionCount(Setting setting) {
        ISettings settingsImplementation = SettingsProperties.getSettingsImplementation();
        ISettingKey key = ISettingKey.Lookup.byKey(setting.getName());
        if (Objects.equals(setting.getName(), ActionSettings.NAVIGATIONBAR_ACTIONCOUNT.getKeyName())) {
            settingsImplementation.setSetting(key, key.convertToObject(setting.getValue()));
            if(ISettingKey.Lookup.byKey(setting.getName()).supportsGlobalLevel()) {
                settingsImplementation.elevate(key);
            }
        }
        if (Objects.equals(setting.getName(), ActionSettings.ACTIONBAR_ACTIONCOUNT.getKeyName())) {
            settingsImplementation.setSetting(key, key.convertToObject(setting.getValue()));
            if(ISettingKey.Lookup.byKey(setting.getName()).supportsGlobalLevel()) {
                settingsImplementation.elevate(key);
            }
        }

    }

    /**
     * Any name without a registered key throws IllegalStateException, which stops the remaining
     * settings of this pass and skips the persist call in succeeded.
     */
    private void importSettingIfNotActionCount(Setting setting) {
        ISettings settingsImplementation = SettingsProperties.getSettingsImplementation();
        ISettingKey key = ISettingKey.Lookup.byKey(setting.getName());
        if (Objects.equals(setting.getName(), ActionSettings.NAVIGATIONBAR_ACTIONCOUNT.getKeyName())) {
            return;
        }
        if (Objects.equals(setting.getName(), ActionSettings.ACTIONBAR_ACTIONCOUNT.getKeyName())) {
            return;
        }
        if (key == null) {
            throw new IllegalStateException(String.format("Missing setting key for %s", setting.getName()));
        }
        // The key converts the setting's value from the file into the object it stores.
        settingsImplementation.setSetting(key, key.convertToObject(setting.getValue()));
        if(ISettingKey.Lookup.byKey(setting.getName()).supportsGlobalLevel()) {
            settingsImplementation.elevate(key);
        }
    }

    /**
     * Runs the file read off the JavaFX application thread; the Service hands its result to
     * succeeded.
     */
    private static final class SettingsImportTask extends Task<SettingSet> {

        private final File settingsFile;

        public SettingsImportTask(File settingsFile) {
            this.settingsFile = Objects.requireNonNull(settingsFile, "settingsFile");
        }

        @Override
        protected SettingSet call() throws Exception {
            // The importer receives the parent directory and the bare file name as separate
            // arguments.
            SettingSetFileImporter importer = new SettingSetFileImporter(
                    settingsFile.getParentFile().toPath(),
                    settingsFile.toPath().getFileName().toString());
            return importer.loadSettings();
        }

    }

}
