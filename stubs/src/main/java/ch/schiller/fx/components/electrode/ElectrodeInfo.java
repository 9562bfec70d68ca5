package ch.schiller.fx.components.electrode;

// Stand-in for the missing library type ch.schiller.fx.components.electrode.ElectrodeInfo, written from its callers.
public class ElectrodeInfo {
}
