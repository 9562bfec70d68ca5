/*
 * Exercises three recorder helpers against real components. The display filter action cycles
 * through its available filters while bound to a RhythmEcgModel. The pacemaker detection action
 * toggles a started simulated device's protection state and reflects the answer in its active flag
 * and icon. The acquire detail view's visit and disease controls are wired to a SemaPdfModel
 * inside a minimal Activity. FX objects are created and driven through RecordingTestEnv.onFx, and
 * the environment is started once for all tests.
 */
package ch.schiller.semaft.recording.acquire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.rhythmecg.RhythmEcgModel;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.semaft.recording.analyze.pdf.SemaPdfModel;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.commons.lookup.ServiceLookup;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The recorders' helpers: display filter, pacemaker detection and the acquire detail view. */
class RecorderHelpersTest {

    @BeforeAll
    static void setUp() throws Exception {
        RecordingTestEnv.start();
    }

    @Test
    void displayFilterStepsBackwardsThroughTheAvailableFiltersAndIsDisabledWithFewerThanTwoOrWhileFiltering() throws Exception {
        // The action is created, and all later checks run, on the FX thread.
        DisplayFilterAction action = RecordingTestEnv.onFx(DisplayFilterAction::new);
        RecordingTestEnv.onFx(() -> {
            // A single available filter leaves nothing to step to, so the action is disabled;
            // three filters enable it.
            action.getAvailableFilters().setAll(EApplicableFilter.OFF);
            assertTrue(action.isDisabled());
            action.getAvailableFilters().setAll(EApplicableFilter.OFF, EApplicableFilter.LP_25HZ, EApplicableFilter.LP_40HZ);
            assertFalse(action.isDisabled());
            // bound to the model as the rhythm analysers bind it, before any filter is chosen
            RhythmEcgModel model = new RhythmEcgModel();
            // bindBidirectional first gives the action's property the model's value, OFF, and
            // every later change flows back to the model.
            action.displayFilterProperty().bindBidirectional(model.displayFilterProperty());
            assertEquals(EApplicableFilter.OFF, action.displayFilterProperty().get());
            action.displayFilterProperty().set(EApplicableFilter.LP_25HZ);
            // Steps backwards: from LP_25HZ at index 1, one step back reaches OFF at index 0.
            action.handle(null);
            assertEquals(EApplicableFilter.OFF, action.displayFilterProperty().get());
            // from the first it wraps to the last, and the model filters with it
            action.handle(null);
            assertEquals(EApplicableFilter.LP_40HZ, model.displayFilterProperty().get());
            // a filter not offered goes to the last too
            action.displayFilterProperty().set(EApplicableFilter.RNSF);
            action.handle(null);
            assertEquals(EApplicableFilter.LP_40HZ, action.displayFilterProperty().get());
            // Filtering disables the action even though three filters are offered.
            action.filteringProperty().set(true);
            assertTrue(action.isDisabled());
            return null;
        });
    }

    @Test
    void pacemakerDetectionRequestsTheOppositeStateOfTheDeviceAndShowsItsAnswer() throws Exception {
        // A simulated device, started through DataDevices, answers the action's requests; the
        // finally block stops it again so later tests do not see it running.
        IEcgDevice device = new SimuDeviceFactory().createSimuDevice("Simu");
        new DataDevices.StartDevicesTask(false, device, null).run();
        try {
            DetectPmAction action = RecordingTestEnv.onFx(DetectPmAction::new);
            // as the recorders wire it: the device's answer sets the action active
            device.setOnPaceMakerProtectionStateChange(action::setActive);
            // The initial graphic is kept to compare object identity: it is replaced while active
            // and the same object returns once inactive.
            Object offIcon = action.getGraphic();

            RecordingTestEnv.onFx(() -> {
                // Protection starts off, so the first handle must switch it on and the second must
                // switch it off again.
                action.handle(null);
                return null;
            });
            assertTrue(device.getPaceMakerProtectionState());
            assertTrue(action.isActive());
            assertFalse(offIcon == action.getGraphic());

            RecordingTestEnv.onFx(() -> {
                action.handle(null);
                return null;
            });
            assertFalse(device.getPaceMakerProtectionState());
            assertTrue(offIcon == action.getGraphic());
        } finally {
            new DataDevices.StopDevicesTask().run();
        }
    }

