package ch.schiller.fx.components.leadconfig;

// Stand-in for the missing library type ch.schiller.fx.components.leadconfig.EecgElectrodePositionLookup3d, written from its callers.
public class EecgElectrodePositionLookup3d {
}
