/*
 * Tests the rhythm analyser against recordings stored through the database and storage services
 * that RhythmTestEnv starts. storedAndLoaded stores the patient and the recording, fills a
 * SemaRhythmEcgModel and puts it into RhythmTestEnv.nextModel, so the analyser started by the
 * state machine receives that model. The tests then edit the model's event list or open a view,
 * and check the file written back to storage, the visible markers and a range report's curves.
 * They also check the header's age and the event table's first row. The tests that store data use
 * distinct patient ids.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.recording.rhythmecg.report.Report_RECG_10S_RANGE_25MMS_1P;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.rhythmecg.RhythmTestEnv;
import ch.schiller.semaft.activity.recording.rhythmecg.review.RhythmPdfRangeEventHandler;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.time.LocalDate;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rhythm analyser on a stored recording: an added event is saved into the recording's file; the header's age and events. */
class RhythmEcgAnalyzeActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        RhythmTestEnv.start();
    }

    /** Stores the recording and its patient, and loads it into the model the next analyser gets. */
    private static SemaRhythmEcgModel storedAndLoaded(RestingRhythmEcgData data) throws Exception {
        // storeRecording receives both the recording entity and the rhythm data. The save test
        // later reads the file back through the recording's SEMA3 entry.
        new DatabasePatientService().storePatient(data.getRecording().getVisit().getPatient());
        new DatabaseRecordingService().storeRecording(data.getRecording(), data);
        SemaRhythmEcgModel model = new SemaRhythmEcgModel();
        model.fillModelWithRhythmEcgData(data);
        // This must be set before the state machine starts the analyser, because the model factory
        // returns nextModel at that moment.
        RhythmTestEnv.nextModel = model;
        return model;
    }

    @Test
    void savedEventIsWrittenToTheStoredRecordingFile() throws Exception {
        RestingRhythmEcgData data = RhythmTestEnv.rhythmData("RH-2");
        SemaRhythmEcgModel model = storedAndLoaded(data);
        RhythmEcgAnalyzeActivity analyser = new RhythmEcgAnalyzeActivity();

        boolean dirtyAfterSave = RhythmTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, List.of(analyser));
            MutableEventList edited = new MutableEventList();
            // The edited list starts with the current events, so the END_RECORD mark stays and
            // only the manual event at 4000 ms is new. The dirty check right after confirms that
            // setting a new list marks the model as changed.
            edited.addAll(model.latestEventListProperty().get().getEvents());
            edited.add(new StringEvent(EEventType.MANUAL, 4000, "Palpitations"));
            model.latestEventListProperty().set(edited);
            assertTrue(model.dirtyBinding().get());
            // The save action is picked from the analyser's actions by its type and run with a
            // null event. Afterwards the model must no longer be dirty.
            analyser.getActivityActions().stream().filter(UpdateRhythmEcgAction.class::isInstance).findFirst().orElseThrow().handle(null);
            return model.dirtyBinding().get();
        });

        assertFalse(dirtyAfterSave);
        Recording stored = new DatabaseRecordingService().getRecording(data.getRecording().getId());
        // The file is loaded from local storage through the stored recording's SEMA3 entry, so the
        // check covers what was written and not the model in memory.
        RestingRhythmEcgData file = new SemaFileLoader().loadFile(new LocalStorageManager().getLocalStoragePath(
                stored.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3)), RestingRhythmEcgData.class);
        assertTrue(file.getLatestEventList().getEvents(EEventType.MANUAL).stream()
                .anyMatch(e -> e.getTimestamp() == 4000 && "Palpitations".equals(((StringEvent) e).getText())));
    }

    @Test
    void theRhythmViewShowsTheMarkerOfAnEventInItsSpan() throws Exception {
        SemaRhythmEcgModel model = storedAndLoaded(RhythmTestEnv.rhythmData("RH-5"));
        RhythmEcgAnalyzeActivity analyser = new RhythmEcgAnalyzeActivity();

        boolean markerShown = RhythmTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EAnalyzeRecordingActivities.AnalyzeRhythmEcg, List.of(analyser));
            ActivityView<?> rhythmView = analyser.getActivityViews().stream()
                    .filter(v -> v.getViewType() == ERhythmEcgAnalyzeViews.RhythmView).findFirst().orElseThrow();
            // The view is activated and placed in a scene before its node is laid out. applyCss
            // and layout then let lookupAll and isVisible see the markers as drawn.
            analyser.activateView(rhythmView);
            Parent root = rhythmView.getNode();
            new Scene(root, 1200, 800);
            // an event between two samples of the 500 Hz rhythm, well inside the shown span
            MutableEventList edited = new MutableEventList();
            // At 500 Hz the samples fall on even milliseconds, so 4001 lies between the samples at
            // 4000 and 4002. The marker must still be shown.
            edited.add(new StringEvent(EEventType.MANUAL, 4001, "Coughing"));
            model.latestEventListProperty().set(edited);
            root.applyCss();
            root.layout();
            // The test passes if any node with the event-manual style class is visible.
            return root.lookupAll(".event-manual").stream().anyMatch(Node::isVisible);
        });
        assertTrue(markerShown);
    }

    @Test
    void aRangePdfOfALaterRangeDrawsThatRangesSamples() throws Exception {
        SemaRhythmEcgModel model = storedAndLoaded(RhythmTestEnv.rhythmData("RH-6"));
        // the range from 2 s: the PDF's curves start at sample 1000 of the 500 Hz rhythm, the beat at sample 1210 is their 210th
        IReportDataModel range = new RhythmPdfRangeEventHandler(model, new StorePdfReportService(), new PrintRangeTool()) {
            // convertReportModel is called through an anonymous subclass, with a range start of
            // 2000 ms.
            IReportDataModel from2s() {
                return convertReportModel(2000);
            }
        }.from2s();
        // getValue(0, 210) reads the first curve at index 210, which is rhythm sample 1000 + 210 =
        // 1210. Since 1210 % 400 = 10, that sample is the peak of a beat, 1000, so a range built
        // from the start of the rhythm would fail here.
        assertEquals(1000, range.getReportCurves(new Report_RECG_10S_RANGE_25MMS_1P().getKey()).get(0).getValue(0, 210));
    }

    @Test
    void theAgeIsThePatientsAgeAtTheRecordingStart() {
        RestingRhythmEcgData data = RhythmTestEnv.rhythmData("RH-3");
        // The recording starts before this year's birthday, so the age is the difference of the
        // years minus one, which is 55.
        data.getRecording().getVisit().getPatient().setBirthdate(LocalDate.of(1970, 3, 12));
        SemaRhythmEcgModel model = new SemaRhythmEcgModel();
        model.fillModelWithRhythmEcgData(data);
        assertEquals(55, model.ageProperty().get().getYears());
    }

    @Test
    void theEventTableShowsTheEventsKindAndTypedText() throws Exception {
        List<Object> row = RhythmTestEnv.onFx(() -> {
            // The header node is built on its own, without an activity. Its event list is set
            // directly, and the table is read after onResume.
            RhythmEcgEventHeaderNode node = new RhythmEcgEventHeaderNode();
            MutableEventList events = new MutableEventList();
            events.add(new StringEvent(EEventType.MANUAL, 4000, "Palpitations"));
            node.eventListProperty().set(events);
            node.onResume();
            // getCellData(0) of each column gives the first row's values, in column order.
            return ((TableView<?>) node.getContent()).getColumns().stream().map(c -> (Object) c.getCellData(0)).toList();
        });
        // 4000 ms is shown as 00:00:04, the kind is the translated enum name, and the text is the
        // event's own.
        assertEquals(List.of("00:00:04", EnumTranslator.translate(EEventType.MANUAL), "Palpitations"), row);
    }
}
