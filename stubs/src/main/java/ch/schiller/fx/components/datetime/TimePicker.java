package ch.schiller.fx.components.datetime;

// Stand-in for the missing library type ch.schiller.fx.components.datetime.TimePicker, written from its callers.
public class TimePicker {
}
