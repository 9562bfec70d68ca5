package ch.schiller.reporting;

import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.utils.InterpretationUtils;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.IntSummaryStatistics;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.print.PrintException;
import javax.print.PrintService;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

// Replacement for the missing library type ch.schiller.reporting.ReportBuilder, written from its callers.
// Renders a report format with its data into a PDFBox document, then stores it as a PDF file or prints
// it on a print service. With a PDF/A conformance the file gets the PDF/A identification and an sRGB
// output intent.
public final class ReportBuilder
{
    private final IReportFormat format;
    private ReportData data;
    private EPdfConformance conformance = EPdfConformance.NONE;
    private Path pdfPath;
    private PrintService printService;

    private ReportBuilder(IReportFormat format)
    {
        this.format = Objects.requireNonNull(format, "format must not be null");
    }

    public static ReportBuilder createReport(IReportFormat format)
    {
        return new ReportBuilder(format);
    }

    public ReportBuilder data(ReportData reportData)
    {
        this.data = reportData;
        return this;
    }

    public ReportBuilder conformance(EPdfConformance pdfConformance)
    {
        this.conformance = pdfConformance == null ? EPdfConformance.NONE : pdfConformance;
        return this;
    }

    public ReportBuilder pdf(Path path)
    {
        this.pdfPath = path;
        return this;
    }

    public ReportBuilder service(PrintService service)
    {
        this.printService = service;
        return this;
    }

