/*
 * Builds the data-pipe factory for MS-12blue devices by registering one builder method for each
 * data source of a device profile. The wave builder chains processors and destinations on a
 * DataPipeBuilder. The numeric builder forwards its buffer straight to visualisation. Both call
 * build() once the chain is complete, and the wave chain is the same as the one in the USB
 * definition.
 */
package ch.schiller.semaft.base.devices;

import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.dataprocessor.factory.AsyncExecutionProcessor;
import ch.schiller.ecg.dataprocessor.factory.BarrierProcessor;
import ch.schiller.ecg.dataprocessor.factory.OnlineSignalFilterProcessor;
import ch.schiller.ecg.dataprocessor.factory.SignalResolutionProcessor;
import ch.schiller.ecg.dataprocessor.fidoli.factory.FullyDiagnosticBaselineFilterProcessor;
import ch.schiller.ecg.dataprocessor.fidoli.factory.InverseHighpassFilterProcessor;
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

public final class MS12BlueDataPipeDefinition
{

	private MS12BlueDataPipeDefinition()
	{
		// do not instantiate.
	}

	/**
	 * Each builder is keyed by the profile's metadata for WAVEDATA or NUMERIC, so the factory can
	 * pick a builder for each incoming data source; other data types get no builder here.
	 */
	public static DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile profile)
	{
		DynamicDataPipeFactory pipeFactory = new DynamicDataPipeFactory();
		pipeFactory.putBuilder(profile.getDataSourceMetaData(EDataType.WAVEDATA),
				MS12BlueDataPipeDefinition::buildMS12UsbWaveDataPipe);
		pipeFactory.putBuilder(profile.getDataSourceMetaData(EDataType.NUMERIC),
				MS12BlueDataPipeDefinition::buildMS12UsbNumericDataPipe);
		// put all additional specific pipeBuilder
		return pipeFactory;
	}

	private static IDataPipe buildMS12UsbWaveDataPipe(IChannelBuffer dataSource,
			IAcquisitionContext context)
	{
		DataPipeBuilder dataPipeBuilder = new DataPipeBuilder(dataSource, context);
		// Each attach names the channel it reads ("data" or "wave"), and the end() calls step back
		// out of attached stages. Once the online filter stage is closed, the "hr" destinations
		// and the barrier branch follow the QRS detector. Moving an end() moves every later
		// destination onto another stage.
		dataPipeBuilder.attach(null, new SignalResolutionProcessor(Resolution.ONE_MICRO))
				.toDestination("data", EDestination.STORAGE)
				.attach("data", new InverseHighpassFilterProcessor())
				.attach("wave", new FullyDiagnosticBaselineFilterProcessor())
				.attach("wave", new QRSDetector(4, EQRSDetectorAlgorithm.EMBEDDED))
				.attach("wave", new OnlineSignalFilterProcessor("signalFilter"))
				.toDestination("data", EDestination.VISUALISATION)
				.toDestination("data", EDestination.PRINT)
				.end()
				.toDestination("hr", EDestination.STORAGE)
				.toDestination("hr", EDestination.VISUALISATION)
				.toDestination("hr", EDestination.PRINT)
				.attach("wave", new BarrierProcessor(500, true))
				.attach("data", new AsyncExecutionProcessor(context))
				.attach("data", new LQMProcessor(1))
				.toDestination("leadquality", EDestination.VISUALISATION)
				.end()
				.end()
				.end()
				.end()
				.end()
				.end();
		return dataPipeBuilder.build();
	}

	private static IDataPipe buildMS12UsbNumericDataPipe(IChannelBuffer dataSource,
			IAcquisitionContext context)
	{
		DataPipeBuilder dataPipeBuilder = new DataPipeBuilder(dataSource, context);
		// No processor is attached, so the numeric buffer reaches visualisation unchanged and is
		// neither stored nor printed.
		dataPipeBuilder.toDestination(null, EDestination.VISUALISATION);
		return dataPipeBuilder.build();
	}
}
