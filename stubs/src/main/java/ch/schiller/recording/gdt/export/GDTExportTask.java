package ch.schiller.recording.gdt.export;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.gdt.EGDTPdfMode;
import ch.schiller.recording.gdt.GDTPdfObject;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.recording.gdt.model.EGDTMeasurementExportType;
import ch.schiller.recording.recg.gdt.GDTRestingEcgMeasurementProvider;
import ch.schiller.recording.recg.report.IRestingEcgReportModel;
import ch.schiller.reporting.IPdfGenerator;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.utils.InterpretationUtils;
import ch.schiller.utils.RecordingPatternReplacer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.recording.gdt.export.GDTExportTask, written from its callers:
// writes the GDT result (6310) of a recording for the EMR, with its interpretation, its measurements and the PDF of its
// report when the settings ask for them.
public class GDTExportTask extends Task<Void>
{
    private final Recording recording;
    private final IReportDataModel data;
    private final ReportConfig reportConfig;

    public GDTExportTask(Recording recording, IReportDataModel data, ReportConfig reportConfig)
    {
        this.recording = recording;
        this.data = data;
        this.reportConfig = reportConfig;
    }

    @Override
    protected Void call() throws Exception
    {
        final IGDTConfigProvider configProvider = ServiceLookup.lookup(IGDTConfigProvider.class);
        final GDTPdfObject pdfObject = configProvider.getGDTPdfObject();
        Path pdf = null;
        if (pdfObject != null && pdfObject.getPdfMode() == EGDTPdfMode.Create)
        {
            final String name = pdfObject.getFileName() == null || pdfObject.getFileName().isBlank()
                    ? recording.getId() : RecordingPatternReplacer.replacePatternWithRecordingData(pdfObject.getFileName(), recording);
            pdf = Paths.get(configProvider.getExportDirectory(), name.endsWith(".pdf") ? name : name + ".pdf");
            ServiceLookup.lookup(IPdfGenerator.class).create(pdf, recording, data, reportConfig);
        }
        final Patient patient = recording.getVisit() == null ? null : recording.getVisit().getPatient();
        final Map<String, Object> options = configProvider.getFormatOptions() == null ? Map.of() : configProvider.getFormatOptions();
        final Object exportType = options.get("measurementExportType");
        // the findings (6220): the lines of the newest interpretation, or of a validated one only when the settings say so
        final String interpretation = InterpretationUtils.getNewestText(recording,
                Boolean.TRUE.equals(options.get("exportValidatedInterpretation")));
        final List<String[]> results = interpretation == null ? new ArrayList<>() : interpretation.lines().filter(line -> !line.isBlank())
                .map(line -> new String[] { "6220", line }).collect(Collectors.toCollection(ArrayList::new));
        if (exportType != null && exportType != EGDTMeasurementExportType.NoExport && data instanceof IRestingEcgReportModel)
        {
            final GDTRestingEcgMeasurementProvider provider = ServiceLookup.lookup(GDTRestingEcgMeasurementProvider.class);
            final IImmutableMeasurementSet measurements = ((IRestingEcgReportModel) data).getLatestMeasurementSet();
            results.addAll(exportType == EGDTMeasurementExportType.Fields ? provider.getMeasurementFields(measurements)
                    : provider.getMeasurementLines(measurements).stream()
                            .map(line -> new String[] { GDTMessage.FIELD_RESULT_TEXT, line }).collect(Collectors.toList()));
        }
        new GDTExportFacade(configProvider).export6310(recording.getRecordingType(), patient, recording.getStartTime(), results, pdf);
        return null;
    }
}
