/*
 * Builds a two-pane screen that compares resting ECGs: the main recording's ECG is drawn in an
 * upper wave widget and a chosen compare recording in a lower one, each under a header with a
 * measurement node and an interpretation editor. onCreate wires model and settings properties,
 * builds both widgets from layouts and controllers supplied by subclasses, and links the lower
 * widget to the upper one for divider position, scale, and measurement and magnifier activation.
 * Changes to a lead configuration or to the lead order rebuild the signal list and pass it to the
 * abstract layout update methods. A middle bar shows how much older the compare recording is and
 * lets the user step through compare recordings sorted newest first. onResume picks the newest
 * recording when none is selected, and one shared timeline drives both controllers.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EScaleUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.combobox.PrefixSelectionCustomizer;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.RecordingTypeIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.fx.components.wavewidget.ICurveGroupController;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.DefaultCurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.ECGCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.AbstractColumnRowLayout;
import ch.schiller.fx.components.wavewidget.timeline.TimeLine;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.MeasurementTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgMeasurementNode;
import ch.schiller.semaft.recording.RecgTextBlockProvider;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Base view that displays a main ECG on top and a compare ECG below layouted in
 * differing types.
 */
public abstract class AbstractVisualCompareView extends ActivityView {

    /**
     * Mirrors the main model's lead configuration once onCreate binds it, and stays UNDEFINED
     * until then; its listener rebuilds the upper layout.
     */
    private final ObjectProperty<ELeadConfiguration> upperLeadConfig = new SimpleObjectProperty<>(
            ELeadConfiguration.UNDEFINED);
    /**
     * Mirrors the compare model's lead configuration; it drives the lower layout and the
     * lead-config label in the middle bar.
     */
    private final ObjectProperty<ELeadConfiguration> lowerLeadConfig = new SimpleObjectProperty<>(
            ELeadConfiguration.UNDEFINED);
    /**
     * Follows the general lead-order setting; a change rebuilds both layouts with the new order.
     */
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    /**
     * Only subclasses change this, through filteringProperty; it shows the filtering label over
     * both widgets at once.
     */
    private final BooleanProperty filtering = new SimpleBooleanProperty(false);
    /**
     * Shared by both controllers and both scroll handlers, so the two widgets show the same time
     * window; it is drawn only once, under the lower widget.
     */
    private final TimeLine timeLine = new TimeLine();

    /**
     * Refilled with the resting-ECG templates on each onResume and given to both interpretation
     * editors.
     */
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    /**
     * Content-bound to the model's compare list in onCreate; it is the unsorted source of the
     * sorted view below.
     */
    private final ObservableList<SimpleRecording> compareRecordings = FXCollections.observableArrayList();
    /**
     * Newest first, so index 0 is the newest; "previous" moves to a newer recording and "next" to
     * an older one. Example: for recordings started on days 10, 5 and 1 the order is 10, 5, 1, and
     * "previous" from day 5 selects day 10.
     */
    private final SortedList<SimpleRecording> sortedCompareRecordings = new SortedList<>(compareRecordings,
            Comparator.comparing(SimpleRecording::getStartTime).reversed());

    /**
     * Supplies the main and compare resting-ECG models, the compare list and the selected
     * recording shared by the combo box and the arrow buttons.
     */
    private final VisualCompareModel dataModel;
    /**
     * Both widgets are assigned only in onCreate, and onResume reads them, so onCreate must run
     * first.
     */
    private WaveDataWidget upperWidget;
    private WaveDataWidget lowerWidget;
    private ICurveGroupController upperDataController;
    private ICurveGroupController lowerDataController;

    /**
     * Only stores the model; no UI is built until onCreate.
     */
    public AbstractVisualCompareView(Navigator navigator, ViewType viewType, Node graphic, VisualCompareModel dataModel) {
        super(navigator, viewType, graphic);
        this.dataModel = dataModel;
    }

