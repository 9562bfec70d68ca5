package ch.schiller.semaft.settings.reports;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.base.services.PrintReportService;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.util.StringConverter;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * The settings page for the printer reports output.
 */
public class ReportPrinterSettingsPage extends AbstractSettingsPage {

    /**
     * Constructs the printer reports settings page.
     */
    public ReportPrinterSettingsPage() {
        super(I18N.translate(ReportPrinterSettingsPage.class, "settings.report.printer.title"), null);
    }

    @Override
    public int getPosition() {
        return 300;
    }

    @Override
    public Collection<String> getSearchKeys() {
        return Arrays.asList(
                ReportSettings.USE_DEFAULT_PRINTER.getDisplayName(),
                ReportSettings.SELECTED_PRINTER.getDisplayName()
        );
    }

    @Override
    protected Node createSettingsPageNode() {
        final SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

        // Allow to select the printer to print the documents
        final ChoiceBox<PrintService> printerBox = new ChoiceBox<>();
        // Registered before the items and value are filled in, so the initial setValue below also
        // writes the setting, with the same name it was read from; clearing the selection stores
        // null.
        printerBox.valueProperty().addListener((observable, oldPrinter, newPrinter) -> ReportSettings.SELECTED_PRINTER
                .set(newPrinter == null ? null : newPrinter.getName()));

        // The printer selection is only enabled when no default printer is specified
        printerBox.disableProperty().bind(builder.getDisableBinding(ReportSettings.USE_DEFAULT_PRINTER.isEqualTo(Boolean.TRUE),
                ReportSettings.SELECTED_PRINTER.getLevel()));
        printerBox.setMaxWidth(Double.MAX_VALUE);
        printerBox.setConverter(new StringConverter<PrintService>() {
            @Override
            public String toString(final PrintService printService) {
                // Null while no printer is selected (none configured).
                return printService == null ? null : printService.getName();
            }

            @Override
            public PrintService fromString(final String string) {
                // A ChoiceBox has no text input, so only the display direction is used.
                throw new UnsupportedOperationException();
            }
        });
        // Only services that support the flavor and attribute set of PrintReportService are
        // listed. The list is read once, when the node is built.
        printerBox.getItems().addAll(PrintServiceLookup.lookupPrintServices(PrintReportService.FLAVOR,
                PrintReportService.ATTRIBUTE_SET));

        // Try to select the configured printer
        if (ReportSettings.SELECTED_PRINTER.isNotEmpty().get()) {
            PrintService selectedPrintService = null;
            for (final PrintService printService : printerBox.getItems()) {
                if (Objects.equals(printService.getName(), ReportSettings.SELECTED_PRINTER.get())) {
                    selectedPrintService = printService;
                    break;
                }
            }
            if (selectedPrintService == null) {
                // Keep the configured printer selectable even though it is not available
                selectedPrintService = new UnavailablePrintService(ReportSettings.SELECTED_PRINTER.get());
                printerBox.getItems().add(selectedPrintService);
            }
            printerBox.setValue(selectedPrintService);
        }
        // Sorting by name after the unavailable entry was added places it among the real printers.
        FXCollections.sort(printerBox.getItems(), (printService1, printService2) -> printService1.getName()
                .compareTo(printService2.getName()));
        return builder
                // Specify if a printer should be used by default
                .addSetting(ReportSettings.USE_DEFAULT_PRINTER)

                        // Specify which printer should be used
                .addLabeledRow(ReportSettings.SELECTED_PRINTER.getDisplayName(), printerBox,
                        builder.createElevateNode(ReportSettings.SELECTED_PRINTER))

                .build();
    }
}
