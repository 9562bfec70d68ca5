package ch.schiller.reporting;

import ch.schiller.reporting.data.ReportData;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.print.Book;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Objects;
import java.util.Optional;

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
     * Writes lines of text onto pages of a document, starting a new page when one is full.
     */
    public static final class TextPages implements java.io.Closeable
    {
        private static final float MARGIN = 50;
        private static final float LEADING = 14;
        private final PDDocument document;
        private final PDRectangle size;
        private PDPageContentStream stream;
        private float y;

        public TextPages(PDDocument document, EPaperFormat paperFormat)
        {
            this.document = document;
            this.size = (paperFormat == null ? EPaperFormat.A4 : paperFormat).getSize();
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
