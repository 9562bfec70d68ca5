/*
 * Turns a resting ECG into one XML document written in a single pass of an XMLStreamWriter.
 * writeFile accepts only RestingEcgData and passes its rhythm, latest average beats and latest
 * measurement set to storeFile. storeFile then nests the subject, the rhythm series, an optional
 * representative-beat derived series and the annotation set under AnnotatedECG. Each private
 * helper closes every element it opens, so the order of calls in storeFile fixes the document
 * structure; empty takes attribute names and values in alternating pairs. Lead and measurement
 * codes come from two static maps filled once in the static block, and leads or measurements
 * without a code, apart from heart rate, are left out. The XML goes to a sibling file ending in
 * .part, which replaces the target only after the writer has closed without an exception, so a
 * failed write leaves the target untouched.
 */
package ch.schiller.ecg.fileformat.aecg;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.utils.InterpretationUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.aecg.AecgFileWriter, written from
// its callers: writes a resting ECG as HL7 annotated ECG (aECG) XML: the rhythm and the
// representative beats as sequence sets in microvolts, and the global measurements and the
// text of the newest interpretation as annotations with their MDC codes.
public class AecgFileWriter
{
    public static final Set<ERecordingType> SUPPORTED_RECORDING_TYPES =
            Collections.unmodifiableSet(EnumSet.of(ERecordingType.valueOf("RestingECG")));

    private static final String HL7 = "urn:hl7-org:v3";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String ACT_CODE = "2.16.840.1.113883.5.4";
    private static final String MDC = "2.16.840.1.113883.6.24";
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss.SSS");
    private static final Map<EECGSignal, String> LEAD_CODES = new EnumMap<>(EECGSignal.class);
    private static final Map<ECalculatedSignal, String> MEASUREMENT_CODES = new EnumMap<>(ECalculatedSignal.class);

    static
    {
        for (final EECGSignal lead : EECGSignal.values())
        {
            if (lead.name().startsWith("ECG_") && lead != EECGSignal.ECG_DEFI)
            {
                LEAD_CODES.put(lead, "MDC_ECG_LEAD_" + lead.getDisplayName().toUpperCase());
            }
        }
        MEASUREMENT_CODES.put(ECalculatedSignal.ETM_RR, "MDC_ECG_TIME_PD_RR");
        MEASUREMENT_CODES.put(ECalculatedSignal.P_DUR, "MDC_ECG_TIME_PD_P");
        MEASUREMENT_CODES.put(ECalculatedSignal.PQ, "MDC_ECG_TIME_PD_PR");
        MEASUREMENT_CODES.put(ECalculatedSignal.QRS, "MDC_ECG_TIME_PD_QRS");
        MEASUREMENT_CODES.put(ECalculatedSignal.QT, "MDC_ECG_TIME_PD_QT");
        MEASUREMENT_CODES.put(ECalculatedSignal.QTC, "MDC_ECG_TIME_PD_QTc");
        MEASUREMENT_CODES.put(ECalculatedSignal.AXIS_P, "MDC_ECG_ANGLE_P_FRONT");
        MEASUREMENT_CODES.put(ECalculatedSignal.AXIS_QRS, "MDC_ECG_ANGLE_QRS_FRONT");
        MEASUREMENT_CODES.put(ECalculatedSignal.AXIS_T, "MDC_ECG_ANGLE_T_FRONT");
    }

    public AecgFileWriter()
    {
    }

    /** The name of the format this writer writes. */
    public String getFormatName()
    {
        return "AECG";
    }

    /** Writes a resting ECG: its rhythm, its latest average beats and measurements. */
    public void writeFile(final RecordingData data, final Path file) throws IOException
    {
        if (!(data instanceof RestingEcgData))
        {
            throw new IOException("HL7 aECG is written for resting ECGs only");
        }
        final RestingEcgData resting = (RestingEcgData) data;
        storeFile(file.toUri(), data.getRecording(), resting.getRhythmSampleList(), resting.getLatestAverageSampleList(),
                resting.getLatestMeasurementSet(), false);
    }

