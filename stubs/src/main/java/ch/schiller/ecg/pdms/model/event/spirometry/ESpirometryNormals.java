package ch.schiller.ecg.pdms.model.event.spirometry;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryNormals, written from its callers.
public enum ESpirometryNormals
{
    GLI_2012
}
