/*
 * Shows the rhythm ECG as an M-by-N grid of traces, with event markers drawn on top and a header
 * holding the heart-rate trend, the event selector and an interpretation editor. onCreate builds
 * the pane and binds it and the header nodes to SemaRhythmEcgModel, using the *WhenDisplayed
 * helpers so the bindings follow the view's display state. The model's selected event and start
 * time are the shared state: changing the selection scrolls the pane to that event, and the pane's
 * start time is bound in both directions to the model's start time. onCreate has to run before
 * onResume, onPause or showSelectedEvent, because they all use rhythmPane.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.review;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.wavewidget.layer.EventMarkerPane;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.SupportedExerciseEvents;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.HeartRateHeaderNode;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.RhythmEcgEventHeaderNode;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.recording.analyze.EventHeaderNode;
import ch.schiller.semaft.recording.review.ERhythmMxNViewLayout;
import ch.schiller.semaft.recording.review.RhythmMxNPane;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgEventSettings;
import ch.schiller.semaft.settings.rhythmecg.RhythmEcgScaleSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;

public class RhythmMxNView extends ActivityView implements IInterpretationEditorView {

    /**
     * Text blocks and templates are handed out through the IInterpretationEditorView getters and
     * passed to the InterpretationEditor that onCreate builds, so both work on the same lists.
     */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();

    /**
     * Reacts to any change of the model's selected event by bringing it into view; the old and new
     * values are ignored and the model is read again.
     */
    private final ChangeListener<Event> eventListener = (observable, oldValue, newValue) -> showSelectedEvent();

    private final ERhythmMxNViewLayout viewLayout;
    private final SemaRhythmEcgModel rhythmEcgModel;
    /**
     * Stays null until onCreate assigns it.
     */
    private RhythmMxNPane rhythmPane;

    public RhythmMxNView(final Navigator navigator, final ViewType viewType, final Node graphic,
            final SemaRhythmEcgModel rhythmEcgModel, final ERhythmMxNViewLayout viewLayout) {
        super(navigator, viewType, graphic);
        this.rhythmEcgModel = rhythmEcgModel;
        this.viewLayout = viewLayout;
    }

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
        rhythmPane = createRhythmMxNPane();
        register(rhythmPane);

        // The marker layer draws on the wave widget's curve group and uses only the event types in
        // SupportedExerciseEvents.SUPPORTED_EVENTS.
        final EventMarkerPane eventMarkerPane = new EventMarkerPane(rhythmPane.getWaveDataWidget().getCurveGroup(),
                SupportedExerciseEvents.SUPPORTED_EVENTS);
        bindWhenDisplayed(eventMarkerPane.eventListProperty(), rhythmEcgModel.latestEventListProperty());
        bindWhenDisplayed(eventMarkerPane.selectedEventProperty(), rhythmEcgModel.selectedEventProperty());
        bindWhenDisplayed((Property) eventMarkerPane.startTimeProperty(), rhythmEcgModel.startTimeProperty());
        bindWhenDisplayed(eventMarkerPane.eventFilterProperty(), rhythmEcgModel.eventFilterProperty());
        bindWhenDisplayed(eventMarkerPane.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
        register(eventMarkerPane);
        // Added as FX layer 1, above the traces of the wave widget.
        rhythmPane.getWaveDataWidget().addFXLayer(1, eventMarkerPane);
        addListenerWhenDisplayed(rhythmEcgModel.selectedEventProperty(), eventListener);

        final HeartRateHeaderNode heartRateHeader = new HeartRateHeaderNode();
        bindWhenDisplayed(heartRateHeader.hrTrendProperty(), rhythmEcgModel.hrTrendSampleDataProperty());

        final EventHeaderNode eventHeader = new RhythmEcgEventHeaderNode();
        // Bound in both directions, so picking an event in the header sets the model's selection,
        // which then fires eventListener and scrolls the pane to it.
        bindBidirectionalWhenDisplayed(eventHeader.selectedEventProperty(), rhythmEcgModel.selectedEventProperty());
        bindWhenDisplayed(eventHeader.eventListProperty(), rhythmEcgModel.latestEventListProperty());
        register(eventHeader);

        // The raw casts let the regional date and time format settings be passed as
        // ReadOnlyObjectProperty arguments.
        final InterpretationEditor interpretationEditor =
                new InterpretationEditor(textBlocks, templates, rhythmEcgModel,
                        (ReadOnlyObjectProperty) SemaRegionalSettings.DATE_FORMAT,
                        (ReadOnlyObjectProperty) SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);

        final ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(heartRateHeader, eventHeader, interpretationEditor);

        // The header with its three nodes goes into the first part of the split pane and the
        // traces into the second.
        return new ContentSplitPane(contentHeader, rhythmPane);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The requested start time is used once: the deferred task centers the pane on it and then
        // sets it back to null, so a later resume does not jump again unless a new time has been
        // set.
        if (rhythmEcgModel.nextViewStartTimeProperty().get() != null) {
            // Runs on a later FX pulse after onResume returns, while showSelectedEvent below runs
            // at once; so when both apply, the centering on the requested time happens after the
            // pane has been scrolled to the selected event.
            Platform.runLater(() -> {
                rhythmPane.centerViewForTime(rhythmEcgModel.nextViewStartTimeProperty().get());
                rhythmEcgModel.nextViewStartTimeProperty().set(null);
            });
        }
        showSelectedEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pane's sample data while the view is paused.
        rhythmPane.sampleDataProperty().set(null);
    }

    /**
     * Builds the trace pane from the model's event list, amplitude and speed, with the allowed
     * amplitude and speed steps taken from RhythmEcgScaleSettings, and shows pacemaker trigger
     * markers.
     */
    private RhythmMxNPane createRhythmMxNPane() {
        final RhythmMxNPane pane = new RhythmMxNPane(
                rhythmEcgModel.latestEventListProperty(),
                viewLayout,
                rhythmEcgModel.rhythmAmplitudeProperty(),
                rhythmEcgModel.rhythmSpeedProperty(),
                null,
                RhythmEcgScaleSettings.RHYTHM_AMPLITUDE.getSettingValues(),
                RhythmEcgScaleSettings.RHYTHM_SPEED.getSettingValues());
        pane.getDisplayedMarkers().addAll(EMarker.PM_TRIGGER);

        bindWhenDisplayed((Property) pane.filteringProperty(), rhythmEcgModel.filteringProperty());
        bindWhenDisplayed(pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(pane.leadConfigurationProperty(), rhythmEcgModel.leadconfigProperty());
        bindWhenDisplayed(pane.sampleDataProperty(), rhythmEcgModel.filteredRhythmSampleDataProperty());
        // Bound in both directions, so scrolling the pane changes the model's start time, which
        // the event marker layer is also bound to.
        bindBidirectionalWhenDisplayed((Property) pane.startTimeProperty(),
                (Property) rhythmEcgModel.startTimeProperty());
        bindContentWhenDisplayed(pane.getPredefinedEventTexts(),
                RhythmEcgEventSettings.MANUAL_EVENTS.getItemsProperty());
        bindContentWhenDisplayed(pane.getEventTypes(), rhythmEcgModel.getSelectedEventTypes());
        return pane;
    }

    /**
     * Does nothing when no event is selected; otherwise scrolls the pane so that the event's
     * timestamp is visible.
     */
    private void showSelectedEvent() {
        final Event selectedEvent = rhythmEcgModel.selectedEventProperty().get();
        if (selectedEvent != null) {
            rhythmPane.ensureVisibility(selectedEvent.getTimestamp());
        }
    }
}
