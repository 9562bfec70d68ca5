package ch.schiller.maintenance;

import javafx.concurrent.Service;

// Replacement for the missing library type ch.schiller.maintenance.NormTestExportEntry, written from its callers: one way
// of exporting norm test results (its name as shown, the action that starts it, and the service doing the work).
public class NormTestExportEntry
{
    private final String name;
    private final Runnable exportAction;
    private final Service<?> service;

    public NormTestExportEntry(final String name, final Runnable exportAction, final Service<?> service)
    {
        this.name = name;
        this.exportAction = exportAction;
        this.service = service;
    }

    public String getName()
    {
        return name;
    }

    public Service<?> getService()
    {
        return service;
    }

    public void export()
    {
        exportAction.run();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
