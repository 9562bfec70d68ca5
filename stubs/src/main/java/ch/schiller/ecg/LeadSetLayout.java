package ch.schiller.ecg;

// Stand-in for the missing library type ch.schiller.ecg.LeadSetLayout, written from its callers.
public class LeadSetLayout {
}
