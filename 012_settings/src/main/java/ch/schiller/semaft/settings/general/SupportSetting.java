/*
 * Holds the support programs as a list of name and path pairs that JAXB reads and writes through
 * the fields, one executable element per entry. Equality is by value: two settings are equal when
 * their lists hold equal executables in the same order.
 */
package ch.schiller.semaft.settings.general;

import ch.schiller.services.settings.IXMLSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The support programs offered on the help screen, stored as XML: each has a name and the path of
 * its executable.
 */
@XmlRootElement(name = "support")
@XmlAccessorType(XmlAccessType.FIELD)
public class SupportSetting implements IXMLSetting {

    /**
     * Final and created here, so it is never null; the constructor copies entries into it rather
     * than keeping the caller's list.
     */
    @XmlElement(name = "executable")
    private final List<Executable> executables = new ArrayList<>();

    public SupportSetting() {
    }

    public SupportSetting(List<Executable> executables) {
        // Copies the elements, so later changes to the argument list do not reach this setting; a
        // null argument fails in addAll.
        this.executables.addAll(executables);
    }

    public List<Executable> getExecutables() {
        // Returns the live list, so adding or removing through it changes this setting and its
        // equality.
        return executables;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(executables);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // List equality compares element by element in order, using Executable.equals.
        return Objects.equals(executables, ((SupportSetting) obj).executables);
    }

    /**
     * One program entry. Either field may be null, and both equals and hashCode handle that.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Executable {

        private String name;
        private String path;

        /**
         * No-argument constructor for JAXB, which fills the fields directly.
         */
        public Executable() {
        }

        public Executable(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, path);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final Executable other = (Executable) obj;
            return Objects.equals(name, other.name) && Objects.equals(path, other.path);
        }
    }
}
