/*
 * Provides the user-level XML setting that stores the vital-signs table layout, and builds its
 * default layout once during static initialization. The default layout places the columns in a
 * fixed order with consecutive indices and sorts ascending on the time column. A subset of columns
 * gets an extra 0.125 argument. getSectionName gives the settings section this provider belongs
 * to.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.control.TableColumn;

public class VitalSignsSettings extends AbstractSettingsProvider {

    /**
     * The default value is computed by getDefaultTableLayout while the class initializes, so it is
     * built before any instance exists.
     */
    public static final XMLSettingsProperty<TableConfig> TABLE_LAYOUT = xmlSetting(ESettingLevel.USER,
                                                                                   VitalSignsSettings.class,
                                                                                   "ui.layout.rescueactivity.rescuevitalsigns.table",
                                                                                   false,
                                                                                   getDefaultTableLayout(),
                                                                                   TableConfig.class);

    private static TableConfig getDefaultTableLayout() {
        Collection<ColumnConfig> configs = new ArrayList<>();

        // idx is post-incremented for each column, so positions run from 0 for Time to 19 for PI,
        // in the order of the add calls below. Reordering these lines changes the default column
        // order.
        int idx = 0;
        // Eight columns use the three-argument constructor with 0.125: Time, HR, NIBP, SpO2,
        // EtCO2, RRc, T1 and SpHb, so these values sum to 1.0. The other twelve columns use the
        // two-argument form.
        ColumnConfig timeColumn = new ColumnConfig(EVitalSignColumnDefinition.Time.name(), idx++, 0.125);
        // Sort order 0 makes Time the first sort key of the default layout.
        timeColumn.setSortOrder(0);
        timeColumn.setSortType(TableColumn.SortType.ASCENDING);
        configs.add(timeColumn);

        configs.add(new ColumnConfig(EVitalSignColumnDefinition.HR.name(), idx++, 0.125));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.NIBP.name(), idx++, 0.125));

        configs.add(new ColumnConfig(EVitalSignColumnDefinition.PP.name(), idx++));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.IBP1_SYS.name(), idx++));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.IBP1_MEAN.name(), idx++));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.IBP1_DIA.name(), idx++));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.IBP2_SYS.name(), idx++));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.IBP2_MEAN.name(), idx++));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.IBP2_DIA.name(), idx++));

        configs.add(new ColumnConfig(EVitalSignColumnDefinition.SpO2.name(), idx++, 0.125));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.SpCO.name(), idx++));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.SpMet.name(), idx++));

        configs.add(new ColumnConfig(EVitalSignColumnDefinition.EtCO2.name(), idx++, 0.125));

        configs.add(new ColumnConfig(EVitalSignColumnDefinition.RRc.name(), idx++, 0.125));

        configs.add(new ColumnConfig(EVitalSignColumnDefinition.T1.name(), idx++, 0.125));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.T2.name(), idx++));

        configs.add(new ColumnConfig(EVitalSignColumnDefinition.SpHb.name(), idx++, 0.125));

        configs.add(new ColumnConfig(EVitalSignColumnDefinition.PVI.name(), idx++));
        configs.add(new ColumnConfig(EVitalSignColumnDefinition.PI.name(), idx++));

        // The collection's insertion order matches the idx values assigned above.
        return new TableConfig(configs);
    }

    @Override
    public String getSectionName() {
        // This section name is a separate key from the one passed to xmlSetting for TABLE_LAYOUT.
        return "ui.layout.rescuevitalsignslayout";
    }
}