    /**
     * Writes the report to the path given with {@link #pdf(Path)}.
     *
     * @return the number of pages written
     * @throws UncheckedIOException if the file cannot be written
     */
    public int store()
    {
        Objects.requireNonNull(pdfPath, "no pdf path");
        try (PDDocument document = build()) {
            document.save(pdfPath.toFile());
            return document.getNumberOfPages();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Prints the report on the service given with {@link #service(PrintService)}.
     *
     * @return the number of pages printed
     */
    public int print(Optional<Float> dpi) throws PrintException
    {
        if (printService == null) {
            throw new PrintException("No print service");
        }
        try (PDDocument document = build()) {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(printService);
            job.setJobName(format.getKey());
            if (dpi != null && dpi.isPresent()) {
                Book book = new Book();
                book.append(new PDFPrintable(document, Scaling.SHRINK_TO_FIT, false, dpi.get()), job.defaultPage(),
                            document.getNumberOfPages());
                job.setPageable(book);
            } else {
                job.setPageable(new PDFPageable(document));
            }
            job.print();
            return document.getNumberOfPages();
        } catch (IOException | PrinterException e) {
            throw new PrintException(e);
        }
    }

    private PDDocument build() throws IOException
    {
        PDDocument document = new PDDocument();
        try {
            format.render(document, data);
            PDDocumentInformation info = document.getDocumentInformation();
            info.setTitle(format.getDisplayName(java.util.Locale.getDefault()));
            info.setCreationDate(Calendar.getInstance());
            if (conformance != EPdfConformance.NONE) {
                addPdfAIdentification(document);
            }
            return document;
        } catch (IOException | RuntimeException e) {
            document.close();
            throw e;
        }
    }

    private void addPdfAIdentification(PDDocument document) throws IOException
    {
        String part = conformance.name().substring("PDF_A_".length(), "PDF_A_".length() + 1);
        String xmp = "<?xpacket begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">"
                + "<pdfaid:part>" + part + "</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance>"
                + "</rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";
        PDMetadata metadata = new PDMetadata(document);
        metadata.importXMPMetadata(xmp.getBytes(StandardCharsets.UTF_8));
        document.getDocumentCatalog().setMetadata(metadata);
        byte[] srgb = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        PDOutputIntent intent = new PDOutputIntent(document, new ByteArrayInputStream(srgb));
        intent.setInfo("sRGB IEC61966-2.1");
        intent.setOutputCondition("sRGB IEC61966-2.1");
        intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
        intent.setRegistryName("http://www.color.org");
        document.getDocumentCatalog().addOutputIntent(intent);
    }

    /**
     * Writes lines of text and curves onto pages of a document, starting a new page when one is full.
     */
    public static final class TextPages implements java.io.Closeable
    {
        private static final float MARGIN = 50;
        private static final float LEADING = 14;
        private static final float MM = 72f / 25.4f;
        /** Height of one curve strip and amplitude of the curves: 10 mm per mV (ECG) or per base unit (not spirometry). */
        private static final float STRIP_MM = 20;
        private static final float MM_PER_UNIT = 10;
        private final PDDocument document;
        private final PDRectangle size;
        private PDPageContentStream stream;
        private float y;
        private float left = MARGIN;
        private float strip = STRIP_MM * MM;

        public TextPages(PDDocument document, EPaperFormat paperFormat)
        {
            this(document, paperFormat, false);
        }

        /** Pages of the paper format, turned to landscape if asked. */
        public TextPages(PDDocument document, EPaperFormat paperFormat, boolean landscape)
        {
            this.document = document;
            PDRectangle paper = (paperFormat == null ? EPaperFormat.A4 : paperFormat).getSize();
            this.size = landscape ? new PDRectangle(paper.getHeight(), paper.getWidth()) : paper;
        }

        public TextPages title(String text) throws IOException
        {
            return line(PDType1Font.HELVETICA_BOLD, 16, text);
        }

        public TextPages line(String text) throws IOException
        {
            return line(PDType1Font.HELVETICA, 10, text);
        }

        private TextPages line(PDFont font, float fontSize, String text) throws IOException
        {
            if (stream == null || y < MARGIN) {
                newPage();
            }
            stream.beginText();
            stream.setFont(font, fontSize);
            stream.newLineAtOffset(MARGIN, y);
            stream.showText(printable(text));
            stream.endText();
            y -= fontSize > 10 ? 2 * LEADING : LEADING;
            return this;
        }

        /** The patient's name, id and birth date, and the recording's type and date. */
        public TextPages header(Recording recording, ReportConfig config) throws IOException
        {
            DateTimeFormatter date = DateTimeFormatter.ofPattern(config == null ? "dd.MM.yyyy" : config.getDateFormat());
            DateTimeFormatter time = DateTimeFormatter.ofPattern(config == null ? "HH:mm:ss" : config.getTimeFormat());
            Patient patient = recording.getVisit() == null ? null : recording.getVisit().getPatient();
            if (patient != null) {
                line("Patient: " + text(patient.getLastname()) + ", " + text(patient.getFirstname()));
                line("Patient ID: " + text(patient.getPatientId()));
                line("Date of birth: " + (patient.getBirthdate() == null ? "" : date.format(patient.getBirthdate())));
            }
            line("Recording: " + (recording.getRecordingType() == null ? "" : recording.getRecordingType().name())
                    + (recording.getStartTime() == null ? "" : " " + date.format(recording.getStartTime()) + " "
                            + time.format(recording.getStartTime())));
            return this;
        }

        /**
         * The text lines of the recording's newest interpretation under "Interpretation", none if it has no text or is to be validated and is not;
         * a line wider than the page between its margins goes on in the next lines, broken at a space (a longer word where it must).
         */
        public TextPages interpretation(Recording recording, boolean onlyIfValidated) throws IOException
        {
            String text = InterpretationUtils.getNewestText(recording, onlyIfValidated);
            if (text == null) {
                return this;
            }
            line("Interpretation");
            float width = size.getWidth() - 2 * MARGIN;
            for (String textLine : text.split("\\R")) {
                String rest = printable(textLine);
                while (PDType1Font.HELVETICA.getStringWidth(rest) / 1000 * 10 > width) {
                    int end = 1;
                    while (PDType1Font.HELVETICA.getStringWidth(rest.substring(0, end + 1)) / 1000 * 10 <= width) {
                        end++;
                    }
                    int space = rest.lastIndexOf(' ', end);
                    line(rest.substring(0, space > 0 ? space : end));
                    rest = rest.substring(space > 0 ? space + 1 : end);
                }
                line(rest);
            }
            return this;
        }

        /** The measurements, four to a line, as "name: value unit"; amplitudes in µV, as the measurement table shows them. */
        public TextPages measurements(IMeasurementSet measurements) throws IOException
        {
            if (measurements == null) {
                return this;
            }
            StringBuilder row = new StringBuilder();
            int count = 0;
            for (Measurement measurement : measurements) {
                double value = measurement.getValueInBaseUnit();
                EUnit unit = measurement.getSignal().getBaseUnit();
                boolean volt = unit == EUnit.Volt;
                row.append(measurement.getSignal().getDisplayName()).append(": ")
                        .append(BigDecimal.valueOf(volt ? value * 1e6 : value).setScale(volt ? 0 : 3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString())
                        .append(volt ? " \u00b5V" : unit == null || unit.getAcronym().isEmpty() ? "" : " " + unit.getAcronym()).append("    ");
                if (++count % 4 == 0) {
                    line(row.toString().trim());
                    row.setLength(0);
                }
            }
            if (row.length() > 0) {
                line(row.toString().trim());
            }
            return this;
        }

        /**
         * Draws each signal of the samples as a polyline in its own strip with a 5 mm grid, at the paper speed
         * (mm/s) and 10 mm/mV (10 mm per base unit for other signals not in volts), as many seconds as fit the width;
         * spirometry curves (l, l/s) whole, from their lowest value drawn at the strip's bottom to their highest at its top.
         */
        public TextPages curves(ISampleList2D samples, float mmPerSecond) throws IOException
        {
            if (samples == null || samples.getSampleCount() == 0) {
                return this;
            }
            float width = size.getWidth() - 2 * left;
            double hertz = samples.getMetaData().getSamplingFrequency().getHertz();
            int count = (int) Math.min(samples.getSampleCount(), Math.floor(width / (mmPerSecond * MM) * hertz));
            for (int signal = 0; signal < samples.getSignalCount(); signal++) {
                if (stream == null || y - strip < MARGIN) {
                    newPage();
                }
                float top = y;
                float base = top - strip / 2;
                stream.setStrokingColor(1f, 0.75f, 0.75f);
                stream.setLineWidth(0.3f);
                for (float x = 0; x <= width; x += 5 * MM) {
                    stream.moveTo(left + x, top);
                    stream.lineTo(left + x, top - strip);
                }
                for (float d = 0; d <= strip + 0.01f; d += 5 * MM) {
                    stream.moveTo(left, top - d);
                    stream.lineTo(left + width, top - d);
                }
                stream.stroke();
                ISampleList lead = samples.getSampleList(samples.getMetaData().getSignalIds().get(signal));
                EUnit unit = lead.getSignalMetaData().getSignal().getBaseUnit();
                double scale = lead.getSignalMetaData().getResolution().getValue() * (unit == EUnit.Volt ? 1000 : 1) * MM_PER_UNIT * MM;
                if (unit == EUnit.Liter || unit == EUnit.LiterPerSecond) {
                    IntSummaryStatistics range = IntStream.range(0, count).filter(lead::isSampleValid).map(lead::getValue).summaryStatistics();
                    scale = strip / Math.max(1.0, (double) range.getMax() - range.getMin());
                    base = (float) (top - strip - range.getMin() * scale);
                }
                stream.setStrokingColor(0f, 0f, 0f);
                stream.setLineWidth(0.6f);
                boolean drawing = false;
                for (int i = 0; i < count; i++) {
                    if (!lead.isSampleValid(i)) {
                        drawing = false;
                        continue;
                    }
                    float x = left + (float) (i / hertz * mmPerSecond * MM);
                    float value = (float) Math.max(top - strip, Math.min(top, base + lead.getValue(i) * scale));
                    if (drawing) {
                        stream.lineTo(x, value);
                    } else {
                        stream.moveTo(x, value);
                        drawing = true;
                    }
                }
                stream.stroke();
                stream.beginText();
                stream.setFont(PDType1Font.HELVETICA, 8);
                stream.newLineAtOffset(left + 2, top - 9);
                stream.showText(printable(lead.getSignalMetaData().getSignal().getDisplayName()));
                stream.endText();
                y = top - strip - 4;
            }
            return this;
        }

        /**
         * Draws the samples over the given number of pages, each page all signals of its equal part of the time at the
         * paper speed, in strips as high as fit the page (at most the usual height) and margins as narrow as the time needs.
         */
        public TextPages range(ISampleList2D samples, float mmPerSecond, int pageCount) throws IOException
        {
            if (samples == null || samples.getSampleCount() == 0) {
                return this;
            }
            int part = (samples.getSampleCount() + pageCount - 1) / pageCount;
            left = (float) Math.min(MARGIN, Math.floor((size.getWidth() - part / samples.getMetaData().getSamplingFrequency().getHertz() * mmPerSecond * MM) / 2));
            for (int page = 0; page < pageCount; page++) {
                if (stream == null || page > 0) {
                    newPage();
                }
                strip = Math.min(STRIP_MM * MM, (y - MARGIN) / samples.getSignalCount() - 4);
                curves(samples.getSubList(page * part, part), mmPerSecond);
            }
            return this;
        }

        private static String text(String value)
        {
            return value == null ? "" : value;
        }

        private void newPage() throws IOException
        {
            close();
            PDPage page = new PDPage(size);
            document.addPage(page);
            stream = new PDPageContentStream(document, page);
            y = size.getHeight() - MARGIN;
        }

        // The standard fonts know WinAnsi only; other characters are shown as '?'.
        private static String printable(String text)
        {
            StringBuilder sb = new StringBuilder();
            for (char c : String.valueOf(text).toCharArray()) {
                sb.append(c >= 32 && c < 256 ? c : '?');
            }
            return sb.toString();
        }

        @Override
        public void close() throws IOException
        {
            if (stream != null) {
                stream.close();
                stream = null;
            }
        }
    }
}
