/*
 * Sets up, once per test run, the shared services that the rhythm ECG tests look up, and builds
 * synthetic rhythm recordings for them. start registers a licence, a station, a security subject,
 * the database, the SEMA file loader and writer, the report converter, a state machine, a window
 * and a model factory in ServiceLookup. Tests set nextModel before starting an activity, because
 * the factory hands every request that one model. The licence reads the mutable granted set, so
 * tests can change the options between activities.
 */
package ch.schiller.semaft.activity.recording.rhythmecg;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.sema.SemaFileWriter;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter;
import ch.schiller.semaft.base.services.LoadReportRecordingFunction;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Test helper: the recording parts' environment with the rhythm ECG's files and report converter, a rhythm to record. */
public final class RhythmTestEnv extends RecordingTestEnv {
    /** The model the next entered activity gets, as the application's model factory hands it. */
    public static WorkflowDataModel nextModel;
    /** The options the test's licence grants. */
    public static Set<EOption> granted = EnumSet.allOf(EOption.class);

    /**
     * Holds only static members and is never instantiated.
     */
    private RhythmTestEnv() {
    }

    public static synchronized void start() throws Exception {
        // Both test classes call start from their BeforeAll. When firstStart reports an earlier
        // start, the registration is skipped, so services are not added twice to the shared
        // lookup.
        if (!firstStart(RhythmTestEnv.class)) {
            return;
        }
        startFx();
        // The lambda reads granted each time it is called instead of capturing the set it holds
        // now. A test that reassigns granted therefore changes the options the licence sees from
        // then on.
        ServiceLookup.add(license(() -> granted));
        station("rhythm-storage");
        // a logged-in user with every privilege
        ServiceLookup.add(proxy(ISecuritySubject.class, Map.of("getPrincipal", "tester", "isAuthenticated", true, "hasPermissions", true)));
        database("rhythm");
        privileges();
        services();
        ServiceLookup.add(new SemaFileLoader());
        ServiceLookup.add(new SemaFileWriter());
        ServiceLookup.add(new RhythmEcgReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));
        ServiceLookup.add(new StateMachine(Set.of()));
        // the main window without a header: storing runs without a progress indicator
        ServiceLookup.add(window(null));
        // The factory ignores the requested type and returns whatever nextModel holds at that
        // moment, including null if no test has set it.
        ServiceLookup.add((IWorkflowDataModelFactory) type -> nextModel);
    }

    /** Ten seconds of a 12-lead rhythm at 500 Hz, a beat every 800 ms, with its patient and an event list. */
    public static RestingRhythmEcgData rhythmData(String patientId) {
        Patient patient = new Patient();
        patient.setPatientId(patientId);
        patient.setLastname("Muster");
        Visit visit = new Visit();
        patient.addVisit(visit);
        Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingRhythm);
        recording.setStartTime(ZonedDateTime.parse("2026-01-05T10:00:00Z"));
        visit.addRecording(recording);
        List<ISignal> leads = ELeadConfiguration.Standard12.getSignals();
        // 5000 samples per lead at 500 Hz give the ten seconds, and the same curve is written into
        // every lead.
        int[][] values = new int[leads.size()][5000];
        for (int[] lead : values) {
            for (int i = 0; i < lead.length; i++) {
                // A beat starts every 400 samples, which is 800 ms at 500 Hz. Its first 20 samples
                // form a triangle that peaks at 1000 at sample 10 and falls to 100 at sample 19.
                // For example, sample 1210 is 10 into its beat and gives 1000, sample 1205 gives
                // 1000 - 5*100 = 500, and sample 1230 is past the triangle and gives 0.
                int fromBeat = i % 400;
                lead[i] = fromBeat < 20 ? 1000 - Math.abs(fromBeat - 10) * 100 : 0;
            }
        }
        MutableEventList events = new MutableEventList();
        // The end mark at 10000 matches 5000 samples at 2 ms each. The review test expects exactly
        // this one END_RECORD event in the stored file.
        events.add(new Event(EEventType.END_RECORD, 10000));
        RestingRhythmEcgData data = new RestingRhythmEcgData();
        data.setRecording(recording);
        data.setLeadConfig(ELeadConfiguration.Standard12);
        data.setEventList(events);
        // The metadata carries the frequency, the lead list and the resolution, and the int values
        // are read in the ONE_MICRO resolution.
        data.setRhythmSampleList(MutableSampleArray2D.createArray(new ISampleList2D.MetaData(SamplingFrequency._500HZ, leads,
                Resolution.ONE_MICRO), values).cloneReadOnly());
        return data;
    }
}
