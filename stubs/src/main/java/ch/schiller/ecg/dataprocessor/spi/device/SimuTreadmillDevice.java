package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.device.SimuDeviceFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;

import java.util.Arrays;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

// Device stand-in for a treadmill, which can't be had here: the ErgoDeviceFactory hands it out for every listed
// treadmill model and opens no COM port. Its trend (1 Hz) holds the speed (km/h) and the grade (%) under the signals
// the step table reads them by; they follow a new set point at 0.5 km/h and 1 % a second.
public class SimuTreadmillDevice extends SimuDeviceFactory.AbstractSimuDevice implements ITreadmillDevice
{
    private static final ISampleList2D.MetaData META_DATA = new ISampleList2D.MetaData(SamplingFrequency._1HZ,
            Arrays.asList(ExerciseStepTableRow.EStepValue.SPEED, ExerciseStepTableRow.EStepValue.ELEVATION),
            Resolution.create(1, EResolution.DECI));

    private final ObjectProperty<Integer> patientWeight = new SimpleObjectProperty<>();
    private double targetSpeed;
    private double targetElevation;
    private double speed;
    private double elevation;

    public SimuTreadmillDevice()
    {
        super(new DeviceIdentification("SimuTreadmill", "SimuTreadmill-0001", "Treadmill Simulator"), 250,
                new DataDeviceProfile.DataSourceMetaData("ergo", EDataType.TREND, SamplingFrequency._1HZ));
    }

    @Override
    public synchronized void setLoad(final Map<ELoadValueType, LoadValue> load)
    {
        if (load.containsKey(ELoadValueType.SPEED))
        {
            targetSpeed = load.get(ELoadValueType.SPEED).getValue();
        }
        if (load.containsKey(ELoadValueType.ELEVATION))
        {
            targetElevation = load.get(ELoadValueType.ELEVATION).getValue();
        }
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty()
    {
        return patientWeight;
    }

    @Override
    protected synchronized IImmutableSampleList2D generate(final DataDeviceProfile.DataSourceMetaData source, final long firstSample,
                                                           final int count)
    {
        final MutableSampleArray2D block = MutableSampleArray2D.createEmptyArray(META_DATA, count);
        for (int i = 0; i < count; i++)
        {
            speed += Math.max(-0.5, Math.min(0.5, targetSpeed - speed));
            elevation += Math.max(-1, Math.min(1, targetElevation - elevation));
            block.addSample(new int[] {(int) Math.round(speed * 10), (int) Math.round(elevation * 10)}, 0);
        }
        return block.cloneReadOnly();
    }
}
