package ch.schiller.ui.interpretationeditor.textblock;

// Stand-in for the missing library type ch.schiller.ui.interpretationeditor.textblock.IPlaceholderProvider, written from its callers.
public interface IPlaceholderProvider {
}
