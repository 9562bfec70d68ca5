package ch.schiller.ui.tooltip;

// Stand-in for the missing library type ch.schiller.ui.tooltip.SemaTooltip, written from its callers.
public class SemaTooltip {
}
