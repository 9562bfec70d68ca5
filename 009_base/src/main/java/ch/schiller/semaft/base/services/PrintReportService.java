/*
 * Renders a non-PDF report format and sends it to either the system default printer or a printer
 * chosen by name, optionally writing a report-printed audit message. print and printSynchronous
 * both store their arguments in JavaFX properties. print then restarts the service so the task
 * runs on a worker thread, while printSynchronous builds the task and runs it on the calling
 * thread. createTask reads those properties, combines the data model, config and licensed options
 * into ReportData, and wires the shared success and error handlers. Inside the task the report is
 * built and printed, and the audit message takes its details from the recording carried by the
 * report data.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.platform.PlatformUtils;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.reporting.EPdfConformance;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.PdfReportFormat;
import ch.schiller.reporting.ReportBuilder;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.SemaFTServiceLocator;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Service to print a Report file.
 */
public final class PrintReportService extends Service<Void> {
    /**
     * An autosensed input-stream flavor and an empty attribute set are the filters used when
     * listing printers for lookup by name.
     */
    public static final DocFlavor FLAVOR = DocFlavor.INPUT_STREAM.AUTOSENSE;
    public static final PrintRequestAttributeSet ATTRIBUTE_SET = new HashPrintRequestAttributeSet();
    private final ObjectProperty<IReportFormat> reportFormat = new SimpleObjectProperty<>();
    private final ObjectProperty<IReportDataModel> dataModel = new SimpleObjectProperty<>();
    private final ObjectProperty<ReportConfig> reportConfig = new SimpleObjectProperty<>();
    /**
     * When false the task prints without storing an audit message.
     */
    private final BooleanProperty writeAuditMessage = new SimpleBooleanProperty();
    /**
     * Holds no PDF conformance until a print call sets it.
     */
    private final ObjectProperty<EPdfConformance> pdfConformance = new SimpleObjectProperty<>(EPdfConformance.NONE);
    private final BooleanProperty useDefaultPrinter = new SimpleBooleanProperty();
    private final StringProperty printerName = new SimpleStringProperty();

    /**
     * Print a report asynchronously.
     *
     * @param format the recording report
     * @param dataModel             the report data
     * @param reportConfig          the report config
     * @param writeAuditMessage     Indicates if an audit message should be written
     * @param pdfConformance        The PDF conformance
     * @param useDefaultPrinter     if the default printer should be used
     * @param printerName           the name of the printer if default printer is not used
     */
    public void print(final IReportFormat format,
                      final IReportDataModel dataModel,
                      final ReportConfig reportConfig,
                      final boolean writeAuditMessage,
                      final EPdfConformance pdfConformance,
                      final boolean useDefaultPrinter,
                      final String printerName) {
        this.reportFormat.set(format);
        this.dataModel.set(dataModel);
        this.reportConfig.set(reportConfig);
        this.writeAuditMessage.set(writeAuditMessage);
        this.pdfConformance.set(pdfConformance);
        this.useDefaultPrinter.set(useDefaultPrinter);
        this.printerName.set(printerName);
        // restart cancels a print still in progress and starts a new task from the property values
        // just set.
        restart();
    }

    /**
     * Print a report blocking/synchronously.
     *
     * @param format the recording report
     * @param dataModel             the report data
     * @param reportConfig          the report config
     * @param writeAuditMessage     Indicates if an audit message should be written
     * @param pdfConformance        The PDF conformance
     * @param useDefaultPrinter     if the default printer should be used
     * @param printerName           the name of the printer if default printer is not used
     */
    public void printSynchronous(final IReportFormat format,
                                 final IReportDataModel dataModel,
                                 final ReportConfig reportConfig,
                                 final boolean writeAuditMessage,
                                 final EPdfConformance pdfConformance,
                                 final boolean useDefaultPrinter,
                                 final String printerName) {
        this.reportFormat.set(format);
        this.dataModel.set(dataModel);
        this.reportConfig.set(reportConfig);
        this.writeAuditMessage.set(writeAuditMessage);
        this.pdfConformance.set(pdfConformance);
        this.useDefaultPrinter.set(useDefaultPrinter);
        this.printerName.set(printerName);

        // Task.run catches any exception thrown by call, so a print failure reaches this caller
        // only through the attached error handler, not as a thrown exception.
        final Task<Void> printTask = createTask();
        printTask.run();
    }

