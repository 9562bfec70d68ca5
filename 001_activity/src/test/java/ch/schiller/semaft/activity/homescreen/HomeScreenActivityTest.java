/*
 * Builds a small state machine holding the home screen and the import activity, with one
 * transition between them. It checks that the home screen shows the import action's button and
 * hides the patient search button. It then checks that pressing the import button makes the import
 * activity current. Only ImportExportRecording is granted, so the import button is visible and
 * enabled while patient search lacks its privilege.
 */
package ch.schiller.semaft.activity.homescreen;

import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportActivity;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportHomeScreenAction;
import ch.schiller.semaft.activity.importexport.imp.RecordingImportModel;
import ch.schiller.semaft.activity.patient.PatientSearchHomeScreenAction;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.ui.workflow.statemachine.Transition;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javafx.scene.control.Button;

import org.junit.jupiter.api.Test;

/** The home screen offers the user's activities and enters the one pressed. */
class HomeScreenActivityTest {

    @Test
    void pressedHomeScreenButtonEntersItsActivity() throws Exception {
        ActivityTestSupport.startStation();
        // No licensed options, and the import privilege as the only privilege.
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class), EPrivilege.ImportExportRecording);
        // Both home-screen actions are added to the service lookup before the home screen is
        // built.
        ServiceLookup.add(new PatientSearchHomeScreenAction());
        ServiceLookup.add(new RecordingImportHomeScreenAction());
        // LinkedHashMap keeps insertion order, with the home screen as the first entry.
        Map<Activity<?>, Supplier<WorkflowDataModel>> activities = new LinkedHashMap<>();
        HomeScreenActivity home = new HomeScreenActivity();
        activities.put(home, HomeScreenModel::new);
        activities.put(new RecordingImportActivity(), RecordingImportModel::new);
        // The single transition, from HomeScreen to RecordingImport, is the path the button press
        // below takes.
        StateMachine machine = ActivityTestSupport.startStateMachine(activities,
            new Transition(EInitialActivity.HomeScreen, EInitialActivity.RecordingImport));

        // Buttons are looked up by id: the import action's KEY constant here, and a literal id for
        // patient search.
        Button importButton = onFx(() -> (Button) home.getCurrentView().getNode().lookup("#" + RecordingImportHomeScreenAction.KEY));
        Button patientButton = onFx(() -> (Button) home.getCurrentView().getNode().lookup("#PatientSearchWorkflowAction"));
        assertTrue(onFx(() -> importButton.isVisible() && !importButton.isDisabled()));
        // without the privilege to search patients, its button is hidden
        assertFalse(onFx(patientButton::isVisible));

        onFx(() -> { importButton.fire(); return null; });
        // The machine's current activity is read on the FX thread after the press.
        assertTrue(onFx(() -> machine.currentActivityProperty().get() instanceof RecordingImportActivity));
    }
}
