/*
 * Drives the settings activity through its lifecycle on the FX thread and checks what gets stored
 * and whether a restart is requested. setUp registers the general settings provider and a shutdown
 * service whose restart only counts, so tests compare RESTARTS before and after. startActivity
 * runs create, start and resume in that order, and each test ends with pause and stop, where
 * changed values are stored and restart prompts are expected. Dialogs are answered by runLater
 * helpers that are queued before the action that opens them.
 */
package ch.schiller.semaft.settings.settings;

import static ch.schiller.semaft.settings.SettingsTestSupport.fx;
import static ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings.CUSTOM_PROTOCOLS;
import static ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings.PROTOCOL_CONFIG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.dataprocessor.spi.device.ELoadValueType;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocol;
import ch.schiller.semaft.settings.SettingsTestSupport;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolEditorPage;
import ch.schiller.semaft.settings.general.GeneralSettingsProvider;
import ch.schiller.semaft.settings.general.ScreenResolutionSettings;
import ch.schiller.semaft.settings.general.ScreenResolutionSettingsPage;
import ch.schiller.semaft.settings.general.StationSettings;
import ch.schiller.semaft.settings.general.StationSettingsPage;
import ch.schiller.services.IShutdown;
import ch.schiller.settings.SettingsModel;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class SettingsActivityTest {

    /**
     * Counts restart calls for the whole class; because tests share it, each test compares against
     * the value it read at its own start.
     */
    static final AtomicInteger RESTARTS = new AtomicInteger();
    /**
     * A navigator that refuses every navigation, so the activity stays where it is.
     */
    static final Navigator NAVIGATOR = new Navigator() {
        @Override
        public boolean navigateToActivity(ActivityType type) {
            return false;
        }

        @Override
        public boolean navigateBack() {
            return false;
        }

        @Override
        public boolean navigateTo(ViewType viewType) {
            return false;
        }
    };

    @BeforeAll
    public static void setUp() {
        SettingsTestSupport.setUp();
        ServiceLookup.add(new GeneralSettingsProvider());
        // Shutdown does nothing and restart only counts, so the restart tests can observe the
        // request.
        ServiceLookup.add(new IShutdown() {
            @Override
            public void shutdown(boolean force) {
            }

            @Override
            public void restart(boolean force) {
                RESTARTS.incrementAndGet();
            }
        });
    }

    /**
     * Called inside fx jobs; it runs create, start and resume in this order before any view of the
     * activity is used.
     */
    public static SettingsActivity startActivity() {
        SettingsActivity activity = new SettingsActivity();
        activity.performCreate(new SettingsModel(), NAVIGATOR);
        activity.performStart();
        activity.performResume();
        return activity;
    }

    @Test
    @SuppressWarnings("unchecked")
    void valueEditedOnAPageIsStoredOnLeavingIt() throws Exception {
        int restartsBefore = RESTARTS.get();
        fx(() -> {
            SettingsActivity activity = startActivity();
            // View 0 is the page browser; placing it in a scene and applying CSS styles its
            // controls before the tree is looked up.
            Parent browser = (Parent) activity.getActivityViews().get(0).getNode();
            new Scene(browser);
            browser.applyCss();
            TreeView<Object> tree = (TreeView<Object>) browser.lookup(".tree-view");
            TreeItem<Object> stationPage = null;
            // Searches both levels of the tree, categories and then their pages, for the station
            // page; the last match wins.
            for (TreeItem<Object> category : tree.getRoot().getChildren()) {
                for (TreeItem<Object> page : category.getChildren()) {
                    if (page.getValue() instanceof StationSettingsPage) {
                        stationPage = page;
                    }
                }
            }
            tree.getSelectionModel().select(stationPage);
            StationSettingsPage page = (StationSettingsPage) stationPage.getValue();
            List<Node> fields = new ArrayList<>(page.getSettingsPageNode().lookupAll(".text-field"));
            // The second text field of the station page is taken as the department field.
            TextField department = (TextField) fields.get(1);
            department.setText("Cardiology");

            // another view of the screen hides the page shown: its values are written, and a setting changed
            // meanwhile shows when the view is back
            activity.activateView(activity.getActivityViews().get(1));
            assertEquals("Cardiology", StationSettings.DEVICE_DEPARTMENT.get());
            StationSettings.DEVICE_DEPARTMENT.set("Nephrology");
            activity.activateView(activity.getActivityViews().get(0));
            assertEquals("Nephrology", department.getText());

            // leaving the screen with the page still shown stores its values; the device id it writes back
            // unchanged asks for no restart
            department.setText("Angiology");
            activity.performPause();
            activity.performStop();
        });
        // Checked after the FX job, once pause and stop have written the station values to the
        // table.
        assertEquals("Angiology", SettingsTestSupport.stored("station.client.department"));
        assertEquals(restartsBefore, RESTARTS.get());
    }

    @Test
    void changeOfASettingThatNeedsARestartPromptsAndRestarts() throws Exception {
        int restartsBefore = RESTARTS.get();
        AtomicInteger dialogs = new AtomicInteger();
        fx(() -> {
            SettingsActivity activity = startActivity();
            // Queued before the change so it can close and count the restart prompt; if no prompt
            // is found it looks again up to 50 more times.
            closeDialogsLater(dialogs, 50);
            // Raising the manual DPI by one is a change that needs a restart.
            ScreenResolutionSettings.MANUAL_DPI.set(ScreenResolutionSettings.MANUAL_DPI.get() + 1);
            activity.performPause();
            activity.performStop();
        });
        // Exactly one prompt and one restart are expected.
        assertEquals(1, dialogs.get());
        assertEquals(restartsBefore + 1, RESTARTS.get());
    }

    @Test
    void leavingTheScreenResolutionPageUnchangedAsksForNoRestart() throws Exception {
        int restartsBefore = RESTARTS.get();
        fx(() -> {
            SettingsActivity activity = startActivity();
            // With zero tries the closer runs a single pass, closing any modal dialog already open
            // without looking again.
            closeDialogsLater(new AtomicInteger(), 0);
            // A separate page is shown and hidden without any change, so writing its unchanged
            // values back must not request a restart.
            ScreenResolutionSettingsPage page = new ScreenResolutionSettingsPage();
            page.getSettingsPageNode();
            page.onDisplay();
            page.onHide();
            activity.performPause();
            activity.performStop();
        });
        assertEquals(restartsBefore, RESTARTS.get());
    }

    @Test
    @SuppressWarnings("unchecked")
    void renamedCustomExerciseProtocolKeepsItsEditedStepsAndFlags() throws Exception {
        fx(() -> {
            ExerciseProtocolEditorPage page = new ExerciseProtocolEditorPage();
            Parent node = (Parent) page.getSettingsPageNode();
            page.onDisplay();
            // a copy of the first built-in bicycle protocol, named in the copy dialog
            answerProtocolDialogLater("Mine", 20);
            ((Button) node.lookup("#CopyProtocolButton")).fire();
            // its first step's load and its ramp flag are edited, then it is renamed
            List<Node> spinners = new ArrayList<>(node.lookup("#ProtocolEditor").lookupAll(".spinner"));
            ((Spinner<Double>) spinners.get(1)).getValueFactory().setValue(30.0);
            ((CheckBox) node.lookup("#RampCheckBox")).setSelected(true);
            // Queued before the edit button fires, just as the first answer was queued before the
            // copy button, so each dialog gets the name meant for it.
            answerProtocolDialogLater("Mine2", 20);
            ((Button) node.lookup("#EditProtocolButton")).fire();
        });
        // Read after the job ends: the renamed protocol keeps a 30 W load on its first step, and
        // the protocol configuration keeps its ramp flag under the new key.
        CustomExerciseProtocol renamed = CUSTOM_PROTOCOLS.get().getProtocolByKey("Mine2").orElseThrow();
        assertEquals(30.0, renamed.getStepList().get(0).getLoad(ELoadValueType.WATT));
        assertTrue(PROTOCOL_CONFIG.get().getProtocolByKey("Mine2").orElseThrow().hasRamp());
    }

    /** Types the name into the protocol dialog shown and confirms it; looks again a few times until it is shown. */
    static void answerProtocolDialogLater(String name, int tries) {
        // Each pass searches every window for the name field; if none is found, another pass is
        // queued, up to tries more passes.
        Platform.runLater(() -> {
            for (Window window : new ArrayList<>(Window.getWindows())) {
                Node nameField = window.getScene().lookup("#ProtocolNameTextField");
                if (nameField != null) {
                    ((TextField) nameField).setText(name);
                    ((Button) window.getScene().lookup("#OkButton")).fire();
                    return;
                }
            }
            if (tries > 0) {
                answerProtocolDialogLater(name, tries - 1);
            }
        });
    }

    /** Closes the modal dialogs shown, counting them; looks again a few times until one is found. */
    static void closeDialogsLater(AtomicInteger count, int tries) {
        // One pass counts and closes every open modal stage; a new pass is queued only when none
        // was found, up to tries more times.
        Platform.runLater(() -> {
            boolean found = false;
            // The window list is copied because closing a stage changes it while it is being
            // walked.
            for (Window window : new ArrayList<>(Window.getWindows())) {
                if (window instanceof Stage && ((Stage) window).getModality() != Modality.NONE) {
                    count.incrementAndGet();
                    found = true;
                    ((Stage) window).close();
                }
            }
            if (!found && tries > 0) {
                closeDialogsLater(count, tries - 1);
            }
        });
    }
}
