/*
 * Builds and runs the SaEcg analyze screen around one SemaSaEcgModel. onCreate wires an info node,
 * four views (summary, average, recording detail, PDF), the action bar and two keyboard
 * accelerators to that model. One SaEcgUpdater is shared by the selection handler, the update
 * action and save-and-next, while saveChanges builds a fresh one. During the lifecycle, onStart
 * locks the recording, marks it read and may show the reject dialog. onResume reloads the
 * interpretation templates, resets the display scales from settings and always writes a view audit
 * message. onStop unlocks the recording only when the base class agrees to stop.
 */
package ch.schiller.semaft.activity.recording.saecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.recording.saecg.report.SaEcgReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.SaEcgTextBlockProvider;
import ch.schiller.semaft.recording.analyze.ManualExportAnalyzerAction;
import ch.schiller.semaft.recording.analyze.PrintAcceleratorHandler;
import ch.schiller.semaft.recording.analyze.RecordingLockSupport;
import ch.schiller.semaft.recording.analyze.RecordingReadSupport;
import ch.schiller.semaft.recording.analyze.RecordingRejectedDialog;
import ch.schiller.semaft.recording.analyze.RecordingSelectionHandler;
import ch.schiller.semaft.recording.analyze.RejectRecordingAction;
import ch.schiller.semaft.recording.analyze.SaveAndNextRecordingAction;
import ch.schiller.semaft.recording.analyze.UpdateRecordingAction;
import ch.schiller.semaft.recording.analyze.pdf.PdfView;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.recording.analyze.report.PrintAction;
import ch.schiller.semaft.recording.review.RecordingDetailReviewView;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.saecg.SaEcgScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.Navigator;

