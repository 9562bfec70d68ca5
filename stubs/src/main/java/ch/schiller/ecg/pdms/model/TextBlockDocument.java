package ch.schiller.ecg.pdms.model;

import java.io.Serializable;
import java.util.UUID;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.TextBlockDocument, written from its callers.
@Entity
@Table(name = "TEXT_BLOCK_DOCUMENT")
public class TextBlockDocument implements Serializable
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

    @Enumerated(EnumType.STRING)
    private ETextblockDocumentMimeType mimeType;

    @Lob
    @Column(name = "DOCUMENT_TEXT")
    private String text;

    @Lob
    private String plainText;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "DOCUMENT_ID")
    private List<TextBlockRef> textBlockRefs = new ArrayList<>();

    public ETextblockDocumentMimeType getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(final ETextblockDocumentMimeType mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getText()
    {
        return text;
    }

    public void setText(final String text)
    {
        this.text = text;
    }

    public String getPlainText()
    {
        return plainText;
    }

    public void setPlainText(final String plainText)
    {
        this.plainText = plainText;
    }

    public List<TextBlockRef> getTextBlockRefs()
    {
        return textBlockRefs;
    }

    public void setTextBlockRefs(final List<TextBlockRef> textBlockRefs)
    {
        this.textBlockRefs = textBlockRefs;
    }

    public TextBlockDocument copy()
    {
        final TextBlockDocument copy = new TextBlockDocument();
        copy.mimeType = mimeType;
        copy.text = text;
        copy.plainText = plainText;
        for (final TextBlockRef ref : textBlockRefs)
        {
            final TextBlockRef refCopy = new TextBlockRef();
            refCopy.setDomainId(ref.getDomainId());
            refCopy.setAcronymId(ref.getAcronymId());
            refCopy.setText(ref.getText());
            copy.textBlockRefs.add(refCopy);
        }
        return copy;
    }
}
