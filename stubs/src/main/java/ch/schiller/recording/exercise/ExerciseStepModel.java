package ch.schiller.recording.exercise;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.recording.exercise.ExerciseStepModel, written from its callers:
// one stage of an exercise recording, the one that contains the time shown. The stages are the entries of the step
// map, keyed by their start time in ms; the ST measurements shown are taken from the stage's average beat at the
// selected J point.
public class ExerciseStepModel
{
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap = new SimpleObjectProperty<>();
    private final IntegerProperty startTime = new SimpleIntegerProperty();
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>();
    private final ReadOnlyIntegerWrapper stepIndex = new ReadOnlyIntegerWrapper(-1);
    private final ReadOnlyIntegerWrapper stepStartTime = new ReadOnlyIntegerWrapper();
    private final ReadOnlyObjectWrapper<ExerciseStep> step = new ReadOnlyObjectWrapper<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final ReadOnlyObjectWrapper<IImmutableSampleList2D> averageSampleData = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<IImmutableSampleList2D> rhythmSampleData = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<IImmutableSampleList2D> filteredRhythmSampleData = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyBooleanWrapper filtering = new ReadOnlyBooleanWrapper();
    private final ObjectProperty<EWaveWidgetAmplitude> averageAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> averageSpeed = new SimpleObjectProperty<>();
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<EApplicableFilter> displayFilter = new SimpleObjectProperty<>();
    private final DisplayFilterRunner filterRunner = new DisplayFilterRunner(filteredRhythmSampleData, filtering);

    public ExerciseStepModel()
    {
        final InvalidationListener update = observable -> update();
        stepMap.addListener(update);
        startTime.addListener(update);
        jPoint.addListener(update);
        final InvalidationListener refilter = observable -> filterRunner.apply(rhythmSampleData.get(), powerlineFilter.get(), displayFilter.get());
        powerlineFilter.addListener(refilter);
        displayFilter.addListener(refilter);
    }

    /** The stages by start time (ms). */
    public ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMapProperty()
    {
        return stepMap;
    }

