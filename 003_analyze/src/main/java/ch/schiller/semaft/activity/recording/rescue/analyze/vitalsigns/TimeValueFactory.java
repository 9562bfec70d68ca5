/*
 * Supplies the time of day shown in the Time column for a row given as a sample index. The index
 * becomes elapsed milliseconds through the first sample list's sampling frequency. Those
 * milliseconds are added in whole seconds to the recording start and shown as local time in the
 * system time zone.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

final class TimeValueFactory<T> implements Callback<TableColumn.CellDataFeatures<Integer, T>, ObservableValue<T>> {

	private final ReadOnlyObjectProperty<ZonedDateTime> recordingStartTime;
	private final ObservableList<IImmutableSampleList2D> sampleLists;

	TimeValueFactory(ReadOnlyObjectProperty<ZonedDateTime> recordingStartTime, ObservableList<IImmutableSampleList2D> sampleLists) {
		this.recordingStartTime = recordingStartTime;
		this.sampleLists = sampleLists;
	}

	@Override
	public ObservableValue<T> call(TableColumn.CellDataFeatures<Integer, T> param) {
		if(param == null || param.getValue() == null || sampleLists.isEmpty()) {
			return null;
		}

		long milliseconds = sampleLists.get(0).getMetaData().getSamplingFrequency().getMillisecondsForSamples(param.getValue());
		// Milliseconds are cut to whole seconds, so 59,999 ms adds 59 s.
		ZonedDateTime time = recordingStartTime.get().plusSeconds(milliseconds / 1000L);

		//noinspection unchecked
		return (ObservableValue<T>)new SimpleObjectProperty<>(time.withZoneSameInstant(ZoneId.systemDefault()).toLocalTime());
	}
}
