/*
 * Enters the help activity with a fresh model after granting only RestingRecorder, then reads its
 * about view. The label texts must include the station and version line. There must be one check
 * box per EOption value, with exactly one ticked.
 */
package ch.schiller.semaft.activity.help;

import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.ActivityTestSupport;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

/** The help activity's about view tells the station, its version and the licensed options. */
class HelpActivityTest {

    @Test
    void aboutViewShowsVersionAndLicensedOptions() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.of(EOption.RestingRecorder));
        HelpActivity activity = new HelpActivity();
        ActivityTestSupport.enter(activity, new HelpModel(), new ActivityTestSupport.RecordingNavigator());

        // Labels are found by the content-label style class and read on the FX thread.
        List<String> texts = onFx(() -> activity.getCurrentView().getNode().lookupAll(".content-label").stream()
            .map(node -> ((Label) node).getText()).collect(Collectors.toList()));
        assertTrue(texts.contains("CS-104 1.0.1 (Build: 1)"), texts.toString());
        List<CheckBox> options = onFx(() -> activity.getCurrentView().getNode().lookupAll(".check-box").stream()
            .map(CheckBox.class::cast).collect(Collectors.toList()));
        assertEquals(EOption.values().length, options.size());
        // With RestingRecorder as the only granted option, exactly one box is ticked; granting
        // another option would raise this count.
        assertEquals(1, options.stream().filter(CheckBox::isSelected).count());
    }
}