    /** The time (ms) whose stage is shown. */
    public IntegerProperty startTimeProperty()
    {
        return startTime;
    }

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
    }

    /** The index of the stage shown, -1 when there is none. */
    public ReadOnlyIntegerProperty stepIndexProperty()
    {
        return stepIndex.getReadOnlyProperty();
    }

    /** The start time (ms) of the stage shown. */
    public ReadOnlyIntegerProperty stepStartTimeProperty()
    {
        return stepStartTime.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<ExerciseStep> stepProperty()
    {
        return step.getReadOnlyProperty();
    }

    /** The measurements of the stage shown; set again whenever the stage or the J point changes. */
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    public ReadOnlyObjectProperty<IImmutableSampleList2D> averageSampleDataProperty()
    {
        return averageSampleData.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty()
    {
        return rhythmSampleData.getReadOnlyProperty();
    }

    /** The powerline filter applied together with the display filter. */
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    /** The display filter of the stage rhythm; null or OFF shows the stored rhythm. */
    public ObjectProperty<EApplicableFilter> displayFilterProperty()
    {
        return displayFilter;
    }

    /** The rhythm of the stage as shown: the stored rhythm passed through the display filter. */
    public ReadOnlyObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty()
    {
        return filteredRhythmSampleData.getReadOnlyProperty();
    }

    /** True while the shown rhythm is being filtered. */
    public ReadOnlyBooleanProperty filteringProperty()
    {
        return filtering.getReadOnlyProperty();
    }

    public ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty()
    {
        return averageAmplitude;
    }

    public ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty()
    {
        return averageSpeed;
    }

    /** The start time of the stage after the one shown, or that of the last stage. */
    public int getStartTimeForNextStep()
    {
        final List<Integer> starts = starts();
        if (starts.isEmpty())
        {
            return startTime.get();
        }
        final int index = stepIndex.get();
        return starts.get(Math.min(index + 1, starts.size() - 1));
    }

    /** The start time of the stage before the one shown, or that of the first stage. */
    public int getStartTimeForPreviousStep()
    {
        final List<Integer> starts = starts();
        if (starts.isEmpty())
        {
            return startTime.get();
        }
        final int index = stepIndex.get();
        return starts.get(Math.max(index - 1, 0));
    }

    /**
     * The measurements of a stage with its ST level and slope taken again from its average beat at the given J point;
     * the stored measurements when the stage has no average beat.
     */
    public static IImmutableMeasurementSet measurementsAt(ExerciseStep step, EJPoint jPoint)
    {
        if (step == null)
        {
            return null;
        }
        final IImmutableMeasurementSet stored = step.getMeasurementMap();
        final IImmutableSampleList2D average = step.getAverageSampleList();
        if (average == null || jPoint == null)
        {
            return stored;
        }
        final List<ISignal> leads = new ArrayList<>();
        average.getMetaData().getSignalIds().stream().filter(signal -> signal instanceof EECGSignal).forEach(leads::add);
        final IMutableMeasurementSet set = ExerciseEcgDataController.BeatAnalysis.measureSt(average, leads, jPoint.getValue());
        if (stored != null)
        {
            for (Measurement measurement : stored)
            {
                if (!isSt(measurement.getSignal()))
                {
                    set.put(measurement);
                }
            }
        }
        return set.cloneReadOnly();
    }

    private static boolean isSt(ISignal signal)
    {
        return signal instanceof ELeadMeasurement.LeadSignal
            && (((ELeadMeasurement.LeadSignal) signal).getMeasurement() == ELeadMeasurement.ST_AMPLITUDE
                || ((ELeadMeasurement.LeadSignal) signal).getMeasurement() == ELeadMeasurement.ST_SLOPE);
    }

    private List<Integer> starts()
    {
        return stepMap.get() == null ? List.of() : new ArrayList<>(stepMap.get().keySet());
    }

    private void update()
    {
        final SortedMap<Integer, ExerciseStep> map = stepMap.get();
        ExerciseStep current = null;
        int index = -1;
        int currentStart = 0;
        if (map != null && !map.isEmpty())
        {
            int i = 0;
            for (Map.Entry<Integer, ExerciseStep> entry : map.entrySet())
            {
                if (entry.getKey() <= startTime.get() || index < 0)
                {
                    current = entry.getValue();
                    index = i;
                    currentStart = entry.getKey();
                }
                i++;
            }
        }
        stepIndex.set(index);
        stepStartTime.set(currentStart);
        step.set(current);
        averageSampleData.set(current == null ? null : current.getAverageSampleList());
        final IImmutableSampleList2D rhythm = current == null ? null : current.getRhythmSampleList();
        if (rhythm != rhythmSampleData.get() || filteredRhythmSampleData.get() == null)
        {
            rhythmSampleData.set(rhythm);
            filterRunner.apply(rhythm, powerlineFilter.get(), displayFilter.get());
        }
        measurements.set(measurementsAt(current, jPoint.get()));
    }

    /**
     * Passes a rhythm through the display filter into a target property. On the FX thread the filtering runs in the
     * background, the target shows the unfiltered rhythm meanwhile and the filtering flag is set; a newer request
     * discards the result of an older one.
     */
    static final class DisplayFilterRunner
    {
        private static final Logger LOG = LoggerFactory.getLogger(DisplayFilterRunner.class);

        private final ReadOnlyObjectWrapper<IImmutableSampleList2D> target;
        private final ReadOnlyBooleanWrapper filtering;
        private int generation;

        DisplayFilterRunner(ReadOnlyObjectWrapper<IImmutableSampleList2D> target, ReadOnlyBooleanWrapper filtering)
        {
            this.target = target;
            this.filtering = filtering;
        }

        void apply(IImmutableSampleList2D source, EPowerlineFilter powerline, EApplicableFilter filter)
        {
            final int run = ++generation;
            if (source == null || filter == null || filter == EApplicableFilter.OFF)
            {
                target.set(source);
                filtering.set(false);
                return;
            }
            if (!Platform.isFxApplicationThread())
            {
                target.set(filter(source, powerline, filter));
                filtering.set(false);
                return;
            }
            target.set(source);
            filtering.set(true);
            final Thread thread = new Thread(() ->
            {
                final IImmutableSampleList2D result = filter(source, powerline, filter);
                Platform.runLater(() ->
                {
                    if (run == generation)
                    {
                        target.set(result);
                        filtering.set(false);
                    }
                });
            }, "exercise-display-filter");
            thread.setDaemon(true);
            thread.start();
        }

        private static IImmutableSampleList2D filter(IImmutableSampleList2D source, EPowerlineFilter powerline, EApplicableFilter filter)
        {
            try
            {
                final IImmutableSampleList2D result = new CombinedApplicationFilter().process(source, null, powerline, filter);
                return result == null ? source : result;
            }
            catch (RuntimeException e)
            {
                LOG.warn("Display filter {} could not be applied; the stored rhythm is shown", filter, e);
                return source;
            }
        }
    }
}
