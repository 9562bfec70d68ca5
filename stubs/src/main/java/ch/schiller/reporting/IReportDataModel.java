package ch.schiller.reporting;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.Recording;

// Replacement for the missing library type ch.schiller.reporting.IReportDataModel, written from its callers.
// The data a report is made from: the recording and its lead configuration.
public interface IReportDataModel
{
    Recording getRecording();

    ELeadConfiguration getLeadConfiguration();
}
