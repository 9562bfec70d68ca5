package ch.schiller.ui.header;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

// Replacement for the missing library type ch.schiller.ui.header.RecordingSyncInfo, written from its callers.
// Shows how many recordings wait for synchronisation and how many failed; the counts are refreshed in the
// background after the initial delay and then every period (seconds). Hidden while both are zero.
public class RecordingSyncInfo extends HBox implements IHeaderInfo
{
    public RecordingSyncInfo(IRecordingSyncInfoRefresh refresh, int initialDelaySeconds, int periodSeconds)
    {
        getStyleClass().add("recording-sync-info");
        Label label = new Label();
        label.textProperty().bind(Bindings.createStringBinding(
                () -> refresh.unsynchedRecordingCountProperty().get() + " / " + refresh.syncFailedRecordingCountProperty().get(),
                refresh.unsynchedRecordingCountProperty(), refresh.syncFailedRecordingCountProperty()));
        visibleProperty().bind(refresh.unsynchedRecordingCountProperty().greaterThan(0)
                                       .or(refresh.syncFailedRecordingCountProperty().greaterThan(0)));
        managedProperty().bind(visibleProperty());
        getChildren().add(label);
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "recording-sync-info");
            t.setDaemon(true);
            return t;
        });
        executor.scheduleWithFixedDelay(refresh, initialDelaySeconds, Math.max(1, periodSeconds), TimeUnit.SECONDS);
    }
}
