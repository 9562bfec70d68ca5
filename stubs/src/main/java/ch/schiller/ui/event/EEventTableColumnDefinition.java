package ch.schiller.ui.event;

// Stand-in for the missing library type ch.schiller.ui.event.EEventTableColumnDefinition, written from its callers.
public enum EEventTableColumnDefinition {
}
