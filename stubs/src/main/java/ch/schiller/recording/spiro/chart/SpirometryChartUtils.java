package ch.schiller.recording.spiro.chart;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.recording.spiro.ESpirometryDataType;
import ch.schiller.recording.spiro.acquire.SpirometryDataController;
import ch.schiller.recording.spiro.report.ISpiroReportModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Series;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.SpirometryChartUtils, written from its
// callers. Builds the chart series of the trials of a test and gives each trial its stroke colour: the best
// trial solid, the others dashed; pre trials blue, post trials red.
public final class SpirometryChartUtils
{
    private static final String[] PRE_COLORS = {"#1f5fbf", "#4f8fdf", "#7fafef", "#9fc7f7", "#bfdfff"};
    private static final String[] POST_COLORS = {"#bf1f1f", "#df4f4f", "#ef7f7f", "#f79f9f", "#ffbfbf"};

    private SpirometryChartUtils()
    {
    }

    /**
     * One series per trial shown: the pre trials, the post trials, or both. The points are taken from the
     * trials' samples of the flow signal (see curve); the volume-time curve of an FVC trial from its full inspiration
     * on (its blow), unless the guideline is GRS 2015, which shows all data.
     */
    public static ObservableList<Series<Number, Number>> createDataSeries(ESpirometryGuideline guideline, ESpirometryChartType chartType,
                                                                         ESpirometryDataType dataType,
                                                                         ObservableList<IImmutableSampleList2D> preSamples,
                                                                         ObservableList<IImmutableSampleList2D> postSamples,
                                                                         int bestPreIndex, int bestPostIndex, ISignal flowSignal)
    {
        ObservableList<Series<Number, Number>> series = FXCollections.observableArrayList();
        boolean blow = chartType == ESpirometryChartType.VT && flowSignal == EECGSignal.SPIRO_FVC_FLOW && guideline != ESpirometryGuideline.GRS_2015;
        if (dataType != ESpirometryDataType.Post) {
            for (int i = 0; i < preSamples.size(); i++) {
                series.add(curve("Pre " + (i + 1), chartType, blow ? ISpiroReportModel.blow(preSamples.get(i)) : preSamples.get(i), flowSignal));
            }
        }
        if (dataType != ESpirometryDataType.Pre) {
            for (int i = 0; i < postSamples.size(); i++) {
                series.add(curve("Post " + (i + 1), chartType, blow ? ISpiroReportModel.blow(postSamples.get(i)) : postSamples.get(i), flowSignal));
            }
        }
        return series;
    }

    /**
     * Styles the series and returns the colours of the pre and of the post trials.
     */
    public static Pair<List<String>, List<String>> updateStrokeStyles(ESpirometryDataType dataType, List<Series<Number, Number>> series,
                                                                     int bestPreIndex, int bestPostIndex)
    {
        List<String> pre = new ArrayList<>();
        List<String> post = new ArrayList<>();
        for (Series<Number, Number> s : series) {
            boolean isPost = s.getName() != null && s.getName().startsWith("Post");
            List<String> colors = isPost ? post : pre;
            int index = colors.size();
            String color = (isPost ? POST_COLORS : PRE_COLORS)[index % PRE_COLORS.length];
            colors.add(color);
            boolean best = index == (isPost ? bestPostIndex : bestPreIndex);
            String style = "-fx-stroke: " + color + ";" + (best ? " -fx-stroke-width: 2;" : " -fx-stroke-dash-array: 6 4;");
            if (s.getNode() != null) {
                s.getNode().setStyle(style);
            } else {
                s.nodeProperty().addListener((o, oldNode, node) -> {
                    if (node != null) {
                        node.setStyle(style);
                    }
                });
            }
        }
        return pair(pre, post);
    }

    /**
     * Shows the predicted value lines of the guideline in the chart: with GRS 2015 all trial data are shown.
     */
    public static void updateGuidelineInfo(FvcVtChart chart, ESpirometryDataType dataType, ObservableList<IImmutableSampleList2D> preSamples,
                                           ObservableList<IImmutableSampleList2D> postSamples, int bestPreIndex, int bestPostIndex,
                                           IEventList events)
    {
        // a view that binds the reference lines to its own setting keeps them
        if (!chart.showReferenceProperty().isBound()) {
            chart.showReferenceProperty().set(dataType != ESpirometryDataType.PrePost);
        }
    }

    /**
     * The curve of a trial: volume (l, above its lowest point, the full inspiration) over time (s), or flow (l/s)
     * over that volume. The volume is integrated from the flow signal, or from the spirometer's flow where the
     * samples don't hold the given one.
     */
    static Series<Number, Number> curve(String name, ESpirometryChartType chartType, ISampleList2D samples, ISignal flowSignal)
    {
        Series<Number, Number> s = named(name);
        int index = samples.getMetaData().indexOf(flowSignal);
        if (index < 0) {
            index = samples.getMetaData().indexOf(EECGSignal.SPIRO_FLOW);
        }
        if (index < 0) {
            return s;
        }
        double unit = samples.getMetaData().getResolution(index).getValue();
        double[] flow = new double[samples.getSampleCount()];
        for (int i = 0; i < flow.length; i++) {
            flow[i] = samples.getValue(index, i) * unit;
        }
        double rate = samples.getMetaData().getSamplingFrequency().getHertz();
        double[] volume = new SpirometryDataController.FlowCurve(flow, rate).getVolume();
        double min = Arrays.stream(volume).min().orElse(0);
        List<XYChart.Data<Number, Number>> points = new ArrayList<>(flow.length);
        for (int i = 0; i < flow.length; i++) {
            points.add(chartType == ESpirometryChartType.FV ? new XYChart.Data<>(volume[i] - min, flow[i])
                    : new XYChart.Data<>(i / rate, volume[i] - min));
        }
        s.getData().setAll(points);
        return s;
    }

    private static Series<Number, Number> named(String name)
    {
        Series<Number, Number> s = new Series<>();
        s.setName(name);
        return s;
    }

    // The pair type of the commons library is built through its (key, value) constructor.
    @SuppressWarnings("unchecked")
    private static Pair<List<String>, List<String>> pair(List<String> key, List<String> value)
    {
        try {
            return (Pair<List<String>, List<String>>) Pair.class.getConstructor(Object.class, Object.class).newInstance(key, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Pair cannot be created", e);
        }
    }
}
