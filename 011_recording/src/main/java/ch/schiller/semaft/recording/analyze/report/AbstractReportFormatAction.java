/*
 * Base for actions that turn the current recording's data into a report in one of several formats.
 * On each resume the format list is reloaded from the report settings for the recording type and
 * the lead group of the current lead configuration. When the action fires, an instance whose key
 * equals the subclass's select key opens a dialog with one button per format, and any other key
 * processes the first format that accepts the report data. Subclasses supply the select key, the
 * report configuration and what processing a format means. Report data is built from the supplier,
 * that configuration and the licensed options each time it is needed.
 */
package ch.schiller.semaft.recording.analyze.report;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.reporting.data.ReportData;
import ch.schiller.semaft.settings.reports.ReportFormatSetting;
import ch.schiller.semaft.settings.reports.ReportSettings;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Locale;
import java.util.function.Supplier;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.TilePane;

import javax.annotation.Nullable;

/**
 * Common base class for all report format actions.
 */
abstract class AbstractReportFormatAction extends ActivityAction implements ILifecycleComponent {

    /**
     * Called anew each time report data is built or a format is processed, so every use sees the
     * model as it is at that moment.
     */
    protected final Supplier<IReportDataModel> printDataSupplier;

    /**
     * Format count from which the selection dialog uses two columns; six or fewer formats are
     * stacked in a single column.
     */
    private static final int MIN_REPORT_COUNT_FOR_TWO_COLUMNS = 7;

    private final ERecordingType recordingType;
    /**
     * Starts as UNDEFINED rather than null, so updateFormats loads formats for that lead group
     * until a caller sets another configuration; a null value leaves the format list empty after
     * the next resume.
     */
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(
            ELeadConfiguration.UNDEFINED);
    /**
     * Refilled only by updateFormats, that is on each onResume; changing leadConfig between
     * resumes does not change this list.
     */
    private final ObservableList<IReportFormat> formats = FXCollections.observableArrayList();

    /**
     * Live list read by subclasses when they load the report configuration; callers edit it
     * directly through getSelectedEventTypes.
     */
    private final ObservableList<EEventType> selectedEventTypes = FXCollections.observableArrayList();

    protected AbstractReportFormatAction(final String key,
                                         final String text,
                                         final Node graphic,
                                         final ERecordingType recordingType,
                                         final Supplier<IReportDataModel> printDataSupplier) {
        super(key, text, graphic);
        this.recordingType = recordingType;
        this.printDataSupplier = printDataSupplier;
        // Every trigger of the action goes through handleAction, which chooses between the dialog
        // and direct processing by key.
        setEventHandler(event -> handleAction());
        getStyleClass().add("navigation-action");
    }

    public final ObservableList<EEventType> getSelectedEventTypes() {
        return this.selectedEventTypes;
    }

    public final ObjectProperty<ELeadConfiguration> leadConfigProperty() {
        return this.leadConfig;
    }

    /**
     * Follows the format list live, so a binding made on resume turns true whenever updateFormats
     * leaves the list empty.
     */
    protected final BooleanBinding createNoFormatsBinding() {
        return Bindings.size(formats).isEqualTo(0);
    }

    private void updateFormats() {
        // Clearing first means a null lead configuration yields an empty list instead of the
        // formats from the previous resume.
        formats.clear();

        if (leadConfig.get() != null) {
            // Uses the setting's default value when no value is stored.
            ReportFormatSetting defaultFormats = ReportSettings.REPORT_FORMATS.get();
            if (defaultFormats == null) {
                defaultFormats = ReportSettings.REPORT_FORMATS.getDefaultValue();
            }

            // Formats are looked up by recording type and the enum name of the lead
            // configuration's lead group.
            formats.addAll(defaultFormats.getReportFormats(recordingType, leadConfig.get().getLeadGroup().name()));
        }
    }

    private void handleAction() {
        // The select instance asks the user; the direct instance picks a format on its own in list
        // order.
        if (getKey().equals(getSelectKey())) {
            showSelectFormatDialog();
        } else {

            // if no report formats are available, there is nothing to do
            for (final IReportFormat format : formats) {
                // Report data is built again for each format checked, pulling a fresh model from
                // the supplier and the licensed options from the license service.
                final ReportData reportData = new ReportData(this.printDataSupplier.get(),
                        createReportConfig(),
                        ServiceLookup.lookup(ILicenseService.class).getLicensedOptions());

                // The first format that supports the data is processed and no further format is
                // checked.
                if (format.supportsReportData(reportData)) {
                    processFormat(format);
                    return;
                }
            }
        }
    }

    protected abstract String getSelectKey();

    protected final void showSelectFormatDialog() {
        // prepare the dialog
        final FTDialog selectFormatDialog = new FTDialog(I18N.translate(AbstractReportFormatAction.class,
                "AbstractFormatAction.SelectFormatDialog.Title"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.PDF_PAGE),
                "SelectFormatDialog");

        // Cancel is the only dialog button; a format is chosen through its own button in the tile
        // pane.
        selectFormatDialog.addButton(ButtonType.CANCEL, "CancelButton");

        selectFormatDialog.getDialogPane().getStyleClass().add("multi-option-dialog");

        final TilePane tilePane = new TilePane(Orientation.VERTICAL);
        tilePane.getStyleClass().add("content-pane");

        // lay out the report buttons in one or two columns
        if (formats.size() >= MIN_REPORT_COUNT_FOR_TWO_COLUMNS) {
            tilePane.setPrefColumns(2);
            // Rows are rounded up: 7 formats give (7 + 1) / 2 = 4 rows, so the columns hold 4 and
            // 3 buttons.
            tilePane.setPrefRows((formats.size() + 1) / 2);
        } else {
            tilePane.setPrefColumns(1);
            tilePane.setPrefRows(formats.size());
        }

        // Built once when the dialog opens and used only to enable or disable buttons;
        // processFormat fetches its own data when a button is clicked.
        final ReportData data = new ReportData(this.printDataSupplier.get(),
                this.createReportConfig(),
                ServiceLookup.lookup(ILicenseService.class).getLicensedOptions());

        // add a button per report format
        for (final IReportFormat format : formats) {
            final Button reportButton = new Button(format.getDisplayName(Locale.getDefault()));
            reportButton.setOnAction(event -> {
                // The dialog is closed before the format is processed, so processing runs with the
                // dialog already gone.
                selectFormatDialog.close();
                processFormat(format);
            });

            // disable buttons of formats that don't support the report data
            reportButton.setDisable(!format.supportsReportData(data));

            // Only the first button added becomes the default button, even if that format is
            // disabled.
            if (tilePane.getChildren().isEmpty()) {
                reportButton.setDefaultButton(true);
            }

            tilePane.getChildren().add(reportButton);
        }

        selectFormatDialog.getDialogPane().setContent(tilePane);

        // Blocks until a format button or Cancel closes the dialog.
        selectFormatDialog.showDialogAndWait();
    }

    /**
     * Called each time report data is built or a format is processed, so it reflects the lead
     * configuration and selected event types at that moment.
     */
    protected abstract ReportConfig createReportConfig();

    /**
     * Produces the output for the chosen format; called from both the dialog and the direct path.
     */
    abstract protected void processFormat(IReportFormat format);

    /**
     * Returns the first loaded format, or null when the list is empty.
     */
    @Nullable
    private IReportFormat getDefaultFormat() {
        if (formats.size() > 0) {
            return formats.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        // The only place the format list is refreshed.
        updateFormats();
    }

}
