package ch.schiller.fx.components.leadconfig;

// Stand-in for the missing library type ch.schiller.fx.components.leadconfig.DefaultLeadConfigItem, written from its callers.
public class DefaultLeadConfigItem {
}
