/*
 * Builds the review screen for an SVC spirometry recording on top of the shared
 * SemaSpirometryModel. onCreate assembles the info bar, the SVC and recording-detail views, and
 * the actions for switching to FVC or MVV, adding a trial, PDF, printing and storing, binding
 * their inputs to the model while the activity is displayed. A post flag, true once any post
 * sample list holds data, decides which switch actions are disabled. onResume copies current
 * settings into the model and unlocks the work-item state. onPause moves the work item to its
 * recording state unless a later activity locked it.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.svc;

import static javafx.beans.binding.Bindings.isEmpty;
import static javafx.beans.binding.Bindings.isNotEmpty;
import static javafx.beans.binding.Bindings.when;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.spiro.report.SpiroReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryRecordingInfo;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometrySvcView;
import ch.schiller.semaft.activity.recording.spirometry.review.AddTrialAction;
import ch.schiller.semaft.activity.recording.spirometry.review.StoreSpirometryAction;
import ch.schiller.semaft.activity.recording.spirometry.review.SwitchToFvcAction;
import ch.schiller.semaft.activity.recording.spirometry.review.SwitchToMvvAction;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.SpirometryTextBlockProvider;
import ch.schiller.semaft.recording.acquire.WorkItemStateSupport;
import ch.schiller.semaft.recording.analyze.PrintAcceleratorHandler;
import ch.schiller.semaft.recording.analyze.report.CreatePdfAction;
import ch.schiller.semaft.recording.analyze.report.PrintAction;
import ch.schiller.semaft.recording.review.RecordingDetailReviewView;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.Navigator;

import java.util.function.Supplier;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class SpirometrySvcReviewActivity extends DirtyActivity<SemaSpirometryModel>
{

  /**
   * Filled on every resume with the spirometry interpretation templates from settings, and
   * mirrored into the SVC view while it is displayed.
   */
  private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
  /**
   * Used only in onPause to switch the work item state.
   */
  private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();
  /**
   * True when any of the post FVC, post SVC or post MVV lists is non-empty; kept in sync by the
   * binding made near the end of onCreate.
   */
  private final BooleanProperty post = new SimpleBooleanProperty();
  /**
   * Set in onCreate; saveChanges and the store key accelerator call it, so both need onCreate to
   * have run first.
   */
  private StoreSpirometryAction storeSpirometryAction;

  public SpirometrySvcReviewActivity()
  {
    super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), ERecorderActivities.ReviewSpirometrySvc);
  }

  @Override
  protected void onCreate(SemaSpirometryModel dataModel, Navigator navigator)
  {
    super.onCreate(dataModel, navigator);

    // InfoBar
    SpirometryRecordingInfo recordingInfo = new SpirometryRecordingInfo(dataModel, null);
    infoNode.set(recordingInfo);
    register(recordingInfo);

    SpirometryTextBlockProvider textblockProvider = new SpirometryTextBlockProvider();

    bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(),
        InterpretationSettings.CUSTOM_SPIROMETRY_ACRONYMS.getItemsProperty());

    // Views
    SpirometrySvcView svcView = new SpirometrySvcView(navigator, ESpirometrySvcReviewViews.SvcView, dataModel);
    bindContentWhenDisplayed(svcView.getTemplates(), templates);
    bindContentWhenDisplayed(svcView.getTextBlocks(), textblockProvider.getTextBlocks());
    activityViews.add(svcView);

    activityViews.add(new RecordingDetailReviewView(navigator, ESpirometrySvcReviewViews.RecordingDetailView, dataModel, false));

    // Actions
    SwitchToFvcAction fvcAction = new SwitchToFvcAction(navigator, dataModel);
    // Before any post samples exist, FVC is disabled once pre FVC samples exist; in the post phase
    // it is disabled if there are no pre FVC samples or post FVC samples already exist. Example:
    // two pre FVC trials, no post FVC, one post SVC gives post true, isEmpty false, isNotEmpty
    // false, so the action is enabled.
    bindWhenDisplayed(fvcAction.disabledProperty(),
        when(post).then(isEmpty(dataModel.getPreFvcSamples()).or(isNotEmpty(dataModel.getPostFvcSamples())))
            .otherwise(isNotEmpty(dataModel.getPreFvcSamples())));
    activityActions.add(fvcAction);

    SwitchToMvvAction mvvAction = new SwitchToMvvAction(navigator, dataModel);
    // Same rule as the FVC action above, applied to the pre and post MVV lists.
    bindWhenDisplayed(mvvAction.disabledProperty(),
        when(post).then(isEmpty(dataModel.getPreMvvSamples()).or(isNotEmpty(dataModel.getPostMvvSamples())))
            .otherwise(isNotEmpty(dataModel.getPreMvvSamples())));
    activityActions.add(mvvAction);

    AddTrialAction addTrialAction = new AddTrialAction(navigator, dataModel, ERecorderActivities.SpirometrySvcRecorder);
    activityActions.add(addTrialAction);
    // The add-trial action receives the pre and post SVC samples and the model's events, so a new
    // trial is added to the matching phase.
    bindContentWhenDisplayed(addTrialAction.getPreSamples(), getDataModel().getPreSvcSamples());
    bindContentWhenDisplayed(addTrialAction.getPostSamples(), getDataModel().getPostSvcSamples());
    bindWhenDisplayed(addTrialAction.eventsProperty(), getDataModel().eventsProperty());

    // Converts the model each time a report is requested, looking up the converter at call time,
    // so reports reflect the current model state.
    Supplier<IReportDataModel> printModelSupplier =
            () -> ServiceLookup.lookup(SpiroReportModelConverter.class).convert(dataModel);

    // One PDF service instance is shared by the direct and the select PDF actions.
    StorePdfReportService pdfService = new StorePdfReportService();
    CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.Spirometry, printModelSupplier, pdfService);
    activityActions.add(directPdfAction);
    register(directPdfAction);

    CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.Spirometry, printModelSupplier, pdfService);
    activityActions.add(selectPdfAction);
    register(selectPdfAction);

    PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.Spirometry, printModelSupplier);
    activityActions.add(directPrintAction);
    register(directPrintAction);

    PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.Spirometry, printModelSupplier);
    activityActions.add(selectPrintAction);
    register(selectPrintAction);

    storeSpirometryAction = new StoreSpirometryAction(navigator, dataModel);
    activityActions.add(storeSpirometryAction);

    // Bound after the switch actions read post in their bindings; the bound value updates them
    // whenever a post list changes.
    bindWhenDisplayed(post, createPostBinding(dataModel));

    // Gets the same action list that already holds all print and PDF actions, with its bar
    // configurations tied to this activity's layout settings.
    PrintAcceleratorHandler printAccelerator = new PrintAcceleratorHandler(activityActions);
    bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
    bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());
    // Both shortcuts call handle with a null event, the same way saveChanges triggers storing.
    getAccelerators().put(StoreSpirometryAction.KEY_COMBINATION, () -> storeSpirometryAction.handle(null));
    getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Settings are re-read on every resume so values changed elsewhere since the last visit reach
    // the views and the model.
    templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.Spirometry));
    getDataModel().showReferenceProperty().set(SpirometryGeneralSettings.SHOW_REFERENCE.get());
    getDataModel().reportTypeProperty().set(SpirometryGeneralSettings.REPORT_TYPE.get());
    getDataModel().svcMvvVolumeProperty().set(SpirometryScaleSettings.SVC_MVV_VOLUME.get());
    getDataModel().svcMvvTimeProperty().set(SpirometryScaleSettings.SVC_MVV_TIME.get());

    // Cleared here so that onPause switches the state unless a following activity sets the lock
    // again.
    getDataModel().workitemStateLockedProperty().set(false);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    if (!getDataModel().workitemStateLockedProperty().get())
    {
      // workitemStateLocked may be set in a subsequent activity
      stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
    }
  }

  @Override
  public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting()
  {
    return SpirometrySvcReviewLayoutSettings.ACTIVITYBAR_LAYOUT;
  }

  @Override
  public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting()
  {
    return SpirometrySvcReviewLayoutSettings.NAVIGATIONBAR_LAYOUT;
  }

  @Override
  public void saveChanges()
  {
    // Storing reuses the store action, so saving from outside and the store button behave the
    // same.
    storeSpirometryAction.handle(null);
  }

  /**
   * Recomputes whenever any of the three post lists changes; example: sizes 0, 1 and 0 give true,
   * and all three empty give false.
   */
  private BooleanBinding createPostBinding(SemaSpirometryModel dataModel)
  {
    return Bindings.createBooleanBinding(() -> dataModel.getPostFvcSamples().size() > 0
        || dataModel.getPostSvcSamples().size() > 0 || dataModel.getPostMvvSamples().size() > 0,
        dataModel.getPostFvcSamples(), dataModel.getPostSvcSamples(), dataModel.getPostMvvSamples());
  }

}
