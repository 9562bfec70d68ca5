/*
 * Keeps two global integer settings for how many actions the action bar and the navigation bar
 * hold, and resets every action layout customization whenever either count changes. initListeners
 * attaches one shared listener to both properties. On any change, that listener looks up all
 * action layout providers and restores each of their settings that differs from its default. The
 * new count is never read, so raising and lowering it have the same effect.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.settings.AbstractActionLayoutSettingsProvider;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.model.ISettingKey;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActionSettings extends AbstractSettingsProvider {

    private static final Logger LOG = LoggerFactory.getLogger(ActionSettings.class);
    /**
     * One listener instance, kept in a field so this provider still references it after
     * initListeners returns; both count properties share it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final RemoveLayoutSettingListener removeLayoutSettingListener = new RemoveLayoutSettingListener();

    public static final IntegerSettingsProperty ACTIONBAR_ACTIONCOUNT = intSetting(ESettingLevel.GLOBAL, ActionSettings.class,
            "generalsettings.action.actionbaractioncount", true,
            14, 5, 25);
    public static final IntegerSettingsProperty NAVIGATIONBAR_ACTIONCOUNT = intSetting(ESettingLevel.GLOBAL, ActionSettings.class,
            "generalsettings.action.navigationbaractioncount", true,
            5, 1, 10);




    @Override
    public void initListeners() {
        ACTIONBAR_ACTIONCOUNT.addListener(removeLayoutSettingListener);
        NAVIGATIONBAR_ACTIONCOUNT.addListener(removeLayoutSettingListener);
    }

    @Override
    public String getSectionName() {
        return "generalsettings.layout";
    }


    private static class RemoveLayoutSettingListener implements ChangeListener<Integer> {
        @Override
        public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) {
            // Counts only settings that are actually changed. With no layout providers found, or
            // with all settings already at default, nothing is set and nothing is logged. For
            // example, if 3 of 40 keys differ, 3 are reset and the log reports 3.
            int count = 0;
            for (AbstractActionLayoutSettingsProvider abstractActionSettingsProvider : ServiceLookup.lookupAll(AbstractActionLayoutSettingsProvider.class)) {
                for (ISettingKey setting : abstractActionSettingsProvider.getSettingKeys()) {
                    // Objects.equals does not throw on a null current or default value, and it
                    // treats two nulls as equal.
                    if (!java.util.Objects.equals(setting.get(), setting.getDefaultValue())) {
                        setting.set(setting.getDefaultValue());
                        count++;
                    }
                }
            }
            if (count > 0) {
                LOG.info("Side action bar or main action bar action count has changed, resettet {} settings", count);
            }
        }
    }

}
