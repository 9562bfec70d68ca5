/*
 * Drives the spirometry analyser activity against a real recording store. Each test takes a
 * simulated FVC or SVC recording from SpiroTestEnv, stores it with DatabaseRecordingService and
 * fills a SemaSpirometryModel from the same SpirometryData. It then enters
 * SpirometryAnalyzeActivity through a StateMachine. Assertions read the JavaFX nodes, the
 * recording read back from the store, or the PDF files the reports write. Every touch of the model
 * or the UI goes through onFx, which runs the block on the FX thread and hands back its value;
 * calibration and report settings are static, so a value set by one test stays set for the next.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import static ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.recording.spiro.calibration.CalibrationHistory;
import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.recording.spiro.chart.FvcVtChart;
import ch.schiller.recording.spiro.report.SpiroReportModelConverter;
import ch.schiller.recording.spiro.ui.MeasurementTable;
import ch.schiller.reporting.ReportBuilder;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.reporting.provider.ReportLookup;
import ch.schiller.semaft.base.services.LoadReportRecordingFunction;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.spirometry.SpiroTestEnv;
import ch.schiller.semaft.activity.recording.spirometry.acquire.SpirometryRecorderModel;
import ch.schiller.semaft.activity.recording.spirometry.calibration.SpirometryCalibrationSettings;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.text.Text;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The spirometry analyser: a stored recording with its FVC view, edited, saved and left. */
class SpirometryAnalyzeActivityTest {

