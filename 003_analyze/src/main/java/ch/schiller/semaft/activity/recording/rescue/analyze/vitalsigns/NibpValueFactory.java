/*
 * Supplies the NIBP column's cell value for a row given as a sample index. The value is the manual
 * or device NIBP event whose timestamp falls in that sample, or a property holding null when no
 * event does. The event list and first sample list are read at every call, so there is no cached
 * state to refresh.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

final class NibpValueFactory<T> implements Callback<TableColumn.CellDataFeatures<Integer, T>, ObservableValue<T>> {

	private final ReadOnlyObjectProperty<IEventList> eventList;
	private final ObservableList<IImmutableSampleList2D> sampleLists;

	NibpValueFactory(ReadOnlyObjectProperty<IEventList> eventList, ObservableList<IImmutableSampleList2D> sampleLists) {
		this.eventList = eventList;
		this.sampleLists = sampleLists;
	}

	@Override
	public ObservableValue<T> call(TableColumn.CellDataFeatures<Integer, T> param) {
		if(param == null || param.getValue() == null || eventList.get() == null || sampleLists.isEmpty()) {
			return null;
		}

		//noinspection unchecked
		List<Event> events = eventList.get().getEvents(EEventType.MANUAL_NIBP, EEventType.DEVICE_NIBP);

		// This is the sample duration in milliseconds of the first sample list, and it is applied
		// to every event.
		double sampleTime = sampleLists.get(0).getMetaData().getSamplingFrequency()
				.getSampleDuration().toMillis();

		for(Event event : events) {
			// The event time maps to a row by truncating division. With 1000 ms samples, an event
			// at 61,900 ms lands on row 61. If several events map to one row, the first in list
			// order wins.
			int sampleIdx = (int)(event.getTimestamp() / sampleTime);
			if(param.getValue() == sampleIdx) {
				//noinspection unchecked
				return (ObservableValue<T>)new SimpleObjectProperty<Event>(event);
			}
		}

		// A row with no matching event gets a property holding null, which NibpCellRenderer shows
		// as a dash.
		return new SimpleObjectProperty<>(null);
	}
}
