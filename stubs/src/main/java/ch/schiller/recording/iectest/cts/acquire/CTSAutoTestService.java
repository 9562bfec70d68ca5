package ch.schiller.recording.iectest.cts.acquire;

import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.recording.iectest.cts.CTSTestResults;


import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Device stand-in for the missing library type ch.schiller.recording.iectest.cts.acquire.CTSAutoTestService, written
// from its callers: the CTS norm test plays its test signals on the norm test signal generator at the configured host
// and measures what the ECG amplifier records. No such generator can be had here, so the test always fails saying so.
public class CTSAutoTestService extends Service<List<CTSTestResults>>
{
    private final StringProperty host = new SimpleStringProperty();
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<EAmplifierType> amplifierType = new SimpleObjectProperty<>(EAmplifierType.UNKNOWN);
    private final ObservableList<ECTSNormData> normData = FXCollections.observableArrayList();

    public StringProperty hostProperty()
    {
        return host;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    public ObjectProperty<EAmplifierType> amplyfierTypeProperty()
    {
        return amplifierType;
    }

    /** The test signals played, in this order. */
    public ObservableList<ECTSNormData> getCTSNormData()
    {
        return normData;
    }

    @Override
    protected Task<List<CTSTestResults>> createTask()
    {
        final String target = host.get();
        final int count = normData.size();
        return new Task<>()
        {
            @Override
            protected List<CTSTestResults> call()
            {
                updateMessage("Connecting to the test signal generator " + target);
                throw new IllegalStateException("No CTS test signal generator available at host '" + target + "' for the " + count
                        + " test signals");
            }
        };
    }
}
