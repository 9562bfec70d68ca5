/*
 * Builds the PDF analysis activity for one recording held in a SemaPdfModel. onCreate creates a
 * single RecordingSelectionHandler and shares it between the info node and the save-and-next
 * action. It also adds the detail review view and the PDF view, and assembles the action list,
 * adding the external analyzer action only when the license has that option. onStart marks the
 * recording as read and may show the rejected-recording dialog, while onResume writes a
 * view-recording audit message. The bar layouts are read from PdfAnalyzeLayoutSettings.
 */
package ch.schiller.semaft.recording.analyze.pdf;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.PdfFileData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.externalanalyzer.PdfExternalAnalyzerAction;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.recording.analyze.ManualExportAnalyzerAction;
import ch.schiller.semaft.recording.analyze.RecordingReadSupport;
import ch.schiller.semaft.recording.analyze.RecordingRejectedDialog;
import ch.schiller.semaft.recording.analyze.RecordingSelectionHandler;
import ch.schiller.semaft.recording.analyze.RejectRecordingAction;
import ch.schiller.semaft.recording.analyze.SaveAndNextRecordingAction;
import ch.schiller.semaft.recording.review.RecordingDetailReviewView;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Navigator;

public class PdfAnalyzeActivity extends Activity<SemaPdfModel>
{
    public PdfAnalyzeActivity()
    {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.PDF_SYMBOL), EAnalyzeRecordingActivities.AnalyzePdf);
    }

    @Override
    public void onCreate(SemaPdfModel dataModel, Navigator navigator)
    {
        super.onCreate(dataModel, navigator);
        // This one handler instance is given both to the info node and to the save-and-next
        // action, so both work with the same selection handler.
        RecordingSelectionHandler<SemaPdfModel> selectionHandler = new RecordingSelectionHandler<>(dataModel,
                navigator);
        PdfRecordingInfo recordingInfo = new PdfRecordingInfo(dataModel, selectionHandler);
        // The info node's selector menu is enabled only while RecordingSelectorSettings.ENABLED
        // equals true, and the binding is made through bindWhenDisplayed.
        bindWhenDisplayed(recordingInfo.menuEnabledProperty(),
                RecordingSelectorSettings.ENABLED.isEqualTo(Boolean.TRUE));
        infoNode.set(recordingInfo);
        register(recordingInfo);
        activityViews.add(new RecordingDetailReviewView(navigator, EPdfAnalyzeViews.RecordingDetailView, dataModel,
                false));
        PdfView<SemaPdfModel> pdfView = new PdfView<>(EPdfAnalyzeViews.PdfView, navigator, dataModel);
        activityViews.add(pdfView);

        // BackAction is added before all other actions, so it is the first entry in
        // activityActions.
        activityActions.add(new BackAction(navigatorProperty().get(), true));
        RejectRecordingAction<SemaPdfModel> rejectAction = new RejectRecordingAction<>(dataModel, navigator);
        activityActions.add(rejectAction);
        register(rejectAction);
        ManualExportAnalyzerAction<PdfFileData> manualExportAction = new ManualExportAnalyzerAction<>(dataModel);
        activityActions.add(manualExportAction);
        register(manualExportAction);
        // The external analyzer action is offered only when the license service reports the
        // ExternalAnalyzer option; the default activity bar layout in PdfAnalyzeLayoutSettings
        // checks the same option.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalAnalyzer))
        {
            PdfExternalAnalyzerAction externalAction = new PdfExternalAnalyzerAction(dataModel);
            activityActions.add(externalAction);
            register(externalAction);
        }
        // Save-and-next is the last action added, and it receives the same selectionHandler that
        // the info node uses.
        SaveAndNextRecordingAction<SemaPdfModel> saveAndNextAction = new SaveAndNextRecordingAction<>(navigator,
                dataModel, dataModel, null, selectionHandler);
        register(saveAndNextAction);
        activityActions.add(saveAndNextAction);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The recording is marked as read before the rejected-state check, so a rejected recording
        // is still marked read when the activity starts.
        RecordingReadSupport.markRecordingAsRead(getDataModel());
        RecordingRejectedDialog.showRejectDialogIfNeeded(getDataModel().recordingStateProperty().get());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs on every resume, not only at start, so each return to this activity stores
        // another view-recording audit message.
        writeViewRecordingAuditMessage();
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting()
    {
        return PdfAnalyzeLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    @Override
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting()
    {
        return PdfAnalyzeLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    /**
     * Fills new Recording, Visit and Patient objects from the model and links them patient to
     * visit to recording. Only the recording is then handed to the audit message factory.
     */
    private void writeViewRecordingAuditMessage()
    {
        Recording recording = new Recording();
        getDataModel().fillRecordingDataWithModel(recording);
        Visit visit = new Visit();
        getDataModel().fillVisitDataWithModel(visit);
        visit.addRecording(recording);
        Patient patient = new Patient();
        getDataModel().fillPatientDataWithModel(patient);
        patient.addVisit(visit);
        // The audit service is taken from SemaFTServiceLocator, while the message factory comes
        // from ServiceLookup.
        SemaFTServiceLocator
                .getService(IAuditMessageService.class)
                .storeAuditMessage(
                        ServiceLookup.lookup(AuditMessageFactory.class).createViewRecordingAuditMessage(recording));
    }
}
