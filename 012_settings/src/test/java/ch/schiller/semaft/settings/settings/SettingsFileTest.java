/*
 * Tests the export, import and reset views of the settings activity by driving their controls and
 * checking both the live and the stored settings. Each test starts an activity, passes its UI
 * steps to fx, and calls performPause then performStop before reading stored values. show opens a
 * view by class, all collects controls so they can be picked by index, and await repeats a
 * condition until it holds, for results that appear only some time after a button fires.
 */
package ch.schiller.semaft.settings.settings;

import static ch.schiller.semaft.settings.SettingsTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.settings.SettingsTestSupport;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.general.StationSettings;
import ch.schiller.ui.workflow.ActivityView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SettingsFileTest {

    @BeforeAll
    static void setUp() {
        SettingsActivityTest.setUp();
        // The tests set CustomFieldsSettings and StationSettings values, so an instance of each is
        // registered once for the whole class, after the activity test's own setup.
        ServiceLookup.add(new CustomFieldsSettings());
        ServiceLookup.add(new StationSettings());
    }

    /** Shows the activity's view of the given class and returns its node. */
    public static Node show(SettingsActivity activity, Class<?> viewClass) {
        // The first view that is an instance of viewClass wins, so a subclass view also matches;
        // its node is taken before the view is activated.
        for (ActivityView<?> view : activity.getActivityViews()) {
            if (viewClass.isInstance(view)) {
                Node node = view.getNode();
                activity.activateView(view);
                return node;
            }
        }
        // An AssertionError makes JUnit report a missing view as a test failure that names the
        // class.
        throw new AssertionError(viewClass + " not offered");
    }

    /**
     * lookupAll gives a Set, which is copied into a list so callers can pick controls by index;
     * those indexes follow the set's iteration order. The cast to T is unchecked, so a match of
     * another type fails only where it is used as T.
     */
    static <T extends Node> List<T> all(Node node, String selector) {
        @SuppressWarnings("unchecked")
        List<T> found = new ArrayList<>((java.util.Set<T>) node.lookupAll(selector));
        return found;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 checks 50 ms apart, about 10 s in all; a condition that holds on the third
        // check ends the loop after two sleeps, about 100 ms.
        for (int i = 0; i < 200 && !fx(condition); i++) {
            Thread.sleep(50);
        }
        // Evaluated once more and asserted, so a timeout fails here, as does a condition that held
        // in the loop but no longer holds.
        assertTrue(fx(condition));
    }

    @Test
    void exportedSettingSetIsReadBackByTheImport(@TempDir Path dir) throws Exception {
        SettingsActivity activity = fx(SettingsActivityTest::startActivity);
        fx(() -> {
            CustomFieldsSettings.FIELD1_LABEL.set("Referrer");
            Node view = show(activity, ExportSettingsView.class);
            List<TextField> fields = all(view, ".text-field");
            // The second text field must already show the file name the export proposes; the first
            // takes the target directory.
            assertEquals("CS-104-2.0-Settings.xml", fields.get(1).getText());
            fields.get(0).setText(dir.toString());
            ((Button) all(view, ".button").get(1)).fire();
        });
        Path file = dir.resolve("CS-104-2.0-Settings.xml");
        // Waiting on the content, not only on the file, lets the import start only once the label
        // is in the file.
        await(() -> Files.exists(file) && Files.readString(file).contains("Referrer"));

        fx(() -> {
            // Changed before importing, so the label being Referrer again can only come from the
            // file.
            CustomFieldsSettings.FIELD1_LABEL.set("Other");
            Node view = show(activity, ImportSettingsView.class);
            List<TextField> fields = all(view, ".text-field");
            fields.get(0).setText(file.toString());
            ((Button) all(view, ".button").get(1)).fire();
        });
        await(() -> "Referrer".equals(CustomFieldsSettings.FIELD1_LABEL.get()));
        fx(() -> {
            activity.performPause();
            activity.performStop();
        });
        assertEquals("Referrer", SettingsTestSupport.stored("generalsettings.customfields.field1label"));
    }

    @Test
    void fileThatIsNoSettingSetIsReportedAndStoresNothing(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("foreign-Settings.xml");
        // Settings are persisted and the whole store captured first, so the final check shows that
        // the rejected import stored nothing at all.
        SettingsTestSupport.setUp().persist();
        String before = SettingsTestSupport.storedAll();
        Files.writeString(file, "<patients><patient>1</patient></patients>");
        List<String> dialogs = new ArrayList<>();
        SettingsActivity activity = fx(SettingsActivityTest::startActivity);
        fx(() -> {
            Node view = show(activity, ImportSettingsView.class);
            ((TextField) all(view, ".text-field").get(0)).setText(file.toString());
            ((Button) all(view, ".button").get(1)).fire();
        });
        await(() -> {
            // The window list is copied because closing a dialog's stage inside the loop changes
            // Window.getWindows. Each dialog found has its id recorded and is closed; the list
            // keeps its entries, so the final re-check in await still holds.
            for (Window window : new ArrayList<>(Window.getWindows())) {
                Node pane = window.getScene().getRoot().lookup(".dialog-pane");
                if (pane != null) {
                    dialogs.add(pane.getId());
                    ((Stage) window).close();
                }
            }
            return !dialogs.isEmpty();
        });
        fx(() -> {
            activity.performPause();
            activity.performStop();
        });
        assertEquals(List.of("SettingsImportErrorDialog"), dialogs);
        assertEquals(before, SettingsTestSupport.storedAll());
    }

    @Test
    void factoryResetOfTheDeviceRestoresItsDefaultsAndKeepsTheOthers() throws Exception {
        fx(() -> {
            SettingsActivity activity = SettingsActivityTest.startActivity();
            StationSettings.DEVICE_DEPARTMENT.set("Cardiology");
            CustomFieldsSettings.FIELD1_LABEL.set("Referrer");
            Node view = show(activity, ResetSettingsView.class);
            List<Button> buttons = all(view, ".reset-button");
            // Only the first reset button is fired; the department must return to an empty string
            // while the custom field label keeps Referrer.
            buttons.get(0).fire();
            activity.performPause();
            activity.performStop();
        });
        assertEquals("", fx(StationSettings.DEVICE_DEPARTMENT::get));
        assertEquals("Referrer", fx(CustomFieldsSettings.FIELD1_LABEL::get));
    }
}
