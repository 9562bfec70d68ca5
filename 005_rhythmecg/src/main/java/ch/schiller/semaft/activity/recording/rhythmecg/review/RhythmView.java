/*
 * Builds the JavaFX review screen for a rhythm ECG recording. The top header holds a heart-rate
 * trend, an event selector and an interpretation editor, and below it sits a wave pane with an
 * event-marker layer, print/PDF range tools and, if licensed, a resting-ECG creation tool.
 * onCreate ties every part to the shared SemaRhythmEcgModel through the base class's
 * when-displayed binding helpers, so the model is the one state they share. When the selected
 * event changes or the view resumes, the pane scrolls to that event. A measurement-tool double
 * click opens a 1xN or 2xN rhythm view at the clicked time.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.review;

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
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.rhythmecg.SupportedRhythmEvents;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.ERhythmEcgAnalyzeViews;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.HeartRateHeaderNode;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.RhythmEcgEventHeaderNode;
import ch.schiller.semaft.activity.recording.rhythmecg.analyze.SemaRhythmEcgModel;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.analyze.EventHeaderNode;
import ch.schiller.semaft.recording.review.PdfRangeEventHandler;
import ch.schiller.semaft.recording.review.PrintRangeEventHandler;
import ch.schiller.semaft.recording.review.RhythmEcgPane;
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
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

public class RhythmView extends ActivityView implements IInterpretationEditorView
{
    /**
     * The same list instance is passed to the InterpretationEditor and returned by getTextBlocks,
     * so outside changes to it reach the editor.
     */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    /**
     * Shared with the InterpretationEditor and getTemplates in the same way as textBlocks.
     */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    /**
     * Kept in a field so one listener instance is registered on the selected-event property; every
     * change leads to showSelectedEvent.
     */
    private final ChangeListener<Event> eventListener = (observable, oldValue, newValue) -> onSelectedEventChanged(observable, oldValue, newValue);
    private final SemaRhythmEcgModel rhythmEcgModel;
    private final StorePdfReportService pdfService;
    /**
     * Only assigned in onCreate, but onResume, onPause and the double-click handler dereference
     * it, so they need onCreate to have run first.
     */
    private RhythmEcgPane rhythmEcgPane;

    /**
     * Constructor.
     *
     * @param navigator     navigator
     * @param viewType      viewType
     * @param rhythmEcgModel rhythm model
     * @param pdfService    PDF service
     */
    public RhythmView(Navigator navigator, ViewType viewType, SemaRhythmEcgModel rhythmEcgModel, StorePdfReportService pdfService)
    {
        super(navigator, viewType, ESchillerIcon.ECG_R.createIconLabel());
        this.rhythmEcgModel = rhythmEcgModel;
        this.pdfService = pdfService;
    }

    @Override
    public ObservableList<ITextBlock> getTextBlocks()
    {
        return textBlocks;
    }

    @Override
    public ObservableList<InterpretationTemplate> getTemplates()
    {
        return templates;
    }

    protected Region onCreate()
    {
        // Must come before createEventMarkerPane, which reads this pane's wave widget and curve
        // group.
        rhythmEcgPane = createRhythmEcgPane();
        register(rhythmEcgPane);

        EventMarkerPane eventMarkerPane = createEventMarkerPane();
        register(eventMarkerPane);
        rhythmEcgPane.getWaveDataWidget().addFXLayer(1, eventMarkerPane);
        // Registered as an event filter, so the handler sees MOUSE_CLICKED during the capturing
        // phase, before the widget's children handle it.
        rhythmEcgPane.getWaveDataWidget().addEventFilter(MouseEvent.MOUSE_CLICKED, new RhythmMxNEventOpener());

        HeartRateHeaderNode heartRateHeader = new HeartRateHeaderNode();
        bindWhenDisplayed(heartRateHeader.hrTrendProperty(), rhythmEcgModel.hrTrendSampleDataProperty());

        EventHeaderNode eventHeader = new RhythmEcgEventHeaderNode();
        // Bidirectional, so choosing an event in the header sets the model's selection, which
        // scrolls the pane through eventListener and updates the marker pane.
        bindBidirectionalWhenDisplayed(eventHeader.selectedEventProperty(), rhythmEcgModel.selectedEventProperty());
        bindWhenDisplayed(eventHeader.eventListProperty(), rhythmEcgModel.latestEventListProperty());
        register(eventHeader);

        InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, rhythmEcgModel, SemaRegionalSettings.DATE_FORMAT,
                SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);

        ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(heartRateHeader, eventHeader, interpretationEditor);

        // Wires selection changes to scrolling. The initial selection is handled separately in
        // onResume.
        addListenerWhenDisplayed(rhythmEcgModel.selectedEventProperty(), eventListener);

        return new ContentSplitPane(contentHeader, rhythmEcgPane);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after super.onResume so an event that was already selected is scrolled into view on
        // return.
        showSelectedEvent();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Leaves the paused pane without lead configuration, samples or lead order. onResume does
        // not restore them itself, so they must come back through the display bindings set up in
        // createRhythmEcgPane.
        rhythmEcgPane.leadConfigurationProperty().set(ELeadConfiguration.UNDEFINED);
        rhythmEcgPane.sampleDataProperty().set(null);
        rhythmEcgPane.leadOrderProperty().set(null);
    }

    private void showSelectedEvent()
    {
        Event selectedEvent = rhythmEcgModel.selectedEventProperty().get();
        // With no selected event the pane keeps its current position.
        if (selectedEvent != null)
        {
            rhythmEcgPane.ensureVisibility(selectedEvent.getTimestamp());
        }
    }

    private RhythmEcgPane createRhythmEcgPane()
    {
        // Passes the model's event list and its continuous amplitude and speed properties, plus
        // the allowed amplitude and speed values from the scale settings.
        RhythmEcgPane pane = new RhythmEcgPane(rhythmEcgModel.latestEventListProperty(),
                rhythmEcgModel.continuousAmplitudeProperty(),
                rhythmEcgModel.continuousSpeedProperty(),
                null,
                RhythmEcgScaleSettings.CONTINUOUS_AMPLITUDE.getSettingValues(),
                RhythmEcgScaleSettings.CONTINUOUS_SPEED.getSettingValues());
        // Pacemaker trigger markers are drawn on the curves.
        pane.getDisplayedMarkers().addAll(EMarker.PM_TRIGGER);
        // license
        ILicenseService licenseService = ServiceLookup.lookup(ILicenseService.class);
        if (licenseService.hasOption(EOption.CreateRestingFromRhythm))
        {
            // The tool exists only with the CreateRestingFromRhythm license option. The flag is
            // true only when this instance has the ERhythmReviewViews.RhythmView type.
            pane.createRestingFromRhythmTool(rhythmEcgModel, getViewType() == ERhythmReviewViews.RhythmView);
        }

        // One tool instance is handed to both the PDF and the print handler, and both actions are
        // attached to it below.
        final PrintRangeTool printRangeTool = new PrintRangeTool();

        final PdfRangeEventHandler pdfRangeEventHandler = new RhythmPdfRangeEventHandler(rhythmEcgModel, pdfService, printRangeTool);
        final PrintRangeEventHandler printRangeEventHandler = new RhythmPrintRangeEventHandler(rhythmEcgModel, printRangeTool);

        // PDF export is also disabled while the PDF service reports it is running, in addition to
        // the length and printing checks.
        final BooleanExpression disablePdfExpression = createPrintRangeDisableBinding(pdfRangeEventHandler.printingProperty())
                .or(pdfService.runningProperty());
        // Printing uses only the length check and its own printing flag.
        final BooleanExpression disablePrintExpression = createPrintRangeDisableBinding(printRangeEventHandler.printingProperty());

        printRangeTool.setPdfAction(pdfRangeEventHandler, disablePdfExpression);
        printRangeTool.setPrintAction(printRangeEventHandler, disablePrintExpression);

        pane.addPrintRangeTool(printRangeTool);

        bindWhenDisplayed(pane.leadConfigurationProperty(), rhythmEcgModel.leadconfigProperty());
        bindWhenDisplayed(pane.sampleDataProperty(), rhythmEcgModel.filteredRhythmSampleDataProperty());
        bindWhenDisplayed(pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(pane.filteringProperty(), rhythmEcgModel.filteringProperty());
        // The whole tool is disabled only when both actions are disabled; each action keeps its own
        // disable condition.
        bindWhenDisplayed(printRangeTool.disableProperty(), disablePrintExpression.and(disablePdfExpression));
        // Bidirectional so that lead changes and scrolling in the pane are written back to the
        // model, which the marker pane and the double-click handler read.
        bindBidirectionalWhenDisplayed(pane.rhythmLeadProperty(), rhythmEcgModel.rhythmLeadProperty());
        bindBidirectionalWhenDisplayed(pane.startTimeProperty(), rhythmEcgModel.startTimeProperty());
        bindContentWhenDisplayed(pane.getPredefinedEventTexts(), RhythmEcgEventSettings.MANUAL_EVENTS.getItemsProperty());
        // The pane's event-type list follows the model's selected types by content, not by
        // replacing the list instance.
        bindContentWhenDisplayed(pane.getEventTypes(), rhythmEcgModel.getSelectedEventTypes());

        return pane;
    }

    /**
     * Builds a disable condition that is recomputed whenever either the printing flag or the
     * model's unfiltered rhythm samples change. For example, samples covering 8000 ms give true;
     * samples covering 12000 ms give true only while printing is running.
     */
    private BooleanExpression createPrintRangeDisableBinding(ReadOnlyBooleanProperty printing)
    {
        return Bindings.createBooleanBinding(() ->
        {
            final IImmutableSampleList2D samples = rhythmEcgModel.rhythmSampleDataProperty().get();
            // disabled when the recording is shorter than 10 seconds or printing is in progress
            boolean notLongEnough = samples == null
                    || samples.getMetaData().getSamplingFrequency().getMillisecondsForSamples(samples.getSampleCount()) < 10_000;
            boolean printingValue = printing.get();
            return notLongEnough || printingValue;
        }, printing, rhythmEcgModel.rhythmSampleDataProperty());
    }

    private EventMarkerPane createEventMarkerPane()
    {
        // Draws only the events in SupportedRhythmEvents.SUPPORTED_EVENTS over the pane's curve
        // group, so it relies on rhythmEcgPane already being set.
        EventMarkerPane pane = new EventMarkerPane(rhythmEcgPane.getWaveDataWidget().getCurveGroup(), SupportedRhythmEvents.SUPPORTED_EVENTS);
        bindWhenDisplayed(pane.eventListProperty(), rhythmEcgModel.latestEventListProperty());
        // One-way from the model, unlike the header, so the marker layer shows the selection but
        // does not write it back here.
        bindWhenDisplayed(pane.selectedEventProperty(), rhythmEcgModel.selectedEventProperty());
        bindWhenDisplayed(pane.startTimeProperty(), rhythmEcgModel.startTimeProperty());
        // The model's event filter decides which events appear as markers.
        bindWhenDisplayed(pane.eventFilterProperty(), rhythmEcgModel.eventFilterProperty());
        bindWhenDisplayed(pane.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);

        return pane;
    }

    /**
     * The old and new values are ignored, because showSelectedEvent reads the current selection
     * from the model itself.
     */
    private void onSelectedEventChanged(ObservableValue<? extends Event> observable, Event oldValue, Event newValue)
    {
        showSelectedEvent();
    }

    /**
     * Handles a double click that goes ahead only when all three guards pass: click count 2, the
     * measurement tool active, and at least one ECG curve layer laid out.
     */
    private class RhythmMxNEventOpener implements EventHandler<MouseEvent>
    {
        @Override
        public void handle(MouseEvent e)
        {
            // check for double click only
            if (e.getClickCount() != 2)
            {
                return;
            }
            // check for tool
            if (!(rhythmEcgPane.getWaveDataWidget().activeToolProperty().get() instanceof MeasurementTool))
            {
                return;
            }
            // only with shown channels
            List<IEcgCurveLayer> ecgLayers = rhythmEcgPane.getWaveDataWidget().getCurveGroup().getCurveLayerLayout().getEcgCurveLayers();
            if (ecgLayers.isEmpty())
            {
                return;
            }
            // all checks passed
            // now the correct view type has to be retrieved
            Integer timeForClick = rhythmEcgPane.getWaveDataWidget().getCurveGroup().getCurveLayerLayout()
                    .getTimeForCoordinate(new Point2D(e.getX(), e.getY()));
            // The time is relative to the pane's displayed start and is null when the point maps
            // to no time, in which case nothing happens.
            if (timeForClick != null)
            {
                StateMachine machine = ServiceLookup.lookup(StateMachine.class);
                // Takes the first navigable view in the order given, with the analyze 1xN and 2xN
                // views checked before the review ones. The result is null if none can be reached.
                ViewType doubleClickTarget = machine.findFirstNavigateableViewType(
                        ERhythmEcgAnalyzeViews.Rhythm1xNView, ERhythmEcgAnalyzeViews.Rhythm2xNView,
                        ERhythmReviewViews.Rhythm1xNView, ERhythmReviewViews.Rhythm2xNView);
                if (doubleClickTarget != null)
                {
                    // Converts the click time to an absolute start, e.g. a model start of 60000
                    // plus a click at 2500 gives 62500. It is stored in the model before
                    // navigating so the target view can read it.
                    int startTime = rhythmEcgModel.startTimeProperty().get() + timeForClick;
                    rhythmEcgModel.nextViewStartTimeProperty().set(startTime);
                    machine.getNavigator().navigateTo(doubleClickTarget);
                }
            }
        }
    }
}
