/*
 * Exports one resting ECG recording as an HL7 aECG XML file into the configured export directory,
 * optionally with a PDF report beside it, and runs as a JavaFX background task. The static
 * isExportSettingOK checks the export interface and directory settings. call then rejects, with
 * HL7AecgException and before writing anything, an unsupported recording type, missing report data
 * and a missing license, in that order. Both output files share one random UUID base name.
 */
package ch.schiller.semaft.app.hl7aecg;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.aecg.AecgFileWriter;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.recg.report.IRestingEcgReportModel;
import ch.schiller.reporting.IPdfGenerator;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.ReportConfig;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import javafx.concurrent.Task;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HL7AECGExportTask extends Task<Void> {
  private static final Logger LOGGER = LoggerFactory.getLogger(HL7AECGExportTask.class);
  /**
   * These are set once by the constructor; data may be null here, but call refuses to export
   * without it.
   */
  private final IReportDataModel data;
  private final Recording recording;
  private final ReportConfig reportConfig;

  /**
   * Both checks always run, so each problem gets its own error log; the result is true only when
   * the interface is HL7_AECG and the directory passes isDirectoryValid.
   */
  public static boolean isExportSettingOK() {
    boolean settingOK = true;
    EExportInterface format = ExportSettings.INTERFACE.get();
    if (format != EExportInterface.HL7_AECG) {
      LOGGER.error("HL7-AECG service: export format must be \"HL7-AECG\": {}", format);
      settingOK = false;
    }
    String workingDir = ExportSettings.DIRECTORY.get();
    if (!ExportSettings.isDirectoryValid(workingDir)) {
      LOGGER.error("HL7-AECG service: export directory not valid or no read right: {}", workingDir);
      settingOK = false;
    }

    return settingOK;
  }

  /**
   * @param recording        the recording to export
   * @param data             SEMA3 data, can be null for recordings that contain external PDF
   * @param reportConfig     fine-tuning of report content
   */
  public HL7AECGExportTask(@Nonnull final Recording recording, @Nullable final IReportDataModel data, ReportConfig reportConfig) {
    this.data = data;
    this.recording = recording;
    this.reportConfig = reportConfig;
  }

  @Override
  protected Void call() throws Exception {
    if (!AecgFileWriter.SUPPORTED_RECORDING_TYPES.contains(recording.getRecordingType())) {
      throw new HL7AecgException("HL7 AECG export only works for resting ecg");
    }
    if (data == null) {
      throw new HL7AecgException("HL7 AECG export only works with recordings with SEMA3 data. PDF only or Reference recordings cannot be exported.");
    }

    // One random UUID names both outputs, e.g. <uuid>.xml and <uuid>.pdf, so the pair can be
    // matched in the directory.
    String fileNameBase = UUID.randomUUID().toString();
    Path exportFile = Paths.get(ExportSettings.DIRECTORY.get(), fileNameBase + ".xml");

    // The license is checked only after the recording type and data checks have passed, so those
    // two errors take precedence.
    ILicenseService ls = ServiceLookup.lookup((ILicenseService.class));
    if (!ls.hasOption(EOption.HL7AEcgExport)) {
      throw new HL7AecgException("HL7 AECG export license is missing");
    }


    //generate report PDF file and store it in export directory
    if (ExportSettings.ATTACH_PDF.get()) {
      String pdfFileName = fileNameBase + ".pdf";
      // The directory setting is read again here, at PDF time, rather than taken from exportFile.
      Path pdfFilePath = Paths.get(ExportSettings.DIRECTORY.get(), pdfFileName);
      final IPdfGenerator artifactGenerator = ServiceLookup.lookup(IPdfGenerator.class);
      // The PDF is written before the XML, so if writing the XML fails, the PDF is already in the
      // directory.
      artifactGenerator.create(pdfFilePath, recording, data, reportConfig);
    }

    IRestingEcgReportModel recgModel = (IRestingEcgReportModel) data; //resting ecg already validated above

    AecgFileWriter fileWriter = new AecgFileWriter();
    // The writer gets the sample lists at index 0, the latest measurement set, and the
    // PROCESS_ONLY_VALIDATED_INTERPRETATION value as read at export time.
    fileWriter.storeFile(exportFile.toUri()
            , recording
            , recgModel.getFilteredRhythm10sSampleList(0)
            , recgModel.getAverage10sSampleList(0)
            , recgModel.getLatestMeasurementSet()
            , InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION.get());
    // A Void task returns null; any exception thrown above fails the task instead.
    return null;
  }

}
