/*
 * Tests the rhythm review that follows an acquisition: its views, storing, discarding, a range PDF
 * and a tool that depends on the licence. The tests build a SemaRhythmEcgModel from
 * RhythmTestEnv.rhythmData, put it into RhythmTestEnv.nextModel and start the review through the
 * shared state machine. They then drive views and actions and check the database, the stored SEMA3
 * file, a PDF in a temporary export folder or the scene graph. Storing and PDF writing end later
 * than the calls that start them, so those tests poll with a 20 s limit. The licence test changes
 * the shared granted options and restores them at the end.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.review;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.fx.components.wavewidget.tool.CreateRestingEcgIntervalTool;
import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.recording.rhythmecg.report.IRhythmEcgReportModel;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.settings.ecg.RestingAndRhythmEcgDisplayFilterSettings;
import ch.schiller.semaft.settings.reports.ERangePrintoutFormat;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.rhythmecg.RhythmTestEnv;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.recording.review.StoreRecordingAction;
import ch.schiller.ui.chart.HeartRateChart;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javafx.scene.Parent;
import javafx.scene.Scene;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rhythm review right after an acquisition: its views show the recording, the store action stores it. */
class RhythmEcgReviewActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        RhythmTestEnv.start();
    }

    @Test
    void reviewShowsTheRhythmAndStoresTheRecording() throws Exception {
        SemaRhythmEcgModel model = new SemaRhythmEcgModel();
        // RH-1 is used only in this test, so the patient lookup after storing finds this test's
        // recording at visit 0, recording 0.
        model.fillModelWithRhythmEcgData(RhythmTestEnv.rhythmData("RH-1"));
        // the heart rate trend the recorder hands on: 75/min for ten seconds
        model.hrTrendSampleDataProperty().set(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._1HZ,
                List.of(ENumericSignal.HR), Resolution.ONE), new int[][] {{75, 75, 75, 75, 75, 75, 75, 75, 75, 75}}).cloneReadOnly());
        // the display filter the rhythm recorder hands on
        model.displayFilterProperty().set(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTER.get());
        RhythmEcgReviewActivity review = new RhythmEcgReviewActivity();
        // This is set before the state machine starts the review, because the model factory
        // returns nextModel then.
        RhythmTestEnv.nextModel = model;
        // The count is taken before storing so that the wait below can detect the new row.
        long recordingsBefore = RhythmTestEnv.count("Recording");
        StateMachine machine = ServiceLookup.lookup(StateMachine.class);
        RhythmTestEnv.onFx(() -> {
            machine.start(ERecorderActivities.ReviewRhythmEcg, List.of(review));
            // the recorder was entered from the rhythm analyser's side of the program
            machine.initialActivityTypeProperty().set(EAnalyzeRecordingActivities.AnalyzeRhythmEcg);
            return null;
        });

        // Every view is activated in turn and laid out before the chart lookup. A scene is created
        // only when the node has none, because a JavaFX node can be the root of just one scene.
        for (ActivityView<?> view : review.getActivityViews()) {
            RhythmTestEnv.onFx(() -> {
                review.activateView(view);
                Parent root = view.getNode();
                if (root.getScene() == null) {
                    new Scene(root, 1200, 800);
                }
                root.applyCss();
                root.layout();
                return null;
            });
        }
        // the review's heart rate chart draws the trend
        assertTrue(RhythmTestEnv.onFx(() -> review.getActivityViews().stream().flatMap(v -> v.getNode().lookupAll(".heart-rate-chart").stream())
                .anyMatch(c -> ((HeartRateChart) c).getChart().getData().get(0).getData().size() == 10)));

        RhythmTestEnv.onFx(() -> {
            // The store action runs with a null event. The count is then polled every 50 ms for up
            // to 20 s, and the equals check after that fails if storing took longer or added more
            // than one row.
            review.getActivityActions().stream().filter(StoreRecordingAction.class::isInstance).findFirst().orElseThrow().handle(null);
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        while (RhythmTestEnv.count("Recording") == recordingsBefore && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(recordingsBefore + 1, RhythmTestEnv.count("Recording"));
        Patient patient = new DatabasePatientService().getPatientByPatientID("RH-1");
        // the stored file holds the recorded events
        RestingRhythmEcgData file = new SemaFileLoader().loadFile(new LocalStorageManager().getLocalStoragePath(patient.getVisits().get(0)
                .getRecordings().get(0).getSingleRecordingFileByFileFormat(EFileFormat.SEMA3)), RestingRhythmEcgData.class);
        // Both checks read the stored file: the ten trend samples, and the single END_RECORD mark
        // at 10000 from rhythmData.
        assertEquals(10, file.getTrendSampleLists().get(0).getSampleCount());
        assertEquals(List.of(10000), file.getLatestEventList().getEvents(EEventType.END_RECORD).stream().map(Event::getTimestamp).toList());
    }

    /** Discard drops what was edited in the review, such as an interpretation added there. */
    @Test
    void discardDropsAnInterpretationAddedInTheReview() throws Exception {
        SemaRhythmEcgModel model = new SemaRhythmEcgModel();
        model.fillModelWithRhythmEcgData(RhythmTestEnv.rhythmData("RH-3"));
        List<Interpretation> left = RhythmTestEnv.onFx(() -> {
            // The interpretation is added and discarded inside the same onFx block.
            // DiscardRhythmEcgAction gets null as its first argument and is used only for
            // discardChanges.
            model.addInterpretation(new Interpretation());
            new DiscardRhythmEcgAction(null, model).discardChanges();
            return List.copyOf(model.getInterpretations());
        });
        // rhythmData sets no interpretations, so an empty list shows that the added one was
        // dropped.
        assertEquals(List.of(), left);
    }

    @Test
    void rangePdfOfTheRhythmStripIsWrittenWithItsRangeMarker() throws Exception {
        // The export goes to a new temporary folder with the file dialog turned off, so the PDF is
        // written without user input. The chosen 10 s, 25 mm/s, 1 page format decides the title
        // text checked at the end.
        Path exportDir = Files.createTempDirectory("rhythm-pdf");
        ReportSettings.DEFAULT_EXPORT_PATH.set(exportDir.toString());
        ReportSettings.SHOW_FILE_DIALOG.set(false);
        ReportSettings.RANGE_PRINTOUT_FORMAT.set(ERangePrintoutFormat._10s_25mms_1p);
        RestingRhythmEcgData data = RhythmTestEnv.rhythmData("RH-3");
        // The patient and recording are stored first, as in the analyser tests, so the PDF handler
        // works on a recording that exists in the database.
        new DatabasePatientService().storePatient(data.getRecording().getVisit().getPatient());
        new DatabaseRecordingService().storeRecording(data.getRecording(), data);
        SemaRhythmEcgModel model = new SemaRhythmEcgModel();
        model.fillModelWithRhythmEcgData(data);
        RhythmPdfRangeEventHandler pdfRange = new RhythmPdfRangeEventHandler(model, new StorePdfReportService(), new PrintRangeTool());

        // the range's only manual event marks its middle
        IRhythmEcgReportModel report = (IRhythmEcgReportModel) pdfRange.convertReportModel(2000);
        // With a range start of 2000 ms and a 10 s range, the middle is 2000 + 5000 = 7000 ms into
        // the recording. The expected value adds this to startTimeProperty, so the report's event
        // times are the recording start plus the offset.
        assertEquals(List.of(model.startTimeProperty().get() + 7000),
                report.getEventList().getEvents(EEventType.MANUAL).stream().map(Event::getTimestamp).toList());

        RhythmTestEnv.onFx(() -> {
            pdfRange.handle(null);
            return null;
        });
        // the PDF is written in the background: wait until it can be read
        Path pdf = exportDir.resolve("none");
        String text = null;
        long end = System.currentTimeMillis() + 20000;
        // Each pass sleeps 100 ms, takes the first .pdf in the folder and tries to extract its
        // text. A file that is still being written also fails to load and is retried, and the loop
        // ends once text is set or after 20 s.
        while (text == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            try (var files = Files.list(exportDir)) {
                pdf = files.filter(f -> f.toString().endsWith(".pdf")).findFirst().orElse(pdf);
            }
            try (PDDocument document = PDDocument.load(pdf.toFile())) {
                text = new PDFTextStripper().getText(document);
            } catch (IOException notYetWritten) {
                // keep waiting
            }
        }
        // text is passed as the failure message, so a timeout shows null and a PDF without the
        // title shows its content.
        assertTrue(text != null && text.contains("Rhythm 10 s, 25 mm/s, 1 page"), text);
    }

    @Test
    void restingFromRhythmToolIsOfferedOnlyWithItsLicenceOption() throws Exception {
        // granted is static and shared with the other tests through RhythmTestEnv, so the finally
        // block restores all options even when an assertion fails.
        try {
            // All options except CreateRestingFromRhythm must hide the tool, and all options must
            // show it.
            assertFalse(restingToolShown(EnumSet.complementOf(EnumSet.of(EOption.CreateRestingFromRhythm))));
            assertTrue(restingToolShown(EnumSet.allOf(EOption.class)));
        } finally {
            RhythmTestEnv.granted = EnumSet.allOf(EOption.class);
        }
    }

    private static boolean restingToolShown(Set<EOption> options) throws Exception {
        // granted is set before the review starts, so the licence, which reads granted through its
        // supplier, sees these options when the view is built.
        RhythmTestEnv.granted = options;
        SemaRhythmEcgModel model = new SemaRhythmEcgModel();
        model.fillModelWithRhythmEcgData(RhythmTestEnv.rhythmData("RH-4"));
        model.displayFilterProperty().set(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTER.get());
        RhythmEcgReviewActivity review = new RhythmEcgReviewActivity();
        RhythmTestEnv.nextModel = model;
        return RhythmTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(ERecorderActivities.ReviewRhythmEcg, List.of(review));
            // Only the rhythm view is activated, and the tool is searched for under its node.
            ActivityView<?> rhythmView = review.getActivityViews().stream()
                    .filter(v -> v.getViewType() == ERhythmReviewViews.RhythmView).findFirst().orElseThrow();
            review.activateView(rhythmView);
            Parent root = rhythmView.getNode();
            new Scene(root, 1200, 800);
            root.applyCss();
            // lookupAll with "*" walks the whole styled subtree, and any node that is a
            // CreateRestingEcgIntervalTool counts as the tool being offered.
            return root.lookupAll("*").stream().anyMatch(CreateRestingEcgIntervalTool.class::isInstance);
        });
    }
}
