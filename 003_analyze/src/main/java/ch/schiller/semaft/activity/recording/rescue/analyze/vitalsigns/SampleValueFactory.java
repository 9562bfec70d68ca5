/*
 * Supplies cell values for one numeric signal's column, the row being a sample index. The signal's
 * sample list is resolved at construction and again on every change of the observed list of sample
 * lists. Each valid sample is converted to unit resolution before being wrapped as the cell value.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.recording.rescue.analyze.TrendUtils;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class SampleValueFactory<T> implements Callback<TableColumn.CellDataFeatures<Integer, T>, ObservableValue<T>> {

	private ISampleList sampleList;

	SampleValueFactory(ObservableList<IImmutableSampleList2D> sampleLists, ISignal signal) {
		// A change to the observed list reruns the lookup, so the column reads the lists currently
		// present.
		sampleLists.addListener((ListChangeListener<IImmutableSampleList2D>) change ->
				sampleList = TrendUtils.getSampleList(sampleLists, signal));

		sampleList = TrendUtils.getSampleList(sampleLists, signal);
	}

	@Override
	public ObservableValue<T> call(TableColumn.CellDataFeatures<Integer, T> param) {
		if(param == null || param.getValue() == null || sampleList == null) {
			return null;
		}
		int sampleIdx = param.getValue();

		// Indices out of range, and invalid samples, give no value and leave the cell empty.
		if(sampleIdx < sampleList.getSampleCount() && sampleList.isSampleValid(sampleIdx)) {
			// The stored value is scaled from the signal's own resolution to Resolution.ONE before
			// display.
			double signalValue = sampleList.getSignalMetaData().getResolution().convertDoubleToResolution(
					sampleList.getValue(sampleIdx), Resolution.ONE);
			//noinspection unchecked
			return (ObservableValue<T>)new SimpleObjectProperty<>(signalValue);
		}

		return null;
	}
}
