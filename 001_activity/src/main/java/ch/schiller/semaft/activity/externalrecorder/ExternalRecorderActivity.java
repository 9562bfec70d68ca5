/*
 * Runs the command list from the model as an external process and returns to the previous activity
 * when that process ends. onResume schedules the launch on the TaskScheduler with no delay, so the
 * blocking wait runs off the JavaFX thread, and onPause cancels it with interruption. Navigation,
 * the error dialog and the failure logging are posted to the JavaFX thread with Platform.runLater.
 * A failed start shows an error, logs the command and also navigates back.
 */
package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.commons.I18N;
import ch.schiller.commons.platform.ProcessUtils;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExternalRecorderActivity extends Activity<ExternalRecorderModel> {

    private static final Logger LOG = LoggerFactory.getLogger(ExternalRecorderActivity.class);

    /**
     * Replaced on every resume; onPause cancels it, so onPause relies on onResume having run
     * first.
     */
    private ScheduledFuture<?> processChecker;

    public ExternalRecorderActivity() {
        super(ESchillerIcon.ISO_START.createIconLabel(), ERecorderActivities.ExternalRecorder);
    }

    @Override
    protected void onCreate(ExternalRecorderModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);
        activityViews.add(new ExternalRecorderView(navigator));
        activityActions.add(new BackAction(navigator, true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        processChecker = TaskScheduler.getInstance().schedule(this::startProcessAndWait, 0, TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) interrupts the worker thread if it is still waiting on the external
        // process.
        processChecker.cancel(true);
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return ExternalRecorderLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return ExternalRecorderLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    private void startProcessAndWait() {
        List<String> commands = getDataModel().commandsProperty().get();
        try {
            if (commands.isEmpty()) {
                // An empty list is turned into an IOException so it takes the same error path as a
                // failed start.
                throw new IOException("Command list cannot be empty");
            }
            // The first element is the executable and the rest are its arguments. Example: ["rec",
            // "-a", "x"] gives executable rec and parameters ["-a", "x"]. A single-element list
            // gives an empty parameter array.
            Path executable = Paths.get(commands.get(0));
            String[] parameters;
            if (commands.size() > 1) {
                parameters = commands.subList(1, commands.size()).toArray(new String[commands.size() - 1]);
            } else {
                parameters = new String[0];
            }
            // Blocks this scheduler thread until the external process exits.
            ProcessUtils.forkAndWait(executable, parameters);
            // The activity leaves itself once the recorder closes; the navigation is posted
            // because it must run on the JavaFX thread.
            Platform.runLater(() -> getNavigator().navigateBack());
        } catch (IOException ex) {
            Platform.runLater(() -> {
                Dialogs.showError(I18N.translate(ExternalRecorderActivity.class, "ExternalRecorderActivity.StartRecorderFailed.Title"),//$NON-NLS-1$
                        I18N.translate(ExternalRecorderActivity.class, "ExternalRecorderActivity.StartRecorderFailed.Text"),//$NON-NLS-1$
                        "StartExternalRecorderFailedDialog");//$NON-NLS-1$
                LOG.error("Error starting external application. Command was:");//$NON-NLS-1$
                for (int idx = 0; idx < commands.size(); idx++) {
                    LOG.error("[{}] {}", idx, commands.get(idx));//$NON-NLS-1$
                }
                LOG.error("Exception:", ex);//$NON-NLS-1$
                // Also leaves on failure, after the dialog call and the log entries, so the user
                // is not left on the recorder view with nothing running.
                getNavigator().navigateBack();
            });
        }
    }
}
