package ch.schiller.recording.spiro.ui;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.recording.spiro.ESpirometryDataType;
import ch.schiller.recording.spiro.SpirometryDataProvider;
import ch.schiller.recording.spiro.SpirometryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.text.Text;

// Replacement for the missing library type ch.schiller.recording.spiro.ui.MeasurementTable, written from its callers.
// The spirometry values of a test: one row per measurement with its predicted value, lower limit of normal and the
// value of each trial; the trial colours follow the curves of the charts.
public class MeasurementTable extends TableView<ENumericSignal>
{
    private final IntegerProperty trialCount = new SimpleIntegerProperty(this, "trialCount");
    private final ObjectProperty<ESpirometryDataType> dataType = new SimpleObjectProperty<>(this, "dataType", ESpirometryDataType.Pre);
    private final BooleanProperty postAvailable = new SimpleBooleanProperty(this, "postAvailable");
    private final BooleanProperty deleteEnabled = new SimpleBooleanProperty(this, "deleteEnabled");
    private final BooleanProperty showReferenceDeviation = new SimpleBooleanProperty(this, "showReferenceDeviation");
    private final BooleanProperty showZScore = new SimpleBooleanProperty(this, "showZScore");
    private final IntegerProperty bestPreTrialIndex = new SimpleIntegerProperty(this, "bestPreTrialIndex", -1);
    private final IntegerProperty bestPostTrialIndex = new SimpleIntegerProperty(this, "bestPostTrialIndex", -1);
    private final List<String> preColors = new ArrayList<>();
    private final List<String> postColors = new ArrayList<>();
    private SpirometryDataProvider dataProvider;
    private Consumer<Pair<ESpirometryDataType, Integer>> deleteConsumer;

