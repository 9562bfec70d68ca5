/*
 * Checks that the PDF report configuration built for an exercise recording takes company info and
 * paper format from the report settings, the date format from the regional settings and the event
 * types from the exercise settings. It also checks that the resting report formats survive being
 * stored as XML in the settings table and read back.
 */
package ch.schiller.semaft.settings.reports;

import static ch.schiller.semaft.settings.SettingsTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.reporting.EPaperFormat;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.settings.SettingsTestSupport;
import ch.schiller.semaft.settings.exerciseecg.ExerciseEventSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReportConfigurationLoaderTest {

    @BeforeAll
    static void setUp() {
        SettingsTestSupport.setUp();
    }

    @Test
    void pdfConfigurationCarriesTheReportRegionalAndEventSettings() throws Exception {
        ReportConfig config = fx(() -> {
            // The settings are set in the same FX job that builds the configuration, so the loader
            // reads the new values.
            ReportSettings.COMPANY_INFO1.set("Heart Clinic");
            ReportSettings.PAPER_FORMAT.set(EPaperFormat.LETTER);
            return new ReportConfigurationLoader(ERecordingType.ExerciseECG).loadPdfReportConfiguration(ELeadConfiguration.Standard12);
        });
        assertEquals("Heart Clinic", config.getCompanyInfo()[0]);
        assertEquals(EPaperFormat.LETTER, config.getPaperFormat());
        assertEquals(SemaRegionalSettings.DATE_FORMAT.get().getRepresentationLayout(), config.getDateFormat());
        assertEquals(new HashSet<>(ExerciseEventSettings.EVENT_TYPES.get().getEnumTypes()), config.getSelectedEventTypes());
    }

    @Test
    void restingFormatsAskedForByThePrintCodeSurviveStorageAsXml() throws Exception {
        // The format keys of the 12-lead resting group, taken before the round trip and compared
        // after it.
        List<String> formats = keys(ReportSettings.REPORT_FORMATS.get().getReportFormats(ERecordingType.RestingECG, "LeadGroup_12"));
        assertFalse(formats.isEmpty());
        // a setting set to its own value stores nothing: a group more is stored with the rest
        ReportFormatSetting changed = new ReportFormatSetting(ReportSettings.REPORT_FORMATS.get());
        changed.addGroup(ERecordingType.RestingECG, "stored", List.of());
        fx(() -> ReportSettings.REPORT_FORMATS.set(changed));
        // persist writes the changed setting to the table, from which it is read back as raw XML
        // and parsed by the setting's own converter.
        SettingsTestSupport.setUp().persist();
        String xml = SettingsTestSupport.stored("settings.report.formats");
        ReportFormatSetting read = ReportSettings.REPORT_FORMATS.convertToObject(xml);
        // Only the RestingECG LeadGroup_12 keys are compared; the added group has no formats.
        assertEquals(formats, keys(read.getReportFormats(ERecordingType.RestingECG, "LeadGroup_12")));
    }

    /**
     * Reducing formats to their keys makes the lists compare by content, independent of how
     * IReportFormat defines equals.
     */
    private static List<String> keys(List<IReportFormat> formats) {
        return formats.stream().map(IReportFormat::getKey).collect(Collectors.toList());
    }
}
