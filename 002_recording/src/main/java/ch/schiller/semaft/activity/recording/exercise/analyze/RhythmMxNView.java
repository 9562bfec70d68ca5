/*
 * Builds the rhythm view of the exercise ECG analysis: onCreate assembles a step browser, an event
 * header, an interpretation editor and a rhythm pane with an event marker overlay, all tied to the
 * shared SemaExerciseEcgModel through bindings that apply only while the view is displayed. Start
 * time flows both ways. onResume either copies the model's start time into the pane or consumes a
 * pending next view start time once filtering is finished, then binds the model's start time to
 * the pane's. onPause releases that binding and clears the pane's sample data. onCreate must run
 * before onResume and onPause, because only it assigns rhythmPane.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.wavewidget.layer.EventMarkerPane;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.SupportedExerciseEvents;
import ch.schiller.recording.exercise.ui.StepBrowser;
import ch.schiller.semaft.recording.analyze.EventHeaderNode;
import ch.schiller.semaft.recording.review.ERhythmMxNViewLayout;
import ch.schiller.semaft.recording.review.RhythmMxNPane;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;

public class RhythmMxNView extends ActivityView implements IInterpretationEditorView{
    /** bindable list of text block definitions used to create and reuse interpretation text blocks */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    /** the available templates */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();


    /** listener that brings the newly selected event into view */
    private final ChangeListener<Event> eventListener = (observable, oldValue, newValue) -> showSelectedEvent(newValue);

    private final ERhythmMxNViewLayout viewLayout;
    private final SemaExerciseEcgModel exerciseEcgModel;
    /**
     * Null until onCreate assigns it. The step browser actions, the listeners, onResume and
     * onPause all dereference it.
     */
    private RhythmMxNPane rhythmPane;

    public RhythmMxNView(Navigator navigator, ViewType viewType, Node titleBanner, SemaExerciseEcgModel exerciseEcgModel, ERhythmMxNViewLayout viewLayout) {
        super(navigator, viewType, titleBanner);
        this.exerciseEcgModel = exerciseEcgModel;
        this.viewLayout = viewLayout;
    }

    /**
     * Returns the same list instance given to the InterpretationEditor, so changes made through it
     * reach the editor.
     */
    @Override
    public ObservableList<ITextBlock> getTextBlocks() {
        return textBlocks;
    }

    @Override
    public ObservableList<InterpretationTemplate> getTemplates() {
        return templates;
    }

    @Override
    protected Region onCreate() {
        // Selection flows both ways between the header and the model, while the event list flows
        // only from the model to the header.
        EventHeaderNode eventHeader = new ExerciseEcgEventHeaderNode();
        // event header ui state is directly coupled with exercise ecg model -> bi directional binding
        bindBidirectionalWhenDisplayed(eventHeader.selectedEventProperty(), exerciseEcgModel.selectedEventProperty());
        bindWhenDisplayed(eventHeader.eventListProperty(), exerciseEcgModel.latestEventListProperty());
        register(eventHeader);

        InterpretationEditor interpretationEditor = new InterpretationEditor(
                textBlocks, templates, exerciseEcgModel, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);

        StepBrowser stepBrowser = new StepBrowser(exerciseEcgModel.getStepModel());
        // The lambdas read rhythmPane only when clicked, after it is assigned below. Moving the
        // pane's start time reaches the model through the binding made in onResume.
        stepBrowser.setBrowsePreviousAction(e -> rhythmPane.startTimeProperty().set(exerciseEcgModel.getStepModel().getStartTimeForPreviousStep()));
        stepBrowser.setBrowseNextAction(e -> rhythmPane.startTimeProperty().set(exerciseEcgModel.getStepModel().getStartTimeForNextStep()));
        register(stepBrowser);

        rhythmPane = createRhythmMxNPane();
        register(rhythmPane);

        // create event marker pane and add it to the fx layer stack
        EventMarkerPane eventMarkerPane = createEventMarkerPane();
        register(eventMarkerPane);
        // The marker overlay goes in at layer index 1 of the wave widget's FX layers.
        rhythmPane.getWaveDataWidget().addFXLayer(1, eventMarkerPane);

        // Each new model selection scrolls the pane so that the event's timestamp is visible.
        addListenerWhenDisplayed(exerciseEcgModel.selectedEventProperty(), eventListener);

        addListenerWhenDisplayed(exerciseEcgModel.filteringProperty(), (observable, oldValue, newValue) -> {
            // filtering process is completed
            if (!newValue) {
                // This branch handles the case where onResume found filtering still running and
                // left the pending start time in the model.
                Integer nextStartTime = exerciseEcgModel.getNextViewStartTime();
                // apply a pending start time, if any
                if (nextStartTime != null) {
                    // The pending time is cleared before centering so that a later filtering run
                    // does not re-center on it. Platform.runLater defers the centering until after
                    // the current change notification.
                    exerciseEcgModel.setNextViewStartTime(null);
                    Platform.runLater(()-> {
                        rhythmPane.centerViewForTime(nextStartTime);
                    });
                }
            }
        });

        ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(stepBrowser, eventHeader, interpretationEditor);

        return new ContentSplitPane(contentHeader, rhythmPane);
    }

    @Override
    public void onResume() {
        super.onResume();
        // There are three cases. With no pending time, the pane takes the model's start time. With
        // a pending time and filtering already done, it is consumed at once. With a pending time
        // while filtering runs, nothing happens here and the filtering listener centers later. The
        // model's start time is bound to the pane only after this, so it is read before being
        // overwritten.
        if (exerciseEcgModel.getNextViewStartTime() == null) {
            // no next view start time supplied-> just reset start time from main model
            rhythmPane.startTimeProperty().set(exerciseEcgModel.startTimeProperty().get());
        } else if (!exerciseEcgModel.filteringProperty().get()) {
            // filtering process is already completed so we can directly center the start time and do not have to wait for filtering process to complete.
            Integer nextStartTime = exerciseEcgModel.getNextViewStartTime();
            exerciseEcgModel.setNextViewStartTime(null);
            Platform.runLater(()-> {
                rhythmPane.centerViewForTime(nextStartTime);
            });
        }

        // model start time follows the pane's start time
        exerciseEcgModel.startTimeProperty().bind(rhythmPane.startTimeProperty());
    }

    @Override
    public void onPause() {
        // dissolve model binding
        exerciseEcgModel.startTimeProperty().unbind();
        super.onPause();
        // This runs after super.onPause. A JavaFX property that was still bound would reject this
        // set.
        rhythmPane.sampleDataProperty().set(null);
    }

    private RhythmMxNPane createRhythmMxNPane() {
        // Amplitude and speed come from the model, together with the allowed value lists from the
        // scale settings.
        RhythmMxNPane pane = new RhythmMxNPane(
                exerciseEcgModel.latestEventListProperty(),
                viewLayout,
                exerciseEcgModel.rhythmAmplitudeProperty(),
                exerciseEcgModel.rhythmSpeedProperty(),
                exerciseEcgModel.measurementsProperty(),
                ExerciseScaleSettings.RHYTHM_AMPLITUDE.getSettingValues(),
                ExerciseScaleSettings.RHYTHM_SPEED.getSettingValues()
        );

        // display PM trigger markers
        pane.getDisplayedMarkers().addAll(EMarker.PM_TRIGGER);
        pane.setColors(exerciseEcgModel.getTimelineColors());

        // bind properties
        bindWhenDisplayed(pane.leadConfigurationProperty(), exerciseEcgModel.leadconfigProperty()); // do not bind bidirectionally, this must only set from model to pane.
        bindWhenDisplayed(pane.filteringProperty(), exerciseEcgModel.filteringProperty());
        bindWhenDisplayed(pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);

        bindWhenDisplayed(pane.sampleDataProperty(), exerciseEcgModel.filteredRhythmSampleDataProperty());
        // Content bindings keep the pane's lists mirroring the manual event texts and the model's
        // selected event types.
        bindContentWhenDisplayed(pane.getPredefinedEventTexts(), ExerciseEventSettings.MANUAL_EVENTS.getItemsProperty());
        bindContentWhenDisplayed(pane.getEventTypes(), exerciseEcgModel.getSelectedEventTypes());

        return pane;
    }

    private EventMarkerPane createEventMarkerPane() {
        // The markers are drawn over the rhythm pane's curve group, limited to the supported
        // exercise events.
        EventMarkerPane pane = new EventMarkerPane(rhythmPane.getWaveDataWidget().getCurveGroup(), SupportedExerciseEvents.SUPPORTED_EVENTS);

        // bind properties
        bindWhenDisplayed(pane.eventListProperty(), exerciseEcgModel.latestEventListProperty());
        bindWhenDisplayed(pane.selectedEventProperty(), exerciseEcgModel.selectedEventProperty());
        // The model's start time follows the pane's start time while resumed, so the markers track
        // the pane's scroll position.
        bindWhenDisplayed(pane.startTimeProperty(), exerciseEcgModel.startTimeProperty());
        bindWhenDisplayed(pane.eventFilterProperty(), exerciseEcgModel.eventFilterProperty());
        bindWhenDisplayed(pane.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);

        return pane;
    }

    private void showSelectedEvent(Event selectedEvent) {
        // A null selection leaves the view where it is.
        if (selectedEvent != null) {
            rhythmPane.ensureVisibility(selectedEvent.getTimestamp());
        }
    }
}