    @Override
    protected final Region onCreate() {
        bindWhenDisplayed(upperLeadConfig, dataModel.getMainRestingEcgModel().leadconfigProperty());
        bindWhenDisplayed(lowerLeadConfig, dataModel.getCompareRestingEcgModel().leadconfigProperty());
        bindWhenDisplayed(leadOrder, EcgGeneralSettings.LEAD_ORDER);
        bindContentWhenDisplayed(compareRecordings, dataModel.getCompareRecordings());

        // A single factory serves both layouts, so the line-width setting and the PM trigger
        // markers apply to both widgets.
        DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory = DefaultCurveLayerFactory.offlineFactory();
        curveLayerFactory.addMarkersToDisplay(EMarker.PM_TRIGGER);
        bindWhenDisplayed(curveLayerFactory.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);

        // Each widget needs its own label, because a JavaFX node can have only one parent.
        Label upperFilteringLabel = new Label(I18N.translate(AbstractVisualCompareView.class,
                "AbstractVisualCompareView.Filtering.Text"));
        upperFilteringLabel.getStyleClass().add("filtering-label");
        upperFilteringLabel.visibleProperty().bind(filtering);
        // Mouse transparent so that clicks and scrolls over the label reach the widget beneath it
        // in the StackPane.
        upperFilteringLabel.setMouseTransparent(true);

        Label lowerFilteringLabel = new Label(I18N.translate(AbstractVisualCompareView.class,
                "AbstractVisualCompareView.Filtering.Text"));
        lowerFilteringLabel.getStyleClass().add("filtering-label");
        lowerFilteringLabel.visibleProperty().bind(filtering);
        lowerFilteringLabel.setMouseTransparent(true);

        upperWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);

        // The layout is built from the widget's curve group and then installed on that same group.
        AbstractColumnRowLayout upperLayout = createLayout(upperWidget.getCurveGroup(), curveLayerFactory);
        upperWidget.getCurveGroup().setCurveLayerLayout(upperLayout);

