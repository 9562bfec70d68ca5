package ch.schiller.ui.workflow.statemachine;

// Replacement for the missing library type ch.schiller.ui.workflow.statemachine.IActivityModelConverter,
// written from its callers. Hands the data of the activity left over to the model of the activity entered.
public interface IActivityModelConverter<I, O>
{
    void convert(I inputDataModel, O outputDataModel);
}
