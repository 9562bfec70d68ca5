package ch.schiller.ecg.dataprocessor.lqm.hint;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.lqm.hint.LeadToElectrodeMapping, written from its callers.
public class LeadToElectrodeMapping {
}
