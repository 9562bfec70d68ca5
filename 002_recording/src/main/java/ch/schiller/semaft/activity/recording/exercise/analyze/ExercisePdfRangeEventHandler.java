/*
 * Prepares the report data and format for writing a selected range of an exercise ECG recording to
 * PDF. convertReportModel converts the model into a report model, swaps every manual event for a
 * single new one placed relative to the range start, and rebuilds the report model with that event
 * list. getRangePrintoutFormat picks one of two report formats from the current report settings.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModel;
import ch.schiller.recording.exercise.report.ExerciseEcgReportModelConverter;
import ch.schiller.recording.exercise.report.IExerciseEcgReportModel;
import ch.schiller.recording.exercise.report.Report_EECG_10S_RANGE_25MMS_1P;
import ch.schiller.recording.exercise.report.Report_EECG_10S_RANGE_50MMS_2P;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.review.PdfRangeEventHandler;
import ch.schiller.semaft.settings.reports.ReportSettings;

public class ExercisePdfRangeEventHandler extends PdfRangeEventHandler {

	private final IExerciseEcgModel dataModel;

	public ExercisePdfRangeEventHandler(IExerciseEcgModel dataModel, StorePdfReportService pdfService, PrintRangeTool printRangeTool) {
		super(pdfService, printRangeTool);

		this.dataModel = dataModel;
	}

	@Override
	protected IReportDataModel convertReportModel(int starttime) {
		IExerciseEcgReportModel reportModel = ServiceLookup.lookup(ExerciseEcgReportModelConverter.class).convert(dataModel);
		// The marker time is the recording start time plus the range start plus 5000; for example
		// a start time of 1000 and a range start of 20000 give 26000.
		StringEvent manualEvent =
			new StringEvent(EEventType.MANUAL, dataModel.startTimeProperty().get() + starttime + 5000, null);

        // Edits a mutable clone of the converted event list; the rebuilt report model receives an
        // immutable clone of it.
        IMutableEventList eventlist = reportModel.getEventList().cloneMutable();
		// Removing all existing manual events first leaves the new marker as the only manual event
		// in the list.
		eventlist.removeAll(eventlist.getEvents(EEventType.MANUAL));
		eventlist.add(manualEvent);

		// Every part except the event list is taken as is from the converted report model.
		return new ExerciseEcgReportModel(reportModel.getRecording(),
                                          reportModel.getLeadConfiguration(),
                                          reportModel.getFilteredRhythmSampleList(),
                                          reportModel.getTrendSampleLists(),
                                          eventlist.cloneImmutable(),
                                          reportModel.getMeasurementMap(),
                                          reportModel.getStepMap(),
                                          reportModel.getReferenceMap()
		);
	}

	@Override
	protected IReportFormat getRangePrintoutFormat() {
		// The format is read from the settings on each call; any value other than these two throws
		// an IllegalStateException.
		switch (ReportSettings.RANGE_PRINTOUT_FORMAT.get()) {
			case _10s_25mms_1p:
				return new Report_EECG_10S_RANGE_25MMS_1P();
			case _10s_50mms_2p:
				return new Report_EECG_10S_RANGE_50MMS_2P();
            default:
                throw new IllegalStateException("Unknown printout format: " +  ReportSettings.RANGE_PRINTOUT_FORMAT.get());
		}

	}
}