    /**
     * Writes the file. The recording gives the document id, start time and patient when it has
     * them (getId, getStartTime, getPatient or getVisit().getPatient(), with getPatientId, getLastname,
     * getFirstname). The text of its newest interpretation is written as a statement, when
     * onlyValidated is set only if that interpretation is validated.
     */
    public void storeFile(final URI target, final Recording recording, final IImmutableSampleList2D rhythm,
                          final IImmutableSampleList2D average, final IImmutableMeasurementSet measurements,
                          final boolean onlyValidated) throws IOException
    {
        final ZonedDateTime start = recording == null ? null : recording.getStartTime();
        final ZonedDateTime startTime = start != null ? start : ZonedDateTime.now();
        final Visit visit = recording == null ? null : recording.getVisit();
        final Patient patient = visit == null ? null : visit.getPatient();
        final Object id = recording == null ? null : recording.getId();
        // written beside the target and moved into place whole, so that a reader of the folder never sees a part
        final Path file = Paths.get(target);
        final Path part = file.resolveSibling(file.getFileName() + ".part");
        try (OutputStream out = Files.newOutputStream(part))
        {
            final XMLStreamWriter xml = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("AnnotatedECG");
            xml.writeDefaultNamespace(HL7);
            xml.writeNamespace("xsi", XSI);
            empty(xml, "id", "root", id == null ? UUID.randomUUID().toString() : id.toString());
            empty(xml, "code", "code", "93000", "codeSystem", "2.16.840.1.113883.6.12", "codeSystemName", "CPT-4");
            interval(xml, startTime, rhythm);
            writeSubject(xml, patient);
            xml.writeStartElement("component");
            xml.writeStartElement("series");
            empty(xml, "id", "root", UUID.randomUUID().toString());
            empty(xml, "code", "code", "RHYTHM", "codeSystem", ACT_CODE);
            interval(xml, startTime, rhythm);
            if (rhythm != null)
            {
                writeSequenceSet(xml, rhythm, startTime);
            }
            if (average != null)
            {
                xml.writeStartElement("derivation");
                xml.writeStartElement("derivedSeries");
                empty(xml, "code", "code", "REPRESENTATIVE_BEAT", "codeSystem", ACT_CODE);
                writeSequenceSet(xml, average, null);
                xml.writeEndElement();
                xml.writeEndElement();
            }
            writeAnnotations(xml, measurements, InterpretationUtils.getNewestText(recording, onlyValidated));
            xml.writeEndElement();
            xml.writeEndElement();
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        }
        catch (final XMLStreamException ex)
        {
            throw new IOException("Cannot write aECG file " + target, ex);
        }
        Files.move(part, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void interval(final XMLStreamWriter xml, final ZonedDateTime start, final IImmutableSampleList2D rhythm)
            throws XMLStreamException
    {
        final long ms = rhythm == null ? 0 : rhythm.getMetaData().getSamplingFrequency().getMillisecondsForSamples(rhythm.getSampleCount());
        xml.writeStartElement("effectiveTime");
        empty(xml, "low", "value", TS.format(start), "inclusive", "true");
        empty(xml, "high", "value", TS.format(start.plusNanos(ms * 1_000_000)), "inclusive", "false");
        xml.writeEndElement();
    }

    private static void writeSubject(final XMLStreamWriter xml, final Patient patient) throws XMLStreamException
    {
        xml.writeStartElement("componentOf");
        xml.writeStartElement("timepointEvent");
        xml.writeStartElement("componentOf");
        xml.writeStartElement("subjectAssignment");
        xml.writeStartElement("subject");
        xml.writeStartElement("trialSubject");
        final Object patientId = patient == null ? null : patient.getPatientId();
        empty(xml, "id", "extension", patientId == null ? "" : patientId.toString());
        xml.writeStartElement("subjectDemographicPerson");
        xml.writeStartElement("name");
        text(xml, "given", patient == null ? null : patient.getFirstname());
        text(xml, "family", patient == null ? null : patient.getLastname());
        xml.writeEndElement();
        xml.writeEndElement();
        xml.writeEndElement();
        xml.writeEndElement();
        xml.writeEndElement();
        xml.writeEndElement();
        xml.writeEndElement();
        xml.writeEndElement();
    }

    private static void writeSequenceSet(final XMLStreamWriter xml, final IImmutableSampleList2D samples, final ZonedDateTime start)
            throws XMLStreamException
    {
        final double interval = samples.getMetaData().getSamplingFrequency().getSampleDuration().toNanos() / 1e9;
        xml.writeStartElement("component");
        xml.writeStartElement("sequenceSet");
        xml.writeStartElement("component");
        xml.writeStartElement("sequence");
        empty(xml, "code", "code", start == null ? "TIME_RELATIVE" : "TIME_ABSOLUTE", "codeSystem", ACT_CODE);
        xml.writeStartElement("value");
        xml.writeAttribute(XSI, "type", start == null ? "GLIST_PQ" : "GLIST_TS");
        if (start == null)
        {
            empty(xml, "head", "value", "0", "unit", "s");
        }
        else
        {
            empty(xml, "head", "value", TS.format(start));
        }
        empty(xml, "increment", "value", Double.toString(interval), "unit", "s");
        xml.writeEndElement();
        xml.writeEndElement();
        xml.writeEndElement();
        for (int s = 0; s < samples.getSignalCount(); s++)
        {
            final ISignal signal = samples.getMetaData().getSignalIds().get(s);
            final String code = signal instanceof EECGSignal ? LEAD_CODES.get(signal) : null;
            if (code == null)
            {
                continue;
            }
            final Resolution resolution = samples.getMetaData().getResolution(s);
            xml.writeStartElement("component");
            xml.writeStartElement("sequence");
            empty(xml, "code", "code", code, "codeSystem", MDC, "codeSystemName", "MDC");
            xml.writeStartElement("value");
            xml.writeAttribute(XSI, "type", "SLIST_PQ");
            empty(xml, "origin", "value", "0", "unit", "uV");
            empty(xml, "scale", "value", "1", "unit", "uV");
            final StringBuilder digits = new StringBuilder();
            for (int i = 0; i < samples.getSampleCount(); i++)
            {
                final int v = samples.getValue(s, i);
                digits.append(i == 0 ? "" : " ").append(v == ISampleList.INVALID_VALUE ? 0
                        : Math.round(resolution.convertDoubleToResolution(v, Resolution.ONE_MICRO)));
            }
            xml.writeStartElement("digits");
            xml.writeCharacters(digits.toString());
            xml.writeEndElement();
            xml.writeEndElement();
            xml.writeEndElement();
            xml.writeEndElement();
        }
        xml.writeEndElement();
        xml.writeEndElement();
    }

    private static void writeAnnotations(final XMLStreamWriter xml, final IImmutableMeasurementSet measurements,
                                         final String interpretation) throws XMLStreamException
    {
        final boolean noMeasurements = measurements == null || measurements.isEmpty();
        if (noMeasurements && interpretation == null)
        {
            return;
        }
        xml.writeStartElement("subjectOf");
        xml.writeStartElement("annotationSet");
        if (interpretation != null)
        {
            xml.writeStartElement("component");
            xml.writeStartElement("annotation");
            empty(xml, "code", "code", "MDC_ECG_INTERPRETATION_STATEMENT", "codeSystem", MDC, "codeSystemName", "MDC");
            xml.writeStartElement("value");
            xml.writeAttribute(XSI, "type", "ST");
            xml.writeCharacters(interpretation);
            xml.writeEndElement();
            xml.writeEndElement();
            xml.writeEndElement();
        }
        for (final Measurement measurement : noMeasurements ? Collections.<Measurement>emptyList() : measurements)
        {
            final ISignal signal = measurement.getSignal();
            final String code;
            final String unit;
            final double value;
            if (signal == ENumericSignal.HR || signal == ECalculatedSignal.ETM_HR)
            {
                code = "MDC_ECG_HEART_RATE";
                unit = "bpm";
                value = measurement.getValueInBaseUnit();
            }
            else if (signal instanceof ECalculatedSignal && MEASUREMENT_CODES.containsKey(signal))
            {
                code = MEASUREMENT_CODES.get(signal);
                final boolean angle = signal.name().startsWith("AXIS");
                unit = angle ? "deg" : "ms";
                value = angle ? measurement.getValueInBaseUnit() : measurement.getFactor().convertToResolution(EResolution.MILLI, measurement.getValue());
            }
            else
            {
                continue;
            }
            xml.writeStartElement("component");
            xml.writeStartElement("annotation");
            empty(xml, "code", "code", code, "codeSystem", MDC, "codeSystemName", "MDC");
            xml.writeEmptyElement("value");
            xml.writeAttribute(XSI, "type", "PQ");
            xml.writeAttribute("value", Long.toString(Math.round(value)));
            xml.writeAttribute("unit", unit);
            xml.writeEndElement();
            xml.writeEndElement();
        }
        xml.writeEndElement();
        xml.writeEndElement();
    }

    private static void empty(final XMLStreamWriter xml, final String name, final String... attributes) throws XMLStreamException
    {
        xml.writeEmptyElement(name);
        for (int i = 0; i + 1 < attributes.length; i += 2)
        {
            xml.writeAttribute(attributes[i], attributes[i + 1]);
        }
    }

    private static void text(final XMLStreamWriter xml, final String name, final Object value) throws XMLStreamException
    {
        if (value != null)
        {
            xml.writeStartElement(name);
            xml.writeCharacters(value.toString());
            xml.writeEndElement();
        }
    }
}
