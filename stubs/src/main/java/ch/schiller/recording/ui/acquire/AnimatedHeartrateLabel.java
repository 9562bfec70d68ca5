package ch.schiller.recording.ui.acquire;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.services.datamanager.DataDevices;

import javafx.animation.ScaleTransition;
import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.shape.SVGPath;
import javafx.util.Duration;

// Replacement for the missing library type ch.schiller.recording.ui.acquire.AnimatedHeartrateLabel, written from its
// callers: the heart rate of the online data ("hr" results), with a heart that beats at each detected QRS complex.
public class AnimatedHeartrateLabel extends Label implements DataDevices.IDataListener
{
    private static final String HR = "hr";
    private static final String DATA = "data";

    private final SVGPath heart = new SVGPath();
    private final ScaleTransition beat = new ScaleTransition(Duration.millis(150), heart);

    public AnimatedHeartrateLabel()
    {
        getStyleClass().add("animated-heartrate-label");
        heart.setContent("M12 21l-1.5-1.3C5.4 15.4 2 12.3 2 8.5 2 5.4 4.4 3 7.5 3c1.7 0 3.4.8 4.5 2.1C13.1 3.8 14.8 3 16.5 3"
            + " 19.6 3 22 5.4 22 8.5c0 3.8-3.4 6.9-8.5 11.2L12 21z");
        heart.getStyleClass().add("heart");
        beat.setFromX(1.0);
        beat.setFromY(1.0);
        beat.setToX(1.3);
        beat.setToY(1.3);
        beat.setAutoReverse(true);
        beat.setCycleCount(2);
        setGraphic(heart);
        setText("---");
    }

    @Override
    public void dataReceived(DataDeviceProfile.DataSourceMetaData source, String name, IImmutableSampleList2D data)
    {
        if (HR.equals(name))
        {
            final int index = data.getMetaData().indexOf(ENumericSignal.HR);
            if (index >= 0 && data.getSampleCount() > 0)
            {
                final int value = data.getValue(index, data.getSampleCount() - 1);
                Platform.runLater(() -> setText(value == ISampleList.INVALID_VALUE ? "---" : String.valueOf(value)));
            }
        }
        else if (DATA.equals(name))
        {
            for (int i = 0; i < data.getSampleCount(); i++)
            {
                if (EMarker.QRS_TRIGGER.isSetIn(data.getFlags(i)))
                {
                    Platform.runLater(beat::playFromStart);
                    break;
                }
            }
        }
    }
}
