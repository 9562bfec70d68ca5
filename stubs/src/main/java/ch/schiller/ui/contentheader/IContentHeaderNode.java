package ch.schiller.ui.contentheader;

// Stand-in for the missing library type ch.schiller.ui.contentheader.IContentHeaderNode, written from its callers.
public interface IContentHeaderNode {
}
