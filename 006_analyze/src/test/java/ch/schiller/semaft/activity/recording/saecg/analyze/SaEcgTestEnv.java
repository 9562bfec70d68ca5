/*
 * Builds the test environment for the signal-averaged ECG analysis. Each call to start applies the
 * given licence options. Only when firstStart reports a first start for this class does it also
 * set up stand-alone storage and add the user, the acronym provider, the report converter, the
 * privileges, an empty state machine and the medication and work item services to the
 * ServiceLookup.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseMedicationService;
import ch.schiller.persistence.database.jpa.impl.DatabaseWorkItemService;
import ch.schiller.recording.saecg.analyze.SaEcgAcronymProvider;
import ch.schiller.recording.saecg.report.SaEcgReportModelConverter;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.Set;

/** Test helper: the recording parts' environment with the signal-averaged ECG's acronyms and report converter. */
final class SaEcgTestEnv extends RecordingTestEnv {
    private SaEcgTestEnv() {
    }

    /** Starts everything once per test JVM; the licence grants the given options. */
    public static synchronized void start(EOption... options) throws Exception {
        // The licence is applied before the first-start check, so a later call with other options
        // still changes it even though the rest is skipped.
        useLicense(options);
        if (!firstStart(SaEcgTestEnv.class)) {
            return;
        }
        standAlone("semaft-storage", "rec");
        ServiceLookup.add(user());
        ServiceLookup.add(new SaEcgAcronymProvider());
        ServiceLookup.add(new SaEcgReportModelConverter());
        privileges();
        ServiceLookup.add(new StateMachine(Set.of()));
        ServiceLookup.add(new DatabaseMedicationService());
        ServiceLookup.add(new DatabaseWorkItemService());
    }
}