    @Test
    void acquireDetailViewSelectsTheModelsVisitAndANewVisitIsTemporaryUntilAnotherIsChosen() throws Exception {
        Patient patient = new Patient();
        patient.setPatientId("ACQ-1");
        Visit first = new Visit();
        first.setId("V-1");
        Visit second = new Visit();
        second.setId("V-2");
        patient.addVisit(first);
        patient.addVisit(second);
        SemaPdfModel model = new SemaPdfModel();
        model.fillModelWithPatientData(patient);
        model.fillModelWithVisitData(second);
        // The model holds the second visit, so the combo box must open on V-2; the same list is
        // shared with the view so the test can see what the view adds and removes.
        ObservableList<Visit> visits = FXCollections.observableArrayList(first, second);
        // as a recorder adds it to its views
        Activity<SemaPdfModel> recorder = new Activity<>(SchillerIconViewFactory.createGlyph(ESchillerIcon.PDF_SYMBOL),
                ERecorderActivities.SpirometryRecorder) {
            public void onCreate(SemaPdfModel dataModel, ch.schiller.ui.workflow.Navigator navigator) {
                super.onCreate(dataModel, navigator);
                activityViews.add(new RecordingDetailAcquireView<>(navigator, null, dataModel, visits));
            }
        };
        Region node = RecordingTestEnv.onFx(() -> {
            // The activity is created, started in the state machine and its only view activated;
            // the scene, applyCss and layout build the control skins so lookup finds the controls
            // by id.
            recorder.performCreate(model, null);
            ServiceLookup.lookup(StateMachine.class).start(recorder.getActivityType(), List.of(recorder));
            recorder.activateView(recorder.getActivityViews().get(0));
            Region view = recorder.getActivityViews().get(0).getNode();
            new Scene(new StackPane(view), 1000, 800).getRoot().applyCss();
            view.layout();
            return view;
        });
        @SuppressWarnings("unchecked")
        ComboBox<Visit> box = (ComboBox<Visit>) node.lookup("#VisitsComboBox");
        Button newVisit = (Button) node.lookup("#NewVisitButton");

        RecordingTestEnv.onFx(() -> {
            assertEquals(second, box.getValue());
            // A new visit is appended to the shared list (2 to 3), the model's visit id becomes
            // null because the visit is not stored, and the button stays disabled while the
            // temporary visit exists.
            newVisit.fire();
            assertEquals(3, visits.size());
            assertNull(model.visitUUIDProperty().get());
            assertTrue(newVisit.isDisable());
            // choosing a stored visit drops the temporary one
            box.setValue(first);
            assertEquals(List.of(first, second), visits);
            assertEquals("V-1", model.visitUUIDProperty().get());
            assertFalse(newVisit.isDisable());
            return null;
        });
    }

    @Test
    void anotherDiseaseChosenInTheAcquireDetailViewReplacesAsthmaAndIsKept() throws Exception {
        SemaPdfModel model = new SemaPdfModel();
        // The model starts with Asthma; choosing COPD must overwrite it in the model, and the box
        // must keep showing COPD.
        model.additionalDisease1Property().set(EAdditionalDisease.Asthma);
        Activity<SemaPdfModel> recorder = new Activity<>(SchillerIconViewFactory.createGlyph(ESchillerIcon.PDF_SYMBOL),
                ERecorderActivities.SpirometryRecorder) {
            public void onCreate(SemaPdfModel dataModel, ch.schiller.ui.workflow.Navigator navigator) {
                super.onCreate(dataModel, navigator);
                // An empty visits list is enough here, since only the disease box is checked.
                activityViews.add(new RecordingDetailAcquireView<>(navigator, null, dataModel, FXCollections.observableArrayList()));
            }
        };
        @SuppressWarnings("unchecked")
        ChoiceBox<EAdditionalDisease> otherDisease = RecordingTestEnv.onFx(() -> {
            recorder.performCreate(model, null);
            ServiceLookup.lookup(StateMachine.class).start(recorder.getActivityType(), List.of(recorder));
            recorder.activateView(recorder.getActivityViews().get(0));
            Region view = recorder.getActivityViews().get(0).getNode();
            new Scene(new StackPane(view), 1000, 800).getRoot().applyCss();
            return (ChoiceBox<EAdditionalDisease>) view.lookup("#OtherDiseaseChoiceBox");
        });

        RecordingTestEnv.onFx(() -> {
            otherDisease.setValue(EAdditionalDisease.COPD);
            assertEquals(EAdditionalDisease.COPD, model.additionalDisease1Property().get());
            assertEquals(EAdditionalDisease.COPD, otherDisease.getValue());
            return null;
        });
    }
}
