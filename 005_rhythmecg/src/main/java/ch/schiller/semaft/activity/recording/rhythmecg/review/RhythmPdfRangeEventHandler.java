/*
 * Creates the report data for exporting one chosen range of a rhythm ECG to PDF, and picks the
 * report format from the range printout setting. The model is turned into a report model by a
 * converter found through ServiceLookup. The event list is rebuilt so that the range is marked by
 * one manual event, and the result is passed to the PdfRangeEventHandler base class together with
 * the storage service and range tool.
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
import ch.schiller.semaft.base.services.StorePdfReportService;
import ch.schiller.semaft.recording.review.PdfRangeEventHandler;
import ch.schiller.semaft.settings.reports.ReportSettings;

public class RhythmPdfRangeEventHandler extends PdfRangeEventHandler {
    private final IRhythmEcgModel dataModel;

    public RhythmPdfRangeEventHandler(final IRhythmEcgModel dataModel, final StorePdfReportService pdfService,
            final PrintRangeTool printRangeTool) {
        super(pdfService, printRangeTool);
        this.dataModel = dataModel;
    }

    @Override
    protected IReportDataModel convertReportModel(final int starttime) {
        final IRhythmEcgReportModel reportModel =
                ServiceLookup.lookup(RhythmEcgReportModelConverter.class)
                        .convert(dataModel);
        final StringEvent manualEvent = new StringEvent(EEventType.MANUAL,
                dataModel.startTimeProperty().get() + starttime + 5 * 1000, null);
        // Existing manual events are removed from the list copy before the new one is added, so
        // the report has exactly one manual event, the one for this range.
        final IMutableEventList eventlist = reportModel.getEventList().cloneMutable();
        eventlist.removeAll(eventlist.getEvents(EEventType.MANUAL));
        eventlist.add(manualEvent);
        // Only the event list is replaced; recording, lead configuration, filtered samples and
        // trend samples come from the converted model unchanged.
        return new RhythmEcgReportModel(
                reportModel.getRecording(),
                reportModel.getLeadConfiguration(),
                reportModel.getFilteredRhythmSampleList(),
                reportModel.getTrendSampleLists(),
                eventlist.cloneImmutable());
    }

    @Override
    protected IReportFormat getRangePrintoutFormat() {
        // Reads the setting each time it is called, so a change takes effect on the next export;
        // any format without a case here throws IllegalStateException.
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
