/*
 * Provides a navigation action that launches an external analyzer for the reference file and
 * recording UUID held in the PDF model. The constructor installs a click handler that builds the
 * command line through ExternalAnalyzerUtils and starts it as a separate process without waiting
 * for it. A failed start shows an error dialog and logs every command element with its index. The
 * enabled state is recomputed in onResume from the DoAnalysis privilege and the two model values.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.model.IPdfModel;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PdfExternalAnalyzerAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "ExternalAnalyzerAction";

    private static final Logger LOG = LoggerFactory.getLogger(PdfExternalAnalyzerAction.class);

    private final IPdfModel pdfModel;

    public PdfExternalAnalyzerAction(IPdfModel pdfModel) {
        super(KEY, I18N.translate(PdfExternalAnalyzerAction.class, "PdfExternalAnalyzerAction.Text"),//$NON-NLS-1$
                SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_EXTERNAL));
        this.pdfModel = pdfModel;
        this.getStyleClass().add("navigation-action");
        setEventHandler(event -> {
            // The list is built at click time, so it uses the file and UUID the model holds now,
            // not those present when the action was constructed.
            List<String> commands = ExternalAnalyzerUtils.createCommandList(pdfModel.refFileProperty().get(), pdfModel.recordingUUIDProperty()
                    .get(), true);
            try {
                // start() returns once the process is launched; the returned Process is discarded,
                // so the analyzer runs on independently and its exit is never observed here.
                new ProcessBuilder(commands).start();
            } catch (IOException ex) {
                Dialogs.showError(
                        I18N.translate(PdfExternalAnalyzerAction.class, "ExternalAnalyzerActivity.StartAnalyzerFailed.Title"),//$NON-NLS-1$
                        I18N.translate(PdfExternalAnalyzerAction.class, "ExternalAnalyzerActivity.StartAnalyzerFailed.Text"),//$NON-NLS-1$
                        "StartExternalAnalyzerFailedDialog");//$NON-NLS-1$
                LOG.error("Error starting external application. Command was:");//$NON-NLS-1$
                // Each element is logged on its own line with its index, e.g. "[0] ..." for the
                // executable, so arguments that contain spaces stay distinguishable.
                for (int idx = 0; idx < commands.size(); idx++) {
                    LOG.error("[{}] {}", idx, commands.get(idx));//$NON-NLS-1$
                }
                LOG.error("Exception:", ex);//$NON-NLS-1$
            }
        });
    }

    @Override
    public void onResume() {
        // The disabled flag is set once per resume rather than bound, so changes to the privilege
        // or model while resumed take effect only at the next resume.
        setDisabled(isActionDisabled());
    }

    private boolean isActionDisabled() {
        boolean hasPrivilege = ServiceLookup.<ObservablePrivileges> lookup(ObservablePrivileges.class).get(EPrivilege.DoAnalysis)
                .get();
        // Disabled when the user lacks DoAnalysis or when either the reference file or the
        // recording UUID is null, since both feed the command list.
        return !hasPrivilege || pdfModel.refFileProperty().get() == null || pdfModel.recordingUUIDProperty().get() == null;
    }
}
