package ch.schiller.semaft.recording.analyze;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.configurabletable.TableConfig;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.contentheader.IContentHeaderNode;
import ch.schiller.ui.event.EEventTableColumnDefinition;
import ch.schiller.ui.event.EventTable;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * A {@link IContentHeaderNode header node} with a title label and a table to select an event.
 */
public class EventHeaderNode implements IContentHeaderNode, ILifecycleComponent
{
  /**
   * Holds the chosen event. The table updates it only while resumed, and onResume pushes it back
   * into the table.
   */
  private final ObjectProperty<Event> selectedEvent = new SimpleObjectProperty<> ();
  private final ChangeListener<Number> eventListener;
  private final HBox header;
  private final EventTable table;


  /**
   * Create the new event header node.
   *
   * @param title
   *          the title shown in the header
   * @param setting
   *          the table configuration setting
   * @param columns
   *          the columns to show
   */
  public EventHeaderNode (String title, XMLSettingsProperty<TableConfig> setting, EEventTableColumnDefinition... columns)
  {
    super ();

    header = new HBox (new Label (title));
    header.setId ("EventHeaderBox");
    // The columns go into a set, so duplicates passed in the varargs are dropped.
    table = new EventTable (setting, new HashSet<> (Arrays.asList (columns)));
    table.setId ("EventHeaderTable");

    // Listens on the selected index rather than the item. When the selection is cleared (index
    // -1), the value is simply set to the table's selected item.
    eventListener = (obs, oldValue, newValue) -> {
      // reset first, so a change is reported even if the same event is selected again
      if (newValue != null && newValue.intValue () > -1) {
        // Resetting to null first makes listeners fire even when the same event is selected again.
        selectedEvent.set (null);
      }
      selectedEvent.set (table.getSelectionModel ().getSelectedItem ());
    };
  }

  @Override
  public void onResume ()
  {
    table.onResume ();
    // The previous selection is restored before the listener is added. Restoring it is therefore
    // not reported back as a new selection.
    table.getSelectionModel ().select (selectedEvent.get ());
    table.getSelectionModel ().selectedIndexProperty ().addListener (eventListener);
  }

  @Override
  public void onPause ()
  {
    // Removed before pausing the table, so selection changes while paused leave selectedEvent
    // untouched.
    table.getSelectionModel ().selectedIndexProperty ().removeListener (eventListener);
    table.onPause ();
  }

  @Override
  public final HBox getHeader ()
  {
    return header;
  }

  @Override
  public final Region getContent ()
  {
    return table;
  }

  @Override
  public final String getContentStyleClass ()
  {
    return "event-node-table";
  }

  /**
   * Property to get/set the selected event.
   *
   * @return property
   */
  public ObjectProperty<Event> selectedEventProperty ()
  {
    return selectedEvent;
  }

  /**
   * Property to filter which events are shown.
   *
   * @return property
   */
  public final ObjectProperty<Predicate<? super Event>> eventFilterProperty ()
  {
    return table.eventFilterProperty ();
  }

  /**
   * Property to provide the list of events for the table.
   *
   * @return property
   */
  public final ObjectProperty<IEventList> eventListProperty ()
  {
    return table.eventListProperty ();
  }

  /**
   * Property to provide the start time of the recording for the time column.
   *
   * @return property
   */
  public ObjectProperty<ZonedDateTime> recordingStartTimeProperty ()
  {
    return table.recordingStartTimeProperty ();
  }

  /**
   * Property to provide the time format for the time column.
   *
   * @return the time format property
   */
  public ObjectProperty<ETimeFormat> timeFormatProperty ()
  {
    return table.timeFormatProperty ();
  }
}
