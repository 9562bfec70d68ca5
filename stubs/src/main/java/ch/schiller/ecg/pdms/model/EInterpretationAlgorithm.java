package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.EInterpretationAlgorithm, written from its callers.
public enum EInterpretationAlgorithm
{
    Normal, Athlete, Athlete2017
}
