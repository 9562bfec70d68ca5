/*
 * Declares three global custom fields, each a short label string and a text value, and mirrors the
 * three labels into plain StringProperty objects. The mirrors are bound once in a static block, so
 * they follow the label settings for the lifetime of the class. UI code can bind to them without
 * touching the settings properties themselves.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CustomFieldsSettings extends AbstractSettingsProvider {


    public static final String GENERIC_DATA1 = "genericData1";
    public static final String GENERIC_DATA2 = "genericData2";
    public static final String GENERIC_DATA3 = "genericData3";

    public static final StringSettingsProperty FIELD1_LABEL =
            stringSetting(ESettingLevel.GLOBAL, CustomFieldsSettings.class, "generalsettings.customfields.field1label", false, 50);

    /**
     * Each value is a text setting holding a list of strings, unlike the single-string label
     * settings.
     */
    public static final StringListSettingsProperty FIELD1_VALUE =
            textSetting(ESettingLevel.GLOBAL, CustomFieldsSettings.class, "generalsettings.customfields.field1value", false, 4096, 64);

    public static final StringSettingsProperty FIELD2_LABEL =
            stringSetting(ESettingLevel.GLOBAL, CustomFieldsSettings.class, "generalsettings.customfields.field2label", false, 50);

    public static final StringListSettingsProperty FIELD2_VALUE =
            textSetting(ESettingLevel.GLOBAL, CustomFieldsSettings.class, "generalsettings.customfields.field2value", false, 4096, 64);

    public static final StringSettingsProperty FIELD3_LABEL =
            stringSetting(ESettingLevel.GLOBAL, CustomFieldsSettings.class, "generalsettings.customfields.field3label", false, 50);

    public static final StringListSettingsProperty FIELD3_VALUE =
            textSetting(ESettingLevel.GLOBAL, CustomFieldsSettings.class, "generalsettings.customfields.field3value", false, 4096, 64);

    public static final StringProperty FIELD1_LABEL_PROPERTY = new SimpleStringProperty();
    public static final StringProperty FIELD2_LABEL_PROPERTY = new SimpleStringProperty();
    public static final StringProperty FIELD3_LABEL_PROPERTY = new SimpleStringProperty();


    static {
        // Runs after the field initializers above, so the label settings already exist. The
        // binding is one-way, so setting a mirror property directly throws while it stays bound.
        FIELD1_LABEL_PROPERTY.bind(FIELD1_LABEL);
        FIELD2_LABEL_PROPERTY.bind(FIELD2_LABEL);
        FIELD3_LABEL_PROPERTY.bind(FIELD3_LABEL);
    }


    @Override
    public String getSectionName() {
        return "generalsettings.customfields";
    }

}
