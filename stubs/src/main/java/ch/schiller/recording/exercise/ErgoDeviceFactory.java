package ch.schiller.recording.exercise;

import ch.schiller.ecg.dataprocessor.spi.device.IBikeDevice;
import ch.schiller.ecg.dataprocessor.spi.device.ITreadmillDevice;
import ch.schiller.ecg.dataprocessor.spi.device.SimuTreadmillDevice;
import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.recording.exercise.acquire.EBikeModel;
import ch.schiller.recording.exercise.acquire.ETreadmillModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Device stand-in for the missing library type ch.schiller.recording.exercise.ErgoDeviceFactory, written from its callers:
// the drivers of real serial bicycle ergometers and treadmills are not available here, so no bicycle is ever found
// (the simulated bike of the device manager is used instead) and every listed treadmill model is the treadmill stand-in
// SimuTreadmillDevice, on no COM port.
public final class ErgoDeviceFactory
{
    private static final Logger LOG = LoggerFactory.getLogger(ErgoDeviceFactory.class);

    private ErgoDeviceFactory()
    {
    }

    public static IBikeDevice createBike(EBikeModel model, String comPort)
    {
        LOG.info("No driver for bicycle ergometer {} on {}", model, comPort);
        return null;
    }

    public static ITreadmillDevice createTreadmill(ETreadmillModel model, String comPort, ESpeed speedUnit)
    {
        LOG.info("No driver for treadmill {} on {} ({})", model, comPort, speedUnit);
        return model == ETreadmillModel.Unsupported ? null : new SimuTreadmillDevice();
    }
}
