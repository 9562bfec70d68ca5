package ch.schiller.recording.spiro.ui;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.recording.spiro.ESpirometryDataType;
import ch.schiller.recording.spiro.SpirometryDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

// Replacement for the missing library type ch.schiller.recording.spiro.ui.MeasurementTable, written from its callers.
// The spirometry values of a test: one row per measurement with its predicted value and lower limit of normal;
// the trial colours follow the curves of the charts.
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
                : SpirometryDataProvider.getValue(dataProvider.getReferenceMeasurements(), c.getValue()))));
        TableColumn<ENumericSignal, String> lln = new TableColumn<>("LLN");
        lln.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(format(dataProvider == null ? Double.NaN
                : SpirometryDataProvider.getValue(dataProvider.getLowerLimitMeasurements(), c.getValue()))));
        getColumns().add(name);
        getColumns().add(pred);
        getColumns().add(lln);
    }

    public void setDataProvider(SpirometryDataProvider provider)
    {
        this.dataProvider = provider;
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
