/*
 * Runs the external analyzer as an activity that shows a placeholder view and a back action while
 * the program from the data model's command list is running. Each onResume schedules
 * startProcessAndWait on the TaskScheduler with no delay; that method forks the process, waits for
 * it and then navigates back. If the list is empty or the launch throws an IOException, it shows
 * an error dialog, logs the command and also navigates back. onPause cancels the scheduled task
 * with interruption.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import ch.schiller.commons.I18N;
import ch.schiller.commons.platform.ProcessUtils;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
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

public final class ExternalAnalyzerActivity extends Activity<ExternalAnalyzerModel> {

    private static final Logger LOG = LoggerFactory.getLogger(ExternalAnalyzerActivity.class);
    /**
     * Assigned in every onResume and cancelled in onPause, so onPause needs a prior onResume to
     * have set it.
     */
    private ScheduledFuture<?> processChecker;

    public ExternalAnalyzerActivity() {
        super(ESchillerIcon.RECORDING_EXTERNAL.createIconLabel(), EAnalyzeRecordingActivities.ExternalAnalyzer);
    }

    @Override
    protected void onCreate(final ExternalAnalyzerModel dataModel, final Navigator navigator) {
        super.onCreate(dataModel, navigator);
        activityViews.add(new ExternalAnalyzerView(navigator));
        activityActions.add(new BackAction(navigator, true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A zero delay starts the launch at once; the UI work the task does later goes through
        // Platform.runLater.
        processChecker = TaskScheduler.getInstance().schedule(this::startProcessAndWait, 0, TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing true interrupts the task if it is still waiting for the process.
        processChecker.cancel(true);
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return ExternalAnalyzerLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return ExternalAnalyzerLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    private void startProcessAndWait() {
        final List<String> commands = getDataModel().commandsProperty().get();
        try {
            if (commands.isEmpty()) {
                // An empty list is raised as an IOException so it takes the same error path as a
                // failed launch.
                throw new IOException("Command list cannot be empty");
            }
            // The first element is the executable and the rest are its arguments; for example,
            // ["tool", "-a", "b"] gives the parameters ["-a", "b"], and ["tool"] gives an empty
            // array.
            final Path executable = Paths.get(commands.get(0));
            final String[] parameters;
            if (commands.size() > 1) {
                parameters = commands.subList(1, commands.size()).toArray(new String[commands.size() - 1]);
            } else {
                parameters = new String[0];
            }

            ProcessUtils.forkAndWait(executable, parameters);
            // Navigation back runs on the FX thread once the forked process has finished.
            Platform.runLater(() -> {
                getNavigator().navigateBack();
            });
        } catch (final IOException ex) {

            // The dialog, the logging and the navigation are posted to the FX thread, because this
            // code runs on the scheduler's thread.
            Platform.runLater(() -> {
                Dialogs.showError(I18N.translate(ExternalAnalyzerActivity.class, "ExternalAnalyzerActivity.StartAnalyzerFailed.Title"),
                        I18N.translate(ExternalAnalyzerActivity.class, "ExternalAnalyzerActivity.StartAnalyzerFailed.Text"),
                        "StartExternalAnalyzerFailedDialog");

                LOG.error("Error starting external application. Command was:");
                // Each command element is logged with its index so the exact launch line can be
                // rebuilt.
                for (int idx = 0; idx < commands.size(); idx++) {
                    LOG.error("[{}] {}", idx, commands.get(idx));
                }
                LOG.error("Exception:", ex);

                getNavigator().navigateBack();
            });
        }
    }

}
