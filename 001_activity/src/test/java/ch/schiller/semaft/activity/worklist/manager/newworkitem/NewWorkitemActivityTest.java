/*
 * Drives the new-work-item screen as a user would, through JavaFX nodes found by id, and checks
 * what the model and database hold afterwards. Each test starts the station, grants no licence
 * options, fills a NewWorkitemModel from a WorkItem and enters the activity with a navigator that
 * records its targets. Every UI change runs on the FX thread through onFx. Between steps, await
 * polls the model, because search results and visit selection arrive later. The first test runs
 * search, patient selection, type choice and the insert action; the second checks that a null
 * start time leaves both date picker and model empty.
 */
package ch.schiller.semaft.activity.worklist.manager.newworkitem;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.EnumSet;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/** The worklist manager orders a work item for a patient's visit. */
class NewWorkitemActivityTest {

    @Test
    void workItemIsStoredForTheFoundPatientsVisit() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        // A random suffix keeps the id unique, so the search below can expect exactly one matching
        // patient.
        String patientId = "WI-" + UUID.randomUUID();
        Recording recording = ActivityTestSupport.storeRecording(patientId, "Auftrag");
        NewWorkitemModel model = new NewWorkitemModel();
        // as the program's converter hands over from the worklist manager: an empty work item
        model.fillModelWithWorkitemData(new WorkItem());
        ActivityTestSupport.RecordingNavigator navigator = new ActivityTestSupport.RecordingNavigator();
        NewWorkitemActivity activity = new NewWorkitemActivity();
        ActivityTestSupport.enter(activity, model, navigator);

        onFx(() -> {
            ((TextField) content(activity).lookup("#PatientIdTextField")).setText(patientId);
            ((Button) content(activity).lookup("#SearchButton")).fire();
            return null;
        });
        // The search result is not there at once, so the test polls until the model lists the
        // single patient before it selects row 0.
        await(() -> model.getPatients().size() == 1);
        onFx(() -> {
            ((TableView<?>) content(activity).lookup("#WorkitemPatientTable")).getSelectionModel().select(0);
            return null;
        });
        await(() -> model.selectedVisitProperty().get() != null);
        // a new work item's type is chosen on the screen
        @SuppressWarnings("unchecked")
        ChoiceBox<ERecordingType> type = onFx(() -> (ChoiceBox<ERecordingType>) content(activity).lookup("#RecordingTypeBox"));
        assertFalse(type.isDisabled());
        onFx(() -> {
            // The order id goes straight into the model rather than through a text field; the
            // stored work item is later expected to carry exactly this value.
            model.orderIdProperty().set("ORD-1");
            type.setValue(ERecordingType.RestingECG);
            return null;
        });
        // The insert action is found by its KEY among the activity's actions; get() throws and
        // fails the test if the activity does not offer it.
        ActivityAction insert = onFx(() -> activity.getActivityActions().stream()
            .filter(a -> InsertWorkitemAction.KEY.equals(a.getKey())).findFirst().get());
        // The action is invoked directly on the FX thread with a new event, without any button.
        onFx(() -> { insert.handle(new ActionEvent()); return null; });

        // The last navigation target must be "back", so a successful insert leaves the screen.
        assertEquals("back", navigator.targets.get(navigator.targets.size() - 1));
        // The job id is read from the model after the insert and used to load the record through a
        // new DatabaseWorkItemService; the visit id comparison below ties it to the recording
        // stored at the start.
        WorkItem stored = new DatabaseWorkItemService().getWorkItemByJobId(onFx(() -> model.jobIdProperty().get()));
        assertNotNull(stored);
        assertEquals("ORD-1", stored.getOrderId());
        assertEquals(ERecordingType.RestingECG, stored.getRecordingType());
        assertEquals(EWorkItemState.ToRecord, stored.getState());
        assertEquals(recording.getVisit().getId(), stored.getVisit().getId());
    }

    @Test
    void workItemWithoutStartTimeOpensWithAnEmptyStartDate() throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        NewWorkitemModel model = new NewWorkitemModel();
        WorkItem workItem = new WorkItem();
        // Set explicitly, so the case holds whatever start time a new WorkItem begins with.
        workItem.setStartTime(null);
        model.fillModelWithWorkitemData(workItem);
        NewWorkitemActivity activity = new NewWorkitemActivity();
        ActivityTestSupport.enter(activity, model, new ActivityTestSupport.RecordingNavigator());

        // The start picker is told apart by its editor's id, not its own, so all date-picker nodes
        // are collected and filtered; get() fails the test if none matches.
        DatePicker startDate = onFx(() -> content(activity).lookupAll(".date-picker").stream().map(DatePicker.class::cast)
            .filter(picker -> "FromDatePicker".equals(picker.getEditor().getId())).findFirst().get());
        assertNull(onFx(startDate::getValue));
        assertNull(onFx(() -> model.startTimeProperty().get()));
    }

    /** The view scrolls its content, which a scroll pane without a skin does not list as a child. */
    private static Node content(NewWorkitemActivity activity) {
        // The cast requires the view's root node to be a ScrollPane; ids are then looked up in its
        // content.
        return ((ScrollPane) activity.getCurrentView().getNode()).getContent();
    }
}