import java.util.function.Supplier;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class SaEcgAnalyzeActivity extends DirtyActivity<SemaSaEcgModel>
{
	/**
	 * Refilled in onResume from the SaECG interpretation settings and content-bound into both the
	 * summary and the average view, so one refill updates both editors.
	 */
	private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
	/**
	 * Kept in a field so the update accelerator lambda can reach it; it is only assigned in
	 * onCreate, so the accelerator works only after onCreate has run.
	 */
	private UpdateSaEcgAction updateRecordingAction;

	public SaEcgAnalyzeActivity()
	{
		super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), EAnalyzeRecordingActivities.AnalyzeSaEcg);
	}

	@Override
	protected void onCreate(final SemaSaEcgModel dataModel, final Navigator navigator)
	{
		super.onCreate(dataModel, navigator);

		// The same updater goes to the selection handler, the update action and save-and-next, so
		// switching recordings, updating and save-and-next all write through one instance.
		final SaEcgUpdater updater = new SaEcgUpdater(dataModel);
		final RecordingSelectionHandler<SemaSaEcgModel> selectionHandler = new RecordingSelectionHandler<>(dataModel, navigator, updater);
		final SaEcgRecordingInfo recordingInfo = new SaEcgRecordingInfo(dataModel, selectionHandler);
		// The recording selector menu is enabled while this activity is displayed, and only if the
		// RecordingSelectorSettings.ENABLED setting equals true.
		bindWhenDisplayed(recordingInfo.menuEnabledProperty(), RecordingSelectorSettings.ENABLED.isEqualTo(Boolean.TRUE));
		this.infoNode.set(recordingInfo);
		register(recordingInfo);

		final SaEcgTextBlockProvider textblockProvider = new SaEcgTextBlockProvider();

		//set custom acronyms to text block provider
		bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(), InterpretationSettings.CUSTOM_SAECG_ACRONYMS.getItemsProperty());

		//configure summary view
		final SaEcgSummaryView summaryView = new SaEcgSummaryView(navigator, ESaEcgAnalyzeViews.SummaryView, dataModel);
		// Summary and average views get the same template and text block lists, so their
		// interpretation editors offer identical choices.
		bindContentWhenDisplayed(summaryView.getTemplates(), this.templates);
		bindContentWhenDisplayed(summaryView.getTextBlocks(), textblockProvider.getTextBlocks());
		this.activityViews.add(summaryView);

		//configure average view
		final SaEcgAverageView averageView = new SaEcgAverageView(navigator, ESaEcgAnalyzeViews.AverageView, dataModel);
		bindContentWhenDisplayed(averageView.getTemplates(), this.templates);
		bindContentWhenDisplayed(averageView.getTextBlocks(), textblockProvider.getTextBlocks());
		this.activityViews.add(averageView);

		this.activityViews.add(new RecordingDetailReviewView(navigator, ESaEcgAnalyzeViews.RecordingDetailView, dataModel, true));

		final PdfView<SemaSaEcgModel> pdfView = new PdfView<>(ESaEcgAnalyzeViews.PdfView, navigator, dataModel);
		// Uses bindWhenStarted rather than bindWhenDisplayed, so the PDF view stays disabled for
		// the whole started activity whenever the model reports no PDF.
		bindWhenStarted(pdfView.disableProperty(), dataModel.hasNoPdfBinding());
		this.activityViews.add(pdfView);

		//configure action bar
		this.activityActions.add(new BackAction(this.navigatorProperty().get(), true));

		this.updateRecordingAction = new UpdateSaEcgAction(navigator, updater);
		register(this.updateRecordingAction);
		this.activityActions.add(this.updateRecordingAction);

		final RejectRecordingAction<SemaSaEcgModel> rejectAction = new RejectRecordingAction<>(dataModel, navigator);
		register(rejectAction);
		this.activityActions.add(rejectAction);

		// Export fills its SaEcgData from the model through the method reference, so it reads the
		// model at export time.
		final ManualExportAnalyzerAction<SaEcgData> manualExportAction = new ManualExportAnalyzerAction<>(dataModel, dataModel::fillSaEcgDataWithModel);
		register(manualExportAction);
		this.activityActions.add(manualExportAction);

		//create report actions
		final Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(SaEcgReportModelConverter.class).convert(dataModel);
		// One StorePdfReportService instance serves both the direct and the select PDF action.
		final StorePdfReportService pdfService = new StorePdfReportService();

		// Each report action comes as a direct and a select variant, and each follows the model's
		// lead configuration while displayed.
		final CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.SaECG, printModelSupplier, pdfService);
		bindWhenDisplayed(directPdfAction.leadConfigProperty(), this.getDataModel().leadConfigProperty());
		this.activityActions.add(directPdfAction);
		register(directPdfAction);

		final CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.SaECG, printModelSupplier, pdfService);
		bindWhenDisplayed(selectPdfAction.leadConfigProperty(), this.getDataModel().leadConfigProperty());
		this.activityActions.add(selectPdfAction);
		register(selectPdfAction);

		final PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.SaECG, printModelSupplier);
		bindWhenDisplayed(directPrintAction.leadConfigProperty(), this.getDataModel().leadConfigProperty());
		this.activityActions.add(directPrintAction);
		register(directPrintAction);

		final PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.SaECG, printModelSupplier);
		bindWhenDisplayed(selectPrintAction.leadConfigProperty(), this.getDataModel().leadConfigProperty());
		this.activityActions.add(selectPrintAction);
		register(selectPrintAction);

		final SaveAndNextRecordingAction<SemaSaEcgModel> saveAndNextAction = new SaveAndNextRecordingAction<>(navigator, dataModel, dataModel, updater, selectionHandler);
		register(saveAndNextAction);
		this.activityActions.add(saveAndNextAction);

		// Created after every action has been added, since it is handed the activity's action
		// list; its bar configurations follow the same layout settings this activity exposes.
		final  PrintAcceleratorHandler printAccelerator = new PrintAcceleratorHandler(this.activityActions);
		bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), this.getActivityBarLayoutSetting());
		bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), this.getNavigationBarLayoutSetting());
		// Both accelerators call handle(null), so the handlers receive no event object.
		this.getAccelerators().put(UpdateRecordingAction.KEY_COMBINATION, () -> this.updateRecordingAction.handle(null));
		this.getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
	}

	@Override
	public void onResume()
	{
		// The finally block makes the view audit message get written even if the base resume, the
		// template lookup or a settings read throws.
		try
		{
			super.onResume();
			this.templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.SaECG));

			//reset all scales to the configured settings when entering this activity
			this.getDataModel().averageAmplitudeProperty().set(SaEcgScaleSettings.AVERAGE_AMPLITUDE.get());
			this.getDataModel().averageSpeedProperty().set(SaEcgScaleSettings.AVERAGE_SPEED.get());
			this.getDataModel().filteredAmplitudeProperty().set(SaEcgScaleSettings.FILTERED_AMPLITUDE.get());
			this.getDataModel().filteredSpeedProperty().set(SaEcgScaleSettings.FILTERED_SPEED.get());
			this.getDataModel().magnitudeAmplitudeProperty().set(SaEcgScaleSettings.MAGNITUDE_AMPLITUDE.get());
			this.getDataModel().magnitudeSpeedProperty().set(SaEcgScaleSettings.MAGNITUDE_SPEED.get());
		}
		finally
		{
			writeViewRecordingAuditMessage();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Locking here pairs with the unlock in onStop.
		RecordingLockSupport.lockRecording(this.getDataModel());
		RecordingReadSupport.markRecordingAsRead(this.getDataModel());

		// Whether the reject dialog appears is decided from the recording state current at start.
		RecordingRejectedDialog.showRejectDialogIfNeeded(this.getDataModel().recordingStateProperty().get());
	}

	@Override
	public boolean onStop()
	{
		// When the base class refuses to stop, the recording stays locked and false is passed on,
		// so the activity remains active.
		if (!super.onStop())
		{
			return false;
		}

		RecordingLockSupport.unlockRecording(this.getDataModel());

		return true;
	}

	@Override
	public void saveChanges()
	{
		// Uses a new updater on the current value of the data model property rather than the
		// instance created in onCreate.
		new SaEcgUpdater(this.dataModelProperty().get()).updateRecording();
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting()
	{
		return SaEcgAnalyzeLayoutSettings.ACTIVITYBAR_LAYOUT;
	}

	@Override
	public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting()
	{
		return SaEcgAnalyzeLayoutSettings.NAVIGATIONBAR_LAYOUT;
	}

	private void writeViewRecordingAuditMessage()
	{
		// Builds a Patient, Visit and Recording graph from the model so the recording is linked to
		// its visit and patient; only the recording is handed to the audit factory.
		final Recording recording = new Recording();
		this.getDataModel().fillRecordingDataWithModel(recording);

		final Visit visit = new Visit();
		this.getDataModel().fillVisitDataWithModel(visit);
		visit.addRecording(recording);

		final Patient patient = new Patient();
		this.getDataModel().fillPatientDataWithModel(patient);
		patient.addVisit(visit);

		// The audit service comes from SemaFTServiceLocator, while the message factory comes from
		// ServiceLookup.
		final IAuditMessageService auditMessageService = SemaFTServiceLocator.getService(IAuditMessageService.class);
		auditMessageService.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createViewRecordingAuditMessage(recording));
	}
}
