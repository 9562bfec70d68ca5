/*
 * Starts creation of a resting ECG from the selected point of a rhythm ECG when an action fires.
 * The start time is the timeline's start plus the interval tool's offset. The export, print,
 * interpretation and regional-format settings are read at click time and passed into a
 * CreateRecgFromRhythmRecordingTask. A progress node shows the task in the application header and
 * removes itself when it finishes. A running flag stays true until the task succeeds, is cancelled
 * or fails, and the task runs on the scheduler's sequential queue.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.CreateRestingEcgIntervalTool;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.TaskScheduler;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.header.Header;
import ch.schiller.ui.header.TaskProgressInfo;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateRestingFromRhythmEcgEventHandler implements EventHandler<ActionEvent> {

    private static final Logger LOG = LoggerFactory.getLogger(CreateRestingFromRhythmEcgEventHandler.class);

    private final IRhythmEcgModel rhythmModel;
    private final CreateRestingEcgIntervalTool createTool;
    private final TimeLine timeline;
    /**
     * True from the moment handle() runs until the task succeeds, is cancelled or fails; it is
     * exposed only as a read-only property.
     */
    private final BooleanProperty eventHandlerRunning = new SimpleBooleanProperty(false);
    /**
     * Inverted when passed to the task: in the recorder a new recording hierarchy is built,
     * otherwise the stored recording is refetched.
     */
    private final boolean usedInRecorder;

    public CreateRestingFromRhythmEcgEventHandler(IRhythmEcgModel rhythmModel, TimeLine timeline, CreateRestingEcgIntervalTool createTool, boolean usedInRecorder) {
        this.rhythmModel = rhythmModel;
        this.timeline = timeline;
        this.createTool = createTool;
        this.usedInRecorder = usedInRecorder;
    }

    @Override
    public void handle(ActionEvent event) {
        eventHandlerRunning.set(true);

        // Absolute start in the rhythm data; for example, a timeline start of 30000 and a tool
        // start of 5000 give 35000 ms.
        int startTimeMillis = timeline.startTimeProperty().get() + createTool.getStartTime();

        // Settings are read now, so later changes do not alter a task that is already queued.
        CreateRecgFromRhythmRecordingTask recordingTask = new CreateRecgFromRhythmRecordingTask(!usedInRecorder,
                ExportSettings.EXPORT_AFTER_RECORDING.get(),
                ExportSettings.PRINT_AFTER_RECORDING.get(),
                InterpretationSettings.USE_AUTOMATIC_INTERPRETATION.get(),
                SemaRegionalSettings.DATE_FORMAT.get(),
                SemaRegionalSettings.TIME_FORMAT.get(),
                rhythmModel,
                startTimeMillis);
        TaskProgressInfo saveInfo = new TaskProgressInfo(recordingTask, ESchillerIcon.SAVE);
        // The removal callback is set before the node is added, so the node cannot stay in the
        // header after the task finishes; with no header neither step happens.
        saveInfo.setOnFinished(() -> getHeader().ifPresent(h -> h.removeInfoNode(saveInfo)));
        getHeader().ifPresent(h -> h.addInfoNode(saveInfo));

        recordingTask.setOnSucceeded(e -> eventHandlerRunning.set(false));
        recordingTask.setOnCancelled(e -> eventHandlerRunning.set(false));
        // A failure is logged with its exception before the flag is cleared, so it is not lost
        // silently.
        recordingTask.setOnFailed(e -> {
            LOG.error("Error created resting ecg out of rhythm ecg", recordingTask.getException());
            eventHandlerRunning.set(false);
        });

        TaskScheduler.getInstance().submitSequentialTask(recordingTask);

    }

    public ReadOnlyBooleanProperty eventHandlerRunningProperty() {
        return eventHandlerRunning;
    }

    private Optional<Header> getHeader() {
        IApplicationWindow applicationWindow = ServiceLookup.lookup(IApplicationWindow.class);
        // The header may be null, and an empty Optional then skips the progress display.
        return Optional.ofNullable(applicationWindow.getHeader());
    }

}
