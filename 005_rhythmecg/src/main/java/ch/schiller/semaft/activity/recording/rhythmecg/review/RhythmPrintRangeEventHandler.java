/*
 * Creates the report data for printing one chosen range of a rhythm ECG, and chooses the print
 * layout from the range printout setting. The model is converted through a
 * RhythmEcgReportModelConverter found with ServiceLookup. Its event list is rebuilt so that the
 * range is marked by one manual event, and the PrintRangeEventHandler base class, which holds the
 * range tool, receives the result.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.review;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.fx.components.wavewidget.tool.PrintRangeTool;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.recording.rhythmecg.report.IRhythmEcgReportModel;
import ch.schiller.recording.rhythmecg.report.Report_RECG_10S_RANGE_25MMS_1P;
import ch.schiller.recording.rhythmecg.report.Report_RECG_10S_RANGE_50MMS_2P;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModel;
import ch.schiller.recording.rhythmecg.report.RhythmEcgReportModelConverter;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.semaft.recording.review.PrintRangeEventHandler;
import ch.schiller.semaft.settings.reports.ReportSettings;

public class RhythmPrintRangeEventHandler extends PrintRangeEventHandler {
    private final IRhythmEcgModel dataModel;

    public RhythmPrintRangeEventHandler(final IRhythmEcgModel dataModel, final PrintRangeTool printRangeTool) {
        super(printRangeTool);
        this.dataModel = dataModel;
    }

    @Override
    protected IReportDataModel convertReportModel(final int starttime) {
        final IRhythmEcgReportModel reportModel =
                ServiceLookup.lookup(RhythmEcgReportModelConverter.class)
                        .convert(dataModel);
        final StringEvent manualEvent = new StringEvent(EEventType.MANUAL,
                dataModel.startTimeProperty().get() + starttime + 5 * 1000, null);
        // All manual events are taken out of the list copy before the new one is added, leaving
        // only the marker for this range in the printed report.
        final IMutableEventList eventlist = reportModel.getEventList().cloneMutable();
        eventlist.removeAll(eventlist.getEvents(EEventType.MANUAL));
        eventlist.add(manualEvent);
        // All other report parts are passed through from the converted model as they are.
        return new RhythmEcgReportModel(
        		reportModel.getRecording(),
        		reportModel.getLeadConfiguration(),
                reportModel.getFilteredRhythmSampleList(),
                reportModel.getTrendSampleLists(),
                eventlist.cloneImmutable());
    }

    @Override
    protected IReportFormat getRangePrintoutFormat() {
        // Only the two ten-second range formats are handled; any other setting value throws
        // IllegalStateException instead of printing.
        switch (ReportSettings.RANGE_PRINTOUT_FORMAT.get()) {
        case _10s_25mms_1p:
        	return new Report_RECG_10S_RANGE_25MMS_1P();
        case _10s_50mms_2p:
        	return new Report_RECG_10S_RANGE_50MMS_2P();
        default:
            throw new IllegalStateException("Unknown printout format: " + ReportSettings.RANGE_PRINTOUT_FORMAT.get());
        }
    }
}