    @Override
    protected Task<Void> createTask() {
        // Licensed options are queried each time a task is created rather than cached in the
        // service.
        final ReportData reportData = new ReportData(
            dataModel.get(), reportConfig.get(), ServiceLookup.lookup(ILicenseService.class).getLicensedOptions());
        final PrintFormatTask task = new PrintFormatTask(
            reportFormat.get(), reportData, writeAuditMessage.get(), pdfConformance.get(), useDefaultPrinter.get(), printerName.get());
        task.setOnFailed(PrintMessageHelper::showError);
        task.setOnCancelled(PrintMessageHelper::showError);
        task.setOnSucceeded(event -> PrintMessageHelper.showSuccess());
        return task;
    }

    public static final class PrintFormatTask extends Task<Void> {
        private final IReportFormat reportFormat;
        private final ReportData reportData;
        private final boolean writeAuditMessage;
        private final EPdfConformance pdfConformance;
        private final boolean useDefaultPrinter;
        private final String printerName;

        public PrintFormatTask(final IReportFormat reportFormat,
                               final ReportData reportData,
                               final boolean writeAuditMessage,
                               final EPdfConformance pdfConformance,
                               final boolean useDefaultPrinter,
                               final String printerName) {
            // PDF formats are rejected before the null checks; a null format passes this test and
            // is then caught by requireNonNull below.
            if (reportFormat instanceof PdfReportFormat) {
                throw new IllegalArgumentException("Report format must not be of type PDF");
            }
            this.reportFormat = Objects.requireNonNull(reportFormat, "report format must not be null");
            this.reportData = Objects.requireNonNull(reportData, "reportData not be null");
            this.writeAuditMessage = writeAuditMessage;
            this.pdfConformance = pdfConformance;
            this.useDefaultPrinter = useDefaultPrinter;
            this.printerName = printerName;
        }

        @Override
        protected Void call() throws Exception {
            print();
            return null;
        }

        public void print() throws PrintException {
            // On macOS the DPI comes from the bootstrap setting; on other systems no DPI is
            // passed.
            Optional<Float> dpi = Optional.empty();
            if (PlatformUtils.IS_OS_MAC_OSX) {
                dpi = Optional.of(BootstrapSettingsProvider.MAC_PRINTER_DPI.get().floatValue());
            }
            // getPrintService runs before print is called, so a missing printer ends the task with
            // PrintNotFoundException before anything is sent. The page count returned by print
            // feeds the audit message.
            final int pageCount = ReportBuilder.createReport(reportFormat)
                .data(reportData)
                .conformance(pdfConformance)
                .service(getPrintService())
                .print(dpi);

            // The audit message is written only when requested and only after printing returns.
            // Patient, visit, start time and type all come from the recording inside the report
            // data. The label is the format's display name in the default locale.
            if (writeAuditMessage) {
                SemaFTServiceLocator.getService(IAuditMessageService.class).storeAuditMessage(
                    ServiceLookup.lookup(AuditMessageFactory.class).createReportPrintedAuditMessage(
                        reportData.getRecording().getId(),
                        reportData.getRecording().getVisit().getPatient().getPatientId(),
                        reportData.getRecording().getVisit().getVisitId(),
                        reportData.getRecording().getStartTime(),
                        reportData.getRecording().getRecordingType(),
                        reportFormat.getDisplayName(Locale.getDefault()), pageCount));
            }
        }

        private PrintService getPrintService() throws PrintException {
            // When the default printer is chosen, the printer name is ignored.
            if (useDefaultPrinter) {
                return getDefaultPrintService();
            }
            return getNamedPrintService(printerName);
        }

        private PrintService getDefaultPrintService() throws PrintException {
            final PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
            // A missing default printer is raised as PrintNotFoundException, so PrintMessageHelper
            // shows the no-printer balloon instead of the generic error.
            if (defaultPrinter == null) {
                throw new PrintNotFoundException("DefaultPrinter");
            }

            return defaultPrinter;
        }

        private PrintService getNamedPrintService(final String name) throws PrintException {
            // Names must match exactly, including case, and the first matching service wins; a
            // null name matches only a service whose name is also null.
            for (final PrintService service : PrintServiceLookup.lookupPrintServices(FLAVOR, ATTRIBUTE_SET)) {
                if (Objects.equals(service.getName(), name)) {
                    return service;
                }
            }

            // Reached when no listed service has the name, including when the lookup finds no
            // printers at all.
            throw new PrintNotFoundException(name);
        }

        /**
         * Gives the printer-not-found case its own type, so the error handler can tell it apart
         * from other print failures.
         */
        public class PrintNotFoundException extends PrintException {

            public PrintNotFoundException(final String printerName) {
                super("Printer [" + printerName + "] not found");
            }
        }
    }
}
