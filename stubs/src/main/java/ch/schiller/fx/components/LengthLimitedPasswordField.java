package ch.schiller.fx.components;

// Stand-in for the missing library type ch.schiller.fx.components.LengthLimitedPasswordField, written from its callers.
public class LengthLimitedPasswordField {
}
