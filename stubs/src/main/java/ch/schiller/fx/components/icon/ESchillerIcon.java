package ch.schiller.fx.components.icon;

// Stand-in for the missing library type ch.schiller.fx.components.icon.ESchillerIcon, written from its callers.
public enum ESchillerIcon {
}