    @BeforeAll
    static void setUp() throws Exception {
        // Runs once for the class, before any test enters an activity, with the SpiroRecorder
        // option that the spirometry activities need.
        SpiroTestEnv.start(EOption.SpiroRecorder);
        // as the program registers it
        if (ServiceLookup.lookup(SpiroReportModelConverter.class) == null) {
            ServiceLookup.add(new SpiroReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction<>()));
        }
    }

    @Test
    void editedRecordingIsSavedAndLeftWithoutAsking() throws Exception {
        // Collects the recorded FVC and the display name of the connected spirometry device; the
        // calibration element below carries that name as its device.
        var fvc = SpiroTestEnv.recordedFvc();
        String device = SpiroTestEnv.devices().spiroDeviceProperty().get().getDeviceId().getDisplayName();
        // Runs on the FX thread and returns the filled data. It first replaces the whole
        // calibration history with a single element, so it is the only calibration the FVC header
        // can show for this device.
        SpirometryData data = onFx(() -> {
            // the device's last calibration on 5 March 2024 at 14:07: 950 hPa, 22.0 °C and 4500.0 m in tenths, 40 %
            SpirometryCalibrationSettings.HISTORY.set(new CalibrationHistory(List.of(new CalibrationHistoryElement(
                    ZonedDateTime.of(2024, 3, 5, 14, 7, 0, 0, ZoneId.systemDefault()),
                    "admin", 950, 220, 40, 45000, 3000, 0, 3, 3, 1000, 1000, 1000, 1000, 1000, 1000, device, "SimuSpiro-0001", "1"))));
            // The recorder model writes its trials and recording into a fresh SpirometryData; its
            // recording is the one changed and stored below.
            SpirometryData d = fvc.fillSpirometryDataWithModel(new SpirometryData());
            // as the hub hands the recording on to the recorder
            d.setEventList(SpiroTestEnv.fill(new SpirometryRecorderModel(), ERecordingType.Spirometry).createEventList());
            return d;
        });
        Recording recording = data.getRecording();
        // A random id gives each run its own stored recording, so the read-back after the update
        // finds exactly this one.
        recording.setId(UUID.randomUUID().toString());
        // as the recording saver stores it
        recording.setRecordingState(ERecordingState.Stored);
        // A technician and an indication are set so the test can check that both reach the model
        // and survive the save unchanged.
        ResponsiblePerson technician = new ResponsiblePerson();
        technician.setName("Tech");
        recording.setAcquiringTechnician(technician);
        TextBlockDocument indication = new TextBlockDocument();
        indication.setText("dyspnoea");
        indication.setPlainText("dyspnoea");
        recording.setIndicationDocument(indication);
        // Stored before the activity is entered, so the update action has a stored recording to
        // write over and getRecording can read it back.
        new DatabaseRecordingService().storeRecording(recording, data);
        SemaSpirometryModel model = new SemaSpirometryModel();
        // The model is filled from the same data object that was stored, not from a read-back.
        onFx(() -> { model.fillModelWithSpirometryData(data); return null; });
        SpirometryAnalyzeActivity activity = new SpirometryAnalyzeActivity();
        // Enters the analyser with this model; the returned state machine is used later to
        // navigate and to leave.
        StateMachine stateMachine = SpiroTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeSpirometry, activity, model);

        // Read on the FX thread, since both are JavaFX properties of the model.
        assertEquals(List.of("Tech", "dyspnoea"), onFx(() -> Arrays.asList(model.acquiringTechnicianProperty().get(),
                model.indicationProperty().get())), "the stored recording's values reach the model");
        // The first SpirometryFvcView among the activity's views is checked; orElseThrow fails the
        // test if there is none.
        assertFalse(onFx(() -> activity.getActivityViews().stream().filter(v -> v instanceof SpirometryFvcView).findFirst()
                .orElseThrow().disableProperty().get()), "the FVC view shows the stored trial");
        // the FVC view's header, laid out as on screen, shows the calibration conditions and date the recording was made with
        assertEquals(List.of("950", "22", "40", "4500", "05.03.2024 14:07"), onFx(() -> {
            // A node must belong to a Scene before applyCss can style it and before lookups by id
            // find the laid-out labels; the 1200 by 800 size matches the screen. Temperature and
            // altitude are stored in tenths, so 220 is shown as 22 and 45000 as 4500, while
            // pressure and humidity are shown as stored.
            Parent view = (Parent) activity.getCurrentView().getNode();
            new Scene(view, 1200, 800);
            view.applyCss();
            return Stream.of("#PressureLabel", "#TemperatureLabel", "#HumidityLabel", "#AltitudeLabel", "#LastCalibrationLabel")
                    .map(id -> ((Label) view.lookup(id)).getText()).collect(Collectors.toList());
        }));
        // its volume-time chart shows the blow from the full inspiration (volume 0) on, not the tidal breaths before it
        assertEquals(0, onFx(() -> ((FvcVtChart) ((Parent) activity.getCurrentView().getNode()).lookupAll(".spirometry-chart").stream()
                .filter(FvcVtChart.class::isInstance).findFirst().orElseThrow()).getData().get(0).getData().get(0).getYValue().doubleValue()), 0.05);
        // opening it and its details (marked as read, display settings, age) changes no data
        assertTrue(onFx(() -> stateMachine.getNavigator().navigateTo(ESpirometryAnalyzeViews.RecordingDetailView)));
        // Checked right after navigating to the details view, before any edit, so only opening and
        // navigation could have set the dirty flag.
        assertFalse(onFx(() -> model.isDirty()));
        onFx(() -> {
            // Three steps on the FX thread: a comment edit, a duplicated interpretation and then
            // the update action. The action runs last, so it saves both edits.
            model.recordingCommentProperty().set("reviewed");
            // Duplicating the newest interpretation with new text is the edit that, as the
            // assertion below states, moves the recording from Stored to Edited.
            model.duplicateNewestInterpretationIfNecessary("Normal spirometry", Set.of());
            // The update action is found by its key and handled with no event, as a button press
            // would trigger it.
            activity.getActivityActions().stream().filter(a -> UpdateSpirometryAction.KEY.equals(a.getKey())).findFirst()
                    .orElseThrow().handle(null);
            return null;
        });
        // A new service instance reads the recording back from the store, so the values checked
        // are the saved ones, not the in-memory model's.
        Recording saved = new DatabaseRecordingService().getRecording(recording.getId());
        assertEquals(List.of("reviewed", "Tech", "dyspnoea"), Arrays.asList(saved.getComment(),
                saved.getAcquiringTechnician().getName(), saved.getIndicationDocument().getText()));
        assertEquals(ERecordingState.Edited, saved.getRecordingState(), "an edited interpretation makes the recording Edited");
        // leaving after the save asks nothing (a dirty model would open the unsaved-changes dialog here)
        assertFalse(onFx(() -> model.isDirty()), "saved model still dirty");
        // stop returns true only if leaving went ahead; a dialog about unsaved changes would keep
        // it from returning true.
        assertTrue(onFx(stateMachine::stop));
    }

    @Test
    void directPdfWritesTheSpirometryReportWithItsValues() throws Exception {
        // A fresh temporary folder as export path, with the file dialog turned off, makes the
        // direct PDF action write straight there, so the only file in it is this report.
        Path folder = Files.createTempDirectory("spiro-pdf");
        ReportSettings.DEFAULT_EXPORT_PATH.set(folder.toString());
        ReportSettings.SHOW_FILE_DIALOG.set(false);
        // The stored FVC comes from the helper below, unchanged, so the report shows the
        // recorder's own first trial.
        SemaSpirometryModel model = storedFvcModel();
        SpirometryAnalyzeActivity activity = new SpirometryAnalyzeActivity();
        StateMachine stateMachine = SpiroTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeSpirometry, activity, model);

        // The direct PDF action is looked up by DIRECT_KEY and cast, so its processing property
        // can be polled.
        CreatePdfAction pdfAction = onFx(() -> (CreatePdfAction) activity.getActivityActions().stream()
                .filter(a -> CreatePdfAction.DIRECT_KEY.equals(a.getKey())).findFirst().orElseThrow());
        // handle only starts the export; the file appears later, which is why the wait that
        // follows is needed.
        onFx(() -> { pdfAction.handle(null); return null; });
        // the report is written in the background: wait until it is there and its service has ended
        SpiroTestEnv.waitFor(() -> folder.toFile().list().length > 0 && !pdfAction.processingProperty().get(), 20000);
        // Exactly one file is expected, since the folder was empty before the export.
        File[] pdfs = folder.toFile().listFiles();
        assertEquals(1, pdfs.length);
        // try-with-resources closes the loaded PDF even when an assertion inside fails.
        try (PDDocument pdf = PDDocument.load(pdfs[0])) {
            String text = new PDFTextStripper().getText(pdf);
            // The first pre FVC trial's value in the base unit, litres, is what the report prints.
            double fvcLitres = onFx(() -> model.getPreFvcMeasurements().get(0).get(ENumericSignal.SPIRO_FVC).getValueInBaseUnit());
            // The expected text rounds half-up to three decimals and strips trailing zeros, so 4.5
            // is shown as 4.5 and 4.4985 as 4.499. The patient's last name must also appear; the
            // whole text is the failure message.
            assertTrue(text.contains("Muster") && text.contains("FVC: "
                    + BigDecimal.valueOf(fvcLitres).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " l"), text);
        }
        assertTrue(onFx(stateMachine::stop));
    }

    @Test
    void aFormatsPdfShowsTheBestTrialAndTheCurvesOfTheTestItNames() throws Exception {
        // Separate FVC and SVC recordings supply template steps; the step map built from them
        // replaces the FVC data's own map, so one recording carries pre FVC, pre SVC and post FVC
        // trials.
        var fvcRecorder = SpiroTestEnv.recordedFvc();
        var svcRecorder = SpiroTestEnv.recordedSvc();
        SpirometryData fvc = onFx(() -> fvcRecorder.fillSpirometryDataWithModel(new SpirometryData()));
        SpirometryData svc = onFx(() -> svcRecorder.fillSpirometryDataWithModel(new SpirometryData()));
        // three FVC trials of 600, 4498 and 4427 ml, two SVC trials of 4300 and 4496 ml and two post FVC trials of 3900 and 4002 ml, as recorded
        fvc.setStepMap(Map.of(ESpirometryStepType.Pre_FVC, trials(fvc, ESpirometryStepType.Pre_FVC, ENumericSignal.SPIRO_FVC, 600, 4498, 4427),
                ESpirometryStepType.Pre_SVC, trials(svc, ESpirometryStepType.Pre_SVC, ENumericSignal.SPIRO_SVC, 4300, 4496),
                ESpirometryStepType.Post_FVC, trials(fvc, ESpirometryStepType.Pre_FVC, ENumericSignal.SPIRO_FVC, 3900, 4002)));
        // Each step is built by the trials helper from a template step. The post FVC trials are
        // cloned from the Pre_FVC template because that step exists in the FVC data.
        fvc.getRecording().setId(UUID.randomUUID().toString());
        new DatabaseRecordingService().storeRecording(fvc.getRecording(), fvc);
        SemaSpirometryModel model = new SemaSpirometryModel();
        onFx(() -> { model.fillModelWithSpirometryData(fvc); return null; });
        // The best-trial indices are zero-based: 4498 is the largest of 600, 4498 and 4427, at
        // index 1, and 4496 beats 4300, also at index 1.
        assertEquals(List.of(1, 1), onFx(() -> List.of(model.bestPreFvcTrialIndexProperty().get(), model.bestPreSvcTrialIndexProperty().get())),
                "the analyser marks the second trials best");

        // texts holds each report's extracted text; contents holds the raw content stream of each
        // first page.
        List<String> texts = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        // Three report formats, one pass each, in the order the later assertions index them: 0 pre
        // FVC, 1 pre SVC, 2 pre and post FVC.
        for (String key : List.of("FVC_PRE_1PAGE", "SVC_PRE_1PAGE", "FVC_PRE_POST_1PAGE")) {
            Path file = Files.createTempFile("spiro-" + key, ".pdf");
            // Each report is built from the format found by key and from the converter's view of
            // the model, then stored as a PDF in its temp file.
            ReportBuilder.createReport(ReportLookup.getDefault().getReport(key).orElseThrow()).pdf(file)
                    .data(new ReportData(onFx(() -> ServiceLookup.lookup(SpiroReportModelConverter.class).convert(model)), null, List.of())).store();
            try (PDDocument pdf = PDDocument.load(file.toFile())) {
                texts.add(new PDFTextStripper().getText(pdf));
                // ISO-8859-1 maps every byte to one char, so the page's drawing operators can be
                // matched with a regex without any byte being lost or merged.
                contents.add(new String(pdf.getPage(0).getContents().readAllBytes(), StandardCharsets.ISO_8859_1));
            }
        }
        // each format: the values of its test's best trial and that test's curves only (a flow and a volume strip a trial)
        assertTrue(texts.get(0).contains("FVC: 4.498 l") && !texts.get(0).contains("SVC"), texts.get(0));
        assertTrue(texts.get(1).contains("SVC: 4.496 l") && !texts.get(1).contains("FVC"), texts.get(1));
        // split with limit -1 keeps trailing empty parts, so parts minus one counts every Volume
        // label, for example 3 for a text with three. Expected: 3 pre FVC trials, 2 SVC trials,
        // and 3 pre plus 2 post FVC trials.
        assertEquals(List.of(3, 2, 5), texts.stream().map(text -> text.split("Volume", -1).length - 1).collect(Collectors.toList()));
        // a format naming two tests: the values of each test's best trial under its name
        assertTrue(texts.get(2).replaceAll("\\s+", " ").matches(".*PRE FVC FVC: 4.498 l.* POST FVC FVC: 4.002 l.*"), texts.get(2));
        // an FVC trial's strips show its blow, not the tidal breaths before it: the peak flow (PEF) within the first second drawn
        var flow = onFx(() -> ServiceLookup.lookup(SpiroReportModelConverter.class).convert(model)).getReportCurves("FVC_PRE_1PAGE").get(0)
                .getSampleList(EECGSignal.SPIRO_FLOW);
        // The PEF in the base unit, times 1000 and rounded, must equal the highest of the first
        // 100 flow samples; the blow's peak therefore lies among the first samples drawn.
        assertEquals(Math.round(1000 * onFx(() -> model.getPreFvcMeasurements().get(1).get(ENumericSignal.SPIRO_PEF).getValueInBaseUnit())),
                IntStream.range(0, 100).map(flow::getValue).max().getAsInt());
        // and whole: the first flow curve (a point a sample) reaches its strip's top at the PEF only, not along a stretch cut off flat
        String curve = Pattern.compile(" m\n((?:\\S+ \\S+ l\n){100,})").matcher(contents.get(0)).results().findFirst().orElseThrow().group(1);
        // The second number of each "x y l" segment is its height on the page.
        List<Double> heights = Pattern.compile("\\S+ (\\S+) l").matcher(curve).results().map(r -> Double.valueOf(r.group(1))).collect(Collectors.toList());
        // Exactly one point may reach the maximum height; a flat top would give two or more equal
        // maxima.
        assertEquals(1, heights.stream().filter(Collections.max(heights)::equals).count());
        // the analyser's Measurements view in Pre/Post mode: the FVC of the best pre and the best post trial
        SpirometryAnalyzeActivity activity = new SpirometryAnalyzeActivity();
        StateMachine stateMachine = SpiroTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeSpirometry, activity, model);
        // Navigation returns true only when the view change went through; the current view is then
        // the Measurements view.
        assertTrue(onFx(() -> stateMachine.getNavigator().navigateTo(ESpirometryAnalyzeViews.MeasurementsView)));
        // The current view's node is a SplitPane; the table is looked up within its second item.
        MeasurementTable table = onFx(() -> (MeasurementTable) ((SplitPane) activity.getCurrentView().getNode()).getItems().get(1)
                .lookup(".spirometry-measurement-table"));
        // The first three columns are skipped; the remaining two are the best pre and best post
        // trial, expected as 4.50 and 4.00. String.format uses the default locale, the same one
        // the table formats with.
        assertEquals(List.of("Pre " + String.format("%.2f", 4.498), "Post " + String.format("%.2f", 4.002)), onFx(() -> table.getColumns().stream()
                .skip(3).map(c -> c.getText() + " " + c.getCellData(ENumericSignal.SPIRO_FVC)).collect(Collectors.toList())));
        assertTrue(onFx(stateMachine::stop));
    }

    @Test
    void everyColumnOfTheFvcTableShowsItsWholeHeaderAndValuesAsTheModeChanges() throws Exception {
        var fvcRecorder = SpiroTestEnv.recordedFvc();
        SpirometryData fvc = onFx(() -> fvcRecorder.fillSpirometryDataWithModel(new SpirometryData()));
        fvc.setStepMap(Map.of(ESpirometryStepType.Pre_FVC, trials(fvc, ESpirometryStepType.Pre_FVC, ENumericSignal.SPIRO_FVC, 600, 4498, 4427),
                ESpirometryStepType.Post_FVC, trials(fvc, ESpirometryStepType.Pre_FVC, ENumericSignal.SPIRO_FVC, 3900, 4002)));
        fvc.getRecording().setId(UUID.randomUUID().toString());
        new DatabaseRecordingService().storeRecording(fvc.getRecording(), fvc);
        // The data holds three pre and two post FVC trials, so the table starts in Pre/Post mode
        // with columns for both.
        SemaSpirometryModel model = new SemaSpirometryModel();
        onFx(() -> { model.fillModelWithSpirometryData(fvc); return null; });
        SpirometryAnalyzeActivity activity = new SpirometryAnalyzeActivity();
        StateMachine stateMachine = SpiroTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeSpirometry, activity, model);
        // the FVC view laid out narrower than on screen in Pre/Post mode, then switched to Pre, to Post and back to Pre/Post as the user does
        List<List<String>> shown = onFx(() -> {
            Parent view = (Parent) activity.getCurrentView().getNode();
            // 900 pixels is narrower than the 1200 used elsewhere, so column widths get tight
            // enough for text to risk being cut.
            new Scene(view, 900, 800);
            view.applyCss();
            MeasurementTable table = (MeasurementTable) view.lookup(".spirometry-measurement-table");
            List<List<String>> shownTexts = new ArrayList<>();
            // Four rounds: Pre/Post, Pre, Post and Pre/Post again. Each round records two lists
            // and then fires the tool button to move to the next mode.
            for (int i = 0; i < 4; i++) {
                // CSS and layout are applied again in every round, so headers and cells reflect
                // the mode just switched to before they are read.
                view.applyCss();
                view.layout();
                // The first list holds the texts the columns and cells are meant to show.
                shownTexts.add(Stream.concat(table.getColumns().stream().map(c -> c.getText()),
                        table.lookupAll(".table-cell").stream().map(c -> Objects.toString(((Labeled) c).getText(), ""))).collect(Collectors.toList()));
                // The second list holds the Text nodes actually drawn inside headers and cells; a
                // cell without one counts as empty. JavaFX puts an ellipsis into the drawn Text
                // when a label is too narrow, so the two lists differ if any text is cut.
                shownTexts.add(Stream.concat(table.lookupAll(".column-header .label .text").stream(),
                        table.lookupAll(".table-cell").stream().map(c -> c.lookup(".text"))).map(t -> t == null ? "" : ((Text) t).getText()).collect(Collectors.toList()));
                ((Button) view.lookup("#SelectDataTypeTool")).fire();
            }
            return shownTexts;
        });
        // Compares each pair: the intended texts of a round with those drawn in the same round.
        for (int i = 0; i < shown.size(); i += 2) {
            assertEquals(shown.get(i), shown.get(i + 1), "the headers and values shown");
        }
        assertTrue(onFx(stateMachine::stop));
    }

    @Test
    void leavingClearsTheRecordingMarkedAsReadOnOpening() throws Exception {
        SemaSpirometryModel model = storedFvcModel();
        StateMachine stateMachine = SpiroTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeSpirometry, new SpirometryAnalyzeActivity(), model);
        // Exactly one changed recording: the stored one, marked as read when the analyser opened
        // it.
        assertEquals(1, onFx(() -> model.getChangedRecordings().size()), "the unread recording, read on opening, is a changed one");
        assertTrue(onFx(stateMachine::stop));
        // as the leave's converters do after publishing the changed recordings: a later leave publishes only its own
        onFx(() -> { model.reset(); return null; });
        assertTrue(onFx(() -> model.getChangedRecordings().isEmpty()));
    }

    // A recorded FVC stored as new (unread) and the analyser's model filled with it.
    private static SemaSpirometryModel storedFvcModel() throws Exception {
        var fvc = SpiroTestEnv.recordedFvc();
        SpirometryData data = onFx(() -> fvc.fillSpirometryDataWithModel(new SpirometryData()));
        // A fresh id gives every call its own stored recording; its state is left at whatever the
        // recorder set.
        data.getRecording().setId(UUID.randomUUID().toString());
        new DatabaseRecordingService().storeRecording(data.getRecording(), data);
        SemaSpirometryModel model = new SemaSpirometryModel();
        // The model is filled from the in-memory data, not from a read-back of what was stored.
        onFx(() -> { model.fillModelWithSpirometryData(data); return null; });
        return model;
    }

    // The step's trials as recorded, each with the given value of the signal in ml.
    private static SpirometryData.SpirometryStep trials(SpirometryData data, ESpirometryStepType type, ENumericSignal signal, int... ml) {
        // The template step must exist in the data's map for this type, or the next line throws.
        // Every new trial shares the template's first curve.
        SpirometryData.SpirometryStep step = data.getStepMap().get(type);
        // One measurement set is built for each value: ml of 600 and 4498 give two trials with the
        // same curve, whose signal is 600 and 4498 at milli resolution.
        return new SpirometryData.SpirometryStep(Collections.nCopies(ml.length, step.getSampleLists().get(0)), Arrays.stream(ml).mapToObj(v -> {
            // Each set starts as a writable copy of the template's first set, so every other
            // recorded value stays in place while only the given signal is put.
            IMutableMeasurementSet set = step.getMeasurementSets().get(0).cloneWritable();
            set.put(new Measurement(signal, EResolution.MILLI, v));
            // Returned read-only, the form the step's measurement sets are built from here.
            return set.cloneReadOnly();
        }).collect(Collectors.toList()));
    }

    @Test
    void detailsOfARecordingWithDelayedSyncAreReadOnly() throws Exception {
        var fvc = SpiroTestEnv.recordedFvc();
        SpirometryData data = onFx(() -> fvc.fillSpirometryDataWithModel(new SpirometryData()));
        data.getRecording().setId(UUID.randomUUID().toString());
        // SyncDelayed is set before storing, so the stored recording and the filled model both
        // carry it.
        data.getRecording().setSynced(ERecordingSyncState.SyncDelayed);
        new DatabaseRecordingService().storeRecording(data.getRecording(), data);
        SemaSpirometryModel model = new SemaSpirometryModel();
        onFx(() -> { model.fillModelWithSpirometryData(data); return null; });
        SpirometryAnalyzeActivity activity = new SpirometryAnalyzeActivity();
        StateMachine stateMachine = SpiroTestEnv.enter(EAnalyzeRecordingActivities.AnalyzeSpirometry, activity, model);

        // Navigation must succeed first, since the check below reads the details view's node.
        assertTrue(onFx(() -> stateMachine.getNavigator().navigateTo(ESpirometryAnalyzeViews.RecordingDetailView)));
        // The details view's node is a ScrollPane; its content, not the pane itself, must be
        // disabled, so the fields stay visible but cannot be edited.
        assertTrue(onFx(() -> ((ScrollPane) activity.getActivityViews().stream()
                .filter(v -> v.getViewType() == ESpirometryAnalyzeViews.RecordingDetailView).findFirst().orElseThrow()
                .getNode()).getContent().isDisabled()));
        assertTrue(onFx(stateMachine::stop));
    }
}
