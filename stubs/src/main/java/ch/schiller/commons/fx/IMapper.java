package ch.schiller.commons.fx;

// Stand-in for the missing library type ch.schiller.commons.fx.IMapper, written from its callers.
public interface IMapper<T, U> {
}
