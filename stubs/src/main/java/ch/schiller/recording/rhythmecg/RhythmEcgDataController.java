/*
 * Records a rhythm ECG by registering as a storage listener in startRecording and appending each
 * wave data block in dataReceived, under the object lock, to one growing sample array. Blocks
 * whose signal ids differ from the first block are ignored. Each time the recorded length passes
 * another whole 10 s, premature beats are recounted over the entire recording. The duration, the
 * beat rate and any stop at the maximum duration are then applied through Platform.runLater.
 * stopRecording unregisters the listener and runs onFinished only for at least 10 s of data.
 * updateDataModel copies the samples under the same lock and fills the model with the rhythm, a 1
 * Hz heart rate trend, the events, the times and the ECG device.
 */
package ch.schiller.recording.rhythmecg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.recording.recg.RecgMeasureWorker;
import ch.schiller.services.datamanager.DataDevices;

import java.time.ZonedDateTime;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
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

// Replacement for the missing library type ch.schiller.recording.rhythmecg.RhythmEcgDataController, written from its
// callers: records a rhythm ECG from the ECG the devices deliver for storage: runs until stopped or the maximum
// duration, counts the premature beats per minute while running, and hands the rhythm, its heart rate trend (1 Hz)
// and the events to a rhythm ECG model.
public class RhythmEcgDataController implements DataDevices.IDataListener
{
    /** A recording shorter than this cannot be kept. */
    private static final int MIN_DURATION_MS = 10_000;

    private final ReadOnlyBooleanWrapper running = new ReadOnlyBooleanWrapper();
    private final ReadOnlyIntegerWrapper duration = new ReadOnlyIntegerWrapper();
    private final IntegerProperty maxDuration = new SimpleIntegerProperty(Integer.MAX_VALUE);
    private final ReadOnlyObjectWrapper<Integer> vebrPerMinute = new ReadOnlyObjectWrapper<>();
    private final ObjectProperty<NIBPEvent> nibpEvent = new SimpleObjectProperty<>();
    private final BooleanBinding recordingLengthValid = Bindings.createBooleanBinding(() -> duration.get() >= MIN_DURATION_MS, duration);

    private MutableSampleArray2D samples;
    private ZonedDateTime startTime;
    private Runnable onFinished;
    private long lastBeatCount;

    public ReadOnlyBooleanProperty runningProperty()
    {
        return running.getReadOnlyProperty();
    }

    public boolean isRunning()
    {
        return running.get();
    }

    /** The recorded time in milliseconds. */
    public ReadOnlyIntegerProperty durationProperty()
    {
        return duration.getReadOnlyProperty();
    }

    /** The recording stops by itself after this many milliseconds. */
    public IntegerProperty maxDurationProperty()
    {
        return maxDuration;
    }

    public ReadOnlyObjectProperty<Integer> vebrPerMinuteProperty()
    {
        return vebrPerMinute.getReadOnlyProperty();
    }

    public ObjectProperty<NIBPEvent> nibpEventProperty()
    {
        return nibpEvent;
    }

    public BooleanBinding recordingLengthValid()
    {
        return recordingLengthValid;
    }

    /** Called on the FX thread when a recording ends by stop or by reaching the maximum duration. */
    public void setOnFinished(Runnable onFinished)
    {
        this.onFinished = onFinished;
    }

    public synchronized void reset()
    {
        samples = null;
        startTime = null;
        lastBeatCount = 0;
        duration.set(0);
        vebrPerMinute.set(null);
    }

    public void startRecording()
    {
        reset();
        startTime = ZonedDateTime.now();
        running.set(true);
        DataDevices.getInstance().addStorageListener(this);
    }

    /** Ends the recording and hands it on when it is long enough; a too short one is dropped. */
    public void stopRecording()
    {
        if (!running.get())
        {
            return;
        }
        DataDevices.getInstance().removeStorageListener(this);
        running.set(false);
        if (recordingLengthValid.get() && onFinished != null)
        {
            onFinished.run();
        }
    }

    public void cancelRecording()
    {
        DataDevices.getInstance().removeStorageListener(this);
        running.set(false);
        reset();
    }

