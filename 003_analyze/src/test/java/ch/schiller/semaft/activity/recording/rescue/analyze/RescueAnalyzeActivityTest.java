/*
 * Exercises the rescue analyser as the state machine runs it. Each test stores a fresh synthetic
 * recording through rescueData, fills a SemaRescueModel with it, leaves the model in
 * RescueTestEnv.nextModel and starts the AnalyzeRescue activity on the FX thread. It then checks
 * one area: the CC analysis and vital sign views, waveform alignment and scale, or the start of a
 * short recording. Other tests cover event type filters, saving an event edit to the stored file,
 * the error dialog when the file is missing, and the PDF report. The helpers wave and find build
 * signals and locate nodes in a laid-out view.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.persistence.database.jpa.impl.DatabasePatientService;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.storage.LocalStorageManager;
import ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns.VitalSignsChart;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.recording.rescue.report.RescueReportModelConverter;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.recording.analyze.report.PrintAction;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.semaft.settings.rescue.RescueGeneralSettings;
import ch.schiller.ui.event.EventTable;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.PieChart;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rescue analyser as the state machine drives it: created on a loaded rescue recording, started and shown. */
class RescueAnalyzeActivityTest {

    /**
     * The environment starts once for all tests; each test then stores its own recording through
     * rescueData.
     */
    @BeforeAll
    static void setUp() throws Exception {
        RescueTestEnv.start();
    }

