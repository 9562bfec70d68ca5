/*
 * Builds the data-pipe factory for MS-12USB devices. It has two pipes: a wave pipe whose processor
 * chain sends its "data", "hr" and "leadquality" outputs to storage, visualisation and print, and
 * a numeric pipe that only feeds visualisation. The chain matches the MS-12blue definition, so a
 * change to one is not seen by the other.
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

public final class MS12UsbDataPipeDefinition
{

	private MS12UsbDataPipeDefinition()
	{
	}

	/**
	 * Returns a new factory on each call. Only the profile's WAVEDATA and NUMERIC sources get a
	 * builder, each found through the profile's metadata for that type.
	 */
	public static DynamicDataPipeFactory createDataPipeFactory(DataDeviceProfile profile)
	{
		DynamicDataPipeFactory pipeFactory = new DynamicDataPipeFactory();
		pipeFactory.putBuilder(profile.getDataSourceMetaData(EDataType.WAVEDATA),
				MS12UsbDataPipeDefinition::buildMS12UsbWaveDataPipe);
		pipeFactory.putBuilder(profile.getDataSourceMetaData(EDataType.NUMERIC),
				MS12UsbDataPipeDefinition::buildMS12UsbNumericDataPipe);
		// put all additional specific pipeBuilder

		return pipeFactory;
	}

	/**
	 * The factory invokes this with the channel buffer and the acquisition context, and the
	 * context is also handed to the async stage.
	 */
	private static IDataPipe buildMS12UsbWaveDataPipe(IChannelBuffer dataSource,
			IAcquisitionContext context)
	{
		DataPipeBuilder dataPipeBuilder = new DataPipeBuilder(dataSource, context);

		// "data" goes to storage right after the first processor, before the later filters run.
		// Visualisation and print get "data" after the online filter. "hr" goes to all three
		// destinations, and "leadquality" goes only to visualisation.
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
		// With no processor attached, the numeric buffer is only routed to visualisation.
		dataPipeBuilder.toDestination(null, EDestination.VISUALISATION);
		return dataPipeBuilder.build();
	}

}
