package ch.schiller.updater.model.manifest;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Replacement for the missing library type ch.schiller.updater.model.manifest.Manifest, written from its callers: what
// an update server offers for an application (XML): version, creation time, change log and the files per module.
@XmlRootElement(name = "manifest")
@XmlAccessorType(XmlAccessType.FIELD)
public class Manifest
{
    /** One file of the update, for a module (platform), with its SHA-256 checksum (hex). */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ManifestFile
    {
        @XmlAttribute
        private String name;
        @XmlAttribute
        private String module;
        @XmlAttribute
        private String sha256;

        public String getName()
        {
            return name;
        }

        public String getModule()
        {
            return module;
        }

        public String getSha256()
        {
            return sha256;
        }
    }

    @XmlElement
    private String version;
    @XmlElement
    private long versionId;
    @XmlElement
    private String created;
    @XmlElement
    private String changelog;
    @XmlElement(name = "file")
    private List<ManifestFile> files = new ArrayList<>();

    public String getVersion()
    {
        return version;
    }

    public long getVersionId()
    {
        return versionId;
    }

    public ZonedDateTime getCreated()
    {
        return created == null ? null : ZonedDateTime.parse(created);
    }

    public String getChangelog()
    {
        return changelog;
    }

    public List<ManifestFile> getFiles()
    {
        return files;
    }
}
