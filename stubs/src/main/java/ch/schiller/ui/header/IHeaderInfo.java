package ch.schiller.ui.header;

// Replacement for the missing library type ch.schiller.ui.header.IHeaderInfo, written from its callers.
// Marks a node that shows a status in the header.
public interface IHeaderInfo
{
}
