/*
 * Drives the settings pages of every registered page provider on the FX thread. It checks that
 * each page builds, shows, gets styled and hides without a runtime exception, and that unset
 * import/export text fields never show "null". It also checks that the lock period follows the
 * auto-lock box, that the update server host reaches the settings table, and that each provider
 * group stores a changed value. All tests share the one settings object and in-memory database
 * from SettingsTestSupport.setUp. They follow the order page node, onDisplay, change, onHide, then
 * persist before reading the store.
 */
package ch.schiller.semaft.settings;

import static ch.schiller.semaft.settings.SettingsTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.semaft.settings.connectivity.ConnectivitySettingsProvider;
import ch.schiller.semaft.settings.connectivity.UpdateServerSettings;
import ch.schiller.semaft.settings.connectivity.UpdateServerSettingsPage;
import ch.schiller.semaft.settings.ecg.EcgSettingsProvider;
import ch.schiller.semaft.settings.exerciseecg.ExerciseSettingsProvider;
import ch.schiller.semaft.settings.general.GeneralSettingsProvider;
import ch.schiller.semaft.settings.importexport.ImportExportSettingsProvider;
import ch.schiller.semaft.settings.interpretation.InterpretationSettingsProvider;
import ch.schiller.semaft.settings.license.LicenseSettingsProvider;
import ch.schiller.semaft.settings.regional.RegionalSettingsProvider;
import ch.schiller.semaft.settings.reports.ReportSettingsProvider;
import ch.schiller.semaft.settings.rescue.RescueSettingsProvider;
import ch.schiller.semaft.settings.restingecg.RestingEcgSettingsProvider;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgSettingsProvider;
import ch.schiller.semaft.settings.saecg.SaEcgSettingsProvider;
import ch.schiller.semaft.settings.search.SearchSettingsProvider;
import ch.schiller.semaft.settings.security.LockSettingsPage;
import ch.schiller.semaft.settings.security.SecuritySettingsProvider;
import ch.schiller.semaft.settings.spirometry.SpirometrySettingsProvider;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.recg.analyze.RecgAcronymProvider;
import ch.schiller.recording.saecg.analyze.SaEcgAcronymProvider;
import ch.schiller.recording.spiro.analyze.SpiroAcronymProvider;
import ch.schiller.settings.ISettingsPage;
import ch.schiller.settings.ISettingsPageProvider;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsPageProvidersTest {

    /** The page providers as SettingsLookupInitializer registers them. */
    static List<ISettingsPageProvider> providers() {
        // Each call builds new provider instances, so one walk over the list never reuses
        // providers from another.
        return List.of(
                new ConnectivitySettingsProvider(),
                new EcgSettingsProvider(),
                new ExerciseSettingsProvider(),
                new GeneralSettingsProvider(),
                new ImportExportSettingsProvider(),
                new InterpretationSettingsProvider(),
                new LicenseSettingsProvider(),
                new RegionalSettingsProvider(),
                new ReportSettingsProvider(),
                new RescueSettingsProvider(),
                new RestingEcgSettingsProvider(),
                new RhythmEcgSettingsProvider(),
                new SaEcgSettingsProvider(),
                new SearchSettingsProvider(),
                new SecuritySettingsProvider(),
                new SpirometrySettingsProvider());
    }

    @BeforeAll
    static void setUp() {
        // The shared FX toolkit, settings and lookup services come first, before the acronym
        // providers are added to the same lookup.
        SettingsTestSupport.setUp();
        // as LookupInitializer registers them
        ServiceLookup.add(new RecgAcronymProvider());
        ServiceLookup.add(new SaEcgAcronymProvider());
        ServiceLookup.add(new SpiroAcronymProvider());
    }

    @Test
    void everyPageOfEveryProviderIsShownAndLeft() throws Exception {
        // Failures are collected instead of thrown, so one broken page does not hide the others,
        // and the final assert lists them all.
        List<String> failures = new ArrayList<>();
        // All page work runs on the FX application thread through fx, which blocks until the job
        // has finished.
        fx(() -> {
            for (ISettingsPageProvider provider : providers()) {
                for (ISettingsPage page : provider.getSettingsPages()) {
                    try {
                        Node node = page.getSettingsPageNode();
                        page.onDisplay();
                        // shown as SettingsView shows it: its controls get their skins
                        new Scene(new Group(node));
                        // Applying CSS once the node is in a scene creates the control skins, so
                        // errors raised while building skins surface here.
                        node.applyCss();
                        page.onHide();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        failures.add(page.getClass().getSimpleName() + ": " + e);
                    }
                }
            }
        });
        // Comparing with an empty list makes the assertion message show every failing page with
        // its exception.
        assertEquals(List.of(), failures);
    }

    @Test
    void unsetTextAndPathSettingsShowEmptyFields() throws Exception {
        List<String> shown = new ArrayList<>();
        fx(() -> {
            for (ISettingsPage page : new ImportExportSettingsProvider().getSettingsPages()) {
                Node node = page.getSettingsPageNode();
                page.onDisplay();
                // String.valueOf turns a null text into the string "null", which is how a field
                // holding null text shows up in the list.
                node.lookupAll(".text-field").forEach(field -> shown.add(String.valueOf(((TextField) field).getText())));
                page.onHide();
            }
        });
        // The list of all texts is the message, so a failure shows which field texts were read.
        assertFalse(shown.contains("null"), shown.toString());
    }

    @Test
    void lockPeriodIsShownAndEditableOnlyWhileAutoLockIsTicked() throws Exception {
        fx(() -> {
            LockSettingsPage page = new LockSettingsPage();
            Node node = page.getSettingsPageNode();
            // lookup returns the first match, so the page's first check box and first text field
            // are taken as the auto-lock box and the period field.
            CheckBox autoLock = (CheckBox) node.lookup(".check-box");
            Node period = node.lookup(".text-field");
            // Unticking first gives a known start whatever was stored: the period must stay
            // visible but disabled, then become enabled once ticked.
            autoLock.setSelected(false);
            assertTrue(period.isVisible() && period.isDisabled());
            autoLock.setSelected(true);
            assertTrue(period.isVisible() && !period.isDisabled());
        });
    }

    @Test
    void updateServerPageOpensAndStoresItsHost() throws Exception {
        fx(() -> {
            UpdateServerSettingsPage page = new UpdateServerSettingsPage();
            Node node = page.getSettingsPageNode();
            page.onDisplay();
            ((CheckBox) node.lookup(".check-box")).setSelected(true);
            ((TextField) node.lookup(".text-field")).setText("updates.clinic");
            // onHide writes the page values into the settings, and the persist below, outside the
            // FX job, puts them in the table that stored reads.
            page.onHide();
        });
        // setUp builds the settings only once, so this returns the same shared object the page
        // wrote to.
        SettingsTestSupport.setUp().persist();
        assertEquals("updates.clinic", SettingsTestSupport.stored(UpdateServerSettings.HOST.getKeyName()));
    }

    /** Toggles the first check box, else picks another entry of the first choice box, else edits the first text field. */
    @SuppressWarnings("unchecked")
    private static boolean change(Node node) {
        // lookupAll("*") walks the node and its descendants, so the first usable check box or
        // multi-entry choice box wins; text fields are tried only when neither exists.
        for (Node control : node.lookupAll("*")) {
            // Disabled or hidden controls are skipped, so only a control a user could operate
            // counts as a change.
            if (control.isDisabled() || !control.isVisible()) {
                continue;
            }
            if (control instanceof CheckBox) {
                ((CheckBox) control).fire();
                return true;
            }
            // A choice box needs at least two items for a different entry to be picked.
            if (control instanceof ChoiceBox && ((ChoiceBox<?>) control).getItems().size() > 1) {
                ChoiceBox<Object> choice = (ChoiceBox<Object>) control;
                int index = choice.getItems().indexOf(choice.getValue());
                // Index 0 switches to entry 1, and any other index, including -1 for a value not
                // among the items, switches to entry 0. For example, items [A, B, C] with value C
                // give index 2, so A is set.
                choice.setValue(choice.getItems().get(index == 0 ? 1 : 0));
                return true;
            }
        }
        for (Node control : node.lookupAll(".text-field")) {
            // Only an enabled, editable field is written; setting "host1" changes nothing stored
            // if the field already held it.
            if (!control.isDisabled() && ((TextField) control).isEditable()) {
                ((TextField) control).setText("host1");
                return true;
            }
        }
        // False tells the caller that the page offered no control to change.
        return false;
    }

    /** Per page group: a value on one of its pages is changed, and leaving the page stores the change. */
    @Test
    void eachPageGroupStoresAValueChangedOnOneOfItsPages() throws Exception {
        // This is the same shared settings object the other tests use, so values they changed
        // earlier stay stored.
        CascadedSettings settings = SettingsTestSupport.setUp();
        List<String> notStored = new ArrayList<>();
        List<String> empty = new ArrayList<>();
        for (ISettingsPageProvider provider : providers()) {
            if (provider instanceof LicenseSettingsProvider) {
                continue; // a refused key stores nothing: LicenseKeySettingsPageTest
            }
            // A provider without pages is recorded separately, and the stored check below skips
            // it.
            if (provider.getSettingsPages().isEmpty()) {
                empty.add(provider.getClass().getSimpleName());
            }
            boolean stored = false;
            for (ISettingsPage page : provider.getSettingsPages()) {
                // Persisting before each snapshot makes the before text match what is stored, so
                // only this page's change can make the two snapshots differ.
                settings.persist();
                String before = SettingsTestSupport.storedAll();
                // Building the node, displaying, changing and hiding all run in one FX job; the
                // result says whether any control was changed.
                boolean toggled = fx(() -> {
                    Node node = page.getSettingsPageNode();
                    page.onDisplay();
                    boolean changed = change(node);
                    page.onHide();
                    return changed;
                });
                // A second persist makes what onHide wrote reach the bootstrap file and table that
                // storedAll reads.
                settings.persist();
                // A page counts only if it changed a control and the store then differs; the first
                // such page ends the search, so later pages of the group are not tried.
                if (toggled && !before.equals(SettingsTestSupport.storedAll())) {
                    stored = true;
                    break;
                }
            }
            // A group that has pages, none of which got a change into the store, is reported as
            // failing.
            if (!stored && !provider.getSettingsPages().isEmpty()) {
                notStored.add(provider.getClass().getSimpleName());
            }
        }
        // Lists every provider group whose pages stored nothing.
        assertEquals(List.of(), notStored);
        // the server pages are offered only with network
        assertEquals(List.of("ConnectivitySettingsProvider"), empty);
    }
}
