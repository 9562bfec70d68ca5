/*
 * Provides the user-level setting for the rescue event header table layout, with a default of the
 * Time, Type, Text1 and Text2 columns in positions 0 to 3.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.event.EEventTableColumnDefinition;

import java.util.Arrays;

public class RescueEventTableSettings extends AbstractSettingsProvider {

    /**
     * Stored at USER level, unlike the GLOBAL analyze bar layouts.
     */
    public static final XMLSettingsProperty<TableConfig> EVENT_HEADER_TABLE_LAYOUT = xmlSetting(ESettingLevel.USER,
            RescueEventTableSettings.class, "ui.layout.rescueactivity.eventheadertable.layout", false,
            getEventHeaderTableLayoutDefaultValue(), TableConfig.class);

    @Override
    public String getSectionName() {
        return "ui.layout.rescueactivity";
    }

    /**
     * Only Time and Type get a third value, 0.3 and 0.7, which add up to 1.0; Text1 and Text2 use
     * the two-argument ColumnConfig constructor.
     */
    private static TableConfig getEventHeaderTableLayoutDefaultValue() {
        return new TableConfig(Arrays.asList(
                new ColumnConfig(EEventTableColumnDefinition.Time.name(), 0, 0.3d),
                new ColumnConfig(EEventTableColumnDefinition.Type.name(), 1, 0.7d),
                new ColumnConfig(EEventTableColumnDefinition.Text1.name(), 2),
                new ColumnConfig(EEventTableColumnDefinition.Text2.name(), 3)
        ));
    }

}
