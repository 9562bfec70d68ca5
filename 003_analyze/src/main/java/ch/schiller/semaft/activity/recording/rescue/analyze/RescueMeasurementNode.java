/*
 * Shows a rescue recording's measurements as a scrollable grid: durations with percentage shares,
 * total duration, AED start time, shock and interrupted-analysis counts, and compression depth and
 * rate, all read from an IRescueModel. The constructor creates header labels, arranges them with
 * the value labels in a one- or two-column layout, and then hands each value label's text to a
 * LifecycleComponentHelper through bindOnResume, each with a converter that turns the model value
 * into text. onResume and onPause only forward to that helper. Zero counts, a zero depth and a
 * missing start time are shown as NO_VALUE.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.fx.components.converter.DurationConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalTimeConverter;
import ch.schiller.recording.rescue.ui.IRescueModel;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.contentheader.IContentHeaderNode;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.ZonedDateTime;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.converter.IntegerStringConverter;
import javafx.util.converter.PercentageStringConverter;

public final class RescueMeasurementNode implements IContentHeaderNode, ILifecycleComponent
{

    /**
     * Formats the compression depth with at least one integer digit and at most one fraction
     * digit, so 5.0 becomes "5" and 4.56 becomes "4.6".
     */
    private final DecimalFormat format = new DecimalFormat("#0.#");

    /**
     * Placeholder text for zero or null values, used by createCompressionDepthBinding and by both
     * inner converters.
     */
    private static final String NO_VALUE = "--";

    // ---------------------------------------------------
    // FIELDS
    // ---------------------------------------------------

    private final ObjectProperty<EHeight> heightSetting = new SimpleObjectProperty<>();

    /** Main level */
    private final GridPane gridPane = new GridPane();

    /**
     * Reporting the preferred width as the minimum width keeps layout parents from shrinking the
     * pane below its content. The constructor also turns the horizontal scroll bar off.
     */
    private final ScrollPane content = new ScrollPane(gridPane)
    {
        @Override
        protected double computeMinWidth(double height)
        {
            return computePrefWidth(height);
        }
    };

    /**
     * Source of every value shown in the value labels.
     */
    private final IRescueModel rescueModel;

    private final Label comprDurationLabel = new Label();

    private final Label noComprDurationLabel = new Label();

    private final Label analysisDurationLabel = new Label();

    private final Label electrodeDisconnectedDurationLabel = new Label();

    private final Label totalDurationLabel = new Label();

    private final Label aedStartTimeLabel = new Label();

    private final Label shocksAdvisedLabel = new Label();

    private final Label shocksDeliveredLabel = new Label();

    private final Label analysisInterruptedLabel = new Label();

    private final Label comprDepthLabel = new Label();

    private final Label comprRateLabel = new Label();

    private final Label comprFactorLabel = new Label();

    private final Label noComprFactorLabel = new Label();

    private final Label analysisFactorLabel = new Label();

    private final Label electrodeDisconnectedFactorLabel = new Label();

    /**
     * Shared by all four PercentageStringConverter instances. The constructor fixes it to exactly
     * one fraction digit, so a factor of 0.4567 is shown as 45.7 percent in the locale's percent
     * pattern.
     */
    private final NumberFormat numberFormat = NumberFormat.getPercentInstance();

    /**
     * Collects every label binding registered in the constructor and is notified by onResume and
     * onPause.
     */
    private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();

    private final DurationConverter durationConverter = new DurationConverter();

    /**
     * Shared by the three count labels and the compression rate label, so a value of 0 is shown as
     * NO_VALUE on all four.
     */
    private final IntegerStringConverter integerStringConverter = new NoValueIntegerStringConverter();

    // ---------------------------------------------------
    // CONSTRUCTORS
    // ---------------------------------------------------

    public RescueMeasurementNode(IRescueModel rescueModel)
    {
        // Uses the single-column layout.
        this(rescueModel, true);
    }

    /**
     * If oneColumn is true, every measurement sits on its own row of a four-column grid. If false,
     * the counts, depth and rate are placed to the right of the durations on the same rows, in
     * seven columns.
     */
    public RescueMeasurementNode(IRescueModel rescueModel, boolean oneColumn)
    {
        this.rescueModel = rescueModel;

        // main level
        gridPane.setId("RescueMeasurementNode");
        gridPane.getStyleClass().add("rescue-measurement-grid");

        final Label depthUnitLabel = new Label();
        // Translates the current height unit. Its value comes from heightSetting, which is bound
        // at the end of the constructor.
        depthUnitLabel.textProperty().bind(Bindings.createStringBinding(() -> EnumTranslator.translate(heightSetting.get()), heightSetting));

        final Label comprHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.Compression.Text"));
        final Label noComprHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.NoCompression.Text"));
        final Label analyzeHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.Analyze.Text"));
        final Label electrodeDisconnectedHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.ElectrodeDisconnected.Text"));
        final Label totalDurationHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.TotalDuration.Text"));
        final Label aedStartTimeHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.AedStartTime.Text"));
        final Label shocksAdvisedHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.ShocksAdvised.Text"));
        final Label shocksDeliveredHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.ShocksDelivered.Text"));
        final Label analysisInterruptedHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.AnalysisInterrupted.Text"));
        final Label comprDepthHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.CompressionDepth.Text"));
        final Label comprRateHeaderLabel = createHeaderLabel(I18N.translate(RescueMeasurementNode.class, "RescueMeasurementNode.CompressionRate.Text"));

        final ColumnConstraints valueColumn = UIUtils.newColConstraint(Priority.NEVER);
        valueColumn.setHalignment(HPos.RIGHT);
        final ColumnConstraints percentColumn = UIUtils.newColConstraint(Priority.NEVER);
        percentColumn.setHalignment(HPos.RIGHT);
        // The four columns are: header, right-aligned value, right-aligned percent or unit, and a
        // spacer column that takes all extra width.
        gridPane.getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER), valueColumn, percentColumn, UIUtils.newColConstraint(Priority.ALWAYS));

        if (oneColumn)
        {
            // Each addRow call uses the next row index, so the order of these statements decides
            // the order of the rows.
            int rowIdx = 0;

            // [Compression Time :    ( ) ]
            gridPane.addRow(rowIdx++, comprHeaderLabel, comprDurationLabel, comprFactorLabel,  new Region());
            // [No Compression:       ( ) ]
            gridPane.addRow(rowIdx++, noComprHeaderLabel, noComprDurationLabel, noComprFactorLabel);
            // [Analyze:              ( )]
            gridPane.addRow(rowIdx++, analyzeHeaderLabel, analysisDurationLabel, analysisFactorLabel);
            // [Electrode Disconnected:]
            gridPane.addRow(rowIdx++, electrodeDisconnectedHeaderLabel, electrodeDisconnectedDurationLabel, electrodeDisconnectedFactorLabel);
            gridPane.addRow(rowIdx++, totalDurationHeaderLabel,totalDurationLabel);
            gridPane.addRow(rowIdx++, aedStartTimeHeaderLabel,aedStartTimeLabel);

            // An empty Region on its own row adds a gap between the duration block and the count
            // block.
            gridPane.addRow(rowIdx++, new Region());
            gridPane.addRow(rowIdx++, shocksAdvisedHeaderLabel, shocksAdvisedLabel);
            gridPane.addRow(rowIdx++, shocksDeliveredHeaderLabel, shocksDeliveredLabel);
            gridPane.addRow(rowIdx++, analysisInterruptedHeaderLabel, analysisInterruptedLabel);

            // The depth unit and the bpm acronym go into the percent column, so they line up with
            // the percentages above them.
            gridPane.addRow(rowIdx++, comprDepthHeaderLabel, comprDepthLabel, depthUnitLabel);
            gridPane.addRow(rowIdx++, comprRateHeaderLabel, comprRateLabel, new Label(EUnit.BeatsPerMinute.getAcronym()));
        } else
        {
            // Added after the four shared constraints, making columns 4 to 6: second header,
            // right-aligned second value, and a growing unit column.
            final ColumnConstraints valueColumn2 = UIUtils.newColConstraint(Priority.NEVER);
            valueColumn2.setHalignment(HPos.RIGHT);
            gridPane.getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER), valueColumn2, UIUtils.newColConstraint(Priority.ALWAYS));

            int rowIdx = 0;

            // </Header><Values><Spacer> . </Header><Values>

            gridPane.addRow(rowIdx++, comprHeaderLabel, comprDurationLabel, comprFactorLabel, new Region(), shocksAdvisedHeaderLabel, shocksAdvisedLabel);
            gridPane.addRow(rowIdx++, noComprHeaderLabel, noComprDurationLabel, noComprFactorLabel, new Region(), shocksDeliveredHeaderLabel, shocksDeliveredLabel);
            gridPane.addRow(rowIdx++, analyzeHeaderLabel, analysisDurationLabel, analysisFactorLabel, new Region(), analysisInterruptedHeaderLabel, analysisInterruptedLabel);
            gridPane.addRow(rowIdx++, electrodeDisconnectedHeaderLabel, electrodeDisconnectedDurationLabel, electrodeDisconnectedFactorLabel, new Region(), comprDepthHeaderLabel, comprDepthLabel, depthUnitLabel);
            // This row has no percentage. The two Regions fill columns 2 and 3 so the compression
            // rate header still starts in column 4.
            gridPane.addRow(rowIdx++, totalDurationHeaderLabel, totalDurationLabel, new Region(), new Region(), comprRateHeaderLabel, comprRateLabel, new Label(EUnit.BeatsPerMinute.getAcronym()));
            // The last row has nothing on the right side. The Regions only keep column 2 and the
            // spacer column filled.
            gridPane.addRow(rowIdx++, aedStartTimeHeaderLabel, aedStartTimeLabel, new Region(), new Region());
        }

        // Makes the grid fill the viewport in both directions instead of keeping only its
        // preferred size.
        content.setFitToHeight(true);
        content.setFitToWidth(true);
        content.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        // percentages with exactly one fraction digit
        numberFormat.setMinimumFractionDigits(1);
        // With minimum and maximum both set to 1, 0.5 is shown as 50.0 percent rather than 50
        // percent.
        numberFormat.setMaximumFractionDigits(1);

        // Every duration label uses the same DurationConverter instance.
        lifecycleHelper.bindOnResume(comprDurationLabel.textProperty(), rescueModel.compressionDurationProperty(), durationConverter);
        lifecycleHelper.bindOnResume(noComprDurationLabel.textProperty(), rescueModel.noCompressionDurationProperty(), durationConverter);
        lifecycleHelper.bindOnResume(analysisDurationLabel.textProperty(), rescueModel.analysisDurationProperty(), durationConverter);
        lifecycleHelper.bindOnResume(electrodeDisconnectedDurationLabel.textProperty(), rescueModel.electrodeDisconnectedDurationProperty(), durationConverter);
        // Shows the recording duration while the resuscitation duration equals Duration.ZERO, and
        // the resuscitation duration otherwise. For example, with a resuscitation duration of zero
        // and a recording of ten minutes, ten minutes is shown.
        lifecycleHelper.bindOnResume(totalDurationLabel.textProperty(), Bindings.when(rescueModel.resuscitationDurationProperty().isEqualTo(Duration.ZERO))
                .then(rescueModel.recordingDurationProperty()).otherwise(rescueModel.resuscitationDurationProperty()), durationConverter);
        // A null AED start time is shown as NO_VALUE rather than being passed to the time format.
        lifecycleHelper.bindOnResume(aedStartTimeLabel.textProperty(), rescueModel.aedStartTimeProperty(), new NoValueZonedAsLocalTimeConverter());

        // The four factor converters wrap the same numberFormat, so changing its digit settings
        // affects all of them.
        lifecycleHelper.bindOnResume(comprFactorLabel.textProperty(), rescueModel.compressionFactorProperty(), new PercentageStringConverter(numberFormat));
        lifecycleHelper.bindOnResume(noComprFactorLabel.textProperty(), rescueModel.noCompressionFactorProperty(), new PercentageStringConverter(numberFormat));
        lifecycleHelper.bindOnResume(analysisFactorLabel.textProperty(), rescueModel.analysisFactorProperty(), new PercentageStringConverter(numberFormat));
        lifecycleHelper.bindOnResume(electrodeDisconnectedFactorLabel.textProperty(), rescueModel.electrodeDisconnectedFactorProperty(), new PercentageStringConverter(numberFormat));

        // asObject turns the int property into an Integer observable, the type
        // IntegerStringConverter expects.
        lifecycleHelper.bindOnResume(shocksAdvisedLabel.textProperty(), rescueModel.shockAdvisedCountProperty().asObject(), integerStringConverter);
        lifecycleHelper.bindOnResume(shocksDeliveredLabel.textProperty(), rescueModel.shockDeliveredCountProperty().asObject(), integerStringConverter);
        lifecycleHelper.bindOnResume(analysisInterruptedLabel.textProperty(), rescueModel.interruptedAnalysisCountProperty().asObject(), integerStringConverter);

        // bind the compression depth label.
        lifecycleHelper.bindOnResume(comprDepthLabel.textProperty(), createCompressionDepthBinding());
        lifecycleHelper.bindOnResume(comprRateLabel.textProperty(), rescueModel.compressionRateProperty().asObject(), integerStringConverter);
        // Maps the regional height unit onto two values: inch stays inch, and any other value,
        // including null, becomes cm.
        lifecycleHelper.bindOnResume(heightSetting, Bindings.createObjectBinding(() -> SemaRegionalSettings.HEIGHT_UNIT.get() == EHeight.inch ? EHeight.inch : EHeight.cm, SemaRegionalSettings.HEIGHT_UNIT));
    }

    @Override
    public HBox getHeader()
    {
        // This node supplies no header node, only content.
        return null;
    }

    @Override
    public Region getContent()
    {
        return content;
    }

    // ---------------------------------------------------
    // OVERRIDDEN METHODS
    // ---------------------------------------------------

    @Override
    public void onResume()
    {
        // Passes the resume event to the helper that holds all the label bindings registered in
        // the constructor.
        lifecycleHelper.notifyResume();
    }

    @Override
    public void onPause()
    {
        // Passes the pause event to the same helper.
        lifecycleHelper.notifyPause();
    }

    // ---------------------------------------------------
    // PRIVATE METHODS
    // ---------------------------------------------------

    private Label createHeaderLabel(String text)
    {
        final Label label = new Label(text);
        // Adds the "header-label" style class so stylesheets can style header cells apart from
        // value cells.
        label.getStyleClass().add("header-label");

        return label;
    }

    private StringBinding createCompressionDepthBinding()
    {
        // Re-evaluated whenever the compression depth or heightSetting changes, because both are
        // listed as dependencies below.
        return Bindings.createStringBinding(() -> {
            // A depth of 0 is treated as no measurement and shown as NO_VALUE.
            if (rescueModel.compressionDepthProperty().get() == 0)
            {
                return NO_VALUE;
            }
            // The stored value is divided by ten before formatting, so a stored 52 is shown as
            // "5.2" and 50 as "5".
            final double value = rescueModel.compressionDepthProperty().get() / 10.0;

            return format.format(value);
        }, rescueModel.compressionDepthProperty(), heightSetting);
    }

    // ---------------------------------------------------
    // INNER CLASSES
    // ---------------------------------------------------

    /**
     * String converter for int properties. Returns {@link
     * RescueMeasurementNode#NO_VALUE} in case of 0.
     */
    private static class NoValueIntegerStringConverter extends IntegerStringConverter
    {
        @Override
        public String toString(Integer value)
        {
            // Both null and 0 produce NO_VALUE; any other value, such as 3, is formatted by the
            // superclass as "3".
            if ((value == null) || (value == 0))
            {
                return RescueMeasurementNode.NO_VALUE;
            } else
            {
                return super.toString(value);
            }
        }
    }

    /**
     * String converter for ZonedDateTime properties. Returns {@link
     * RescueMeasurementNode#NO_VALUE} in case of null.
     */
    private static class NoValueZonedAsLocalTimeConverter extends ZonedAsLocalTimeConverter
    {
        /**
         * Passes false and the regional TIME_FORMAT setting to the superclass. Only the null
         * handling below is added here.
         */
        public NoValueZonedAsLocalTimeConverter()
        {
            // take the configured time format property
            super(false, SemaRegionalSettings.TIME_FORMAT);
        }

        @Override
        public String toString(ZonedDateTime value)
        {
            // Formatting is left to the superclass only for non-null values, so a missing start
            // time becomes NO_VALUE.
            if (value == null)
            {
                return RescueMeasurementNode.NO_VALUE;
            } else
            {
                return super.toString(value);
            }
        }
    }

}
