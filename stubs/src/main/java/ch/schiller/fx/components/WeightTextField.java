package ch.schiller.fx.components;

// Stand-in for the missing library type ch.schiller.fx.components.WeightTextField, written from its callers.
public class WeightTextField {
}
