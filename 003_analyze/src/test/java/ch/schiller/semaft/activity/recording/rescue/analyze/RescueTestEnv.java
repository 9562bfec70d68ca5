package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.sema.SemaFileLoader;
import ch.schiller.ecg.fileformat.sema.SemaFileWriter;
import ch.schiller.license.model.EOption;
import ch.schiller.recording.rescue.report.RescueReportModelConverter;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.services.LoadReportRecordingFunction;
import ch.schiller.semaft.recording.RecordingTestEnv;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.ui.workflow.statemachine.IWorkflowDataModelFactory;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.Map;
import java.util.Set;

/** Test helper: the recording parts' environment with every option, the rescue report's settings, files and converter. */
final class RescueTestEnv extends RecordingTestEnv {
    /** The model the next entered activity gets, as the application's model factory hands it. */
    static WorkflowDataModel nextModel;

    private RescueTestEnv() {
    }

    static synchronized void start() throws Exception {
        if (!firstStart(RescueTestEnv.class)) {
            return;
        }
        startFx();
        ServiceLookup.add(license(EOption.values()));
        station("rescue-storage");
        // a logged-in user with every privilege
        ServiceLookup.add(proxy(ISecuritySubject.class, Map.of("getPrincipal", "tester", "isAuthenticated", true, "hasPermissions", true)));
        database("rescue");
        privileges();
        services();
        // the report settings as the settings initializer registers them (their combined rescue formats)
        ServiceLookup.add(new ReportSettings());
        ServiceLookup.add(new SemaFileLoader());
        ServiceLookup.add(new SemaFileWriter());
        ServiceLookup.add(new RescueReportModelConverter().withLoadRecordingFunction(new LoadReportRecordingFunction()));
        ServiceLookup.add(new StateMachine(Set.of()));
        ServiceLookup.add((IWorkflowDataModelFactory) type -> nextModel);
    }
}
