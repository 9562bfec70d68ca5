package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType, written from its callers.
public enum ETextblockDocumentMimeType
{
    RECG, SAECG, SPIROMETRY
}