    /** A stored rescue recording: two rhythm analyses with a shock between them, two minutes, a heart rate trend at 1 Hz. */
    static RescueData rescueData() throws Exception {
        Patient patient = new Patient();
        patient.setPatientId("R-1");
        patient.setLastname("Muster");
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.Rescue);
        recording.setStartTime(ZonedDateTime.parse("2026-01-05T10:00:00Z"));
        visit.addRecording(recording);
        // Timestamps are in ms: analyses at 0 and 60 s split the recording into two cycles, the
        // shock at 15 s falls in the first, and END_RECORD puts the end at 120 s.
        MutableEventList events = new MutableEventList();
        events.add(new Event(EEventType.AED_ANALYSIS, 0));
        events.add(new Event(EEventType.AED_SHOCK_ADVISED, 8000));
        events.add(new ShockEvent(15000));
        events.add(new Event(EEventType.AED_ANALYSIS, 60000));
        events.add(new Event(EEventType.AED_NO_SHOCK_ADVISED, 68000));
        events.add(new Event(EEventType.END_RECORD, 120000));
        // One heart rate per second for 120 s; integer division raises it by 1 every 4 s, from 70
        // at i = 0 to 70 + 119 / 4 = 99 at i = 119.
        int[] hr = new int[120];
        for (int i = 0; i < hr.length; i++) {
            hr[i] = 70 + i / 4;
        }
        RescueData data = new RescueData();
        data.setRecording(recording);
        data.setEventList(events);
        data.setLeadConfig(ELeadConfiguration.Pads);
        // A one-row array at 1 Hz with resolution ONE, made read-only.
        data.setTrendSampleLists(List.of(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._1HZ,
                List.of(ENumericSignal.HR), Resolution.ONE), new int[][] {hr}).cloneReadOnly()));
        // The pads and defibrillator signals peak at 1000 in micro units, the impedance at 500 in
        // milli units.
        data.setRhythmSampleList(wave(EECGSignal.ECG_II, Resolution.ONE_MICRO, 1000));
        data.setDefiSampleList(wave(EECGSignal.ECG_DEFI, Resolution.ONE_MICRO, 1000));
        data.setImpedanceSampleList(wave(EECGSignal.DEFI_DELTA_Z1, Resolution.ONE_MILLI, 500));
        // The patient is stored before the recording that belongs to it through its visit.
        new DatabasePatientService().storePatient(patient);
        new DatabaseRecordingService().storeRecording(recording, data);
        return data;
    }

    @Test
    void analyserShowsTheCyclesAndTheVitalSignTrendsOfTheRecording() throws Exception {
        SemaRescueModel model = new SemaRescueModel();
        RescueData data = rescueData();
        // the pads were off from 30 s to 40 s: the impedance curve has no valid value there; CPR from 20 s to 58 s, none
        // after the second analysis, compressions of 0.45 ohm at 100/min from 40 s to 58 s
        ((MutableEventList) data.getEventList()).add(new Event(EEventType.CPR_START, 20000));
        ((MutableEventList) data.getEventList()).add(new Event(EEventType.CPR_END, 58000));
        // 250 Hz times 120 s gives 30,000 samples; indexes 7,500 to 9,999 cover 30 s to 40 s and
        // are marked invalid.
        int[] impedance = new int[250 * 120];
        Arrays.fill(impedance, 250 * 30, 250 * 40, ISampleList.INVALID_VALUE);
        for (int i = 250 * 40; i < 250 * 58; i++) {
            // From 40 s to 58 s each period of 150 samples lasts 0.6 s, which is 100 per minute.
            // The value runs from 0 at i = 10,000 up to 450 milliohm, i.e. 0.45 ohm, and back
            // down; outside this span and the gap the samples stay 0.
            impedance[i] = (int) (225 - 225 * Math.cos(2 * Math.PI * (i - 250 * 40) / 150));
        }
        data.setImpedanceSampleList(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._250HZ,
                List.of(EECGSignal.DEFI_DELTA_Z1), Resolution.ONE_MILLI), new int[][] {impedance}).cloneReadOnly());
        model.fillModelWithRescueData(data);
        RescueAnalyzeActivity activity = new RescueAnalyzeActivity();
        // Audit messages are counted before the start, so only those the start writes are
        // compared.
        long auditsBefore = RescueTestEnv.count("AuditMessage");

        // The model is left in the environment before the state machine starts the activity.
        RescueTestEnv.nextModel = model;
        RescueTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EAnalyzeRecordingActivities.AnalyzeRescue, List.of(activity));
            return null;
        });

        // After the start, the current view is the CC analysis view.
        ActivityView<?> ccView = activity.getCurrentView();
        assertTrue(ccView instanceof CCAnalysisView);
        CCAnalysisTable table = find(ccView.getNode(), CCAnalysisTable.class);
        // Two cycles, one per analysis; the first holds the shock delivered at 15 s.
        assertEquals(2, table.getBackingItems().size());
        assertEquals(1, table.getBackingItems().get(0).getShockDeliveredCount());
        // the electrodes-off span shows on the CC timeline and in the times
        assertEquals(1, RescueTestEnv.onFx(() -> ccView.getNode().lookupAll(".cc-rectangle-electrodedisconnected").size()));
        // 30 s to 40 s without valid impedance makes 10 s.
        assertEquals(Duration.ofSeconds(10), model.electrodeDisconnectedDurationProperty().get());
        // the gap counts as no compression: those after it have their own depth
        assertEquals(45, model.compressionDepthProperty().get());
        // compression and no compression are shares of the CPR time, in the measurements as in the pie
        assertEquals(1, model.compressionFactorProperty().get() + model.noCompressionFactorProperty().get(), 1e-9);
        assertEquals(1, find(ccView.getNode(), PieChart.class).getData().stream().mapToDouble(PieChart.Data::getPieValue).sum(), 1e-9);
        // viewing the recording is audited
        assertEquals(auditsBefore + 1, RescueTestEnv.count("AuditMessage"));

        ActivityView<?> vitalSigns = RescueTestEnv.onFx(() -> {
            ActivityView<?> view = activity.getActivityViews().stream()
                    .filter(v -> v.getViewType() == ERescueAnalyzeViews.VitalSignsView).findFirst().orElseThrow();
            activity.activateView(view);
            return view;
        });
        VitalSignsChart hrChart = find(vitalSigns.getNode(), VitalSignsChart.class);
        // the heart rate layer draws all 120 samples, the y range stays within the chart's bounds
        assertEquals(120, hrChart.getLayers().get(0).getSeries().getData().size());
        assertEquals(99.0, hrChart.getLayers().get(0).getMaxValue());

        // every other view opens on the recording too
        for (ActivityView<?> view : activity.getActivityViews()) {
            RescueTestEnv.onFx(() -> {
                activity.activateView(view);
                return null;
            });
            find(view.getNode(), Parent.class);
        }
        // the strips of the waveform view show one time at one x: the first sample of the pads and of the impedance curve
        ActivityView<?> waveform = activity.getActivityViews().stream().filter(AedWaveformView.class::isInstance).findFirst().orElseThrow();
        List<Double> starts = RescueTestEnv.onFx(() -> {
            activity.activateView(waveform);
            waveform.getNode().layout();
            // Only curves holding samples count; each gives the x of its first shown sample, at
            // its start index.
            return waveform.getNode().lookupAll("*").stream().filter(AedWavePane.class::isInstance)
                    .map(pane -> ((AedWavePane) pane).getWidget().getLayeredCanvas().getLayers(ECGCurveLayer.class, true).get(0))
                    .filter(curve -> curve.getSamples() != null).map(curve -> curve.getSamplePoint(curve.getStartIndex()).getX()).toList();
        });
        assertEquals(2, starts.size(), "the pads and the impedance strip");
        assertEquals(starts.get(0), starts.get(1), 0.5, "x of the first sample of the pads and of the impedance strip");
        // a compression of 0.45 ohm (from 45.4 s to 45.7 s) rises 0.45 ohm at the strip's mm per ohm
        List<Double> swing = RescueTestEnv.onFx(() -> waveform.getNode().lookupAll("*").stream().filter(AedWavePane.class::isInstance)
                .map(AedWavePane.class::cast).filter(pane -> pane.getWidget().getCurveGroup().getYAxisScaleUnit() == EScaleUnit.Mm_Per_Ohm)
                .findFirst().map(pane -> {
                    // 45,400 ms is brought into view. Samples 11,350 and 11,425 are 45.4 s and
                    // 45.7 s at 250 Hz, which is 1,350 and 1,425 samples into the compressions, or
                    // 9 and 9.5 periods, where the curve is at 0 and at 450 milliohm.
                    pane.ensureVisibility(45400);
                    ECGCurveLayer curve = pane.getWidget().getLayeredCanvas().getLayers(ECGCurveLayer.class, true).get(0);
                    // Screen y grows downward, so the lower sample's y minus the higher one's is
                    // the rise in pixels; the expected height is 0.45 ohm converted with the
                    // strip's mm per y unit.
                    return List.of(curve.getSamplePoint(11350).getY() - curve.getSamplePoint(11425).getY(),
                            curve.mmToPixelY(0.45 * curve.mmPerYProperty().get()));
                }).orElseThrow());
        // Equal within half a pixel.
        assertEquals(swing.get(1), swing.get(0), 0.5, "height of the compression in pixels");
    }

    @Test
    void anEventOfARecordingShorterThanTheStripOpensTheWaveformAtTheRecordingStart() throws Exception {
        // five seconds of recording, less than the strip of the waveform view shows
        RescueData data = rescueData();
        // Events stop at 5 s: an analysis at 0, a shock advice at 2 s and END_RECORD at 5 s.
        MutableEventList events = new MutableEventList();
        events.add(new Event(EEventType.AED_ANALYSIS, 0));
        events.add(new Event(EEventType.AED_SHOCK_ADVISED, 2000));
        events.add(new Event(EEventType.END_RECORD, 5000));
        data.setEventList(events);
        // 1250 samples at 250 Hz are 5 s; each signal is cut to that length.
        data.setRhythmSampleList(data.getRhythmSampleList().getSubList(0, 1250).cloneReadOnly());
        data.setDefiSampleList(data.getDefiSampleList().getSubList(0, 1250).cloneReadOnly());
        data.setImpedanceSampleList(data.getImpedanceSampleList().getSubList(0, 1250).cloneReadOnly());
        SemaRescueModel model = new SemaRescueModel();
        model.fillModelWithRescueData(data);
        RescueAnalyzeActivity activity = new RescueAnalyzeActivity();
        RescueTestEnv.nextModel = model;
        RescueTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EAnalyzeRecordingActivities.AnalyzeRescue, List.of(activity));
            ActivityView<?> waveform = activity.getActivityViews().stream().filter(AedWaveformView.class::isInstance).findFirst().orElseThrow();
            // The scene gives the waveform view a size of 1200 by 800 for layout.
            new Scene(waveform.getNode(), 1200, 800);
            // as a double click on the advice in the event view does
            model.setNextViewStartTime(2000);
            activity.activateView(waveform);
            waveform.getNode().applyCss();
            waveform.getNode().layout();
            return null;
        });
        // once laid out, the strip cannot be centred on the advice: it starts at the recording's start, not before
        assertEquals(0, RescueTestEnv.onFx(() -> model.startTimeProperty().get()));
    }

    @Test
    void eventTypeBoxesAreTickedForTheShownTypesAndUntickingOneHidesItsEvents() throws Exception {
        SemaRescueModel model = new SemaRescueModel();
        model.fillModelWithRescueData(rescueData());
        RescueAnalyzeActivity activity = new RescueAnalyzeActivity();
        RescueTestEnv.nextModel = model;
        ActivityView<?> eventView = RescueTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EAnalyzeRecordingActivities.AnalyzeRescue, List.of(activity));
            ActivityView<?> view = activity.getActivityViews().stream()
                    .filter(v -> v.getViewType() == ERescueAnalyzeViews.EventView).findFirst().orElseThrow();
            activity.activateView(view);
            return view;
        });
        EventTable table = find(eventView.getNode(), EventTable.class);
        // Only ticked boxes are kept; their text is the event type name, compared with the model's
        // selected types.
        List<CheckBox> ticked = RescueTestEnv.onFx(() -> ((Pane) eventView.getNode().lookup("#EventTypeFilterBox")).getChildren()
                .stream().map(CheckBox.class::cast).filter(CheckBox::isSelected).toList());
        // the types selected from the settings are ticked and shown: the two advices and the shock, not the analyses
        assertEquals(model.getSelectedEventTypes().stream().map(Enum::name).sorted().toList(),
                ticked.stream().map(CheckBox::getText).sorted().toList());
        // Three events pass the filter: the two advices and the shock.
        assertEquals(3, RescueTestEnv.onFx(() -> table.getItems().size()));

        List<EEventType> shown = RescueTestEnv.onFx(() -> {
            // Unticking SHOCK takes the shock out of the table; the advices stay, in time order at
            // 8 s and 68 s.
            ticked.stream().filter(box -> box.getText().equals("SHOCK")).findFirst().orElseThrow().setSelected(false);
            return table.getItems().stream().map(Event::getType).toList();
        });
        assertEquals(List.of(EEventType.AED_SHOCK_ADVISED, EEventType.AED_NO_SHOCK_ADVISED), shown);
    }

    @Test
    void savedEventEditIsWrittenToTheStoredRecordingFile() throws Exception {
        SemaRescueModel model = new SemaRescueModel();
        RescueData data = rescueData();
        model.fillModelWithRescueData(data);
        RescueAnalyzeActivity activity = new RescueAnalyzeActivity();
        RescueTestEnv.nextModel = model;
        RescueTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EAnalyzeRecordingActivities.AnalyzeRescue, List.of(activity));
            // the user adds a manual event, as the add event tool does
            MutableEventList edited = new MutableEventList();
            edited.addAll(model.latestEventListProperty().get().getEvents());
            edited.add(new StringEvent(EEventType.MANUAL, 30000, "Adrenaline"));
            model.latestEventListProperty().set(edited);
            return null;
        });
        assertTrue(model.dirtyBinding().get());

        boolean saved = RescueTestEnv.onFx(() -> {
            UpdateRescueAction save = activity.getActivityActions().stream().filter(UpdateRescueAction.class::isInstance)
                    .map(UpdateRescueAction.class::cast).findFirst().orElseThrow();
            // The save runs inside the same FX block, and the dirty state is read right after it.
            save.handle(null);
            return model.dirtyBinding().get();
        });

        // A successful save clears the dirty state.
        assertFalse(saved);
        Recording stored = new DatabaseRecordingService().getRecording(data.getRecording().getId());
        // The SEMA3 file of the stored recording is loaded from local storage, so the check sees
        // what was written to disk rather than the model.
        RescueData file = new SemaFileLoader().loadFile(new LocalStorageManager().getLocalStoragePath(
                stored.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3)), RescueData.class);
        assertTrue(file.getEventList().getEvents(EEventType.MANUAL).stream()
                .anyMatch(e -> e.getTimestamp() == 30000 && "Adrenaline".equals(((StringEvent) e).getText())));
    }

    @Test
    void savingAnEditWithoutTheRecordingFileFailsWithAnErrorAndKeepsTheEdit() throws Exception {
        RescueData data = rescueData();
        // the recording is known to the database, its file is not
        data.getRecording().getRecordingFiles().clear();
        new DatabaseRecordingService().storeRecording(data.getRecording(), null);
        SemaRescueModel model = new SemaRescueModel();
        model.fillModelWithRescueData(data);
        RescueAnalyzeActivity activity = new RescueAnalyzeActivity();
        RescueTestEnv.nextModel = model;
        List<String> dialogs = new ArrayList<>();

        boolean dirtyAfterSave = RescueTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EAnalyzeRecordingActivities.AnalyzeRescue, List.of(activity));
            MutableEventList edited = new MutableEventList();
            edited.addAll(model.latestEventListProperty().get().getEvents());
            edited.add(new StringEvent(EEventType.MANUAL, 30000, "Adrenaline"));
            model.latestEventListProperty().set(edited);
            // the user confirms the error dialog
            Platform.runLater(() -> Window.getWindows().stream().filter(Window::isShowing).toList().forEach(window -> {
                dialogs.add(window.getScene().getRoot().getId());
                ((Stage) window).close();
            }));
            activity.getActivityActions().stream().filter(UpdateRescueAction.class::isInstance).findFirst().orElseThrow().handle(null);
            return model.dirtyBinding().get();
        });

        // The failed save keeps the edit, so the model is still dirty.
        assertTrue(dirtyAfterSave);
        // Exactly one dialog showed, the update error dialog.
        assertEquals(List.of("UpdateRecordingErrorDialog"), dialogs);
    }

    @Test
    void pdfActionWritesTheRescueReportOfTheShownRecording() throws Exception {
        SemaRescueModel model = new SemaRescueModel();
        model.fillModelWithRescueData(rescueData());
        RescueAnalyzeActivity activity = new RescueAnalyzeActivity();
        // Reports go to a temporary folder, without a file dialog.
        Path folder = Files.createTempDirectory("rescue-pdf");
        ReportSettings.DEFAULT_EXPORT_PATH.set(folder.toString());
        ReportSettings.SHOW_FILE_DIALOG.set(false);
        RescueTestEnv.nextModel = model;
        long auditsBefore = RescueTestEnv.count("AuditMessage");

        CreatePdfAction pdfAction = RescueTestEnv.onFx(() -> {
            ServiceLookup.lookup(StateMachine.class).start(EAnalyzeRecordingActivities.AnalyzeRescue, List.of(activity));
            // the one-lead defibrillator recording finds the rescue formats: print and PDF are offered
            assertTrue(activity.getActivityActions().stream().filter(a -> a instanceof PrintAction || a instanceof CreatePdfAction)
                    .noneMatch(a -> a.isDisabled()));
            // Of the PDF actions, the one with the direct key is fired.
            CreatePdfAction action = activity.getActivityActions().stream().filter(CreatePdfAction.class::isInstance)
                    .map(CreatePdfAction.class::cast).filter(a -> CreatePdfAction.DIRECT_KEY.equals(a.getKey())).findFirst().orElseThrow();
            action.handle(null);
            return action;
        });
        // the converter the actions use follows the analyser's rate limits while it is shown
        assertEquals(RescueGeneralSettings.MAX_COMP_RATE_THRESHOLD.get(),
                ServiceLookup.lookup(RescueReportModelConverter.class).maxCompRateThresholdProperty().get());
        // Polls every 100 ms for up to 20 s until a PDF exists and the action has stopped
        // processing; the processing flag is read on the FX thread.
        long end = System.currentTimeMillis() + 20000;
        while ((pdfs(folder).isEmpty() || RescueTestEnv.onFx(() -> pdfAction.processingProperty().get())) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }

        List<Path> pdfs = pdfs(folder);
        // Exactly one PDF, and its text must contain the one-page rescue summary title.
        assertEquals(1, pdfs.size());
        try (PDDocument document = PDDocument.load(pdfs.get(0).toFile())) {
            assertTrue(new PDFTextStripper().getText(document).contains("RESCUE SUMMARY 1PAGE"));
        }
        // viewing and writing the report are audited
        assertEquals(auditsBefore + 2, RescueTestEnv.count("AuditMessage"));
    }

    /**
     * The directory stream is closed by try-with-resources; only names ending in .pdf are
     * returned.
     */
    private static List<Path> pdfs(Path folder) throws Exception {
        try (var files = Files.list(folder)) {
            return files.filter(f -> f.toString().endsWith(".pdf")).toList();
        }
    }

    /** Two minutes of one signal at 250 Hz, a peak every 800 ms. */
    static IImmutableSampleList2D wave(ISignal signal, Resolution resolution, int peak) {
        // 30,000 samples: 250 Hz for 120 s.
        int[] values = new int[250 * 120];
        for (int i = 0; i < values.length; i++) {
            // A beat every 200 samples, i.e. 800 ms. The first 10 samples form a triangle peaking
            // at sample 5; for a peak of 1000 they give 0 at 0, 1000 at 5 and 200 at 9. All other
            // samples are 0.
            int fromBeat = i % 200;
            values[i] = fromBeat < 10 ? peak - Math.abs(fromBeat - 5) * peak / 5 : 0;
        }
        return MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._250HZ, List.of(signal), resolution),
                new int[][] {values}).cloneReadOnly();
    }

    /** The first node of the type in the shown view. */
    static <T> T find(Parent root, Class<T> type) throws Exception {
        // Runs on the FX thread, and a root outside any scene gets a 1200 by 800 one so CSS and
        // layout apply. If no node matches, orElseThrow throws. Because lookupAll includes the
        // root, the root itself is returned when it already has the type.
        return RescueTestEnv.onFx(() -> {
            if (root.getScene() == null) {
                new Scene(root, 1200, 800);
            }
            root.applyCss();
            root.layout();
            return root.lookupAll("*").stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
        });
    }
}
