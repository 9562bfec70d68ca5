/*
 * Builds the rhythm screen of the exercise analysis. A header holds a step browser, an event
 * header and an interpretation editor, and sits above a continuous rhythm ECG pane that carries an
 * event-marker layer, a print/PDF range tool and a double-click handler. The widgets are tied to
 * the shared exercise model through the ActivityView bind…WhenDisplayed and
 * addListenerWhenDisplayed helpers. The pane's start time feeds the model's start time, which in
 * turn drives the marker layer. onCreate must run before onResume, onPause or any of the handlers,
 * because all of them use rhythmEcgPane.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.layer.EventMarkerPane;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.SupportedExerciseEvents;
import ch.schiller.recording.exercise.ui.StepBrowser;
import ch.schiller.semaft.activity.recording.ergospirometry.analyze.EErgoSpirometryAnalyzeViews;
import ch.schiller.semaft.activity.recording.exercise.review.EExerciseEcgReviewViews;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.analyze.EventHeaderNode;
import ch.schiller.semaft.recording.review.PdfRangeEventHandler;
import ch.schiller.semaft.recording.review.PrintRangeEventHandler;
import ch.schiller.semaft.recording.review.RhythmEcgPane;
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
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

public class RhythmView extends ActivityView implements IInterpretationEditorView {

    /**
     * The same list instances are passed to the InterpretationEditor in onCreate and returned by
     * the IInterpretationEditorView getters.
     */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();

    /**
     * Kept in a field so that one listener instance is registered through
     * addListenerWhenDisplayed; it forwards each newly selected event to showSelectedEvent.
     */
    private final ChangeListener<Event> eventListener =
            (observable, oldValue, newValue) -> showSelectedEvent(newValue);

    private final SemaExerciseEcgModel exerciseEcgModel;
    private final StorePdfReportService pdfService;

    /**
     * Stays null until onCreate assigns it; the step-browser lambdas, the double-click handler,
     * onResume and onPause all dereference it.
     */
    private RhythmEcgPane rhythmEcgPane;

    public RhythmView(final Navigator navigator, final ViewType viewType,
                      final SemaExerciseEcgModel exerciseEcgModel,
                      final StorePdfReportService pdfService) {
        super(navigator, viewType, ESchillerIcon.ECG_R.createIconLabel());

        this.exerciseEcgModel = exerciseEcgModel;
        this.pdfService = pdfService;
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
        final EventHeaderNode eventHeader = new ExerciseEcgEventHeaderNode();
        // Bidirectional, so an event picked in the header becomes the model's selection and a
        // selection made elsewhere, such as on the marker layer, shows up in the header.
        bindBidirectionalWhenDisplayed(eventHeader.selectedEventProperty(), exerciseEcgModel.selectedEventProperty());
        bindWhenDisplayed(eventHeader.eventListProperty(), exerciseEcgModel.latestEventListProperty());
        register(eventHeader);

        final InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, exerciseEcgModel,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);

        final StepBrowser stepBrowser = new StepBrowser(exerciseEcgModel.getStepModel());
        // The browse buttons move only the pane's start time; the model's start time follows it
        // through the binding set up below.
        stepBrowser.setBrowsePreviousAction(e -> rhythmEcgPane.startTimeProperty().set(
                exerciseEcgModel.getStepModel().getStartTimeForPreviousStep()));
        stepBrowser.setBrowseNextAction(e -> rhythmEcgPane.startTimeProperty().set(
                exerciseEcgModel.getStepModel().getStartTimeForNextStep()));
        register(stepBrowser);

        // Must be created before createEventMarkerPane, which reads the curve group of this pane's
        // wave widget.
        rhythmEcgPane = createRhythmEcgPane();
        register(rhythmEcgPane);

        final EventMarkerPane eventMarkerPane = createEventMarkerPane();
        register(eventMarkerPane);
        // The marker pane is added as an FX layer at index 1 of the wave widget, so markers are
        // drawn with the ECG curves.
        rhythmEcgPane.getWaveDataWidget().addFXLayer(1, eventMarkerPane);

        // Added as an event filter rather than a handler, so it sees clicks during the capturing
        // phase, before handlers inside the widget react to them.
        rhythmEcgPane.getWaveDataWidget().addEventFilter(
                MouseEvent.MOUSE_CLICKED,
                new RhythmMxNEventOpener());

        // The model's start time follows the pane. Scrolling or step browsing in the pane is
        // therefore written into the model, and the marker pane, which is bound to the model's
        // start time, stays aligned with the curves.
        bindWhenDisplayed(exerciseEcgModel.startTimeProperty(), rhythmEcgPane.startTimeProperty());

        // The pane scrolls whenever the model's selected event changes, including selections made
        // from the header.
        addListenerWhenDisplayed(exerciseEcgModel.selectedEventProperty(), eventListener);

        final ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(stepBrowser, eventHeader, interpretationEditor);

        return new ContentSplitPane(contentHeader, rhythmEcgPane);
    }

    @Override
    public void onResume() {
        // The model's start time is copied into the pane before super.onResume, so the pane
        // already shows the model's position when the display bindings take effect and does not
        // feed its previous start time back into the model.
        rhythmEcgPane.startTimeProperty().set(exerciseEcgModel.startTimeProperty().get());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super.onPause. It clears the lead configuration, sample data and lead order
        // so the hidden pane holds no rhythm data; the bindings fill them again when the view is
        // next displayed.
        rhythmEcgPane.leadConfigurationProperty().set(ELeadConfiguration.UNDEFINED);
        rhythmEcgPane.sampleDataProperty().set(null);
        rhythmEcgPane.leadOrderProperty().set(null);
    }

    private void showSelectedEvent(final Event selectedEvent) {
        // A null value means the selection was cleared, so there is nothing to scroll to.
        if (selectedEvent != null) {
            rhythmEcgPane.ensureVisibility(selectedEvent.getTimestamp());
        }
    }

    private RhythmEcgPane createRhythmEcgPane() {
        // The pane takes the event list, amplitude, speed and measurements from the model, and the
        // allowed amplitude and speed steps from the exercise scale settings.
        final RhythmEcgPane pane = new RhythmEcgPane(exerciseEcgModel.latestEventListProperty(),
                exerciseEcgModel.continuousAmplitudeProperty(), exerciseEcgModel.continuousSpeedProperty(),
                exerciseEcgModel.measurementsProperty(), ExerciseScaleSettings.CONTINUOUS_AMPLITUDE.getSettingValues(),
                ExerciseScaleSettings.CONTINUOUS_SPEED.getSettingValues());

        pane.getDisplayedMarkers().addAll(EMarker.PM_TRIGGER);
        pane.setColors(exerciseEcgModel.getTimelineColors());

        final PrintRangeTool printRangeTool = new PrintRangeTool();

        // The PDF and print handlers share one PrintRangeTool, which supplies the range that is
        // exported or printed.
        final PdfRangeEventHandler pdfRangeEventHandler = new ExercisePdfRangeEventHandler(exerciseEcgModel, pdfService, printRangeTool);

        final PrintRangeEventHandler printRangeEventHandler = new ExercisePrintRangeEventHandler(exerciseEcgModel, printRangeTool);

        // PDF export is also disabled while the PDF service reports that it is running, on top of
        // the length and in-progress checks.
        final BooleanExpression disablePdfExpression = createPrintRangeDisableBinding(pdfRangeEventHandler.printingProperty())
                .or(pdfService.runningProperty());

        final BooleanExpression disablePrintExpression = createPrintRangeDisableBinding(printRangeEventHandler.printingProperty());

        printRangeTool.setPdfAction(pdfRangeEventHandler, disablePdfExpression);
        printRangeTool.setPrintAction(printRangeEventHandler, disablePrintExpression);
        pane.addPrintRangeTool(printRangeTool);

        bindWhenDisplayed(pane.leadConfigurationProperty(), exerciseEcgModel.leadconfigProperty());
        bindWhenDisplayed(pane.sampleDataProperty(), exerciseEcgModel.filteredRhythmSampleDataProperty());
        bindWhenDisplayed(pane.filteringProperty(), exerciseEcgModel.filteringProperty());
        bindWhenDisplayed(pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        // The tool as a whole is disabled only when both printing and PDF export are disabled.
        bindWhenDisplayed(printRangeTool.disableProperty(),
                disablePrintExpression.and(disablePdfExpression));

        bindContentWhenDisplayed(pane.getPredefinedEventTexts(),
                ExerciseEventSettings.MANUAL_EVENTS.getItemsProperty());
        // The pane shows only the event types currently selected in the model.
        bindContentWhenDisplayed(pane.getEventTypes(), exerciseEcgModel.getSelectedEventTypes());

        // The lead chosen in the pane and the model's first rhythm lead are kept in sync in both
        // directions.
        bindBidirectionalWhenDisplayed(pane.rhythmLeadProperty(),
                exerciseEcgModel.rhythmLead1Property());

        return pane;
    }

    /**
     * Yields true while the unfiltered rhythm data is missing, while its duration from
     * getMillisecondsForSamples is under 10000, or while the given printing flag is set. For
     * example, a reported 9999 disables the action, and exactly 10000 enables it unless printing
     * is in progress. The binding is recomputed whenever the printing flag or the rhythm sample
     * data property changes.
     */
    private BooleanExpression createPrintRangeDisableBinding(final ReadOnlyBooleanProperty printing) {
        return Bindings.createBooleanBinding(() -> {
            final IImmutableSampleList2D samples = exerciseEcgModel.rhythmSampleDataProperty().get();
            final boolean notLongEnough = samples == null || samples.getMetaData().getSamplingFrequency()
                    .getMillisecondsForSamples(samples.getSampleCount()) < 10000L;
            final boolean printingValue = printing.get();
            return notLongEnough || printingValue;
        }, printing, exerciseEcgModel.rhythmSampleDataProperty());
    }

    /**
     * The marker layer draws over the pane's curve group and shows only SUPPORTED_EVENTS. Its
     * event list, selection, start time and filter are one-way bound from the model, so the model
     * drives what it shows.
     */
    private EventMarkerPane createEventMarkerPane() {
        final EventMarkerPane pane = new EventMarkerPane(rhythmEcgPane.getWaveDataWidget().getCurveGroup(),
                SupportedExerciseEvents.SUPPORTED_EVENTS);
        bindWhenDisplayed(pane.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
        bindWhenDisplayed(pane.eventListProperty(), exerciseEcgModel.latestEventListProperty());
        bindWhenDisplayed(pane.selectedEventProperty(), exerciseEcgModel.selectedEventProperty());
        bindWhenDisplayed(pane.startTimeProperty(), exerciseEcgModel.startTimeProperty());
        bindWhenDisplayed(pane.eventFilterProperty(), exerciseEcgModel.eventFilterProperty());

        return pane;
    }

    /**
     * Double-click handler that opens a rhythm 1xN or 2xN view at the clicked time. It acts only
     * while the measurement tool is the active tool, so double clicks made with other tools are
     * left alone.
     */
    private class RhythmMxNEventOpener implements EventHandler<MouseEvent> {
        @Override
        public void handle(final MouseEvent e) {
            // double click
            if (e.getClickCount() != 2) return;

            // measurement tool must be active
            if (!(rhythmEcgPane.getWaveDataWidget().activeToolProperty().get() instanceof MeasurementTool)) {
                return;
            }

            // Without ECG layers there is no curve to map the click to a time.
            final List<IEcgCurveLayer> ecgLayers = rhythmEcgPane.getWaveDataWidget().getCurveGroup().getCurveLayerLayout().getEcgCurveLayers();
            if (ecgLayers.isEmpty())
                return;

            // Returns null when the point lies on no layer; otherwise the time is an offset from
            // the displayed start.
            final Integer timeForClick = rhythmEcgPane.getWaveDataWidget().getCurveGroup().getCurveLayerLayout().getTimeForCoordinate(new Point2D(e.getX(), e.getY()));
            if (timeForClick != null) {
                // click detected on a layer

                final StateMachine machine = ServiceLookup.lookup(StateMachine.class);

                final ViewType doubleClickTarget;
                // The candidate views are checked in the order listed, analyze views before review
                // views. A null result means none of them is reachable, and the click is then
                // ignored.
                switch (exerciseEcgModel.recordingTypeProperty().get()) {
                    case ExerciseECG:
                        doubleClickTarget = machine.findFirstNavigateableViewType(
                                    EExerciseEcgAnalyzeViews.Rhythm1xNView, EExerciseEcgAnalyzeViews.Rhythm2xNView,
                                    EExerciseEcgReviewViews.Rhythm1xNView, EExerciseEcgReviewViews.Rhythm2xNView);
                        break;
                    case ErgoSpirometry:
                        doubleClickTarget = machine.findFirstNavigateableViewType(
                                    EErgoSpirometryAnalyzeViews.Rhythm1xNView, EErgoSpirometryAnalyzeViews.Rhythm2xNView);
                        break;
                    default:
                        // Any recording type other than the two handled here aborts the handler
                        // with an exception.
                        throw new IllegalStateException("Unsupported recording type: "
                                + exerciseEcgModel.recordingTypeProperty().get());
                }


                if (doubleClickTarget != null) {
                    // The absolute time is the model's start time plus the click offset. For
                    // example, a start time of 60000 and an offset of 2500 give 62500.
                    final int startTime =
                            exerciseEcgModel.startTimeProperty().get()
                                    + timeForClick;
                    // The start time is stored in the model before navigating, so the target view
                    // can open at that time.
                    exerciseEcgModel.setNextViewStartTime(startTime);
                    machine.getNavigator().navigateTo(doubleClickTarget);
                }
            }
        }
    }
}
