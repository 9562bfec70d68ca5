package ch.schiller.recording.recg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.recg.acquire.RecgAcquiringBuffer;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.services.datamanager.DataDevices;

import java.time.ZonedDateTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.recording.recg.RecgRecordingService, written from its callers:
// acquires a resting ECG: waits until 10 s of new ECG have come from the device (progress), measures them and puts
// the rhythm, average beats, measurements, recording times and ECG device into the resting ECG model.
public class RecgRecordingService extends Service<Void>
{
    private static final int DURATION_MS = 10_000;

    private final IRestingEcgModel recgModel;
    private final RecgAcquiringBuffer buffer;
    private final BooleanProperty useAutomaticInterpretation = new SimpleBooleanProperty();

    public RecgRecordingService(IRestingEcgModel recgModel, RecgAcquiringBuffer buffer)
    {
        this.recgModel = recgModel;
        this.buffer = buffer;
    }

    public IRestingEcgModel getRecgModel()
    {
        return recgModel;
    }

    public BooleanProperty useAutomaticInterpretationProperty()
    {
        return useAutomaticInterpretation;
    }

    @Override
    protected Task<Void> createTask()
    {
        return new Task<>()
        {
            @Override
            protected Void call() throws Exception
            {
                final long start = buffer.getReceivedSampleCount();
                final ZonedDateTime startTime = ZonedDateTime.now();
                while (true)
                {
                    if (isCancelled())
                    {
                        return null;
                    }
                    final double hertz = buffer.getSamplingHertz();
                    final long needed = Math.round(DURATION_MS * hertz / 1000);
                    final long received = buffer.getReceivedSampleCount() - start;
                    if (hertz > 0)
                    {
                        updateProgress(Math.min(received, needed), needed);
                    }
                    if (hertz > 0 && received >= needed)
                    {
                        break;
                    }
                    Thread.sleep(100);
                }
                final IImmutableSampleList2D rhythm = buffer.getLatest(DURATION_MS);
                if (rhythm == null)
                {
                    throw new IllegalStateException("The ECG buffer was reset during the acquisition");
                }
                final RecgMeasureWorker.Result result = RecgMeasureWorker.measure(rhythm);
                final ZonedDateTime endTime = startTime.plusNanos(DURATION_MS * 1_000_000L);
                final AtomicReference<RuntimeException> failure = new AtomicReference<>();
                final CountDownLatch applied = new CountDownLatch(1);
                Platform.runLater(() ->
                {
                    try
                    {
                        recgModel.clearRecordingData();
                        recgModel.recordingTypeProperty().set(ERecordingType.RestingECG);
                        recgModel.recordingStartTimeProperty().set(endTime.minusNanos(DURATION_MS * 1_000_000L));
                        recgModel.recordingEndTimeProperty().set(endTime);
                        final IEcgDevice device = DataDevices.getInstance().getEcgDevice();
                        recgModel.deviceModelProperty().set(device == null ? null : device.getDeviceId().getDeviceType());
                        recgModel.serialNrProperty().set(device == null ? null : device.getDeviceId().getUniqueId());
                        recgModel.leadconfigProperty().set(ELeadConfiguration.fromSignals(rhythm.getMetaData().getSignalIds()));
                        recgModel.rhythmSampleDataProperty().set(rhythm);
                        recgModel.originalAverageSampleDataProperty().set(result == null ? null : result.getAverage());
                        recgModel.averageSampleDataProperty().set(result == null ? null : result.getAverage());
                        recgModel.originalMeasurementsProperty().set(result == null ? null : result.getMeasurements());
                        recgModel.measurementsProperty().set(result == null ? null : result.getMeasurements());
                        recgModel.newRecordingProperty().set(true);
                    }
                    catch (final RuntimeException ex)
                    {
                        failure.set(ex);
                    }
                    finally
                    {
                        applied.countDown();
                    }
                });
                applied.await();
                if (failure.get() != null)
                {
                    throw failure.get();
                }
                return null;
            }
        };
    }
}
