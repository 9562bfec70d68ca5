package ch.schiller.fx.components.configurableaction;

// Stand-in for the missing library type ch.schiller.fx.components.configurableaction.ActivityConfig, written from its callers.
public class ActivityConfig {
}
