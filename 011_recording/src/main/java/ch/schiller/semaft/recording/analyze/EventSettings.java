/*
 * Defines two user-level XML settings that hold the column layouts of the event tables: a compact
 * one for the header table and a wider one for the event view table. Each comes with a built-in
 * default layout and is grouped under the "event" section.
 */
package ch.schiller.semaft.recording.analyze;

import ch.schiller.fx.components.configurabletable.ColumnConfig;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.event.EEventTableColumnDefinition;

import java.util.Arrays;

/**
 * The settings for the event tables.
 */
public class EventSettings extends AbstractSettingsProvider
{
  /**
   * Column names come from the enum constants' name(), so renaming a constant changes the names
   * held in the stored layout.
   */
  public static final XMLSettingsProperty<TableConfig> EVENT_HEADER_TABLE_LAYOUT = xmlSetting (ESettingLevel.USER,
      EventSettings.class, "event.headertable.layout", false, getEventHeaderTableLayoutDefaultValue (), TableConfig.class);
  public static final XMLSettingsProperty<TableConfig> EVENT_VIEW_TABLE_LAYOUT = xmlSetting (ESettingLevel.USER,
      EventSettings.class, "event.viewtable.layout", false, getEventViewTableLayoutDefaultValue (), TableConfig.class);

  @Override
  public String getSectionName ()
  {
    return "event";
  }

  private static TableConfig getEventHeaderTableLayoutDefaultValue ()
  {
    // The header default has three columns at indices 0 to 2; the fractions 0.3 + 0.7 add up to
    // 1.0, and Text2 is given none.
    return new TableConfig (
        Arrays.asList (
            new ColumnConfig (EEventTableColumnDefinition.Time.name (), 0, 0.3),
            new ColumnConfig (EEventTableColumnDefinition.Text1.name (), 1, 0.7),
            new ColumnConfig (EEventTableColumnDefinition.Text2.name (), 2)));
  }

  private static TableConfig getEventViewTableLayoutDefaultValue ()
  {
    // The view default has five columns at indices 0 to 4; the fractions 0.1 + 0.2 + 0.35 + 0.35
    // add up to 1.0, and EventNumber is given none.
    return new TableConfig (
        Arrays.asList (
            new ColumnConfig (EEventTableColumnDefinition.Time.name (), 0, 0.1),
            new ColumnConfig (EEventTableColumnDefinition.Type.name (), 1, 0.2),
            new ColumnConfig (EEventTableColumnDefinition.Text1.name (), 2, 0.35),
            new ColumnConfig (EEventTableColumnDefinition.Text2.name (), 3, 0.35),
            new ColumnConfig (EEventTableColumnDefinition.EventNumber.name (), 4)));
  }
}
