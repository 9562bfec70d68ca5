/*
 * Leads from a stored pre-test spirometry recording to a post-test recording. With a
 * SpirometryRecorderModel, the action lists the patient's delayed-sync spirometry recordings in a
 * dialog, loads the chosen one through PostSpirometrySupport and then opens the FVC, SVC or MVV
 * recorder. With an ISpirometryModel, it turns the current model straight into pre-data and
 * switches to the post recorder. The pre-data property of PostSpirometrySupport is the shared
 * state: the dialog resets it, loading fills it, and onResume binds the recorder model's pre-data
 * to it.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.RecordingTypeIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.EOrderType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.OrderBy;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.semaft.activity.patient.searchpatient.PostSpirometrySupport;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public final class StartPostAction extends ActivityAction implements ILifecycleComponent {
    public static final String KEY = "StartPostAction";

    /**
     * Rows of the selection dialog, newest first; emptied on pause, which disables the action
     * through the binding in the first constructor.
     */
    private final ObservableList<SimpleRecording> preRecordings = FXCollections.observableArrayList();

    private final PostSpirometrySupport postSupport;
    private final Navigator navigator;
    /**
     * Set only by the SpirometryRecorderModel constructor; it stays null for the ISpirometryModel
     * variant, so onResume and onPause then do nothing.
     */
    private SpirometryRecorderModel dataModel;

    public StartPostAction(Navigator navigator, SpirometryRecorderModel dataModel) {
        this(navigator);

        this.dataModel = dataModel;
        setEventHandler(e -> showSelectPreRecordingDialog());
        // Disabled when there is nothing to choose from or when the model's job id is set.
        disabledProperty().bind(Bindings.isEmpty(preRecordings).or(dataModel.jobIdProperty().isNotNull()));
    }

    public StartPostAction(Navigator navigator, ISpirometryModel dataModel) {
        this(navigator);

        getStyleClass().add("navigation-action");
        // The sema file is cleared and a fresh SpirometryData filled from the model is set as
        // pre-data before switchToPostRecorder is called.
        setEventHandler(e -> {
            dataModel.semaFileProperty().set(null);
            postSupport.preDataProperty().set(dataModel.fillSpirometryDataWithModel(new SpirometryData()));
            postSupport.switchToPostRecorder();
        });
        // Enabled only while the current recording's sync state is SyncDelayed, the same state the
        // dialog's query selects.
        disabledProperty().bind(dataModel.syncStateProperty().isNotEqualTo(ERecordingSyncState.SyncDelayed));
    }

    /**
     * Shared set-up for both public constructors: key, translated caption, forward icon, style
     * class and a PostSpirometrySupport using the same navigator.
     */
    private StartPostAction(Navigator navigator) {
        super(KEY, I18N.translate(StartPostAction.class, "StartPostAction.Text"),
              ESchillerIcon.FORWARD.createIconLabel());
        getStyleClass().add("navigation-action");

        this.navigator = navigator;
        this.postSupport = new PostSpirometrySupport(navigator);
    }

    private void showSelectPreRecordingDialog() {
        // Clearing pre-data first re-enables every row's Select button, whose disable binding
        // includes a non-null pre-data.
        postSupport.preDataProperty().set(null);

        FTDialog selectPreRecordingDialog = new FTDialog(I18N.translate(StartPostAction.class,
                                                                        "StartPostAction.SelectPreRecordingDialog.Title"),
                                                         SchillerIconViewFactory.createGlyph(ESchillerIcon.FORWARD),
                                                         "SelectPreRecordingDialog");
        selectPreRecordingDialog.addButton(ButtonType.CANCEL, "CancelButton");
        selectPreRecordingDialog.getDialogPane().getStyleClass().add("multi-option-dialog");

        ZonedAsLocalDateTimeConverter dateTimeConverter = new ZonedAsLocalDateTimeConverter(true,
                                                                                            SemaRegionalSettings.DATE_FORMAT,
                                                                                            SemaRegionalSettings.TIME_FORMAT);
        GridPane grid = new GridPane();
        grid.getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER),
                                           UIUtils.newColConstraint(Priority.ALWAYS),
                                           UIUtils.newColConstraint(Priority.ALWAYS),
                                           UIUtils.newColConstraint(Priority.ALWAYS));
        grid.getStyleClass().add("content-pane");
        grid.getStyleClass().add("select-pre-recording-grid");
        // One row per pre-recording; since loadPreRecordings sorts by start time descending, row 0
        // is the newest.
        for (int rowIdx = 0; rowIdx < preRecordings.size(); rowIdx++) {
            SimpleRecording recording = preRecordings.get(rowIdx);

            RecordingTypeIcon icon = new RecordingTypeIcon();
            icon.setRecordingType(recording.getRecordingType());
            Label recordingLabel = new Label(dateTimeConverter.toString(recording.getStartTime()), icon);

            Button loadButton = new Button(I18N.translate(StartPostAction.class,
                                                          "StartPostAction.Select.Text"));
            loadButton.setId("Select" + rowIdx);
            // Every Select button is blocked while a load runs and once a pre-recording has been
            // loaded, so only one can be picked per dialog.
            loadButton.disableProperty().bind(postSupport.loadingProperty().or(postSupport.preDataProperty().isNotNull()));
            GridPane.setColumnSpan(loadButton, Integer.MAX_VALUE);
            recordingLabel.setLabelFor(loadButton);

            Button fvcButton = new Button(I18N.translate(StartPostAction.class, "StartPostAction.FVC.Text"));
            fvcButton.setId("FvcButton");
            fvcButton.setOnAction(e -> {
                // The result is set to CANCEL, so when showDialogAndWait returns, its CANCEL_CLOSE
                // filter clears pre-data as well; here pre-data is cleared only after
                // navigateToActivity has returned.
                selectPreRecordingDialog.setResult(ButtonType.CANCEL);
                navigator.navigateToActivity(ERecorderActivities.SpirometryFvcRecorder);
                postSupport.preDataProperty().set(null);
            });
            fvcButton.setVisible(false);
            // Tying managed to visible makes hidden buttons take no grid space.
            fvcButton.managedProperty().bind(fvcButton.visibleProperty());
            fvcButton.disableProperty().bind(postSupport.loadingProperty());

            Button svcButton = new Button(I18N.translate(StartPostAction.class, "StartPostAction.SVC.Text"));
            svcButton.setId("SvcButton");
            svcButton.setOnAction(e -> {
                selectPreRecordingDialog.setResult(ButtonType.CANCEL);
                navigator.navigateToActivity(ERecorderActivities.SpirometrySvcRecorder);
                postSupport.preDataProperty().set(null);
            });
            svcButton.setVisible(false);
            svcButton.managedProperty().bind(svcButton.visibleProperty());
            svcButton.disableProperty().bind(postSupport.loadingProperty());

            Button mvvButton = new Button(I18N.translate(StartPostAction.class, "StartPostAction.MVV.Text"));
            mvvButton.setId("MvvButton");
            mvvButton.setOnAction(e -> {
                selectPreRecordingDialog.setResult(ButtonType.CANCEL);
                navigator.navigateToActivity(ERecorderActivities.SpirometryMvvRecorder);
                postSupport.preDataProperty().set(null);
            });
            mvvButton.setVisible(false);
            mvvButton.managedProperty().bind(mvvButton.visibleProperty());
            mvvButton.disableProperty().bind(postSupport.loadingProperty());

            // Handed to loadPreRecording and evaluated on the hasFvc, hasSvc and hasMvv flags:
            // with exactly one test present, its button is fired later on the FX thread, skipping
            // the choice. Otherwise the Select button is hidden and one button is shown per
            // present test. Example: FVC and SVC without MVV shows the FVC and SVC buttons.
            Runnable afterLoadingRunnable = () -> {
                if (postSupport.hasFvc() && !postSupport.hasSvc() && !postSupport.hasMvv()) {
                    // launch FVC-Recorder directly
                    Platform.runLater(fvcButton::fire);
                } else if (!postSupport.hasFvc() && postSupport.hasSvc() && !postSupport.hasMvv()) {
                    // launch SVC-Recorder directly
                    Platform.runLater(svcButton::fire);
                } else if (!postSupport.hasFvc() && !postSupport.hasSvc() && postSupport.hasMvv()) {
                    // launch MVV-Recorder directly
                    Platform.runLater(mvvButton::fire);
                } else {
                    loadButton.setVisible(false);
                    fvcButton.setVisible(postSupport.hasFvc());
                    svcButton.setVisible(postSupport.hasSvc());
                    mvvButton.setVisible(postSupport.hasMvv());
                }
            };

            loadButton.setOnAction(event -> {
                // The row carries only id, type and start time, so the full recording is read
                // again by id; loading starts only when EntityExistCheck accepts the result.
                IRecordingService recordingService = ServiceLookup.lookupService(IRecordingService.class,
                                                                                 EServiceType.Local);
                Recording refreshedRecording = recordingService.getRecording(recording.getId());
                if (EntityExistCheck.recordingExists(recording.getId(), refreshedRecording, null)) {
                    // The progress indicator replaces the button graphic during the load and is
                    // not reset here.
                    loadButton.setGraphic(new ProgressIndicator());
                    postSupport.loadPreRecording(refreshedRecording, afterLoadingRunnable);
                }
            });

            // Enter selects the first row, which is the newest recording.
            if (rowIdx == 0) {
                loadButton.setDefaultButton(true);
            }

            // The label and the three hidden test buttons fill columns 0 to 3, and the Select
            // button is then put in column 1, spanning to the end over the cells the test buttons
            // use once shown.
            grid.addRow(rowIdx, recordingLabel, fvcButton, svcButton, mvvButton);
            grid.add(loadButton, 1, rowIdx);
        }

        selectPreRecordingDialog.getDialogPane().setContent(grid);

        // Any close whose button data is CANCEL_CLOSE, whether from the Cancel button or a test
        // button, clears pre-data; other results leave it untouched.
        selectPreRecordingDialog.showDialogAndWait()
                                .filter(type -> type.getButtonData() == ButtonBar.ButtonData.CANCEL_CLOSE)
                                .ifPresent(type -> postSupport.preDataProperty().set(null));
    }

    @Override
    public void onResume() {
        if (dataModel != null) {
            // One-way binding, so the recorder model's pre-data follows what the dialog loads; the
            // list is re-queried on each resume, so only recordings still in SyncDelayed appear.
            dataModel.preData().bind(postSupport.preDataProperty());
            preRecordings.setAll(loadPreRecordings());
        }
    }

    @Override
    public void onPause() {
        if (dataModel != null) {
            // After unbind the model keeps its last pre-data value, and clearing the list disables
            // the action until the next resume.
            dataModel.preData().unbind();
            preRecordings.clear();
        }
    }

    private List<SimpleRecording> loadPreRecordings() {
        // Only id, recording type and start time are fetched, which is what the dialog rows show
        // and what the Select handler needs to read the full recording.
        Query<Recording> query = new Query<>(Recording.class, null);
        query.setResultFields(Arrays.asList(new Field(null, Recording.class, "id"),
                                            new Field(null, Recording.class, "recordingType"),
                                            new Field(null, Recording.class, "startTime")));
        // All three conditions must hold: the visit's patient id equals the model's current
        // patient UUID, the type is Spirometry and the synced state is SyncDelayed.
        query.setCondition(ConditionGroup.and(SimpleCondition.equals(new Field("visit.patient", Patient.class, "id"),
                                                                     dataModel.patientUUIDProperty().get()),
                                              SimpleCondition.equals(new Field(null, Recording.class, "recordingType"),
                                                                     ERecordingType.Spirometry),
                                              SimpleCondition.equals(new Field(null, Recording.class, "synced"),
                                                                     ERecordingSyncState.SyncDelayed)));
        query.setOrderBy(new OrderBy("startTime", EOrderType.DESC));

        // The local recording service is obtained here through SemaFTServiceLocator, while the
        // Select handler looks it up through ServiceLookup.
        IRecordingService recordingService = SemaFTServiceLocator.getService(IRecordingService.class,
                                                                             EServiceType.Local);
        return recordingService.getSimpleRecordingList(query);
    }

}
