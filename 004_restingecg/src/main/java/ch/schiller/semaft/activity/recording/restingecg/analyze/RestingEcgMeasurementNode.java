/*
 * Builds a JavaFX panel for resting ECG measurement values. The panel has a header row with heart
 * rate, blood pressure and a re-measure button, and a scrollable grid of intervals, axes, LVH
 * criteria and vital signs. Two measurement-set properties drive it: a change to either one reruns
 * updateValues, which rewrites each label's text from the displayed set. Unless the original set
 * is the empty set, updateValues also marks labels whose measurement differs from the original.
 * The constructor creates all labels before initializeView places them in the grid, and onResume
 * and onPause bind and release the re-measure button's visibility.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.fx.components.configurableaction.ActivityConfigElement;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.recg.report.component.VitalSigns;
import ch.schiller.ui.contentheader.IContentHeaderNode;
import ch.schiller.ui.tooltip.SemaTooltip;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import javax.annotation.Nullable;

@SuppressWarnings("java:S110") // Reason: Ok in this use case.
public final class RestingEcgMeasurementNode implements IContentHeaderNode, ILifecycleComponent {

    /**
     * Added to a value label while its displayed measurement differs from the original one and
     * removed otherwise; both update methods check for it before adding, so it is never present
     * twice.
     */
    private static final String MODIFIED_STYLE_CLASS = "modified-measurement-value";
    /**
     * Shown for any missing or non-finite value, and for a missing systolic or diastolic part of
     * blood pressure.
     */
    private static final String NO_VALUE = "--";

    /**
     * Reference set that displayed values are compared against; while it equals
     * MeasurementUtils.EMPTY_SET, the update methods skip the modified-mark step entirely.
     */
    private final ObjectProperty<IImmutableMeasurementSet> originalMeasurementSet = new SimpleObjectProperty<>
            (MeasurementUtils.EMPTY_SET);

    /**
     * Starts as the empty set so the vital-sign binding has a value to test before any caller
     * assigns one.
     */
    private final ObjectProperty<IImmutableMeasurementSet> measurementSet = new SimpleObjectProperty(MeasurementUtils.EMPTY_SET);
    /**
     * True while the displayed set holds at least one supported vital-sign signal; addRow binds
     * the visibility and layout participation of every vital-sign row node to it.
     */
    private final BooleanProperty showVitalSigns = new SimpleBooleanProperty();

    private final GridPane gridPane = new GridPane();
    /**
     * Using the preferred width as minimum width keeps the scroll pane from being laid out
     * narrower than it prefers; with the horizontal bar disabled in the constructor, only vertical
     * scrolling remains.
     */
    private final ScrollPane content = new ScrollPane(gridPane) {
        @Override
        protected double computeMinWidth(final double height) {
            return computePrefWidth(height);
        }
    };
    private final HBox header;
    private final Label hrLabel;
    private final Label bpLabel;

    /**
     * May be null; with no navigator or no remeasureView, isRemeasureButtonVisible returns false
     * and the button stays hidden.
     */
    @Nullable
    private final Navigator navigator;

    @Nullable
    private final ViewType remeasureView;

    /**
     * Fixed at construction and read only by initializeView to choose the short or the full grid
     * layout.
     */
    private final boolean reduced;
    /**
     * Appended last to the header; it takes layout space only while visible, because
     * initializeView binds managed to visible.
     */
    private final Button remeasureButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon
            .REMEASUREMENT));

    /**
     * Value labels are assigned by the initialize methods called from the constructor rather than
     * at declaration, which is why they are not final.
     */
    private Label rrLabel;
    private Label pDurLabel;
    private Label pqLabel;
    private Label qrsLabel;
    private Label qtLabel;

    /**
     * Each QTc value has its own description label so that the name cell can carry a tooltip
     * looked up by an I18N key.
     */
    private Label qtcBLabel;
    private Label qtcBDescriptionLabel;
    private Label qtcFLabel;
    private Label qtcFDescriptionLabel;
    private Label qtmLabel;
    private Label qtmDescriptionLabel;
    private Label qtlcLabel;
    private Label qtlcDescriptionLabel;
    private Label axisPLabel;
    private Label axisQRSLabel;
    private Label axisTLabel;

    private Label sokolowLabel;
    private Label cornellLabel;
    private Label lewisLabel;
    private Label romhiltLabel;

    /**
     * Vital-sign texts are rewritten on every update, but their rows exist only in the full layout
     * and are shown only while showVitalSigns is true.
     */
    private Label prLabel;
    private Label rrcLabel;
    private Label ibp1Label;
    private Label ibp2Label;
    private Label temp1Label;
    private Label temp2Label;
    private Label spo2Label;
    private Label co2Label;
    private Label spcoLabel;
    private Label spmetLabel;
    private Label sphbLabel;

    /**
     * Creates a new node that shows all the measured values (HR, BP, QT, ...).
     *
     * @param navigator      the navigator that can be used to trigger re-measurement
     * @param remeasureView  the view where re-measurement is initiated, or {@code null} if no re-measurement is supported
     * @param reduced        whether only a reduced set of signals has to be shown
     */
    public RestingEcgMeasurementNode(@Nullable final Navigator navigator, @Nullable final ViewType remeasureView, final boolean reduced) {
        this.navigator = navigator;
        this.remeasureView = remeasureView;
        this.reduced = reduced;

        // No unit graphic here; the header places the beats-per-minute unit as a separate label
        // after the value.
        hrLabel = createMeasurementLabel(null);
        hrLabel.setId("HRLabel");

        bpLabel = createMeasurementLabel(null);
        bpLabel.setId("BPLabel");
        bpLabel.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.BLOOD_PRESSURE));
        bpLabel.setAlignment(Pos.CENTER_RIGHT);
        // Growing with right alignment pushes the blood pressure label, and the re-measure button
        // after it, to the right end of the header.
        HBox.setHgrow(bpLabel, Priority.ALWAYS);
        header = new HBox(SchillerIconViewFactory.createGlyph(ESchillerIcon.HEART),
                hrLabel,
                new Label(EUnit.BeatsPerMinute.getAcronym()),
                bpLabel);
        header.getStyleClass().add("measurement-header");
        header.setId("RestingEcgMeasurementHeader");

        content.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        content.setId("RestingEcgMeasurementContent");
        gridPane.getStyleClass().add("measurement-grid");

        // Recomputed only when measurementSet changes; it stops at the first supported vital sign
        // found, so one such signal is enough to show every vital-sign row.
        showVitalSigns.bind(Bindings.createBooleanBinding(() -> {
            final IImmutableMeasurementSet measurements = measurementSet.get();
            for (final ENumericSignal vitalSign : VitalSigns.SUPPORTED_SIGNALS) {
                if (measurements.containsMeasurementFor(vitalSign)) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }, measurementSet));

        // Both sets feed the modified marks, so a change to either one refreshes everything.
        // Listeners run only on a change, so the labels stay without text until a set not equal to
        // the initial empty set is assigned.
        originalMeasurementSet.addListener((observable, oldValue, newValue) -> updateValues());
        measurementSet.addListener((observable, oldValue, newValue) -> updateValues());

        // initializeView reads the label fields filled by these four methods, so it has to run
        // after them.
        initializeIntervalLabels();
        initializeAxisLabels();
        initializeLVHLabels();
        initializeVitalSignLabels();
        initializeView();
    }

    @Override
    public HBox getHeader() {
        return header;
    }

    @Override
    public Region getContent() {
        return content;
    }

    /**
     * Looks up the current activity on every resume and recomputes visibility whenever its
     * activity-bar or navigation-bar layout setting changes.
     */
    @Override
    public void onResume() {
        final Activity<?> activity = ServiceLookup.lookup(StateMachine.class).currentActivityProperty().get();

        remeasureButton.visibleProperty()
                .bind(Bindings.createBooleanBinding(() -> isRemeasureButtonVisible(activity),
                        activity.getActivityBarLayoutSetting(),
                        activity.getNavigationBarLayoutSetting()));

    }

    /**
     * Releases the binding so the paused component stops following the activity's settings; the
     * button keeps its last visibility.
     */
    @Override
    public void onPause() {
        remeasureButton.visibleProperty().unbind();
    }

    /**
     * Gets the original measured values as used for capturing the report.
     *
     * @return the original measured values
     */
    public ObjectProperty<IImmutableMeasurementSet> originalMeasurementsProperty() {
        return originalMeasurementSet;
    }

    /**
     * Gets the measured values that are currently displayed by the node.
     *
     * @return the measured values that are currently displayed
     */
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return measurementSet;
    }

    /**
     * All interval values share one translated millisecond unit string. Only the four QTc variants
     * get tooltip-bearing description labels; the plain QT name label is created in initializeView
     * without a tooltip.
     */
    private void initializeIntervalLabels() {
        final String msUnit = I18N.translate(RestingEcgMeasurementNode.class, "RestingEcgMeasurementNode.Milliseconds.Unit");

        rrLabel = createMeasurementLabel(msUnit);
        rrLabel.setId("RRLabel");
        pDurLabel = createMeasurementLabel(msUnit);
        pDurLabel.setId("PDurLabel");
        pqLabel = createMeasurementLabel(msUnit);
        pqLabel.setId("PQLabel");
        qrsLabel = createMeasurementLabel(msUnit);
        qrsLabel.setId("QRSLabel");
        qtLabel = createMeasurementLabel(msUnit);
        qtLabel.setId("QTLabel");
        qtcBLabel = createMeasurementLabel(msUnit);
        qtcBLabel.setId("QTcBLabel");
        qtcFLabel = createMeasurementLabel(msUnit);
        qtcFLabel.setId("QTcFLabel");
        qtmLabel = createMeasurementLabel(msUnit);
        qtmLabel.setId("QTmLabel");
        qtlcLabel = createMeasurementLabel(msUnit);
        qtlcLabel.setId("QTlcLabel");

        qtcFDescriptionLabel = new Label(ECalculatedSignal.QTC_FRIDERICIA.getDisplayName());
        qtcFDescriptionLabel.setTooltip(new SemaTooltip(I18N.translate(RestingEcgMeasurementNode.class,
                "RestingEcgMeasurementNode.Fridericia.Text"),
                qtcFDescriptionLabel));
        qtmDescriptionLabel = new Label(ECalculatedSignal.QTC_HODGES.getDisplayName());
        qtmDescriptionLabel.setTooltip(new SemaTooltip(I18N.translate(RestingEcgMeasurementNode.class,
                "RestingEcgMeasurementNode.Hodges.Text"),
                qtmDescriptionLabel));
        qtcBDescriptionLabel = new Label(ECalculatedSignal.QTC.getDisplayName());
        qtcBDescriptionLabel.setTooltip(new SemaTooltip(I18N.translate(RestingEcgMeasurementNode.class,
                "RestingEcgMeasurementNode.Bazett.Text"),
                qtcBDescriptionLabel));
        qtlcDescriptionLabel = new Label(ECalculatedSignal.QTC_FRAMINGHAM.getDisplayName());
        qtlcDescriptionLabel.setTooltip(new SemaTooltip(I18N.translate(RestingEcgMeasurementNode.class,
                "RestingEcgMeasurementNode.Framingham.Text"),
                qtlcDescriptionLabel));
    }

    /**
     * All three axis values use the degree unit acronym.
     */
    private void initializeAxisLabels() {
        axisPLabel = createMeasurementLabel(EUnit.Degree.getAcronym());
        axisPLabel.setId("AxisPLabel");
        axisQRSLabel = createMeasurementLabel(EUnit.Degree.getAcronym());
        axisQRSLabel.setId("AxisQRSLabel");
        axisTLabel = createMeasurementLabel(EUnit.Degree.getAcronym());
        axisTLabel.setId("AxisTLabel");
    }

    /**
     * Sokolow, Cornell and Lewis values get the translated millivolt unit; Romhilt passes null, so
     * createMeasurementLabel adds no unit graphic.
     */
    private void initializeLVHLabels() {
        final String mvUnit = I18N.translate(RestingEcgMeasurementNode.class,
                "RestingEcgMeasurementNode.Millivolt.Unit");
        sokolowLabel = createMeasurementLabel(mvUnit);
        sokolowLabel.setId("SokolowLabel");
        cornellLabel = createMeasurementLabel(mvUnit);
        cornellLabel.setId("CornellLabel");
        lewisLabel = createMeasurementLabel(mvUnit);
        lewisLabel.setId("LewisLabel");
        romhiltLabel = createMeasurementLabel(null);
        romhiltLabel.setId("RomhiltLabel");
    }

    /**
     * Units come from EUnit acronyms, except hemoglobin, whose unit comes from a translation key.
     */
    private void initializeVitalSignLabels() {
        prLabel = createMeasurementLabel(EUnit.BeatsPerMinute.getAcronym());
        prLabel.setId("PRLabel");
        rrcLabel = createMeasurementLabel(EUnit.BreathsPerMinute.getAcronym());
        rrcLabel.setId("RRCLabel");
        ibp1Label = createMeasurementLabel(EUnit.MmOfMercury.getAcronym());
        ibp1Label.setId("IBP1Label");
        ibp2Label = createMeasurementLabel(EUnit.MmOfMercury.getAcronym());
        ibp2Label.setId("IBP2Label");
        temp1Label = createMeasurementLabel(EUnit.Celcius.getAcronym());
        temp1Label.setId("Temp1Label");
        temp2Label = createMeasurementLabel(EUnit.Celcius.getAcronym());
        temp2Label.setId("Temp2Label");
        spo2Label = createMeasurementLabel(EUnit.Percent.getAcronym());
        spo2Label.setId("SpO2Label");
        co2Label = createMeasurementLabel(EUnit.MmOfMercury.getAcronym());
        co2Label.setId("CO2Label");
        spcoLabel = createMeasurementLabel(EUnit.Percent.getAcronym());
        spcoLabel.setId("SpCOLabel");
        spmetLabel = createMeasurementLabel(EUnit.Percent.getAcronym());
        spmetLabel.setId("SpMetLabel");
        sphbLabel = createMeasurementLabel(I18N.translate(RestingEcgMeasurementNode.class,
                "RestingEcgMeasurementNode.GramPerDeciliter.Unit"));
        sphbLabel.setId("SpHbLabel");
    }

    private void initializeView() {
        remeasureButton.setId("RemeasureButton");
        remeasureButton.getStyleClass().add("remeasure-button");
        // The handler uses navigator and remeasureView directly; the button is only shown when
        // both are non-null, as checked in isRemeasureButtonVisible.
        remeasureButton.setOnAction(event -> navigator.navigateTo(remeasureView));
        // Binding managed to visible drops the hidden button from header layout, so the blood
        // pressure label can take its space.
        remeasureButton.managedProperty().bind(remeasureButton.visibleProperty());
        getHeader().getChildren().add(remeasureButton);

        // The grid uses five columns: name and value on the left, a separator in column 2, and
        // name and value on the right. rowIdx advances once per finished row.
        int rowIdx = 0;
        // In the header row, each section title spans its two columns around the separator.
        gridPane.add(createHeaderLabel(I18N.translate(RestingEcgMeasurementNode.class,
                "RestingEcgMeasurementNode.Intervals.Text")), 0, rowIdx, 2, 1);
        gridPane.add(createSeparatorPane(), 2, rowIdx);
        gridPane.add(createHeaderLabel(I18N.translate(RestingEcgMeasurementNode.class,
                "RestingEcgMeasurementNode.Axis.Text")), 3, rowIdx++, 2, 1);
        gridPane.addRow(rowIdx++, new Label(ECalculatedSignal.ETM_RR.getDisplayName()), rrLabel,
                createSeparatorPane(),
                new Label(ECalculatedSignal.AXIS_P.getDisplayName()), axisPLabel);
        gridPane.addRow(rowIdx++, new Label(ECalculatedSignal.P_DUR.getDisplayName()), pDurLabel,
                createSeparatorPane(),
                new Label(ECalculatedSignal.AXIS_QRS.getDisplayName()), axisQRSLabel);
        gridPane.addRow(rowIdx++, new Label(ECalculatedSignal.PQ.getDisplayName()), pqLabel, createSeparatorPane(),
                new Label(ECalculatedSignal.AXIS_T.getDisplayName()), axisTLabel);
        // The QRS row has no right-hand block, so columns 2 to 4 stay empty there.
        gridPane.addRow(rowIdx++, new Label(ECalculatedSignal.QRS.getDisplayName()), qrsLabel);

        // The reduced layout ends after the QT and QTC rows, with no LVH or vital-sign rows; their
        // labels are still updated but never shown.
        if (reduced) {
            gridPane.addRow(rowIdx++, new Label(ECalculatedSignal.QT.getDisplayName()), qtLabel);
            gridPane.addRow(rowIdx++, qtcBDescriptionLabel, qtcBLabel);
        } else {
            // The LVH title shares the QT row, so only the following add call advances rowIdx.
            // Counting from the header in row 0, QT lands in row 5 and the QTC row in row 6.
            gridPane.addRow(rowIdx, new Label(ECalculatedSignal.QT.getDisplayName()), qtLabel,
                    createSeparatorPane());
            gridPane.add(createHeaderLabel(I18N.translate(RestingEcgMeasurementNode.class,
                    "RestingEcgMeasurementNode.LVHCriteria.Text")),
                    3, rowIdx++, 2, 1);
            gridPane.addRow(rowIdx++, qtcBDescriptionLabel, qtcBLabel, createSeparatorPane(),
                    new Label(ECalculatedSignal.SOKOLOW_LYON_IDX.getDisplayName()), sokolowLabel);
            gridPane.addRow(rowIdx++, qtcFDescriptionLabel, qtcFLabel, createSeparatorPane(),
                    new Label(ECalculatedSignal.CORNELL_VOLTAGE.getDisplayName()), cornellLabel);
            gridPane.addRow(rowIdx++, qtmDescriptionLabel, qtmLabel, createSeparatorPane(),
                    new Label(ECalculatedSignal.LEWIS_IDX.getDisplayName()), lewisLabel);
            gridPane.addRow(rowIdx++, qtlcDescriptionLabel, qtlcLabel, createSeparatorPane(),
                    new Label(ECalculatedSignal.ROMHILT_SCORE.getDisplayName()), romhiltLabel);

            // Vital sign rows are only shown if the measurements contain vital signs.
            addRow(gridPane, rowIdx++, new Label());
            // Setting the span before addRow makes the vital-sign title cover the name and value
            // columns; like every addRow node, it hides with showVitalSigns.
            final Label vitalSignsLabel = createHeaderLabel(I18N.translate(RestingEcgMeasurementNode.class,
                    "RestingEcgMeasurementNode.VitalSigns.Text"));
            GridPane.setColumnSpan(vitalSignsLabel, 2);
            addRow(gridPane, rowIdx++, vitalSignsLabel);
            // Vital signs are paired left and right like the rows above; each pair is hidden or
            // shown as a whole.
            addRow(gridPane, rowIdx++,
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.PulseRate.Text")),
                    prLabel,
                    createSeparatorPane(),
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.SpO2.Text")), spo2Label);
            addRow(gridPane, rowIdx++,
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.RespRate.Text")),
                    rrcLabel,
                    createSeparatorPane(),
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.EtCO2.Text")), co2Label);
            addRow(gridPane, rowIdx++,
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.IBP1.Text")),
                    ibp1Label,
                    createSeparatorPane(),
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.SpCO.Text")), spcoLabel);
            addRow(gridPane, rowIdx++,
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.IBP2.Text")),
                    ibp2Label,
                    createSeparatorPane(),
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.SpMet.Text")), spmetLabel);
            addRow(gridPane, rowIdx++,
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.Temp1.Text")),
                    temp1Label,
                    createSeparatorPane(),
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.SpHb.Text")), sphbLabel);
            // The last row holds only Temp2, so its right-hand block stays empty.
            addRow(gridPane, rowIdx++,
                    new Label(I18N.translate(RestingEcgMeasurementNode.class,
                            "RestingEcgMeasurementNode.Temp2.Text")),
                    temp2Label);
        }
    }

    /**
     * Works like GridPane.addRow, but first binds each node's visibility and layout participation
     * to showVitalSigns, so hidden rows take no space. The content parameter is the grid and
     * shadows the scroll pane field of the same name.
     */
    private void addRow(final GridPane content, final int rowIdx,
                        final Node... nodes) {

        for (final Node node : nodes) {
            node.managedProperty().bind(showVitalSigns);
            node.visibleProperty().bind(showVitalSigns);
        }
        content.addRow(rowIdx, nodes);
    }

    /**
     * Recomputes every label from the current sets, including labels left out of the grid in
     * reduced mode. Only the header heart rate and the interval, axis and LVH values get modified
     * marks; vital signs and blood pressure get text only.
     */
    private void updateValues() {
        updateHRValue();
        updateBPValue();

        updateLabelValue(rrLabel, ECalculatedSignal.ETM_RR, EResolution.MILLI, 0);
        updateLabelValue(pDurLabel, ECalculatedSignal.P_DUR, EResolution.MILLI, 0);
        updateLabelValue(pqLabel, ECalculatedSignal.PQ, EResolution.MILLI, 0);
        updateLabelValue(qrsLabel, ECalculatedSignal.QRS, EResolution.MILLI, 0);
        updateLabelValue(qtLabel, ECalculatedSignal.QT, EResolution.MILLI, 0);
        updateLabelValue(qtcBLabel, ECalculatedSignal.QTC, EResolution.MILLI, 0);
        updateLabelValue(qtcFLabel, ECalculatedSignal.QTC_FRIDERICIA, EResolution.MILLI, 0);
        updateLabelValue(qtmLabel, ECalculatedSignal.QTC_HODGES, EResolution.MILLI, 0);
        updateLabelValue(qtlcLabel, ECalculatedSignal.QTC_FRAMINGHAM, EResolution.MILLI, 0);

        updateLabelValue(axisPLabel, ECalculatedSignal.AXIS_P, EResolution.NONE, 0);
        updateLabelValue(axisQRSLabel, ECalculatedSignal.AXIS_QRS, EResolution.NONE, 0);
        updateLabelValue(axisTLabel, ECalculatedSignal.AXIS_T, EResolution.NONE, 0);

        // LVH indices use MILLI resolution and two decimals, so a value converting to 2.345 shows
        // as 2.35 under HALF_UP rounding.
        updateLabelValue(sokolowLabel, ECalculatedSignal.SOKOLOW_LYON_IDX, EResolution.MILLI, 2);
        updateLabelValue(cornellLabel, ECalculatedSignal.CORNELL_VOLTAGE, EResolution.MILLI, 2);
        updateLabelValue(lewisLabel, ECalculatedSignal.LEWIS_IDX, EResolution.MILLI, 2);
        updateLabelValue(romhiltLabel, ECalculatedSignal.ROMHILT_SCORE, EResolution.NONE, 0);

        // Vital signs.
        prLabel.setText(getVitalSignValue(ENumericSignal.PP_1, EResolution.NONE, 0));
        rrcLabel.setText(getVitalSignValue(ENumericSignal.RR_C, EResolution.NONE, 0));
        ibp1Label.setText(getIbpValue(ENumericSignal.P1S, ENumericSignal.P1D));
        ibp2Label.setText(getIbpValue(ENumericSignal.P2S, ENumericSignal.P2D));
        temp1Label.setText(getVitalSignValue(ENumericSignal.T1, EResolution.NONE, 1));
        temp2Label.setText(getVitalSignValue(ENumericSignal.T2, EResolution.NONE, 1));
        spo2Label.setText(getVitalSignValue(ENumericSignal.SPO2_1, EResolution.NONE, 1));
        co2Label.setText(getVitalSignValue(ENumericSignal.CO2_E_MMHG, EResolution.NONE, 1));
        spcoLabel.setText(getVitalSignValue(ENumericSignal.SPO2_CO, EResolution.NONE, 1));
        spmetLabel.setText(getVitalSignValue(ENumericSignal.SPO2_MET, EResolution.NONE, 1));
        // Hemoglobin converts to CENTI resolution, unlike the other vital signs, then keeps one
        // decimal.
        sphbLabel.setText(getVitalSignValue(ENumericSignal.SPO2_HB, EResolution.CENTI, 1));
    }

    /**
     * Formats each pressure part on its own, so a set with only the diastolic part shows "-- / "
     * followed by that value.
     */
    private String getIbpValue(final ISignal signal1, final ISignal signal2) {
        return getVitalSignValue(signal1, EResolution.NONE, 0) + " / " + getVitalSignValue(signal2, EResolution.NONE, 0);
    }

    /**
     * Reads only the displayed set; the original set plays no part for vital signs.
     */
    private String getVitalSignValue(final ISignal signal, final EResolution resolution, final int scale) {
        final double value = getValueFor(measurementSet.get(), signal, resolution);
        return getValueAsString(value, scale);
    }

    /**
     * Returns true only if both navigator and remeasureView are present and the view's key matches
     * an element key in the activity bar or navigation bar layout. The activity bar is searched
     * first, and the first match returns.
     */
    private boolean isRemeasureButtonVisible(final Activity<?> activity) {
        final ActivityConfig activitySetting = activity.getActivityBarLayoutSetting().get();
        final ActivityConfig navigationSetting = activity.getNavigationBarLayoutSetting().get();

        if ((navigator == null) || (remeasureView == null)) {
            return false;
        }
        if (activity.getActivityBarLayoutSetting() != null) {
            for (final ActivityConfigElement element : activitySetting.getElements()) {
                if (element.getKey().equals(remeasureView.getKey())) {
                    return true;
                }
            }
        }
        if (activity.getNavigationBarLayoutSetting() != null) {
            for (final ActivityConfigElement element : navigationSetting.getElements()) {
                if (element.getKey().equals(remeasureView.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null or blank unit yields a bare label; otherwise the unit is shown as a nested label
     * graphic beside the value.
     */
    private Label createMeasurementLabel(final String unit) {
        final Label label = new Label();
        label.getStyleClass().add("value-label");
        if (Strings.isNotBlank(unit)) {
            label.setGraphic(new Label(unit));
        }
        return label;
    }

    private Label createHeaderLabel(final String text) {
        final Label label = new Label(text);
        label.getStyleClass().add("header-label");
        return label;
    }

    private Pane createSeparatorPane() {
        final Pane pane = new Pane();
        pane.getStyleClass().add("separator-pane");
        return pane;
    }

    /**
     * Sets the text first, then updates the mark. A label is marked only when the original has a
     * measurement for the signal that is not equal to the current one, so a signal missing from
     * the original is never marked, while one missing only from the current set is.
     */
    private void updateLabelValue(final Label label, final ISignal signal,
                                  final EResolution resolution, final int scale) {

        final double value = getValueFor(measurementSet.get(), signal, resolution);
        final String valueAsString = getValueAsString(value, scale);
        label.setText(valueAsString);

        // With no original set, the style class is left as it stands.
        if (Objects.equals(originalMeasurementSet.get(), MeasurementUtils.EMPTY_SET)) {
            // nothing more to do
            return;
        }

        final Measurement curMeasurement = measurementSet.get().get(signal);
        final Measurement origMeasurement = originalMeasurementSet.get().get(signal);

        final ObservableList<String> styleClass = label.getStyleClass();
        if ((origMeasurement != null) && !origMeasurement.equals(curMeasurement)) {
            if (!styleClass.contains(MODIFIED_STYLE_CLASS)) {
                styleClass.add(MODIFIED_STYLE_CLASS);
            }
        } else {
            styleClass.remove(MODIFIED_STYLE_CLASS);
        }
    }

    /**
     * Returns NaN for a null set or a missing signal, which getValueAsString turns into NO_VALUE;
     * otherwise the measurement's own factor converts the raw value to the requested resolution.
     */
    private double getValueFor(final IImmutableMeasurementSet measurements, final ISignal signal,
                               final EResolution resolution) {

        if ((measurements != null) && measurements.containsMeasurementFor(signal)) {
            final Measurement measurement = measurements.get(signal);
            return measurement.getFactor().convertToResolution(resolution, (double) measurement.getValue());
        } else {
            return Double.NaN;
        }
    }

    /**
     * NaN and infinities become NO_VALUE; other values round HALF_UP to scale digits and print
     * without exponent, e.g. 72.5 at scale 0 gives "73" and 36.75 at scale 1 gives "36.8".
     */
    private String getValueAsString(final double value, final int scale) {
        return !Double.isFinite(value)
                ? NO_VALUE : BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    private void updateHRValue() {
        final ISignal hrSignal = determineHRSignal(measurementSet.get());
        final ISignal origHrSignal = determineHRSignal(originalMeasurementSet.get());
        final double value = getValueFor(measurementSet.get(), hrSignal, EResolution.NONE);

        final String valueAsString = getValueAsString(value, 0);
        hrLabel.setText(valueAsString);

        if (Objects.equals(originalMeasurementSet.get(), MeasurementUtils.EMPTY_SET)) {
            return; // nothing more to do
        }

        final Measurement curMeasurement = measurementSet.get().get(hrSignal);
        final Measurement origMeasurement = originalMeasurementSet.get().get(origHrSignal);

        final ObservableList<String> styleClass = hrLabel.getStyleClass();
        if ((origMeasurement != null) && !origMeasurement.equals(curMeasurement)) {
            if (!styleClass.contains(MODIFIED_STYLE_CLASS)) {
                styleClass.add(MODIFIED_STYLE_CLASS);
            }
        } else {
            styleClass.remove(MODIFIED_STYLE_CLASS);
        }
    }

    /**
     * Prefers ETM_HR and falls back to HR. When neither is present HR is returned anyway, so
     * getValueFor yields NaN and the label shows NO_VALUE.
     */
    private ISignal determineHRSignal(final IImmutableMeasurementSet measurements) {
        final List<ISignal> signals = Arrays.asList(ECalculatedSignal.ETM_HR, ENumericSignal.HR);
        for (final ISignal signal : signals) {
            if (measurements.containsMeasurementFor(signal)) {
                return signal;
            }
        }
        return signals.get(signals.size() - 1);
    }

    /**
     * Each part defaults to NO_VALUE, and the label is visible if either part is present, e.g.
     * systolic only gives the systolic value followed by "/--". Values go through String.valueOf,
     * not the rounding in getValueAsString, and no modified mark is set.
     */
    private void updateBPValue() {
        String systolic = NO_VALUE;
        String diastolic = NO_VALUE;
        boolean visible = false;

        final IImmutableMeasurementSet measurements = measurementSet.get();
        if (measurements != null) {
            if (measurements.containsMeasurementFor(ENumericSignal.NIBP_SYS)) {
                final Measurement measurement = measurements.get(ENumericSignal.NIBP_SYS);
                systolic = String.valueOf(measurement.getFactor().convertToResolution(EResolution
                        .NONE, measurement.getValue()));
                visible = true;
            }
            if (measurements.containsMeasurementFor(ENumericSignal.NIBP_DIA)) {
                final Measurement measurement = measurements.get(ENumericSignal.NIBP_DIA);
                diastolic = String.valueOf(measurement.getFactor().convertToResolution(EResolution
                        .NONE, measurement.getValue()));
                visible = true;
            }
        }

        bpLabel.setText(String.format("%s/%s", systolic, diastolic));
        bpLabel.setVisible(visible);
    }

}
