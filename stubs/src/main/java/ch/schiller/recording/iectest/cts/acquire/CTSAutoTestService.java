package ch.schiller.recording.iectest.cts.acquire;

import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.spi.device.EAmplifierType;
import ch.schiller.recording.iectest.cts.CTSTestResults;

import java.io.IOException;
import java.util.ArrayList;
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
// from its callers: the CTS auto test has the test-signal generator at the given host play each CTS signal into the
// amplifier and records it. That generator is a device that can't be had here: like the factories of real devices,
// this stand-in finds none, and the test fails with that message.
public class CTSAutoTestService extends Service<List<CTSTestResults>>
{
    private final StringProperty host = new SimpleStringProperty(this, "host", "");
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>(this, "powerlineFilter", EPowerlineFilter.OFF);
    private final ObjectProperty<EAmplifierType> amplifierType = new SimpleObjectProperty<>(this, "amplifierType");
    private final ObservableList<ECTSNormData> ctsNormData = FXCollections.observableArrayList();

    public StringProperty hostProperty()
    {
        return host;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    /** The amplifier under test, null if no ECG device is connected. */
    public ObjectProperty<EAmplifierType> amplyfierTypeProperty()
    {
        return amplifierType;
    }

    /** The test signals the test plays, in this order. */
    public ObservableList<ECTSNormData> getCTSNormData()
    {
        return ctsNormData;
    }

    @Override
    protected Task<List<CTSTestResults>> createTask()
    {
        final String generatorHost = host.get();
        final EAmplifierType amplifier = amplifierType.get();
        final List<ECTSNormData> signals = new ArrayList<>(ctsNormData);
        return new Task<>()
        {
            @Override
            protected List<CTSTestResults> call() throws Exception
            {
                updateProgress(0, signals.size());
                updateMessage("Connecting to the test-signal generator at " + generatorHost);
                throw new IOException("No test-signal generator found at " + generatorHost + " for " + signals.size() + " CTS signals on amplifier " + amplifier);
            }
        };
    }
}