    @Override
    public void dataReceived(DataDeviceProfile.DataSourceMetaData source, String name, IImmutableSampleList2D data)
    {
        if (!running.get() || source == null || source.getDataType() != EDataType.WAVEDATA || data == null)
        {
            return;
        }
        final int millis;
        final boolean beatsDue;
        synchronized (this)
        {
            if (samples == null)
            {
                samples = MutableSampleArray2D.createEmptyArray(data.getMetaData(), data.getSampleCount());
            }
            if (!samples.getMetaData().getSignalIds().equals(data.getMetaData().getSignalIds()))
            {
                return;
            }
            samples.add(data);
            millis = (int) samples.getMetaData().getSamplingFrequency().getMillisecondsForSamples(samples.getSampleCount());
            beatsDue = millis / 10_000 > lastBeatCount;
            if (beatsDue)
            {
                lastBeatCount = millis / 10_000;
            }
        }
        final Integer vebr = beatsDue ? countPrematureBeatsPerMinute(samples.cloneReadOnly()) : null;
        Platform.runLater(() ->
        {
            duration.set(millis);
            if (vebr != null)
            {
                vebrPerMinute.set(vebr);
            }
            if (running.get() && millis >= maxDuration.get())
            {
                stopRecording();
            }
        });
    }

    /** Beats coming more than 20 % earlier than the mean RR interval, per minute of recording. */
    private static Integer countPrematureBeatsPerMinute(IImmutableSampleList2D rhythm)
    {
        final List<Integer> peaks = RecgMeasureWorker.detectRPeaks(rhythm);
        if (peaks.size() < 3)
        {
            return null;
        }
        final double meanRr = (peaks.get(peaks.size() - 1) - peaks.get(0)) / (double) (peaks.size() - 1);
        int premature = 0;
        for (int i = 1; i < peaks.size(); i++)
        {
            if (peaks.get(i) - peaks.get(i - 1) < 0.8 * meanRr)
            {
                premature++;
            }
        }
        final double minutes = rhythm.getSampleCount() / rhythm.getMetaData().getSamplingFrequency().getHertz() / 60.0;
        return (int) Math.round(premature / minutes);
    }

    /**
     * Gives the model the recorded rhythm with its lead configuration, the heart rate trend, the
     * events (those already in the model, the NIBP measurement, start and end), the times and the ECG device.
     */
    public void updateDataModel(IRhythmEcgModel model)
    {
        final IImmutableSampleList2D rhythm;
        synchronized (this)
        {
            rhythm = samples == null ? null : samples.cloneReadOnly();
        }
        final IMutableEventList events = new MutableEventList();
        final IEventList existing = model.latestEventListProperty().get();
        if (existing != null)
        {
            events.addAll(existing.getEvents());
        }
        final int end = duration.get();
        events.add(new Event(EEventType.START_RECORD, 0));
        if (nibpEvent.get() != null)
        {
            events.add(nibpEvent.get());
        }
        events.add(new Event(EEventType.END_RECORD, end));
        model.recordingTypeProperty().set(ERecordingType.RestingRhythm);
        model.recordingStartTimeProperty().set(startTime);
        model.recordingEndTimeProperty().set(startTime == null ? null : startTime.plusNanos(end * 1_000_000L));
        model.newRecordingProperty().set(true);
        final IEcgDevice device = DataDevices.getInstance().getEcgDevice();
        model.deviceModelProperty().set(device == null ? null : device.getDeviceId().getDeviceType());
        model.serialNrProperty().set(device == null ? null : device.getDeviceId().getUniqueId());
        model.rhythmSampleDataProperty().set(rhythm);
        model.leadconfigProperty().set(rhythm == null ? null : ELeadConfiguration.fromSignals(rhythm.getMetaData().getSignalIds()));
        model.hrTrendSampleDataProperty().set(heartRateTrend(rhythm));
        model.latestEventListProperty().set(events.cloneImmutable());
        model.startTimeProperty().set(0);
    }

    /** The heart rate once per second: 60 over the RR interval ending in that second, the last one repeated. */
    private static IImmutableSampleList2D heartRateTrend(IImmutableSampleList2D rhythm)
    {
        if (rhythm == null)
        {
            return null;
        }
        final double hertz = rhythm.getMetaData().getSamplingFrequency().getHertz();
        final List<Integer> peaks = RecgMeasureWorker.detectRPeaks(rhythm);
        final int seconds = (int) (rhythm.getSampleCount() / hertz);
        final int[][] values = new int[1][seconds];
        int peak = 1;
        int rate = ch.schiller.ecg.data.sample.ISampleList.INVALID_VALUE;
        for (int second = 0; second < seconds; second++)
        {
            while (peak < peaks.size() && peaks.get(peak) < (second + 1) * hertz)
            {
                rate = (int) Math.round(60.0 * hertz / (peaks.get(peak) - peaks.get(peak - 1)));
                peak++;
            }
            values[0][second] = rate;
        }
        final ISampleList2D.MetaData metaData = new ISampleList2D.MetaData(SamplingFrequency._1HZ, List.of(ENumericSignal.HR),
                Resolution.ONE);
        return MutableSampleArray2D.createArray(metaData, values).cloneReadOnly();
    }
}
