/*
 * Stores, for each recording type, named groups of report-format keys as a JAXB-mapped setting.
 * The data forms a three-level tree, Type → Group → Format, and only format keys are persisted.
 * The keys are turned back into IReportFormat objects on demand: Format.getReportFormat searches
 * the reports registered for the recording type and then the combined formats. The public mutators
 * add, replace or delete groups, and a Type is removed when its last group is deleted. equals and
 * hashCode compare the whole tree, with list order counting.
 */
package ch.schiller.semaft.settings.reports;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.reporting.provider.ReportLookup;
import ch.schiller.services.settings.IXMLSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ReportFormatSetting implements IXMLSetting {
    /**
     * Top-level list of recording types. getType and getReportFormats stop at the first Type that
     * matches, while updateReportFormats visits every matching Type.
     */
    private final List<Type> types = new ArrayList<>();

    /**
     * The no-argument constructor lets JAXB create an empty instance to unmarshal into.
     */
    public ReportFormatSetting() {
    }

    /**
     * Creates one Type per map entry, in the map's iteration order. Each inner entry becomes one
     * Group of Format keys.
     */
    public ReportFormatSetting(Map<ERecordingType, Map<String, List<String>>> formats) {
        this();
        formats.entrySet().stream().forEach((entry) -> {
            types.add(new Type(entry.getKey(), entry.getValue()));
        });
    }

    /**
     * Copies by flattening the source to key maps and rebuilding, so the copy shares no lists or
     * nodes with the source. Group order may change because getFormats uses a HashMap per type.
     * Duplicate group keys within a type, or duplicate recording types, collapse: the later entry
     * wins.
     */
    public ReportFormatSetting(ReportFormatSetting setting) {
        this(setting.getFormats());
    }

    /**
     * There is no setter, so JAXB fills the live list returned here when reading, and callers that
     * modify the list change this setting directly.
     */
    @XmlElementWrapper
    @XmlElement(name = "type")
    public List<Type> getTypes() {
        return types;
    }

    /**
     * Flattens the tree to keys only. For example, a Type for RestingRhythm with group "g1"
     * holding formats a and b becomes {RestingRhythm: {"g1": ["a", "b"]}}.
     */
    private Map<ERecordingType, Map<String, List<String>>> getFormats() {
        Map<ERecordingType, Map<String, List<String>>> formats = new EnumMap<>(ERecordingType.class);
        for (Type type : types) {
            formats.put(type.getRecordingType(), new HashMap<>());
            for (Group group : type.getGroups()) {
                formats.get(type.getRecordingType()).put(group.getKey(), group.getFormats().stream().map(Format::getKey).collect(Collectors.toList()));
            }
        }
        return formats;
    }

    public List<Group> getGroups(ERecordingType recordingType) {
        Type type = getType(recordingType);
        // Returns the live group list when the type exists. Otherwise it returns the shared
        // immutable empty list, so adding to the result then throws.
        return type == null ? Collections.EMPTY_LIST : type.getGroups();
    }

    /**
     * Appends a new group without checking for an existing key; groupExists answers that question
     * first. If the type has no entry yet, the type is created holding just this group.
     */
    public void addGroup(ERecordingType recordingType, String groupKey, List<IReportFormat> formats) {
        List<String> keys = formats.stream().map(IReportFormat::getKey).collect(Collectors.toList());
        Type type = getType(recordingType);
        if (type == null) {
            Map<String, List<String>> groups = new HashMap<>();
            groups.put(groupKey, keys);
            types.add(new Type(recordingType, groups));
        } else {
            type.getGroups().add(new Group(groupKey, keys));
        }
    }
    
    /**
     * Compares with equals on each group key, so a group whose key is null throws a
     * NullPointerException. Returns false when the recording type has no entry.
     */
    public boolean groupExists(ERecordingType recordingType, String groupKey) {
        for (Group group : getGroups(recordingType)) {
            if (group.getKey().equals(groupKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first group with the key. The Type is then dropped once it has no groups
     * left, so getType later returns null and addGroup or updateReportFormats create a fresh Type.
     */
    public void deleteGroupByKey(ERecordingType recordingType, String groupKey) {
        Type type = getType(recordingType);
        if (type != null) {
            type.deleteGroupByKey(groupKey);
            if (type.getGroups().isEmpty()) {
                types.remove(type);
            }
        }
    }

    @Nullable
    private Type getType(ERecordingType recordingType) {
        for (Type type : types) {
            if (type.getRecordingType() == recordingType) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns an immutable empty list when the recording type or the group is unknown. Keys that
     * no longer resolve to a report are left out of the result.
     */
    public List<IReportFormat> getReportFormats(ERecordingType recordingType, String groupKey) {
        for (Type type : types) {
            if (type.getRecordingType() == recordingType) {
                return type.getReportFormats(groupKey);
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Replaces the formats of the group in every Type with this recording type. If no Type
     * matches, a new Type with this single group is added.
     */
    public void updateReportFormats(ERecordingType recordingType, String groupKey, List<IReportFormat> reportFormats) {
        boolean updated = false;
        for (Type type : types) {
            if (type.getRecordingType() == recordingType) {
                type.updateReportFormats(groupKey, reportFormats);
                updated = true;
            }
        }
        if (!updated) {
            Map<String, List<String>> groups = new HashMap<>();
            List<String> keys = new ArrayList<>();
            for (IReportFormat reportFormat : reportFormats) {
                keys.add(reportFormat.getKey());
            }
            groups.put(groupKey, keys);
            types.add(new Type(recordingType, groups));
        }
    }

    @Override
    public int hashCode() {
        // The hash combines the types list in order, matching equals, which compares the list in
        // order.
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.types);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ReportFormatSetting other = (ReportFormatSetting) obj;
        return Objects.equals(this.types, other.types);
    }

    /**
     * One recording type with its ordered list of named groups.
     */
    public static class Type {
        @XmlAttribute(name = "recordingtype")
        private ERecordingType recordingType;
        private List<Group> groups = new ArrayList<>();

        public Type() {
        }

        public Type(ERecordingType recordingType, Map<String, List<String>> groups) {
            this();
            this.recordingType = recordingType;
            groups.entrySet().stream().forEach((entry) -> {
                this.groups.add(new Group(entry.getKey(), entry.getValue()));
            });
        }

        public ERecordingType getRecordingType() {
            return recordingType;
        }

        @XmlElementWrapper
        @XmlElement(name = "group")
        public List<Group> getGroups() {
            return groups;
        }

        private void deleteGroupByKey(String groupKey) {
            // Iterates over a copy of the list while removing from the original, and stops after
            // the first match, so any duplicate keys after it stay.
            for (Group group : new ArrayList<>(groups)) {
                if (group.getKey().equals(groupKey)) {
                    groups.remove(group);
                    break;
                }
            }
        }

        @Nullable
        private List<IReportFormat> getReportFormats(String groupKey) {
            for (Group group : groups) {
                if (group.getKey().equals(groupKey)) {
                    return group.getReportFormats(recordingType);
                }
            }
            return Collections.EMPTY_LIST;
        }

        /**
         * Replaces the keys of the first group with this key. If no group has the key, a new group
         * with these keys is appended at the end.
         */
        private void updateReportFormats(String groupKey, List<IReportFormat> reportFormats) {
            boolean updated = false;
            for (Group group : groups) {
                if (group.getKey().equals(groupKey)) {
                    group.updateReportFormats(reportFormats);
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                List<String> keys = new ArrayList<>();
                for (IReportFormat reportFormat : reportFormats) {
                    keys.add(reportFormat.getKey());
                }
                groups.add(new Group(groupKey, keys));
            }
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 89 * hash + Objects.hashCode(this.recordingType);
            hash = 89 * hash + Objects.hashCode(this.groups);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Type other = (Type) obj;
            if (this.recordingType != other.recordingType) {
                return false;
            }
            return Objects.equals(this.groups, other.groups);
        }
    }

    /**
     * A named, ordered list of format keys.
     */
    public static class Group implements IXMLSetting {
        @XmlAttribute(name = "key")
        private String key;
        private List<Format> formats = new ArrayList<>();

        public Group() {
        }

        public Group(String key, List<String> formatKeys) {
            this();
            this.key = key;
            for (String formatKey : formatKeys) {
                formats.add(new Format(formatKey));
            }
        }

        public String getKey() {
            return key;
        }

        @XmlElementWrapper
        @XmlElement(name = "format")
        public List<Format> getFormats() {
            return formats;
        }

        /**
         * Resolves each stored key. Keys with no matching report are skipped, so the result can be
         * shorter than the stored list.
         */
        private List<IReportFormat> getReportFormats(ERecordingType recordingType) {
            List<IReportFormat> reportFormats = new ArrayList<>();
            for (Format format : formats) {
                IReportFormat reportFormat = format.getReportFormat(recordingType);
                if (reportFormat != null) {
                    reportFormats.add(reportFormat);
                }
            }
            return reportFormats;
        }

        /**
         * Clears the list and rebuilds it with new Format objects holding only the keys, in the
         * order given. An empty argument leaves the group empty but still present.
         */
        private void updateReportFormats(List<IReportFormat> reportFormats) {
            formats.clear();
            for (IReportFormat reportFormat : reportFormats) {
                formats.add(new Format(reportFormat.getKey()));
            }
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 29 * hash + Objects.hashCode(this.key);
            hash = 29 * hash + Objects.hashCode(this.formats);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Group other = (Group) obj;
            if (!Objects.equals(this.key, other.key)) {
                return false;
            }
            return Objects.equals(this.formats, other.formats);
        }
    }

    /**
     * One persisted report-format key.
     */
    public static class Format {
        @XmlAttribute(name = "key")
        private String key;

        public Format() {
        }

        public Format(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        private IReportFormat getReportFormat(ERecordingType recordingType) {
            // search the registered reports and the combined formats for this key
            List<IReportFormat> reportFormats = new ArrayList<>(ReportLookup.getDefault().getReports(recordingType));
            // Combined formats are searched after the registered reports, so a registered report
            // wins if both use the same key.
            reportFormats.addAll(ReportSettings.getCombinedFormats(recordingType));
            for (IReportFormat reportFormat : reportFormats) {
                // A null key never matches because equals returns false for null, and the method
                // then returns null.
                if (reportFormat.getKey().equals(key)) {
                    return reportFormat;
                }
            }
            return null;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 47 * hash + Objects.hashCode(this.key);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final Format other = (Format) obj;
            return Objects.equals(this.key, other.key);
        }
    }
}
