package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.util.UUID;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.TextBlockRef, written from its callers.
@Entity
@Table(name = "TEXT_BLOCK_REF")
public class TextBlockRef implements Serializable
{
    @Id
    private String dbId;

    @PrePersist
    void assignId()
    {
        if (dbId == null)
        {
            dbId = UUID.randomUUID().toString();
        }
    }

    private String domainId;

    private Integer acronymId;

    @Column(name = "REF_TEXT")
    private String text;

    public String getDomainId()
    {
        return domainId;
    }

    public void setDomainId(final String domainId)
    {
        this.domainId = domainId;
    }

    public Integer getAcronymId()
    {
        return acronymId;
    }

    public void setAcronymId(final Integer acronymId)
    {
        this.acronymId = acronymId;
    }

    public String getText()
    {
        return text;
    }

    public void setText(final String text)
    {
        this.text = text;
    }
}
