/*
 * Sets up the analyze screen for a rhythm ECG recording by wiring interpretation, detail and PDF
 * views, plus update, filter, reject, export, PDF, print and save-and-next actions, all against
 * one shared SemaRhythmEcgModel. onCreate must run first, because onResume relies on the display
 * filter action it creates. onResume loads scale, filter, event and lead settings into the model
 * and always writes a view-recording audit message. onStart locks the recording, marks it read and
 * may show the reject dialog. onStop releases the lock only when the superclass allows the stop.
 * One RhythmEcgUpdater and one selection handler are shared by the info node, the update action
 * and the save-and-next action.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.leadconfig.DefaultLeadConfig;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.BackAction;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.activity.recording.rhythmecg.review.RhythmMxNView;
import ch.schiller.semaft.activity.recording.rhythmecg.review.RhythmView;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.RecgTextBlockProvider;
import ch.schiller.semaft.recording.acquire.DisplayFilterAction;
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
import ch.schiller.semaft.recording.review.ERhythmMxNViewLayout;
import ch.schiller.semaft.recording.review.RecordingDetailReviewView;
import ch.schiller.semaft.settings.EventTypesSetting;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.ecg.RestingAndRhythmEcgDisplayFilterSettings;
import ch.schiller.semaft.settings.general.RecordingSelectorSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgEventSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class RhythmEcgAnalyzeActivity extends DirtyActivity<SemaRhythmEcgModel> {
  /**
   * Its custom acronyms are bound to the rhythm ECG acronym setting, and its text blocks are bound
   * into every interpretation view added through addInterpretationView.
   */
  private final RecgTextBlockProvider textblockProvider = new RecgTextBlockProvider();
  /**
   * A single list shared by all interpretation views and refilled from the settings on each
   * resume, so every view sees the same templates.
   */
  private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
  /**
   * Kept as a field because the accelerator lambda reads it after onCreate returns; it stays null
   * until onCreate has run.
   */
  private UpdateRhythmEcgAction updateRecordingAction;
  /**
   * Kept as a field because onResume fills its filter list; onResume therefore fails if it is
   * called before onCreate.
   */
  private DisplayFilterAction displayFilterAction;

  public RhythmEcgAnalyzeActivity() {
    super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), EAnalyzeRecordingActivities.AnalyzeRhythmEcg);
  }

  @Override
  public void onCreate(final SemaRhythmEcgModel dataModel, final Navigator navigator) {
    super.onCreate(dataModel, navigator);

    // One updater instance serves the selection handler, the update action and save-and-next, so
    // all of them write the recording through the same model.
    final RhythmEcgUpdater updater = new RhythmEcgUpdater(dataModel);
    final RecordingSelectionHandler<SemaRhythmEcgModel> selectionHandler = new RecordingSelectionHandler<>(dataModel,
        navigator, updater);
    RhythmEcgRecordingInfo recordingInfo = new RhythmEcgRecordingInfo(dataModel, selectionHandler);
    // The recording info menu is enabled only while the recording selector setting equals TRUE.
    bindWhenDisplayed(recordingInfo.menuEnabledProperty(), RecordingSelectorSettings.ENABLED.isEqualTo(Boolean.TRUE));
    infoNode.set(recordingInfo);
    register(recordingInfo);

    // One PDF service is shared by RhythmView and both CreatePdfActions.
    final StorePdfReportService pdfService = new StorePdfReportService();

    bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(),
        InterpretationSettings.CUSTOM_RHYTHM_ECG_ACRONYMS.getItemsProperty());

    // The interpretation views go through addInterpretationView to receive templates and text
    // blocks. The detail and PDF views below are added directly and receive neither.
    addInterpretationView(new RhythmMxNView(navigator, ERhythmEcgAnalyzeViews.Rhythm1xNView,
        ESchillerIcon.ECG_1.createIconLabel(), dataModel, ERhythmMxNViewLayout.OneColumnLayout));
    addInterpretationView(new RhythmMxNView(navigator, ERhythmEcgAnalyzeViews.Rhythm2xNView,
        ESchillerIcon.ECG_2.createIconLabel(), dataModel, ERhythmMxNViewLayout.TwoColumnLayout));
    addInterpretationView(new RhythmView(navigator, ERhythmEcgAnalyzeViews.RhythmView, dataModel, pdfService));
    addInterpretationView(new RhythmEcgEventView(navigator, ERhythmEcgAnalyzeViews.EventView, dataModel));
    activityViews.add(new RecordingDetailReviewView(navigator, ERhythmEcgAnalyzeViews.RecordingDetailView, dataModel, true));

    final PdfView<SemaRhythmEcgModel> pdfView = new PdfView<>(ERhythmEcgAnalyzeViews.PdfView, navigator, dataModel);
    // Keeps the PDF view disabled whenever the model reports that it has no PDF.
    bindWhenStarted(pdfView.disableProperty(), dataModel.hasNoPdfBinding());
    activityViews.add(pdfView);

    updateRecordingAction = new UpdateRhythmEcgAction(navigator, updater);
    register(updateRecordingAction);
    activityActions.add(updateRecordingAction);

    displayFilterAction = new DisplayFilterAction();
    bindWhenDisplayed(displayFilterAction.filteringProperty(), getDataModel().filteringProperty());
    // Bound in both directions, so a choice made in the action reaches the model, and the filter
    // that onResume sets on the model shows up in the action.
    bindBidirectionalWhenDisplayed(displayFilterAction.displayFilterProperty(), getDataModel().displayFilterProperty());
    activityActions.add(displayFilterAction);
    activityActions.add(new BackAction(navigatorProperty().get(), true));

    final RejectRecordingAction<SemaRhythmEcgModel> rejectAction = new RejectRecordingAction<>(
        dataModel, navigator);
    register(rejectAction);
    activityActions.add(rejectAction);

    final ManualExportAnalyzerAction<RestingRhythmEcgData> manualExportAction = new ManualExportAnalyzerAction<>(
        dataModel, dataModel::fillRhythmEcgDataWithModel);
    register(manualExportAction);
    activityActions.add(manualExportAction);

    // Converts lazily on each call, so every PDF or print uses the model as it stands at that
    // moment rather than at creation time.
    final Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(RhythmEcgReportModelConverter.class)
        .convert(dataModel);

    // All four report actions get the same two bindings, so each output follows the model's
    // current lead configuration and selected event types.
    final CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.RestingRhythm, printModelSupplier,
        pdfService);
    bindWhenDisplayed(directPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
    bindContentWhenDisplayed(directPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
    activityActions.add(directPdfAction);
    register(directPdfAction);

    final CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.RestingRhythm, printModelSupplier,
        pdfService);
    bindWhenDisplayed(selectPdfAction.leadConfigProperty(), getDataModel().leadconfigProperty());
    bindContentWhenDisplayed(selectPdfAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
    activityActions.add(selectPdfAction);
    register(selectPdfAction);

    final PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.RestingRhythm, printModelSupplier);
    bindWhenDisplayed(directPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
    bindContentWhenDisplayed(directPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
    activityActions.add(directPrintAction);
    register(directPrintAction);

    final PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.RestingRhythm, printModelSupplier);
    bindWhenDisplayed(selectPrintAction.leadConfigProperty(), getDataModel().leadconfigProperty());
    bindContentWhenDisplayed(selectPrintAction.getSelectedEventTypes(), getDataModel().getSelectedEventTypes());
    activityActions.add(selectPrintAction);
    register(selectPrintAction);

    final SaveAndNextRecordingAction<SemaRhythmEcgModel> saveAndNextAction = new SaveAndNextRecordingAction<>(navigator,
        dataModel, dataModel, updater, selectionHandler);
    register(saveAndNextAction);
    activityActions.add(saveAndNextAction);

    // Built only after every action has been added to activityActions. Its bar configurations
    // follow the same layout settings as the activity.
    final PrintAcceleratorHandler printAccelerator = new PrintAcceleratorHandler(activityActions);
    bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
    bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

    // Accelerators call handle with a null event, so these handlers must cope with a null
    // argument.
    getAccelerators().put(UpdateRecordingAction.KEY_COMBINATION,
        () -> updateRecordingAction.handle(null));
    getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION,
        () -> printAccelerator.handle(null));
  }

  @Override
  public void onResume() {
    // The finally block writes the audit message even when loading a setting throws.
    try {
      super.onResume();
      templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.RestingRhythm));
      // The available filters are set before the selected filter, so the chosen value is among the
      // options the action offers.
      displayFilterAction.getAvailableFilters().setAll(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTERS);
      getDataModel().displayFilterProperty().set(RestingAndRhythmEcgDisplayFilterSettings.DISPLAY_FILTER.get());

      getDataModel().rhythmAmplitudeProperty().set(RhythmEcgScaleSettings.RHYTHM_AMPLITUDE.get());
      getDataModel().rhythmSpeedProperty().set(RhythmEcgScaleSettings.RHYTHM_SPEED.get());
      getDataModel().continuousAmplitudeProperty().set(RhythmEcgScaleSettings.CONTINUOUS_AMPLITUDE.get());
      getDataModel().continuousSpeedProperty().set(RhythmEcgScaleSettings.CONTINUOUS_SPEED.get());
      // Both the default and the selected event types are reset to the configured set on every
      // resume, which discards any earlier selection.
      getDataModel().getDefaultEventTypes().setAll(RhythmEcgEventSettings.EVENT_TYPES.get().getEnumTypes());
      getDataModel().getSelectedEventTypes().setAll(RhythmEcgEventSettings.EVENT_TYPES.get().getEnumTypes());
      // Derives the rhythm lead from the setting, using the model's current lead configuration and
      // the configured lead order. The lead configuration must already be set on the model for
      // this to give the right signal.
      getDataModel().rhythmLeadProperty().set(
          EcgGeneralSettings.RHYTHM1_SETTING.get().getSignalForLeadConfig(//
              getDataModel().leadconfigProperty().get(), //
              EcgGeneralSettings.LEAD_ORDER.get()//
          )//
      );
    } finally {
      writeViewRecordingAuditMessage();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // The recording is locked before it is marked read. The reject dialog then depends on the
    // recording's current state.
    RecordingLockSupport.lockRecording(getDataModel());
    RecordingReadSupport.markRecordingAsRead(getDataModel());
    RecordingRejectedDialog.showRejectDialogIfNeeded(getDataModel().recordingStateProperty().get());
  }

  @Override
  public boolean onStop() {
    // When the superclass refuses to stop, the method returns early and the recording stays
    // locked.
    if (!super.onStop()) {
      return false;
    }
    RecordingLockSupport.unlockRecording(getDataModel());
    return true;
  }

  @Override
  public void saveChanges() {
    // Uses a new updater built on the current data model instead of the one created in onCreate.
    new RhythmEcgUpdater(dataModelProperty().get()).updateRecording();
  }

  @Override
  public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
    return RhythmEcgAnalyzeLayoutSettings.ACTIVITYBAR_LAYOUT;
  }

  @Override
  public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
    return RhythmEcgAnalyzeLayoutSettings.NAVIGATIONBAR_LAYOUT;
  }

  /**
   * The type bound requires a view that is both an ActivityView and an IInterpretationEditorView,
   * so it can be both listed and given templates and text blocks.
   */
  private <T extends ActivityView & IInterpretationEditorView> void addInterpretationView(final T view) {
    bindContentWhenDisplayed(view.getTemplates(), templates);
    bindContentWhenDisplayed(view.getTextBlocks(), textblockProvider.getTextBlocks());
    activityViews.add(view);
  }

  /**
   * Builds a detached patient, visit and recording graph filled from the model, so the recording
   * passed to the audit factory is linked to its visit and patient.
   */
  private void writeViewRecordingAuditMessage() {
    Recording recording = new Recording();
    getDataModel().fillRecordingDataWithModel(recording);
    Visit visit = new Visit();
    getDataModel().fillVisitDataWithModel(visit);
    visit.addRecording(recording);
    Patient patient = new Patient();
    getDataModel().fillPatientDataWithModel(patient);
    patient.addVisit(visit);
    final IAuditMessageService auditMessageService = SemaFTServiceLocator.getService(IAuditMessageService.class);
    auditMessageService.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createViewRecordingAuditMessage(recording));
  }

}
