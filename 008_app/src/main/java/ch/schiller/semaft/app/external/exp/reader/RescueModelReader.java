/*
 * Wraps rescue recording data in a rescue report model. It applies the compression rate and depth
 * limits from the general rescue settings and binds the converter to the Rescue recording type.
 */
package ch.schiller.semaft.app.external.exp.reader;

import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.rescue.analyze.IRescueReportModel;
import ch.schiller.recording.rescue.report.RescueReportModel;
import ch.schiller.semaft.base.services.IRecordingDataToExportConverter;
import ch.schiller.semaft.settings.rescue.RescueGeneralSettings;

public final class RescueModelReader implements IRecordingDataToExportConverter<RescueData, IRescueReportModel> {

    @Override
    public ERecordingType getSupportedRecordingType() {

        return ERecordingType.Rescue;
    }

    @Override
    public IRescueReportModel convert(final RescueData inputModel) {

        // The four limits are read from settings on each call, so a changed threshold applies to
        // the next conversion; they are passed as minimum and maximum rate, then minimum and
        // maximum depth.
        return new RescueReportModel(inputModel, RescueGeneralSettings.MIN_COMP_RATE_THRESHOLD.get(),
            RescueGeneralSettings.MAX_COMP_RATE_THRESHOLD.get(), RescueGeneralSettings.MIN_COMP_DEPTH_THRESHOLD.get(),
            RescueGeneralSettings.MAX_COMP_DEPTH_THRESHOLD.get());
    }
}
