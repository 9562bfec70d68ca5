package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.util.UUID;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.RecordingFile, written from its callers.
@Entity
@Table(name = "RECORDING_FILE")
public class RecordingFile implements Serializable
{
    @Id
    private String id;

    private String filename;

    private String description;

    @Enumerated(EnumType.STRING)
    private EFileFormat filetype;

    private Long fileSize;

    private String checksum;

    @ManyToOne
    @JoinColumn(name = "RECORDING_ID")
    private Recording recording;

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(final String filename)
    {
        this.filename = filename;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public EFileFormat getFiletype()
    {
        return filetype;
    }

    public void setFiletype(final EFileFormat filetype)
    {
        this.filetype = filetype;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(final Long fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum(final String checksum)
    {
        this.checksum = checksum;
    }

    public Recording getRecording()
    {
        return recording;
    }

    public void setRecording(final Recording recording)
    {
        this.recording = recording;
    }

    public RecordingFile()
    {
    }

    public RecordingFile(final String filename, final EFileFormat filetype, final String description)
    {
        this.filename = filename;
        this.filetype = filetype;
        this.description = description;
    }

    @PrePersist
    void assignId()
    {
        if (id == null)
        {
            id = UUID.randomUUID().toString();
        }
    }
}
