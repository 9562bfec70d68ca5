package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.pdms.model.ERecordingType;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.PdfFileData, written
// from its callers: a recording that is only a PDF document.
public class PdfFileData extends RecordingData
{
    private static final long serialVersionUID = 1L;

    private ERecordingType recordingType;
    private byte[] content = new byte[0];

    public PdfFileData()
    {
    }

    /** The type of the recording the PDF shows; null when not known. */
    @Override
    public ERecordingType getRecordingType()
    {
        return recordingType;
    }

    public void setRecordingType(final ERecordingType recordingType)
    {
        this.recordingType = recordingType;
    }

    public byte[] getContent()
    {
        return content.clone();
    }

    public void setContent(final byte[] content)
    {
        this.content = content.clone();
    }
}
