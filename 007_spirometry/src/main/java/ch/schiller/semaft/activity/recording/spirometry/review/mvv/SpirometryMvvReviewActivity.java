/*
 * Builds the review screen for a maximal voluntary ventilation (MVV) spirometry recording on a
 * shared SemaSpirometryModel. onCreate runs once and wires the MVV view, the recording detail view
 * and the navigation, trial, PDF, print and store actions to the model. onResume copies the
 * current interpretation templates and spirometry settings into the model and clears the work item
 * lock. onPause uses that lock to decide whether to switch the work item state back. The post flag
 * is derived from the model's post-sample lists and decides which test-switch actions are enabled.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.mvv;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.spiro.report.SpiroReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryMvvView;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryRecordingInfo;
import ch.schiller.semaft.activity.recording.spirometry.review.AddTrialAction;
import ch.schiller.semaft.activity.recording.spirometry.review.StoreSpirometryAction;
import ch.schiller.semaft.activity.recording.spirometry.review.SwitchToFvcAction;
import ch.schiller.semaft.activity.recording.spirometry.review.SwitchToSvcAction;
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
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import static javafx.beans.binding.Bindings.isEmpty;
import static javafx.beans.binding.Bindings.isNotEmpty;

public final class SpirometryMvvReviewActivity extends DirtyActivity<SemaSpirometryModel> {

    /**
     * Filled again from the settings on each resume and bound into the MVV view, so the view sees
     * new templates without being rebuilt.
     */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();
    /**
     * True once any post FVC, SVC or MVV sample exists. It is bound from createPostBinding near
     * the end of onCreate, and the switch-action bindings read it.
     */
    private final BooleanProperty post = new SimpleBooleanProperty();
    /**
     * Kept as a field because saveChanges and the store accelerator both call it. It is only
     * assigned in onCreate, so saveChanges needs onCreate to have run first.
     */
    private StoreSpirometryAction storeSpirometryAction;

    //------------------------------------------------------------------------------------------------------------------

    public SpirometryMvvReviewActivity() {

        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), ERecorderActivities.ReviewSpirometryMvv);
    }

    @Override
    protected void onCreate(final SemaSpirometryModel dataModel, final Navigator navigator) {

        super.onCreate(dataModel, navigator);

        // The recording info gets no second argument here. It is both shown as the info node and
        // registered with the activity.
        final SpirometryRecordingInfo recordingInfo = new SpirometryRecordingInfo(dataModel, null);
        infoNode.set(recordingInfo);
        register(recordingInfo);

        final SpirometryTextBlockProvider textblockProvider = new SpirometryTextBlockProvider();
        // The text blocks handed to the MVV view depend on the custom spirometry acronyms from the
        // interpretation settings, so the provider's acronym list is bound to that setting.
        bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(),
                InterpretationSettings.CUSTOM_SPIROMETRY_ACRONYMS.getItemsProperty());

        final SpirometryMvvView mvvView = new SpirometryMvvView(navigator, ESpirometryMvvReviewViews.MvvView, dataModel);
        bindContentWhenDisplayed(mvvView.getTemplates(), templates);
        bindContentWhenDisplayed(mvvView.getTextBlocks(), textblockProvider.getTextBlocks());
        activityViews.add(mvvView);

        // The detail view gets false as its last argument and shares the same data model as the
        // MVV view.
        activityViews.add(new RecordingDetailReviewView(navigator, ESpirometryMvvReviewViews.RecordingDetailView, dataModel, false));

        //----- DEFINE ACTIONS

        final SwitchToFvcAction fvcAction = new SwitchToFvcAction(navigator, dataModel);
        // In the post phase, FVC is disabled when there is no pre FVC or when a post FVC already
        // exists; otherwise it is disabled as soon as any pre FVC exists. For example, with 2 pre
        // FVC samples and post true from an MVV trial, both isEmpty(pre) and isNotEmpty(post) are
        // false, so FVC is enabled.
        bindWhenDisplayed(fvcAction.disabledProperty(), Bindings.when(post).then(isEmpty(dataModel.getPreFvcSamples()).or(isNotEmpty(dataModel.getPostFvcSamples()))).otherwise(isNotEmpty(dataModel.getPreFvcSamples())));
        activityActions.add(fvcAction);

        final SwitchToSvcAction svcAction = new SwitchToSvcAction(navigator, dataModel);
        // Same rule as the FVC action, applied to the pre and post SVC sample lists.
        bindWhenDisplayed(svcAction.disabledProperty(), Bindings.when(post).then(isEmpty(dataModel.getPreSvcSamples()).or(isNotEmpty(dataModel.getPostSvcSamples()))).otherwise(isNotEmpty(dataModel.getPreSvcSamples())));
        activityActions.add(svcAction);

        // Adding a trial goes back to the MVV recorder activity. The action is given live views of
        // the pre and post MVV samples and the model's events so it sees the current trial counts.
        final AddTrialAction addTrialAction = new AddTrialAction(navigator, dataModel, ERecorderActivities.SpirometryMvvRecorder);
        activityActions.add(addTrialAction);
        bindContentWhenDisplayed(addTrialAction.getPreSamples(), getDataModel().getPreMvvSamples());
        bindContentWhenDisplayed(addTrialAction.getPostSamples(), getDataModel().getPostMvvSamples());
        bindWhenDisplayed(addTrialAction.eventsProperty(), getDataModel().eventsProperty());

        // Print
        final Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(SpiroReportModelConverter.class).convert(dataModel);
        // The supplier converts the model only when a report is requested, so PDFs and printouts
        // reflect the state at that moment. Both PDF actions share this one store service.
        final StorePdfReportService pdfService = new StorePdfReportService();

        final CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.Spirometry, printModelSupplier, pdfService);
        activityActions.add(directPdfAction);
        // Spirometry has no ECG lead configuration, so each report action is bound to a fixed
        // UNDEFINED value.
        bindWhenDisplayed(directPdfAction.leadConfigProperty(), new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED));
        register(directPdfAction);

        final CreatePdfAction selectPdfAction = CreatePdfAction.createSelectAction(ERecordingType.Spirometry, printModelSupplier, pdfService);
        activityActions.add(selectPdfAction);
        bindWhenDisplayed(selectPdfAction.leadConfigProperty(), new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED));
        register(selectPdfAction);

        final PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.Spirometry, printModelSupplier);
        activityActions.add(directPrintAction);
        bindWhenDisplayed(directPrintAction.leadConfigProperty(), new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED));
        register(directPrintAction);

        final PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.Spirometry, printModelSupplier);
        activityActions.add(selectPrintAction);
        bindWhenDisplayed(selectPrintAction.leadConfigProperty(), new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED));
        register(selectPrintAction);

        // Store
        storeSpirometryAction = new StoreSpirometryAction(navigator, dataModel);
        activityActions.add(storeSpirometryAction);
        bindWhenDisplayed(post, createPostBinding(dataModel));

        // The accelerator handler is built from activityActions, so it is created only after every
        // action has been added. Its bar configs come from the layout settings below.
        final PrintAcceleratorHandler printAccelerator = new PrintAcceleratorHandler(activityActions);

        bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
        bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

        // The store accelerator and saveChanges both run the store action with a null event.
        getAccelerators().put(StoreSpirometryAction.KEY_COMBINATION, () -> storeSpirometryAction.handle(null));
        getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onResume() {

        super.onResume();

        // Templates and settings are read on every resume, so changes made in the settings while
        // the activity was paused take effect when it comes back.
        templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.Spirometry));

        getDataModel().showReferenceProperty().set(SpirometryGeneralSettings.SHOW_REFERENCE.get());
        getDataModel().reportTypeProperty().set(SpirometryGeneralSettings.REPORT_TYPE.get());
        getDataModel().svcMvvVolumeProperty().set(SpirometryScaleSettings.SVC_MVV_VOLUME.get());
        getDataModel().svcMvvTimeProperty().set(SpirometryScaleSettings.SVC_MVV_TIME.get());

        // The lock is cleared on every resume, so onPause switches the work item state unless
        // something sets the lock again while the activity is shown.
        getDataModel().workitemStateLockedProperty().set(false);
    }

    @Override
    public void onPause() {

        super.onPause();

        if (!getDataModel().workitemStateLockedProperty().get()) {

            // Passes the model's job id and sync state to WorkItemStateSupport to switch the work
            // item to its to-record state.
            stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
        }
    }

    //------------------------------------------------------------------------------------------------------------------

    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting(){
        return SpirometryMvvReviewLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting(){
        return SpirometryMvvReviewLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    @Override
    public void saveChanges() {

        // Saving through the dirty-activity contract is delegated to the same store action that
        // the button and accelerator use.
        storeSpirometryAction.handle(null);
    }

    private BooleanBinding createPostBinding(final SemaSpirometryModel dataModel) {

        // Each of the three lists is a dependency, so the binding recomputes whenever any of them
        // changes. For example, a single post MVV sample with empty post FVC and SVC lists makes
        // the result true.
        return Bindings.createBooleanBinding(
                () -> dataModel.getPostFvcSamples().size() > 0 || dataModel.getPostSvcSamples().size() > 0 || dataModel.getPostMvvSamples().size() > 0,
                dataModel.getPostFvcSamples(), dataModel.getPostSvcSamples(), dataModel.getPostMvvSamples());
    }
}
