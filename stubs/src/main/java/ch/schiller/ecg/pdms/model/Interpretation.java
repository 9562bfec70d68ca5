package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.util.UUID;
import java.time.ZonedDateTime;
import javax.persistence.CascadeType;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.PrePersist;
import javax.persistence.OneToOne;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.Interpretation, written from its callers.
@Entity
@Table(name = "INTERPRETATION")
public class Interpretation implements Serializable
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

    private Byte validated;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "VALIDATEDBY")
    private ResponsiblePerson validatedBy;

    @Convert(converter = Recording.ZonedDateTimeConverter.class)
    private ZonedDateTime validatedDateTime;

    @Convert(converter = Recording.ZonedDateTimeConverter.class)
    private ZonedDateTime creationDateTime;

    private String createdBy;

    @Enumerated(EnumType.STRING)
    private EInterpretationCategory category;

    @Enumerated(EnumType.STRING)
    private EInterpretationAlgorithm algorithm;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private TextBlockDocument document;

    public Byte getValidated()
    {
        return validated;
    }

    public void setValidated(final Byte validated)
    {
        this.validated = validated;
    }

    public ResponsiblePerson getValidatedBy()
    {
        return validatedBy;
    }

    public void setValidatedBy(final ResponsiblePerson validatedBy)
    {
        this.validatedBy = validatedBy;
    }

    public ZonedDateTime getValidatedDateTime()
    {
        return validatedDateTime;
    }

    public void setValidatedDateTime(final ZonedDateTime validatedDateTime)
    {
        this.validatedDateTime = validatedDateTime;
    }

    public ZonedDateTime getCreationDateTime()
    {
        return creationDateTime;
    }

    public void setCreationDateTime(final ZonedDateTime creationDateTime)
    {
        this.creationDateTime = creationDateTime;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(final String createdBy)
    {
        this.createdBy = createdBy;
    }

    public EInterpretationCategory getCategory()
    {
        return category;
    }

    public void setCategory(final EInterpretationCategory category)
    {
        this.category = category;
    }

    public EInterpretationAlgorithm getAlgorithm()
    {
        return algorithm;
    }

    public void setAlgorithm(final EInterpretationAlgorithm algorithm)
    {
        this.algorithm = algorithm;
    }

    public TextBlockDocument getDocument()
    {
        return document;
    }

    public void setDocument(final TextBlockDocument document)
    {
        this.document = document;
    }

    public Interpretation copy()
    {
        final Interpretation copy = new Interpretation();
        copy.validated = validated;
        copy.validatedBy = validatedBy == null ? null : validatedBy.copy();
        copy.validatedDateTime = validatedDateTime;
        copy.creationDateTime = creationDateTime;
        copy.createdBy = createdBy;
        copy.category = category;
        copy.algorithm = algorithm;
        copy.document = document == null ? null : document.copy();
        return copy;
    }
}
