package ch.schiller.commons.fx;

// Stand-in for the missing library type ch.schiller.commons.fx.StringConstant, written from its callers.
public class StringConstant {
}
