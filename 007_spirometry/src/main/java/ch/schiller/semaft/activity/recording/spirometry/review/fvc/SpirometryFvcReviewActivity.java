/*
 * Sets up the review screen that follows FVC spirometry trials. onCreate builds the FVC and
 * recording-detail views and the switch, add-trial, PDF, print and store actions, and binds their
 * inputs to the shared SemaSpirometryModel. The post flag is true once any post-test FVC, SVC or
 * MVV trial exists, and it decides whether the SVC and MVV switch actions are enabled. onResume
 * reloads interpretation templates and spirometry display settings into the model and clears the
 * work-item lock. onPause then moves the work item back to its record state, unless that lock was
 * set in the meantime. Saving and the store key combination both go through the same
 * StoreSpirometryAction.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.fvc;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.spiro.report.SpiroReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.activity.DirtyActivity;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryFvcView;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryRecordingInfo;
import ch.schiller.semaft.activity.recording.spirometry.review.AddTrialAction;
import ch.schiller.semaft.activity.recording.spirometry.review.StoreSpirometryAction;
import ch.schiller.semaft.activity.recording.spirometry.review.SwitchToMvvAction;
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

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class SpirometryFvcReviewActivity extends DirtyActivity<SemaSpirometryModel> {

    /**
     * Spirometry interpretation templates, refilled on every resume and bound to the FVC view's
     * template list in onCreate.
     */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    private final WorkItemStateSupport stateSupport = new WorkItemStateSupport();
    /**
     * Fed by createPostBinding and read by the SVC and MVV disable rules set up in onCreate.
     */
    private final BooleanProperty post = new SimpleBooleanProperty();

    /**
     * Kept as a field because saveChanges and the store key combination call it after onCreate;
     * calling saveChanges before onCreate would hit a null reference.
     */
    private StoreSpirometryAction storeSpirometryAction;

    public SpirometryFvcReviewActivity() {
        super(SchillerIconViewFactory.createGlyph(ESchillerIcon.CHECK), ERecorderActivities.ReviewSpirometryFvc);
    }

    @Override
    protected void onCreate(SemaSpirometryModel dataModel, Navigator navigator) {
        super.onCreate(dataModel, navigator);

        SpirometryRecordingInfo recordingInfo = new SpirometryRecordingInfo(dataModel, null);
        infoNode.set(recordingInfo);
        register(recordingInfo);

        SpirometryTextBlockProvider textblockProvider = new SpirometryTextBlockProvider();
        bindContentWhenDisplayed(textblockProvider.getCustomAcronyms(), InterpretationSettings.CUSTOM_SPIROMETRY_ACRONYMS.getItemsProperty());

        SpirometryFvcView fvcView = new SpirometryFvcView(navigator, ESpirometryFvcReviewViews.FvcView, dataModel);
        bindContentWhenDisplayed(fvcView.getTemplates(), templates);
        bindContentWhenDisplayed(fvcView.getTextBlocks(), textblockProvider.getTextBlocks());
        activityViews.add(fvcView);
        activityViews.add(new RecordingDetailReviewView(navigator, ESpirometryFvcReviewViews.RecordingDetailView, dataModel, false));

        SwitchToSvcAction svcAction = new SwitchToSvcAction(navigator, dataModel);
        // SVC disable rule. Before any post trial exists, the action stays enabled only until a
        // pre-test SVC trial is recorded. Once post is true, it needs a pre SVC trial and no post
        // SVC trial yet. Example: pre SVC holds 1 sample and every post list is empty, so post is
        // false and the action is disabled; after a post FVC trial, post turns true, pre SVC is
        // non-empty and post SVC is empty, so the action is enabled again.
        bindWhenDisplayed(svcAction.disabledProperty(), Bindings.when(post)
                .then(Bindings.isEmpty(dataModel.getPreSvcSamples()).or(Bindings.isNotEmpty(dataModel.getPostSvcSamples())))
                .otherwise(Bindings.isNotEmpty(dataModel.getPreSvcSamples())));
        activityActions.add(svcAction);

        SwitchToMvvAction mvvAction = new SwitchToMvvAction(navigator, dataModel);
        // Same rule as for SVC, applied to the pre and post MVV sample lists.
        bindWhenDisplayed(mvvAction.disabledProperty(), Bindings.when(post)
                .then(Bindings.isEmpty(dataModel.getPreMvvSamples()).or(Bindings.isNotEmpty(dataModel.getPostMvvSamples())))
                .otherwise(Bindings.isNotEmpty(dataModel.getPreMvvSamples())));
        activityActions.add(mvvAction);

        AddTrialAction addTrialAction = new AddTrialAction(navigator, dataModel, ERecorderActivities.SpirometryFvcRecorder);
        activityActions.add(addTrialAction);

        // The add-trial action, created with the FVC recorder activity, is fed the current pre and
        // post FVC trials and the model's events.
        bindContentWhenDisplayed(addTrialAction.getPreSamples(), dataModel.getPreFvcSamples());
        bindContentWhenDisplayed(addTrialAction.getPostSamples(), dataModel.getPostFvcSamples());
        bindWhenDisplayed(addTrialAction.eventsProperty(), dataModel.eventsProperty());

        // The data model is converted into a report model each time the supplier is called, so PDF
        // and print output reflect the model at that moment; the converter is looked up through
        // ServiceLookup on every call.
        Supplier<IReportDataModel> printModelSupplier = () -> ServiceLookup.lookup(SpiroReportModelConverter.class).convert(dataModel);
        StorePdfReportService pdfService = new StorePdfReportService();
        // Both PDF actions share the supplier and one StorePdfReportService; each one is added to
        // the action list and registered.
        CreatePdfAction directPdfAction = CreatePdfAction.createDirectAction(ERecordingType.Spirometry, printModelSupplier, pdfService);
        activityActions.add(directPdfAction);
        register(directPdfAction);

        // The variable is reused for the select variant; the direct action was already added and
        // registered above.
        directPdfAction = CreatePdfAction.createSelectAction(ERecordingType.Spirometry, printModelSupplier, pdfService);
        activityActions.add(directPdfAction);
        register(directPdfAction);

        PrintAction directPrintAction = PrintAction.createDirectAction(ERecordingType.Spirometry, printModelSupplier);
        activityActions.add(directPrintAction);
        register(directPrintAction);
        PrintAction selectPrintAction = PrintAction.createSelectAction(ERecordingType.Spirometry, printModelSupplier);
        activityActions.add(selectPrintAction);
        register(selectPrintAction);

        storeSpirometryAction = new StoreSpirometryAction(navigator, dataModel);
        activityActions.add(storeSpirometryAction);

        // Binding post here feeds the SVC and MVV disable rules above, which already reference
        // this property.
        bindWhenDisplayed(post, createPostBinding(dataModel));

        // Created after every action has been added to the list it receives; its bar layouts come
        // from this activity's layout settings.
        PrintAcceleratorHandler printAccelerator = new PrintAcceleratorHandler(activityActions);
        bindWhenDisplayed(printAccelerator.activityBarConfigProperty(), getActivityBarLayoutSetting());
        bindWhenDisplayed(printAccelerator.navigationBarConfigProperty(), getNavigationBarLayoutSetting());

        // The lambdas read the storeSpirometryAction field when the keys are pressed and pass null
        // as the event, as saveChanges does.
        getAccelerators().put(StoreSpirometryAction.KEY_COMBINATION, () -> storeSpirometryAction.handle(null));
        getAccelerators().put(PrintAcceleratorHandler.KEY_COMBINATION, () -> printAccelerator.handle(null));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are reread on every resume, so changes made while the activity was paused take
        // effect when it returns.
        templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.Spirometry));
        getDataModel().showReferenceProperty().set(SpirometryGeneralSettings.SHOW_REFERENCE.<Boolean>get());
        getDataModel().reportTypeProperty().set(SpirometryGeneralSettings.REPORT_TYPE.get());
        getDataModel().pefUnitProperty().set(SpirometryGeneralSettings.PEF_UNIT.get());
        getDataModel().fvcVolumeProperty().set(SpirometryScaleSettings.FVC_VOLUME.get());
        getDataModel().fvcTimeProperty().set(SpirometryScaleSettings.FVC_TIME.get());
        // Clearing the lock means the next onPause switches the work-item state, unless other code
        // sets the lock in between.
        getDataModel().workitemStateLockedProperty().set(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the lock unset, the model's job id and sync state are passed to
        // WorkItemStateSupport to switch the work item to its record state.
        if (!getDataModel().workitemStateLockedProperty().get()) {
            this.stateSupport.switchToStateToRecord(getDataModel().jobIdProperty().get(), getDataModel().syncStateProperty().get());
        }
    }

    /**
     * Used in onCreate for the accelerator handler's activity bar layout; returns the global
     * setting from SpirometryFvcReviewLayoutSettings.
     */
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting() {
        return SpirometryFvcReviewLayoutSettings.ACTIVITYBAR_LAYOUT;
    }

    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting() {
        return SpirometryFvcReviewLayoutSettings.NAVIGATIONBAR_LAYOUT;
    }

    @Override
    public void saveChanges() {
        storeSpirometryAction.handle(null);
    }

    /**
     * True when at least one post-test FVC, SVC or MVV sample exists. The three lists are the
     * binding's dependencies, so adding or removing a sample recomputes it. Example: empty post
     * FVC and MVV lists with one post SVC sample give true.
     */
    private BooleanBinding createPostBinding(SemaSpirometryModel dataModel) {
        return Bindings.createBooleanBinding(
                () -> dataModel.getPostFvcSamples().size() > 0
                        || dataModel.getPostSvcSamples().size() > 0
                        || dataModel.getPostMvvSamples().size() > 0,
                dataModel.getPostFvcSamples(),
                dataModel.getPostSvcSamples(),
                dataModel.getPostMvvSamples()
        );
    }
}
