package ch.schiller.recording.iectest.cse.acquire;

import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.recording.iectest.cse.CSETestResults;
import ch.schiller.recording.iectest.cse.ECSEDataset;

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

// Device stand-in for the missing library type ch.schiller.recording.iectest.cse.acquire.CSEAutoTestService, written
// from its callers: the CSE auto test has the test-signal generator at the given host play each dataset into the
// amplifier and records it. That generator is a device that can't be had here: like the factories of real devices,
// this stand-in finds none, and the test fails with that message.
public class CSEAutoTestService extends Service<List<CSETestResults>>
{
    private final StringProperty host = new SimpleStringProperty(this, "host", "");
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>(this, "powerlineFilter", EPowerlineFilter.OFF);
    private final ObservableList<ECSEDataset> cseNormData = FXCollections.observableArrayList();

    public StringProperty hostProperty()
    {
        return host;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    /** The datasets the test plays, in this order. */
    public ObservableList<ECSEDataset> getCSENormData()
    {
        return cseNormData;
    }

    @Override
    protected Task<List<CSETestResults>> createTask()
    {
        final String generatorHost = host.get();
        final List<ECSEDataset> datasets = new ArrayList<>(cseNormData);
        return new Task<>()
        {
            @Override
            protected List<CSETestResults> call() throws Exception
            {
                updateProgress(0, datasets.size());
                updateMessage("Connecting to the test-signal generator at " + generatorHost);
                throw new IOException("No test-signal generator found at " + generatorHost + " for " + datasets.size() + " CSE datasets");
            }
        };
    }
}
