/*
 * Supplies table cell values for the EtCO2 column, where each row item is a sample index. It holds
 * the sample lists of two CO2 signals and looks both up again whenever the observed list of sample
 * lists changes. Each cell value is computed by TrendUtils.getEtCO2Value from both lists at that
 * index.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.recording.rescue.analyze.TrendUtils;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class EtCO2ValueFactory<T> implements Callback<TableColumn.CellDataFeatures<Integer, T>, ObservableValue<T>> {

	private static final ISignal SIGNAL1 = ENumericSignal.CO2_E_MMHG;
	private static final ISignal SIGNAL2 = ENumericSignal.CO2_PRESS;

	private ISampleList sampleList1;
	private ISampleList sampleList2;

	EtCO2ValueFactory(ObservableList<IImmutableSampleList2D> sampleLists) {
		// Any change to the observed list re-resolves both signals, so cells read the lists
		// currently present.
		sampleLists.addListener((ListChangeListener<IImmutableSampleList2D>) change -> {
			sampleList1 = TrendUtils.getSampleList(sampleLists, SIGNAL1);
			sampleList2 = TrendUtils.getSampleList(sampleLists, SIGNAL2);
		});

		// Initial lookup for lists already present when the factory is created.
		sampleList1 = TrendUtils.getSampleList(sampleLists, SIGNAL1);
		sampleList2 = TrendUtils.getSampleList(sampleLists, SIGNAL2);
	}

	@Override
	public ObservableValue<T> call(TableColumn.CellDataFeatures<Integer, T> param) {
		// Only the first list gates the cell. If it is missing, or the row has no index, the cell
		// is empty. The second list is passed on without a check.
		if(param == null || param.getValue() == null || sampleList1 == null) {
			return null;
		}

		int sampleIdx = param.getValue();

		// Indices past the end of the first list, or samples marked invalid there, give an empty
		// cell.
		if(sampleIdx < sampleList1.getSampleCount() && sampleList1.isSampleValid(sampleIdx)) {
			//noinspection unchecked
			return (ObservableValue<T>)new SimpleObjectProperty<>(TrendUtils.getEtCO2Value(sampleList1, sampleList2, sampleIdx));
		}

		return null;
	}
}
