package ch.schiller.fx.components.leadconfig;

// Stand-in for the missing library type ch.schiller.fx.components.leadconfig.LeadConfig3dView, written from its callers.
public class LeadConfig3dView {
}
