package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.TextBlockRef, written from its callers.
@Entity
@Table(name = "TEXT_BLOCK_REF")
public class TextBlockRef implements Serializable
{
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long dbId;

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
