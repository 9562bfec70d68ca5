package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.LeadSetLayouts, written from its callers.
public class LeadSetLayouts {
}
