package ch.schiller.ui.workflow;

import java.util.ArrayList;
import java.util.List;

// Replacement for the missing library type ch.schiller.ui.workflow.Workflow, written from its callers.
// A named sequence of activities sharing one data model; the application windows only name the type.
public class Workflow<T extends WorkflowDataModel>
{
    private final T dataModel;
    private final List<Activity<? extends T>> activities = new ArrayList<>();

    public Workflow(T dataModel)
    {
        this.dataModel = dataModel;
    }

    public T getDataModel()
    {
        return dataModel;
    }

    public List<Activity<? extends T>> getActivities()
    {
        return activities;
    }
}