        bindWhenDisplayed(upperWidget.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        bindWhenDisplayed(upperWidget.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);

        // The controller receives the shared timeline, which is what keeps upper and lower
        // scrolling in step.
        upperDataController = createController(upperWidget.getCurveGroup(), timeLine);

        ContentSplitPane upperSplitPane = createSplitPane(dataModel.getMainRestingEcgModel(),
                new StackPane(upperWidget, upperFilteringLabel));

        // An invalidation listener; getSignals reads upperLeadConfig again, which revalidates the
        // property, so the next change fires again.
        upperLeadConfig.addListener(e -> updateUpperLayout(upperLayout,
                getSignals(upperLeadConfig.get(), leadOrder.get())));

        lowerWidget = WaveDataWidget.createWidget(EScaleUnit.Mm_Per_Millivolt);
        AbstractColumnRowLayout lowerLayout = createLayout(lowerWidget.getCurveGroup(), curveLayerFactory);
        lowerWidget.getCurveGroup().setCurveLayerLayout(lowerLayout);

        bindWhenDisplayed(lowerWidget.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        bindWhenDisplayed(lowerWidget.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);

        lowerDataController = createController(lowerWidget.getCurveGroup(), timeLine);

        // The lower pane alone puts the timeline at the bottom of a BorderPane, under the compare
        // widget.
        ContentSplitPane lowerSplitPane = createSplitPane(dataModel.getCompareRestingEcgModel(),
                new BorderPane(new StackPane(lowerWidget, lowerFilteringLabel), null, null, timeLine, null));

        lowerLeadConfig.addListener(e -> updateLowerLayout(lowerLayout,
                getSignals(lowerLeadConfig.get(), leadOrder.get())));

        // Runs only after both controllers exist, so subclasses can bind both sample-data
        // properties at once.
        createDataBindings(upperDataController.sampleDataProperty(), lowerDataController.sampleDataProperty());

       // A lead-order change affects both panes, so both layouts are rebuilt with their own lead
       // configurations.
       leadOrder.addListener(e -> {
            updateUpperLayout(upperLayout, getSignals(upperLeadConfig.get(), leadOrder.get()));
            updateLowerLayout(lowerLayout, getSignals(lowerLeadConfig.get(), leadOrder.get()));
        });

        // Assumes each ContentSplitPane has at least one divider; the two-way binding keeps both
        // header/content splits at the same position.
        SplitPane.Divider upperDivider = upperSplitPane.getDividers().get(0);
        SplitPane.Divider lowerDivider = lowerSplitPane.getDividers().get(0);
        lowerDivider.positionProperty().bindBidirectional(upperDivider.positionProperty());

        MeasurementTool upperMeasureTool = new MeasurementTool(3);
        upperMeasureTool.installOn(upperWidget, true);
        MeasurementTool lowerMeasureTool = new MeasurementTool(3);
        lowerMeasureTool.installOn(lowerWidget, true);

        // Lower activation follows the upper widget's active tool one way only; picking a tool in
        // the lower widget does not change the upper one.
        upperWidget.activeToolProperty().addListener((obs, oldValue, newValue) -> {
            lowerMeasureTool.setActive(newValue == upperMeasureTool);
        });

        // Scale choices come from the rhythm amplitude and speed settings, and the selections are
        // two-way bound to the main model.
        ScaleChangeTool upperScaleChangeTool = new ScaleChangeTool();
        upperScaleChangeTool.installOn(upperWidget, false);
        upperScaleChangeTool.getAmplitudes().addAll(RestingEcgScaleSettings.RHYTHM_AMPLITUDE.getSettingValues());
        upperScaleChangeTool.getSpeeds().addAll(RestingEcgScaleSettings.RHYTHM_SPEED.getSettingValues());
        bindBidirectionalWhenDisplayed(upperScaleChangeTool.selectedAmplitudeProperty(),
                dataModel.getMainRestingEcgModel().rhythmAmplitudeProperty());
        bindBidirectionalWhenDisplayed(upperScaleChangeTool.selectedSpeedProperty(),
                dataModel.getMainRestingEcgModel().rhythmSpeedProperty());

        // Both handlers get the upper scale tool and the shared timeline, so scrolling either
        // widget uses the same scale and moves both.
        upperWidget.setOnScroll(new WaveWidgetScrollHandler(upperWidget.getCurveGroup(), upperDataController,
                upperScaleChangeTool, timeLine));
        lowerWidget.setOnScroll(new WaveWidgetScrollHandler(lowerWidget.getCurveGroup(), lowerDataController,
                upperScaleChangeTool, timeLine));

        ScaleChangeTool lowerScaleChangeTool = new ScaleChangeTool();
        lowerScaleChangeTool.installOn(lowerWidget, false);
        // addAll copies the upper lists as they are now; later changes to the upper lists do not
        // reach the lower tool.
        lowerScaleChangeTool.getAmplitudes().addAll(upperScaleChangeTool.getAmplitudes());
        lowerScaleChangeTool.getSpeeds().addAll(upperScaleChangeTool.getSpeeds());
        // One-way bindings: the lower scale always follows the upper one, and setting the lower
        // selection directly would throw because the property is bound.
        lowerScaleChangeTool.selectedAmplitudeProperty().bind(upperScaleChangeTool.selectedAmplitudeProperty());
        lowerScaleChangeTool.selectedSpeedProperty().bind(upperScaleChangeTool.selectedSpeedProperty());

        MagnifierTool upperMagnifierTool = new MagnifierTool();
        upperMagnifierTool.installOn(upperWidget, false);
        MagnifierTool lowerMagnifierTool = new MagnifierTool();
        lowerMagnifierTool.installOn(lowerWidget, false);

        // Same one-way pattern as the measurement tool: the lower magnifier turns on only while
        // the upper magnifier is active.
        upperWidget.activeToolProperty().addListener((obs, oldValue, newValue) -> {
            lowerMagnifierTool.setActive(newValue == upperMagnifierTool);
        });

        // Only the upper tools appear in the tool box, because the lower ones follow them;
        // subclass tools are appended after them.
        VBox toolBox = new VBox(upperScaleChangeTool, upperMagnifierTool);
        for (Node tool : getAdditionalTools(upperWidget, lowerWidget)) {
            toolBox.getChildren().add(tool);
        }

        // Three rows: upper pane, middle bar, lower pane.
        GridPane middlePane = createMiddlePane();
        GridPane innerPane = new GridPane();
        innerPane.addColumn(0, upperSplitPane, middlePane, lowerSplitPane);

        RowConstraints row1 = new RowConstraints();
        row1.setVgrow(Priority.ALWAYS);
        RowConstraints row3 = new RowConstraints();
        row3.setVgrow(Priority.ALWAYS);
        // Rows one and three grow equally to share the height; the middle row keeps its preferred
        // height.
        innerPane.getRowConstraints().addAll(row1, new RowConstraints(), row3);

        // A single column that grows to fill the full width.
        ColumnConstraints column = new ColumnConstraints();
        column.setHgrow(Priority.ALWAYS);

        innerPane.getColumnConstraints().add(column);

        // The style class hooks the view's CSS, and the tool box sits on the left of all three
        // rows.
        BorderPane contentPane = new BorderPane(innerPane);
        contentPane.getStyleClass().add("visual-compare-view");
        contentPane.setLeft(toolBox);
        return contentPane;
    }

    /**
     * Creates the curve controller to control a wave widget
     *
     * @param currentCurveGroupLayer wave widget layer where the curve & markers
     *                               are displayed
     * @param timeLine               the defined timeline for the view
     * @return the created curve group controller
     */
    protected abstract ICurveGroupController createController(CurveGroupLayer currentCurveGroupLayer,
            TimeLine timeLine);

    /**
     * Creates any necessary data bindings for the upper and lower wave widgets
     *
     * @param upperSampleData the sample data which is displayed on the main upper
     *                        wave widget
     * @param lowerSampleData the sample data which is displayed on the compare
     *                        lower wave widget
     */
    protected abstract void createDataBindings(ObjectProperty<IImmutableSampleList2D> upperSampleData,
            ObjectProperty<IImmutableSampleList2D> lowerSampleData);

    /**
     * Updates the layout of the main upper wave widget
     *
     * @param upperLayout layout of the upper wave widget
     * @param signals     list of signals which need to be updated on the upper wave
     *                    widget
     */
    protected abstract void updateUpperLayout(AbstractColumnRowLayout upperLayout, List<ISignal> signals);

    /**
     * Updates the layout of the compare lower wave widget
     *
     * @param lowerLayout layout of the lower wave widget
     * @param signals     list of signals which need to be updated on the lower wave
     *                    widget
     */
    protected abstract void updateLowerLayout(AbstractColumnRowLayout lowerLayout, List<ISignal> signals);

    /**
     * Creates the layout for the wave widget of the subclass
     *
     * @param currentCurveGroupLayer wave widget layer where the curve & markers
     *                               are displayed
     * @param curveLayerFactory      widget curve layer factory
     * @return the created layout
     */
    protected abstract AbstractColumnRowLayout createLayout(CurveGroupLayer currentCurveGroupLayer,
            DefaultCurveLayerFactory<ECGCurveLayer> curveLayerFactory);

    /**
     * Hook with an empty default; subclasses may return extra tool nodes and get both widgets to
     * install them on.
     */
    protected List<Node> getAdditionalTools(WaveDataWidget upperWidget, WaveDataWidget lowerWidget) {
        return Collections.emptyList();
    }

    protected final BooleanProperty filteringProperty() {
        return filtering;
    }

    protected final VisualCompareModel getDataModel() {
        return dataModel;
    }

    /**
     * Exposes the shared timeline start, so moving it scrolls both widgets together.
     */
    protected final IntegerProperty startTimeProperty() {
        return timeLine.startTimeProperty();
    }

    /**
     * The dataModel parameter shadows the field; the header is bound to whichever resting-ECG
     * model is passed in, either main or compare.
     */
    private ContentSplitPane createSplitPane(IRestingEcgModel dataModel, Pane contentPane) {
        RestingEcgMeasurementNode measurementNode = new RestingEcgMeasurementNode(null, null, true);
        bindWhenDisplayed(measurementNode.originalMeasurementsProperty(), dataModel.originalMeasurementsProperty());
        bindWhenDisplayed(measurementNode.measurementsProperty(), dataModel.measurementsProperty());
        register(measurementNode);

        RecgTextBlockProvider textBlockProvider = new RecgTextBlockProvider();
        // Custom resting-ECG acronyms from the interpretation settings feed the text blocks
        // offered by the editor.
        bindContentWhenDisplayed(textBlockProvider.getCustomAcronyms(),
                InterpretationSettings.CUSTOM_RESTING_ECG_ACRONYMS.getItemsProperty());

        // Both editors share the templates list, so one refill in onResume serves both panes.
        InterpretationEditor editor = new InterpretationEditor(textBlockProvider.getTextBlocks(), templates, dataModel,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(editor);

        ContentHeader header = new ContentHeader();
        header.getNodes().addAll(measurementNode, editor);

        return new ContentSplitPane(header, contentPane);
    }

    /**
     * Creates the Middle Pane below the main wave widget to display additional info
     * about the compare widget
     */
    private GridPane createMiddlePane() {
        Label previousEcgLabel = new Label(I18N.translate(AbstractVisualCompareView.class,
                "AbstractVisualCompareView.PreviousEcg.Text"));
        previousEcgLabel.getStyleClass().add("previous-label");

        Label differenceLabel = new Label();
        differenceLabel.setId("DifferenceLabel");
        differenceLabel.getStyleClass().add("difference-label");

        // Recomputed whenever either recording's start time changes.
        differenceLabel.textProperty().bind(Bindings.createStringBinding(this::getDiffenceLabelText,
                dataModel.getMainRestingEcgModel().recordingStartTimeProperty(),
                dataModel.getCompareRestingEcgModel().recordingStartTimeProperty()));
        GridPane.setHgrow(differenceLabel, Priority.ALWAYS);

        RecordingTypeIcon icon = new RecordingTypeIcon();
        icon.setRecordingType(ERecordingType.RestingECG);
        Label iconLabel = new Label();
        iconLabel.setGraphic(icon);

        Label leadConfigLabel = new Label();
        leadConfigLabel.getStyleClass().add("lead-config-label");
        // Shows the translated lower lead configuration and follows it as the compare recording
        // changes.
        leadConfigLabel.textProperty().bind(
                Bindings.createStringBinding(() -> EnumTranslator.translate(lowerLeadConfig.get()), lowerLeadConfig));

        Button previousButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ANGLE_LEFT));
        previousButton.setId("PreviousRecordingButton");
        // Re-evaluated when the compare list or the selection changes; the sorted view changes
        // together with its source, so either list works as a dependency.
        previousButton.disableProperty()
                .bind(Bindings.createBooleanBinding(this::isPreviousButtonDisabled, compareRecordings,
                        dataModel.selectedRecordingProperty()));
        // Steps one place toward the newest; the button is disabled at index 0, so the index stays
        // at zero or above.
        previousButton.setOnAction(event -> {
            int newIdx = sortedCompareRecordings.indexOf(dataModel.selectedRecordingProperty().get()) - 1;
            dataModel.selectedRecordingProperty().set(sortedCompareRecordings.get(newIdx));
        });

        Button nextButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ANGLE_RIGHT));
        nextButton.setId("NextRecordingButton");
        // Disabled when the selection is the last, that is the oldest, entry.
        nextButton.disableProperty()
                .bind(Bindings.createBooleanBinding(this::isNextButtonDisabled, sortedCompareRecordings,
                        dataModel.selectedRecordingProperty()));
        // Steps one place toward the oldest.
        nextButton.setOnAction(event -> {
            int newIdx = sortedCompareRecordings.indexOf(dataModel.selectedRecordingProperty().get()) + 1;
            dataModel.selectedRecordingProperty().set(sortedCompareRecordings.get(newIdx));
        });

        // The combo box lists the sorted view, and its two-way value binding keeps it in step with
        // the arrow buttons.
        ComboBox<SimpleRecording> recordingComboBox = new ComboBox<>(sortedCompareRecordings);
        PrefixSelectionCustomizer.customize(recordingComboBox);
        recordingComboBox.setConverter(new SimpleRecordingConverter());
        recordingComboBox.valueProperty().bindBidirectional(dataModel.selectedRecordingProperty());

        GridPane grid = new GridPane();
        grid.getStyleClass().add("middle-grid-pane");
        // Order left to right: caption, separator, age difference, lead config, separator, type
        // icon, recording picker, previous button, next button.
        grid.addRow(0, previousEcgLabel, new Label("|"), differenceLabel, leadConfigLabel, new Label("|"), iconLabel,
                recordingComboBox, previousButton, nextButton);
        return grid;

    }

    /**
     * The lead count comes from the configuration's own lead group, so the list covers every lead
     * of that configuration, in the given order.
     */
    private List<ISignal> getSignals(ELeadConfiguration leadconfig, ELeadOrder leadOrder) {
        return LeadOrderUtil.getSignalsForLeadConfiguration(leadconfig, leadOrder,
                leadconfig.getLeadGroup().getNumberOfLeads());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Font sizes are set on every resume, so a font-setting change takes effect on return to
        // the view.
        upperWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());
        lowerWidget.getCurveGroup().setFontSize(FontSettings.getSmallFontSizeInMM());

        // Picks the newest compare recording when nothing is selected, or keeps null when the list
        // is empty.
        if (dataModel.selectedRecordingProperty().get() == null) {
            dataModel.selectedRecordingProperty()
                    .set(sortedCompareRecordings.isEmpty() ? null : sortedCompareRecordings.get(0));
        }

        // Reloaded on each resume so that template edits made elsewhere appear in both editors.
        templates.setAll(InterpretationSettings.getTemplatesByRecordingType(ERecordingType.RestingECG));
    }

    /**
     * Calculates the difference between the current recording and the compare
     * recording. Converts it into a human readable text and returns that text
     */
    private String getDiffenceLabelText() {
        ZonedDateTime mainStartTime = dataModel.getMainRestingEcgModel().recordingStartTimeProperty().get();
        ZonedDateTime compareStartTime = dataModel.getCompareRestingEcgModel().recordingStartTimeProperty().get();

        // With no compare recording there is no text.
        if (compareStartTime == null) {
            return "";
        }

        // Each unit is used only when its count exceeds one, so a single unit falls through to the
        // next smaller one. Example: 18 months apart gives 1 year, then months = 18 and "18 months
        // older"; 25 hours gives 1 day, then hours = 25.
        long years = ChronoUnit.YEARS.between(compareStartTime, mainStartTime);
        if (years > 1) {
            return I18N.translate(AbstractVisualCompareView.class, "AbstractVisualCompareView.xYearsOlder.Text", years);
        }
        long months = ChronoUnit.MONTHS.between(compareStartTime, mainStartTime);
        if (months > 1) {
            return I18N.translate(AbstractVisualCompareView.class, "AbstractVisualCompareView.xMonthsOlder.Text",
                    months);
        }
        long days = ChronoUnit.DAYS.between(compareStartTime, mainStartTime);
        if (days > 1) {
            return I18N.translate(AbstractVisualCompareView.class, "AbstractVisualCompareView.xDaysOlder.Text", days);
        }
        long hours = ChronoUnit.HOURS.between(compareStartTime, mainStartTime);
        if (hours > 1) {
            return I18N.translate(AbstractVisualCompareView.class, "AbstractVisualCompareView.xHoursOlder.Text", hours);
        }
        // 90 seconds gives mins = 1 and falls to the final text. A compare recording newer than
        // the main one gives negative counts and also ends there.
        long mins = ChronoUnit.MINUTES.between(compareStartTime, mainStartTime);
        if (mins > 1) {
            return I18N.translate(AbstractVisualCompareView.class, "AbstractVisualCompareView.xMinsOlder.Text", mins);
        }
        return I18N.translate(AbstractVisualCompareView.class, "AbstractVisualCompareView.LessThanTwoMinsOlder.Text");
    }

    private boolean isPreviousButtonDisabled() {
        SimpleRecording selected = dataModel.selectedRecordingProperty().get();
        // Stepping needs at least two recordings and an existing selection.
        if (sortedCompareRecordings.size() < 2) {
            return true;
        }

        if (selected == null) {
            return true;
        }
        // Index 0 is the newest recording, so there is nothing newer to step to.
        return sortedCompareRecordings.indexOf(dataModel.selectedRecordingProperty().get()) == 0;
    }

    private boolean isNextButtonDisabled() {

        SimpleRecording selected = dataModel.selectedRecordingProperty().get();
        if (sortedCompareRecordings.size() < 2) {
            return true;
        }
        if (selected == null) {
            return true;
        }
        // The last index is the oldest recording, so there is nothing older to step to.
        return sortedCompareRecordings.indexOf(dataModel.selectedRecordingProperty().get()) == sortedCompareRecordings
                .size() - 1;
    }

    /**
     * One-way converter for the combo box, which only displays recordings and never parses typed
     * text.
     */
    private static class SimpleRecordingConverter extends StringConverter<SimpleRecording> {
        /**
         * Converts using the regional date and time formats.
         */
        private final ZonedAsLocalDateTimeConverter converter = new ZonedAsLocalDateTimeConverter(true,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);

        @Override
        public String toString(SimpleRecording object) {
            // Shows the recording's start time using the regional date and time formats; nothing
            // while no recording is selected (the activity clears the selection when it pauses).
            return object == null ? "" : converter.toString(object.getStartTime());
        }

        @Override
        public SimpleRecording fromString(String string) {
            // Text is never parsed back into a recording.
            throw new UnsupportedOperationException();
        }
    }
}
