/*
 * Builds the general report settings page: company logo and print-logo toggle with a hint, three
 * company info lines, paper format with a hint, and, depending on license options, rhythm mode and
 * QTc calculation. getSearchKeys returns the display names of the same settings under the same
 * license conditions, so the search keys match the rows shown. Each check queries ILicenseService
 * anew through ServiceLookup.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.Node;

public class ReportGeneralSettingsPage extends AbstractSettingsPage {

    public ReportGeneralSettingsPage() {
        super(I18N.translate(ReportGeneralSettingsPage.class, "settings.report.general.title"), null);
    }

    @Override
    public int getPosition() {
        // Lower than the 500 returned by the report format page.
        return 100;
    }

    @Override
    public Collection<String> getSearchKeys() {
        Collection<String> keys = new ArrayList<>();
        keys.add(ReportSettings.COMPANY_LOGO.getDisplayName());
        keys.add(ReportSettings.PRINT_LOGO.getDisplayName());
        keys.add(ReportSettings.COMPANY_INFO1.getDisplayName());
        keys.add(ReportSettings.COMPANY_INFO2.getDisplayName());
        keys.add(ReportSettings.COMPANY_INFO3.getDisplayName());
        keys.add(ReportSettings.PAPER_FORMAT.getDisplayName());
        // Rhythm mode needs any one of three options.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            keys.add(ReportSettings.RHYTHM_MODE.getDisplayName());
        }
        // QTc needs AnalyzeAllRecordingTypes or RestingRecorder; a license with only
        // ExerciseRecorder gets the rhythm mode key but not this one.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
            keys.add(ReportSettings.QTC_CALCULATION.getDisplayName());
        }
        return keys;
    }

    @Override
    protected Node createSettingsPageNode() {
        // The page's locked property is handed to the builder.
        SemaFTSettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
        // The info-text-label style is set just before the logo hint and reset to null right
        // after, so the settings added later do not carry it.
        builder.addSetting(ReportSettings.COMPANY_LOGO).
                addSetting(ReportSettings.PRINT_LOGO).setCssStyleClassForComponents("info-text-label").
                addInfoTextNode(I18N.translate(ReportGeneralSettingsPage.class, "ReportGeneralSettingsPage.CompanyLogo.Hint")).setCssStyleClassForComponents(null).addSeparator().
                addSetting(ReportSettings.COMPANY_INFO1).
                addSetting(ReportSettings.COMPANY_INFO2).
                addSetting(ReportSettings.COMPANY_INFO3).addSeparator();
        // Same conditions as in getSearchKeys; changing one without the other makes search keys
        // and visible rows differ.
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            builder.addSetting(ReportSettings.RHYTHM_MODE);
        }
        if (ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes) 
                || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
            builder.addSetting(ReportSettings.QTC_CALCULATION);
        }
        // The style stays set after the paper format hint, and build() follows.
        builder.addSetting(ReportSettings.PAPER_FORMAT).
                setCssStyleClassForComponents("info-text-label").
                addInfoTextNode(I18N.translate(ReportGeneralSettingsPage.class, "ReportGeneralSettingsPage.PaperFormat.Hint"));
        return builder.build();
    }
}
