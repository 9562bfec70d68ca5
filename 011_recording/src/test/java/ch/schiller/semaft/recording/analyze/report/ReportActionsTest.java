/*
 * Drives the report actions of the rhythm analyser in a running test environment and checks what
 * ends up on disk, in the log or in the audit store. A single rhythm model built once in setUp
 * feeds the rhythm reports through the REPORT supplier. resumeAndFire creates and fires actions on
 * the FX thread, and waitWhile then polls their busy state from the test thread. The PDF tests
 * point the export folder at a fresh temporary directory, so the number of files in it shows
 * whether a report was written. The print tests run with no printer and check for the resulting
 * failure instead.
 */
package ch.schiller.semaft.recording.analyze.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.exercise.ExerciseEcgModel;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter;
import ch.schiller.recording.rhythmecg.RhythmEcgModel;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter;
import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.provider.ReportLookup;
import ch.schiller.semaft.recording.review.PdfRangeEventHandler;
import ch.schiller.semaft.recording.review.PrintRangeEventHandler;
import ch.schiller.semaft.base.services.PrintMessageHelper;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.workflow.ActivityAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The report actions of an analyser: a PDF of the recording or of a range, and printing without a printer. */
class ReportActionsTest {

    /**
     * Shared by all tests and read inside the report suppliers; it is filled once in setUp and not
     * changed afterwards.
     */
    private static RhythmEcgModel model;

    @BeforeAll
    static void setUp() throws Exception {
        RecordingTestEnv.start();
        // 10 s of 12 leads at 500 Hz of a rhythm recording of a known patient
        ELeadConfiguration leads = ELeadConfiguration.Standard12;
        // One row per signal of the lead configuration and 5000 samples per row, which at 500 Hz
        // is the 10 s named in the comment above.
        int[][] values = new int[leads.getSignals().size()][5000];
        for (int lead = 0; lead < values.length; lead++) {
            for (int i = 0; i < 5000; i++) {
                // Within each 500-sample second, t runs from -250 to 249, so every row holds one
                // narrow peak per second. At i = 250, t is 0 and the value is 1000. At i = 255, t
                // is 5 and the value is round(1000 * e^-0.5) = 607. Far from the peak, the value
                // rounds to 0.
                int t = i % 500 - 250;
                values[lead][i] = (int) Math.round(1000 * Math.exp(-t * t / 50.0));
            }
        }
        // Patient, visit and recording are linked here, then copied into the model by the three
        // fill calls below.
        Patient patient = new Patient();
        patient.setPatientId("REP-1");
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        // A random ID keeps this recording distinct from any other recording created in the same
        // environment.
        recording.setId(UUID.randomUUID().toString());
        recording.setRecordingType(ERecordingType.RestingRhythm);
        recording.setStartTime(ZonedDateTime.now());
        visit.addRecording(recording);
        model = new RhythmEcgModel();
        model.fillModelWithPatientData(patient);
        model.fillModelWithVisitData(visit);
        model.fillModelWithRecordingData(recording);
        model.leadconfigProperty().set(leads);
        // The sample array is made read-only by cloneReadOnly before it goes into the model; the
        // metadata ties the rows, in order, to the lead signals at 500 Hz.
        model.rhythmSampleDataProperty().set(MutableSampleArray2D.createArray(
                new ISampleList2D.MetaData(SamplingFrequency._500HZ, leads.getSignals(), Resolution.ONE_MICRO), values).cloneReadOnly());
    }

    /**
     * Each call runs a new converter over the shared model, so each action or handler asks for its
     * report model separately.
     */
    private static final Supplier<IReportDataModel> REPORT = () -> new RhythmEcgReportModelConverter().convert(model);

    /**
     * Builds the action and fires it on the FX thread in one step. The lead configuration is set
     * and onResume is called before handle fires it. The action is returned so the test can watch
     * its busy state afterwards.
     */
    private static <A extends AbstractReportFormatAction> A resumeAndFire(Callable<A> create) throws Exception {
        return RecordingTestEnv.onFx(() -> {
            A action = create.call();
            action.leadConfigProperty().set(model.leadconfigProperty().get());
            action.onResume();
            action.handle(null);
            return action;
        });
    }

