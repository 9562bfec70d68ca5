package ch.schiller.recording.acquire;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.services.datamanager.DataDevices;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.recording.acquire.QRSBeeper, written from its callers: while active,
// beeps at each QRS complex marked in the online ECG ("data" results). Without a sound device it stays silent.
public class QRSBeeper implements DataDevices.IDataListener
{
    private static final Logger LOG = LoggerFactory.getLogger(QRSBeeper.class);
    private static final String DATA = "data";
    private static final float RATE = 8000f;
    private static final int TONE_HZ = 1000;
    private static final int TONE_MS = 60;

    private final BooleanProperty active = new SimpleBooleanProperty();
    private final ExecutorService player = Executors.newSingleThreadExecutor(runnable ->
    {
        final Thread thread = new Thread(runnable, "QRSBeeper");
        thread.setDaemon(true);
        return thread;
    });
    private Clip clip;
    private boolean noSound;

    public BooleanProperty activeProperty()
    {
        return active;
    }

    @Override
    public void dataReceived(DataDeviceProfile.DataSourceMetaData source, String name, IImmutableSampleList2D data)
    {
        if (!active.get() || !DATA.equals(name))
        {
            return;
        }
        for (int i = 0; i < data.getSampleCount(); i++)
        {
            if (EMarker.QRS_TRIGGER.isSetIn(data.getFlags(i)))
            {
                player.execute(this::beep);
                return;
            }
        }
    }

    /** Stops a beep that sounds. */
    public void stop()
    {
        player.execute(() ->
        {
            if (clip != null)
            {
                clip.stop();
            }
        });
    }

    private void beep()
    {
        if (noSound)
        {
            return;
        }
        try
        {
            if (clip == null)
            {
                final byte[] tone = new byte[(int) (RATE * TONE_MS / 1000)];
                for (int i = 0; i < tone.length; i++)
                {
                    tone[i] = (byte) (Math.sin(2 * Math.PI * TONE_HZ * i / RATE) * 100);
                }
                clip = AudioSystem.getClip();
                clip.open(new AudioFormat(RATE, 8, 1, true, false), tone, 0, tone.length);
            }
            clip.stop();
            clip.setFramePosition(0);
            clip.start();
        }
        catch (Exception | LinkageError e)
        {
            noSound = true;
            LOG.info("No sound device for the QRS beep: {}", e.getMessage());
        }
    }
}
