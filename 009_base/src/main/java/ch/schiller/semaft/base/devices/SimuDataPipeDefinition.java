/*
 * Builds the data-pipe factory for simulated devices, with one builder for wave data and none for
 * numeric data. The wave pipe starts at the QRS detector, so "wave" is stored before any filter
 * runs. Visualisation gets "data" only after the two filters.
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

public final class SimuDataPipeDefinition {

    private SimuDataPipeDefinition() {
    }

    public static DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile profile) {
        DynamicDataPipeFactory pipeFactory = new DynamicDataPipeFactory();
        // A profile's NUMERIC source gets no builder from this factory.
        pipeFactory.putBuilder(profile.getDataSourceMetaData(EDataType.WAVEDATA),
                SimuDataPipeDefinition::buildSimuWaveDataPipe
        );
        return pipeFactory;
    }

    private static IDataPipe buildSimuWaveDataPipe(IChannelBuffer channelBuffer,
                                                   IAcquisitionContext context) {
        DataPipeBuilder dataPipeBuilder = new DataPipeBuilder(channelBuffer, context);
        // Here attach and end are balanced at six each. end().end() steps back to the detector
        // stage for the barrier branch, the triple end() steps back there again for the "hr"
        // destinations, and the last end() closes the detector. Unlike the MS-12 pipes, there is
        // no print destination, the barrier takes 600 and false, and the lead-quality stage takes
        // 2.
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

        return dataPipeBuilder.build();
    }

}
