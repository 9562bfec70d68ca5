/*
 * Builds a factory whose single builder serves the wave data of a device profile; numeric and
 * other sources get no builder. The wave chain is the same as in the simulation definition, so the
 * QRS detector stage comes first and "wave" is stored before filtering.
 */
package ch.schiller.semaft.base.devices;

import ch.schiller.ecg.dataprocessor.factory.AsyncExecutionProcessor;
import ch.schiller.ecg.dataprocessor.factory.BarrierProcessor;
import ch.schiller.ecg.dataprocessor.factory.OnlineSignalFilterProcessor;
import ch.schiller.ecg.dataprocessor.fidoli.factory.FullyDiagnosticBaselineFilterProcessor;
import ch.schiller.ecg.dataprocessor.lqm.factory.LQMProcessor;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.pipe.DynamicDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.IAcquisitionContext;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.dataprocessor.spi.IDataPipe;
import ch.schiller.ecg.dataprocessor.sqdl.QRSDetector;
import ch.schiller.ecg.dataprocessor.sqdl.config.EQRSDetectorAlgorithm;

/**
 * Dataflow-definitions for the FT1-Streamer-devices
 */
public final class StreamerDataPipeDefinition {

    /**
     * The class has only static members, and the private constructor keeps any instance from being
     * made.
     */
    private StreamerDataPipeDefinition() {
    }

    public static DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile profile) {
        DynamicDataPipeFactory pipeFactory = new DynamicDataPipeFactory();
        // The builder is keyed by the profile's WAVEDATA metadata, so the factory can map that
        // source to buildFT1StreamerWaveDataPipe.
        pipeFactory.putBuilder(profile.getDataSourceMetaData(EDataType.WAVEDATA),
                StreamerDataPipeDefinition::buildFT1StreamerWaveDataPipe
        );
        return pipeFactory;
    }

    private static IDataPipe buildFT1StreamerWaveDataPipe(IChannelBuffer channelBuffer,
                                                          IAcquisitionContext context) {
        DataPipeBuilder dataPipeBuilder = new DataPipeBuilder(channelBuffer, context);
        // "wave" and "hr" go to storage; "data", "hr" and "leadquality" go to visualisation;
        // nothing is printed. The barrier takes 600 and false and the lead-quality stage takes 2,
        // where the MS-12 pipes use 500, true and 1.
        dataPipeBuilder.attach(null, new QRSDetector(4, EQRSDetectorAlgorithm.EMBEDDED))
                .toDestination("wave", EDestination.STORAGE)
                .attach("wave", new FullyDiagnosticBaselineFilterProcessor())
                .attach("wave", new OnlineSignalFilterProcessor("signalFilter"))
                .toDestination("data", EDestination.VISUALISATION)
                .end().end()
                .attach("wave", new BarrierProcessor(600, false))
                .attach("data", new AsyncExecutionProcessor(context))
                .attach("data", new LQMProcessor(2))
                .toDestination("leadquality", EDestination.VISUALISATION)
                .end().end().end()
                .toDestination("hr", EDestination.STORAGE)
                .toDestination("hr", EDestination.VISUALISATION)
                .end();

        // build() produces the pipe handed back to the factory only after the chain is complete.
        return dataPipeBuilder.build();
    }
}
