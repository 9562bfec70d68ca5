package ch.schiller.ui.header;

// Stand-in for the missing library type ch.schiller.ui.header.IHeaderInfo, written from its callers.
public interface IHeaderInfo {
}