    public MeasurementTable()
    {
        getStyleClass().add("spirometry-measurement-table");
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);
        TableColumn<ENumericSignal, String> name = new TableColumn<>("Measurement");
        name.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(c.getValue().name().replace("SPIRO_", "")));
        TableColumn<ENumericSignal, String> pred = new TableColumn<>("Pred");
        pred.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(format(dataProvider == null ? Double.NaN
                : value(dataProvider.getReferenceMeasurements(), c.getValue()))));
        TableColumn<ENumericSignal, String> lln = new TableColumn<>("LLN");
        lln.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(format(dataProvider == null ? Double.NaN
                : value(dataProvider.getLowerLimitMeasurements(), c.getValue()))));
        getColumns().add(name);
        getColumns().add(pred);
        getColumns().add(lln);
        for (Observable o : List.of(trialCount, dataType, postAvailable, showReferenceDeviation, showZScore, bestPreTrialIndex, bestPostTrialIndex)) {
            o.addListener(change -> updateTrialColumns());
        }
    }

    // One column per trial of the shown data type, the best first (Pre and Post: their best trials side by side);
    // beside them the best trial's percentage of the predicted value and its z-score, as the settings ask.
    private void updateTrialColumns()
    {
        List<TableColumn<ENumericSignal, ?>> columns = new ArrayList<>(getColumns().subList(0, 3));
        boolean prePost = dataType.get() == ESpirometryDataType.PrePost;
        for (ESpirometryDataType type : prePost ? List.of(ESpirometryDataType.Pre, ESpirometryDataType.Post) : List.of(dataType.get())) {
            int best = type == ESpirometryDataType.Post ? bestPostTrialIndex.get() : bestPreTrialIndex.get();
            List<Integer> trials = new ArrayList<>();
            for (int i = 0; i < (prePost ? 0 : trialCount.get()); i++) {
                trials.add(i == 0 && best >= 0 ? best : i <= best ? i - 1 : i);
            }
            if (prePost) {
                trials.add(best);
            }
            for (int trial : trials) {
                TableColumn<ENumericSignal, String> column = new TableColumn<>(prePost ? type.name() : "Trial " + (trial + 1) + (trial == best ? " (best)" : ""));
                column.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(format(trialValue(type, trial, c.getValue()))));
                List<String> colors = type == ESpirometryDataType.Post ? postColors : preColors;
                column.setStyle(trial >= 0 && trial < colors.size() ? "-fx-text-fill: " + colors.get(trial) + ";" : "");
                columns.add(column);
            }
        }
        if (!prePost && trialCount.get() > 0 && showReferenceDeviation.get()) {
            TableColumn<ENumericSignal, String> deviation = new TableColumn<>("%Pred");
            deviation.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(format(100 * bestValue(c.getValue()) / limit(true, c.getValue()))));
            columns.add(deviation);
        }
        if (!prePost && trialCount.get() > 0 && showZScore.get()) {
            // the lower limit of normal lies 1.64 residual standard deviations below the predicted value
            TableColumn<ENumericSignal, String> zScore = new TableColumn<>("Z-Score");
            zScore.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(format(1.64 * (bestValue(c.getValue()) - limit(true, c.getValue()))
                    / (limit(true, c.getValue()) - limit(false, c.getValue())))));
            columns.add(zScore);
        }
        // set in one change, each with a share of the table's width (before it is laid out: its own width) in proportion to the
        // width of its header and values, so that the resize policy, which fits the columns to the table by their preferred
        // widths, cuts none of them while the table is wide enough
        double[] widths = columns.stream().mapToDouble(this::contentWidth).toArray();
        double scale = getWidth() > 0 ? getWidth() / DoubleStream.of(widths).sum() : 1;
        for (int i = 0; i < widths.length; i++) {
            columns.get(i).setPrefWidth(widths[i] * scale);
        }
        getColumns().setAll(columns);
    }

    private <T> double contentWidth(TableColumn<ENumericSignal, T> column)
    {
        return 20 + Stream.concat(Stream.of(column.getText()), getItems().stream()
                .map(item -> String.valueOf(column.getCellValueFactory().call(new TableColumn.CellDataFeatures<>(this, column, item)).getValue())))
                .mapToDouble(text -> new Text(text).getLayoutBounds().getWidth()).max().orElse(0);
    }

    // The value of the signal in the given trial (below 0: each step's best trial) of the Pre or Post steps that measure
    // it, NaN when none does.
    private double trialValue(ESpirometryDataType type, int trial, ENumericSignal signal)
    {
        if (dataProvider != null && dataProvider.getSteps() != null) {
            for (Map.Entry<ESpirometryStepType, ?> step : dataProvider.getSteps().entrySet()) {
                List<IImmutableMeasurementSet> sets = ((SpirometryData.SpirometryStep) step.getValue()).getMeasurementSets();
                int index = trial < 0 ? SpirometryModel.bestTrial(step.getKey(), sets) : trial;
                if (step.getKey().name().startsWith(type.name() + "_") && index >= 0 && index < sets.size() && sets.get(index).get(signal) != null) {
                    return value(sets.get(index), signal);
                }
            }
        }
        return Double.NaN;
    }

    private double bestValue(ENumericSignal signal)
    {
        return trialValue(dataType.get(), Math.max(0, dataType.get() == ESpirometryDataType.Post ? bestPostTrialIndex.get() : bestPreTrialIndex.get()), signal);
    }

    private double limit(boolean predicted, ENumericSignal signal)
    {
        return dataProvider == null ? Double.NaN : value(predicted
                ? dataProvider.getReferenceMeasurements() : dataProvider.getLowerLimitMeasurements(), signal);
    }

    // The value of the signal in its base unit (PEF in the provider's PEF unit), NaN where the set has none.
    private double value(IImmutableMeasurementSet set, ENumericSignal signal)
    {
        Measurement measurement = set == null ? null : set.get(signal);
        double perMinute = signal == ENumericSignal.SPIRO_PEF && dataProvider.getPefUnit() == EUnit.LiterPerMinute ? 60 : 1;
        return measurement == null ? Double.NaN : measurement.getValueInBaseUnit() * perMinute;
    }

    public void setDataProvider(SpirometryDataProvider provider)
    {
        this.dataProvider = provider;
        updateTrialColumns();
        refresh();
    }

    public SpirometryDataProvider getDataProvider()
    {
        return dataProvider;
    }

    /**
     * @param consumer called with Pre or Post and the index of the trial the user deletes
     */
    public void setDeleteConsumer(Consumer<Pair<ESpirometryDataType, Integer>> consumer)
    {
        this.deleteConsumer = consumer;
    }

    public Consumer<Pair<ESpirometryDataType, Integer>> getDeleteConsumer()
    {
        return deleteConsumer;
    }

    /**
     * The colours of the pre and post trials, in trial order.
     */
    public void setColors(List<String> pre, List<String> post)
    {
        preColors.clear();
        preColors.addAll(pre);
        postColors.clear();
        postColors.addAll(post);
        updateTrialColumns();
        refresh();
    }

    public IntegerProperty trialCountProperty()
    {
        return trialCount;
    }

    public ObjectProperty<ESpirometryDataType> dataTypeProperty()
    {
        return dataType;
    }

    public BooleanProperty postAvailableProperty()
    {
        return postAvailable;
    }

    public BooleanProperty deleteEnabledProperty()
    {
        return deleteEnabled;
    }

    public BooleanProperty showReferenceDeviationProperty()
    {
        return showReferenceDeviation;
    }

    public BooleanProperty showZScoreProperty()
    {
        return showZScore;
    }

    public IntegerProperty bestPreTrialIndexProperty()
    {
        return bestPreTrialIndex;
    }

    public IntegerProperty bestPostTrialIndexProperty()
    {
        return bestPostTrialIndex;
    }

    private static String format(double value)
    {
        return Double.isNaN(value) ? "" : String.format("%.2f", value);
    }
}
