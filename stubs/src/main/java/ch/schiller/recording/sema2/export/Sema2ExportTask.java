package ch.schiller.recording.sema2.export;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.recg.report.IRestingEcgReportModel;
import ch.schiller.recording.recg.sema2.Sema2RestingEcgMeasurementProvider;
import ch.schiller.recording.sema2.ISema2ConfigProvider;
import ch.schiller.recording.sema2.exception.Sema2Exception;
import ch.schiller.reporting.IPdfGenerator;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.utils.InterpretationUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.recording.sema2.export.Sema2ExportTask, written from its
// callers: writes the result of a recording for the EMR into the Sema2 export folder, in the same line layout as the
// import (length, field id, content), with its interpretation, the measurements of a resting ECG and the PDF of its report when
// the settings ask for one.
public class Sema2ExportTask extends Task<Void>
{
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    private final Recording recording;
    private final IReportDataModel data;
    private final ReportConfig reportConfig;

    public Sema2ExportTask(Recording recording, IReportDataModel data, ReportConfig reportConfig)
    {
        this.recording = recording;
        this.data = data;
        this.reportConfig = reportConfig;
    }

    @Override
    protected Void call() throws Exception
    {
        final ISema2ConfigProvider configProvider = ServiceLookup.lookup(ISema2ConfigProvider.class);
        final Path directory = Paths.get(configProvider.getExportDirectory());
        final String baseName = recording.getId();
        Path pdf = null;
        if (configProvider.attachPdf())
        {
            pdf = directory.resolve(baseName + ".pdf");
            ServiceLookup.lookup(IPdfGenerator.class).create(pdf, recording, data, reportConfig);
        }
        final Patient patient = recording.getVisit() == null ? null : recording.getVisit().getPatient();
        final List<String> lines = new ArrayList<>();
        if (patient != null)
        {
            add(lines, "3000", patient.getPatientId());
            add(lines, "3101", patient.getLastname());
            add(lines, "3102", patient.getFirstname());
            add(lines, "3103", patient.getBirthdate() == null ? null : DATE.format(patient.getBirthdate()));
        }
        add(lines, "8402", recording.getRecordingType() == null ? null : recording.getRecordingType().name());
        if (recording.getStartTime() != null)
        {
            add(lines, "6200", DATE.format(recording.getStartTime()));
            add(lines, "6201", TIME.format(recording.getStartTime()));
        }
        // the findings (6220): the lines of the newest interpretation, or of a validated one only when the settings say so
        final String interpretation = InterpretationUtils.getNewestText(recording, configProvider.getFormatOptions() != null
                && Boolean.TRUE.equals(configProvider.getFormatOptions().get("exportValidatedInterpretation")));
        for (final String line : interpretation == null ? new String[0] : interpretation.split("\\R"))
        {
            add(lines, "6220", line);
        }
        if (data instanceof IRestingEcgReportModel)
        {
            for (final String line : ServiceLookup.lookup(Sema2RestingEcgMeasurementProvider.class)
                    .getMeasurementLines(((IRestingEcgReportModel) data).getLatestMeasurementSet()))
            {
                add(lines, "6228", line);
            }
        }
        if (pdf != null)
        {
            add(lines, "6305", configProvider.useAbsolutePdfPath() ? pdf.toAbsolutePath().toString() : pdf.getFileName().toString());
        }
        final Charset charset = configProvider.getCharset() == null ? StandardCharsets.ISO_8859_1
                : Charset.forName(configProvider.getCharset());
        final StringBuilder content = new StringBuilder();
        for (final String line : lines)
        {
            content.append(String.format("%03d", 3 + (line + "\r\n").getBytes(charset).length)).append(line).append("\r\n");
        }
        try
        {
            Files.createDirectories(directory);
            Files.write(directory.resolve(baseName + ".res"), content.toString().getBytes(charset));
        }
        catch (final IOException ex)
        {
            throw new Sema2Exception("Sema2 export of recording " + baseName + " failed", ex);
        }
        return null;
    }

    private static void add(List<String> lines, String field, String value)
    {
        if (value != null && !value.isBlank())
        {
            lines.add(field + value);
        }
    }
}
