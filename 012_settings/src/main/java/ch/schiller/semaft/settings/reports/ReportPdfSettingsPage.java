/*
 * Builds the PDF output page as one builder chain with four sections: the export path, the default
 * file name, whether a file dialog is shown, and PDF conformance. Each section is followed by a
 * hint text, and separators divide the sections. The export path and file name labels carry a
 * tooltip, built by createTooltipContent, that lists the available placeholders with a translated
 * description for each.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * The settings page for the pdf report output.
 */
public class ReportPdfSettingsPage extends AbstractSettingsPage {

    /**
     * Constructs the pdf reports settings page.
     */
    public ReportPdfSettingsPage() {
        super(I18N.translate(ReportPdfSettingsPage.class, "settings.report.pdf.title"), null);
    }

    @Override
    public int getPosition() {
        // Ordering value of this page relative to the header page's 200 and the printer page's
        // 300.
        return 400;
    }

    @Override
    public Collection<String> getSearchKeys() {
        // The display names of the four settings on this page, so searching for any of them finds
        // the page.
        return Arrays.asList(
                ReportSettings.DEFAULT_EXPORT_PATH.getDisplayName(),
                ReportSettings.DEFAULT_FILE_NAME.getDisplayName(),
                ReportSettings.SHOW_FILE_DIALOG.getDisplayName(),
                ReportSettings.PDF_CONFORMANCE.getDisplayName()
        );
    }

    @Override
    protected Node createSettingsPageNode() {
        final SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
        // Each section adds its nodes, then switches the component style class to info-text-label
        // just around its hint text and back to null. This styles the hint as info text while the
        // following separator and controls are left unstyled. The chain ends with build, which
        // returns the page node.
        return builder.addNodes(
                // Specify the default output path
                builder.createLabelWithTooltip(ReportSettings.DEFAULT_EXPORT_PATH.getDisplayName(), createTooltipContent()),
                builder.createFileSelector(ReportSettings.DEFAULT_EXPORT_PATH),
                builder.createElevateNode(ReportSettings.DEFAULT_EXPORT_PATH))
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.ExportPath.Hint"))
                .setCssStyleClassForComponents(null).addSeparator()

                        // Specify a default file name
                .addNodes(builder.createLabelWithTooltip(ReportSettings.DEFAULT_FILE_NAME.getDisplayName(), createTooltipContent()),
                        builder.createTextField(ReportSettings.DEFAULT_FILE_NAME),
                        builder.createElevateNode(ReportSettings.DEFAULT_FILE_NAME))
                .setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.FileName.Hint"))
                .setCssStyleClassForComponents(null).addSeparator()

                        // Specify if the file dialog should be opened when printing to PDF
                .addSetting(ReportSettings.SHOW_FILE_DIALOG).setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.FileDialog.Hint"))
                .setCssStyleClassForComponents(null).addSeparator()

                        // Specify the PDF standard to conform to
                .addSetting(ReportSettings.PDF_CONFORMANCE).setCssStyleClassForComponents("info-text-label")
                .addInfoTextNode(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.PdfConformance.Hint"))
                .setCssStyleClassForComponents(null)

                .build();
    }

    /**
     * Constructs the tooltip node for the placeholders.
     *
     * @return the grid with all the possible placeholders
     */
    private GridPane createTooltipContent() {
        // Each call builds a new grid. The export path and file name tooltips each need their own
        // grid because a JavaFX node can have only one parent in the scene graph.
        int rowIdx = 0;
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("tooltip-grid");

        // Add hint to explain the placeholders
        Label hint = new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.Placeholder.Hint"));
        // The hint spans both columns in row 0. Each following row pairs a placeholder token on
        // the left with its translated description on the right.
        grid.add(hint, 0, rowIdx++, 2, 1);

        // The tokens are literal text shown to the user, between percent signs, in the form they
        // are typed into the path or file name.
        grid.addRow(rowIdx++,
                new Label("%uuid%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.UUID.Tooltip"))
        );
        grid.addRow(rowIdx++,
                new Label("%pid%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.PatientID.Tooltip"))
        );
        grid.addRow(rowIdx++,
                new Label("%firstname%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.FirstName.Tooltip"))
        );
        grid.addRow(rowIdx++,
                new Label("%lastname%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.LastName.Tooltip"))
        );
        // The date pattern is passed as an argument to translate, so the description can show the
        // format used when the date of birth is inserted.
        grid.addRow(rowIdx++,
                new Label("%dateofbirth%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.DateOfBirth.Tooltip",
                        "yyyyMMdd"))
        );
        grid.addRow(rowIdx++,
                new Label("%gender%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.Gender.Tooltip"))
        );
        grid.addRow(rowIdx++,
                new Label("%visitid%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.VisitID.Tooltip"))
        );
        grid.addRow(rowIdx++,
                new Label("%deviceid%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.DeviceID.Tooltip"))
        );
        // The recording date works the same way, and its pattern adds a time part after the
        // underscore.
        grid.addRow(rowIdx++,
                new Label("%recordingdate%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.RecordingDate.Tooltip",
                        "yyyyMMdd_HHmmss"))
        );
        grid.addRow(rowIdx++,
                new Label("%recordingtype%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.RecordingType.Tooltip"))
        );
        grid.addRow(rowIdx++,
                new Label("%refphysician%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.RefPhysician.Tooltip"))
        );
        grid.addRow(rowIdx++,
                new Label("%reportformat%"),
                new Label(I18N.translate(ReportPdfSettingsPage.class, "ReportPdfSettingsPage.ReportFormat.Tooltip"))
        );
        // The grid holds twelve placeholder rows, rows 1 to 12, below the hint.
        return grid;
    }
}
