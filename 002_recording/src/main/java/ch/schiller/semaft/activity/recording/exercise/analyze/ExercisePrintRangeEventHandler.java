/*
 * Prepares report data and format for printing a selected range of an exercise ECG recording
 * through the print range handler it extends. The converted report model keeps all its parts
 * except the event list, in which every manual event is replaced by one marker placed relative to
 * the range start. The report format is chosen from the range printout setting.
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
import ch.schiller.semaft.recording.review.PrintRangeEventHandler;
import ch.schiller.semaft.settings.reports.ReportSettings;

public class ExercisePrintRangeEventHandler extends PrintRangeEventHandler {

	private final IExerciseEcgModel dataModel;

	public ExercisePrintRangeEventHandler(IExerciseEcgModel dataModel, PrintRangeTool printRangeTool) {
		super(printRangeTool);

		this.dataModel = dataModel;
	}

	@Override
	protected IReportDataModel convertReportModel(int starttime) {
		IExerciseEcgReportModel reportModel = ServiceLookup.lookup(ExerciseEcgReportModelConverter.class).convert(dataModel);
		// Marker time is model start time plus range start plus 5000, so a start time of 500 and a
		// range start of 12000 give 17500.
		StringEvent manualEvent =
			new StringEvent(EEventType.MANUAL, dataModel.startTimeProperty().get() + starttime + 5000, null);

		// The converted list is cloned before editing and cloned again as immutable for the new
		// report model.
		IMutableEventList eventlist = reportModel.getEventList().cloneMutable();
        // After this removal and the add below, the list holds exactly one manual event.
        eventlist.removeAll(eventlist.getEvents(EEventType.MANUAL));
		eventlist.add(manualEvent);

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
		// Each call reads the current setting; values other than the two listed ones raise an
		// IllegalStateException.
		switch (ReportSettings.RANGE_PRINTOUT_FORMAT.get()) {
			case _10s_25mms_1p:
				return new Report_EECG_10S_RANGE_25MMS_1P();
			case _10s_50mms_2p:
				return new Report_EECG_10S_RANGE_50MMS_2P();
            default:
                throw new IllegalStateException("Unknown printout format: " + ReportSettings.RANGE_PRINTOUT_FORMAT.get());
		}
	}
}
