package ch.schiller.ui.event;

// Replacement for the missing library type ch.schiller.ui.event.EEventTableColumnDefinition, written from its
// callers. The columns an event table can show; the column ids in table layouts are these names.
public enum EEventTableColumnDefinition
{
    EventNumber,
    Time,
    Type,
    Text1,
    Text2
}
