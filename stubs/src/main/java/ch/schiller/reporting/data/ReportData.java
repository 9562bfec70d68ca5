package ch.schiller.reporting.data;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.reporting.ReportConfig;

import java.util.Collection;
import java.util.Set;
import java.util.HashSet;

// Replacement for the missing library type ch.schiller.reporting.data.ReportData, written from its callers.
// Everything a report is built from: the data model, the configuration and the licensed options.
public class ReportData
{
    private final IReportDataModel model;
    private final ReportConfig config;
    private final Set<EOption> licensedOptions;

    public ReportData(IReportDataModel model, ReportConfig config, Collection<EOption> licensedOptions)
    {
        this.model = model;
        this.config = config;
        this.licensedOptions = licensedOptions == null ? Set.of() : new HashSet<>(licensedOptions);
    }

    public IReportDataModel getModel()
    {
        return model;
    }

    public ReportConfig getConfig()
    {
        return config;
    }

    public Set<EOption> getLicensedOptions()
    {
        return licensedOptions;
    }

    public Recording getRecording()
    {
        return model == null ? null : model.getRecording();
    }
}