    /**
     * Polls busy on the FX thread every 100 ms until it returns false or 20 s have passed. It
     * returns silently on timeout, leaving the assertions that follow to report what did not
     * happen.
     */
    private static void waitWhile(Callable<Boolean> busy) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (RecordingTestEnv.onFx(busy) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** The one PDF the direct PDF action of an analyser of the recording type writes to a new export folder. */
    private static Path directPdf(ERecordingType type, Supplier<IReportDataModel> report) throws Exception {
        // A fresh folder per call means any file found in it comes from this action alone; the
        // export path and dialog setting are set before the action is created and fired.
        Path folder = Files.createTempDirectory("report-pdf");
        ReportSettings.DEFAULT_EXPORT_PATH.set(folder.toString());
        ReportSettings.SHOW_FILE_DIALOG.set(false);

        CreatePdfAction action = resumeAndFire(() -> CreatePdfAction.createDirectAction(type, report, new StorePdfReportService()));
        // Waits while the action is still processing or nothing has been written yet, so a PDF
        // that appears only after processing ends is still awaited.
        waitWhile(() -> action.processingProperty().get() || Files.list(folder).count() == 0);

        List<Path> pdfs = Files.list(folder).collect(Collectors.toList());
        // Exactly one file must be present; this method fails if the action wrote none or more
        // than one.
        assertEquals(1, pdfs.size());
        return pdfs.get(0);
    }

    private static String text(Path pdf) throws Exception {
        // Try-with-resources closes the document once its text has been extracted.
        try (PDDocument document = PDDocument.load(pdf.toFile())) {
            return new PDFTextStripper().getText(document);
        }
    }

    @Test
    void directPdfActionWritesTheDefaultReportToTheExportFolder() throws Exception {
        try (PDDocument pdf = PDDocument.load(directPdf(ERecordingType.RestingRhythm, REPORT).toFile())) {
            // Loading the file and counting its pages shows it is a readable PDF with content, not
            // just that some file exists.
            assertTrue(pdf.getNumberOfPages() > 0);
        }
    }

    @Test
    void withOnlyValidatedInterpretationsSetTheReportPrintsTheNewestInterpretationOnceValidated() throws Exception {
        // an exercise ECG with an interpretation typed in its editor, its report model made as the exercise analyser makes it
        ExerciseEcgModel exercise = RecordingTestEnv.onFx(() -> {
            ExerciseEcgModel typed = new ExerciseEcgModel();
            typed.leadconfigProperty().set(ELeadConfiguration.Standard12);
            // The interpretation text has two lines, and the assertion below expects them back in
            // the same order under the Interpretation heading.
            typed.duplicateNewestInterpretationIfNecessary("Sinus rhythm\nNormal exercise test", Set.of());
            return typed;
        });
        Supplier<IReportDataModel> report = () -> new ExerciseEcgReportModelConverter().convert(exercise);
        // Switched on before either PDF is made and switched off in the finally block, so a failed
        // assertion cannot leave it on for later tests.
        InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION.set(true);
        try {
            // While the newest interpretation is not validated, its text must be absent from the
            // report.
            assertFalse(text(directPdf(ERecordingType.ExerciseECG, report)).contains("Sinus rhythm"));

            RecordingTestEnv.onFx(() -> {
                // The report supplier converts the exercise model again for the next PDF, so the
                // second PDF sees the validated state.
                exercise.validateNewestInterpretation();
                return null;
            });
            String text = text(directPdf(ERecordingType.ExerciseECG, report));
            // The PDF text is passed as the failure message, so a mismatch shows what the report
            // actually contained.
            assertTrue(text.contains("Interpretation\nSinus rhythm\nNormal exercise test"), text);
        } finally {
            InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION.set(false);
        }
    }

    @Test
    void rangePdfWritesTheTenSecondStripOfTheChosenRange() throws Exception {
        // Same fresh-folder setup as directPdf, but here the range handler is built directly
        // instead of through an action.
        Path folder = Files.createTempDirectory("range-pdf");
        ReportSettings.DEFAULT_EXPORT_PATH.set(folder.toString());
        ReportSettings.SHOW_FILE_DIALOG.set(false);
        StorePdfReportService pdfService = new StorePdfReportService();
        // Records each start time for which the handler asks for a report model.
        List<Integer> starts = new java.util.ArrayList<>();
        // as the rhythm analysers make it: the report model of the range and a 10 s strip format
        PdfRangeEventHandler handler = new PdfRangeEventHandler(pdfService, new PrintRangeTool()) {
            // Records the start time and returns the shared rhythm report, so the test controls
            // which data the range report holds.
            protected IReportDataModel convertReportModel(int startTime) {
                starts.add(startTime);
                return REPORT.get();
            }
            protected IReportFormat getRangePrintoutFormat() {
                // orElseThrow fails at once if no report with this ID is registered, rather than
                // letting the handler run without a format.
                return ReportLookup.getDefault().getReport("RECG_MANUAL_EVENTS_10S_25MMS_1EPP").orElseThrow();
            }
        };

        RecordingTestEnv.onFx(() -> {
            // handle only starts the work; the PDF is written after it returns, which is why the
            // test waits below.
            handler.handle(null);
            return null;
        });
        // A short pause before polling gives the work time to start first.
        Thread.sleep(300);
        // The wait ends only when the handler is no longer printing, the PDF service is not
        // running and the folder holds at least one file.
        waitWhile(() -> handler.printingProperty().get() || pdfService.isRunning() || Files.list(folder).count() == 0);

        // Exactly one report model was requested, at start time 0.
        assertEquals(List.of(0), starts);
        // Only files ending in .pdf are counted, and there must be exactly one.
        assertEquals(1, Files.list(folder).filter(f -> f.toString().endsWith(".pdf")).count());
    }

    @Test
    void rangePrintWithoutPrinterTellsTheUserAndEnds() throws Exception {
        List<Integer> starts = new java.util.ArrayList<>();
        // Same overrides as in the PDF range test, here on the print handler.
        PrintRangeEventHandler handler = new PrintRangeEventHandler(new PrintRangeTool()) {
            protected IReportDataModel convertReportModel(int startTime) {
                starts.add(startTime);
                return REPORT.get();
            }
            protected IReportFormat getRangePrintoutFormat() {
                return ReportLookup.getDefault().getReport("RECG_MANUAL_EVENTS_10S_25MMS_1EPP").orElseThrow();
            }
        };
        // the print's failure reaches the user through the print messages, which log it
        List<Throwable> printFailures = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Collects the throwable of every record logged through the print messages; the list is
        // copy-on-write because publish may run on another thread while the test thread polls it.
        java.util.logging.Handler failures = new java.util.logging.Handler() {
            public void publish(java.util.logging.LogRecord record) {
                printFailures.add(record.getThrown());
            }
            public void flush() { }
            public void close() { }
        };
        java.util.logging.Logger messages = java.util.logging.Logger.getLogger(PrintMessageHelper.class.getName());
        // Added before the print is fired and removed in finally, so it cannot collect records
        // from later tests.
        messages.addHandler(failures);
        try {
            RecordingTestEnv.onFx(() -> {
                handler.handle(null);
                return null;
            });
            // Waits until printing has stopped and at least one failure has been logged.
            waitWhile(() -> handler.printingProperty().get() || printFailures.isEmpty());
        } finally {
            messages.removeHandler(failures);
        }

        assertEquals(List.of(0), starts);
        // no printer here: the print itself ran and found none
        assertEquals(1, printFailures.size());
        // The single logged throwable must be the not-found exception of the print task.
        assertTrue(printFailures.get(0) instanceof PrintReportService.PrintFormatTask.PrintNotFoundException);
    }

    @Test
    void directPrintWithoutPrinterEndsWithoutAPrintedReport() throws Exception {
        ReportSettings.USE_DEFAULT_PRINTER.set(true);
        // The count is taken before printing, so the check below compares against this test's
        // starting point rather than against zero.
        long auditsBefore = RecordingTestEnv.count("AuditMessage");

        ActivityAction action = resumeAndFire(() -> PrintAction.createDirectAction(ERecordingType.RestingRhythm, REPORT));
        // The pause lets the action become disabled while it works; without it, the wait below
        // could find the action still enabled and end at once.
        Thread.sleep(300);
        // The action becoming enabled again is taken as the end of its work.
        waitWhile(action::isDisabled);

        // no printer here: nothing is printed and no printed report is audited
        assertEquals(auditsBefore, RecordingTestEnv.count("AuditMessage"));
    }
}
