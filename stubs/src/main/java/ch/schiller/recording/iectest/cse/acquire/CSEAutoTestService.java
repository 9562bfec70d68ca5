package ch.schiller.recording.iectest.cse.acquire;

import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;

import ch.schiller.recording.iectest.cse.CSETestResults;
import ch.schiller.recording.iectest.cse.ECSEDataset;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Device stand-in for the missing library type ch.schiller.recording.iectest.cse.acquire.CSEAutoTestService, written
// from its callers: the CSE norm test plays its test signals on the norm test signal generator at the configured host
// and measures what the ECG amplifier records. No such generator can be had here, so the test always fails saying so.
public class CSEAutoTestService extends Service<List<CSETestResults>>
{
    private final StringProperty host = new SimpleStringProperty();
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>();
    private final ObservableList<ECSEDataset> normData = FXCollections.observableArrayList();

    public StringProperty hostProperty()
    {
        return host;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    /** The test signals played, in this order. */
    public ObservableList<ECSEDataset> getCSENormData()
    {
        return normData;
    }

    @Override
    protected Task<List<CSETestResults>> createTask()
    {
        final String target = host.get();
        final int count = normData.size();
        return new Task<>()
        {
            @Override
            protected List<CSETestResults> call()
            {
                updateMessage("Connecting to the test signal generator " + target);
                throw new IllegalStateException("No CSE test signal generator available at host '" + target + "' for the " + count
                        + " test signals");
            }
        };
    }
}
