package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ESpirometryStepType, written from its callers.
public enum ESpirometryStepType
{
    InvalidStepType, Pre_FVC, Pre_SVC, Pre_MVV, Post_FVC, Post_SVC, Post_MVV
}
