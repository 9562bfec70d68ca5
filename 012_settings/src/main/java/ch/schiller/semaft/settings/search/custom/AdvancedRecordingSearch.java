/*
 * Criteria of the advanced recording search, stored as XML through field access. On top of the
 * base recording criteria it holds a list of recording states and three optional enum filters:
 * validation state, category and interpretation algorithm.
 */
package ch.schiller.semaft.settings.search.custom;

import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.ERecordingState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "advancedRecordingSearch")
@XmlAccessorType(XmlAccessType.FIELD)
public class AdvancedRecordingSearch extends BaseRecordingSearch {

    /**
     * Each list entry is written as its own repeated recordingStates element.
     */
    @XmlElement(name = "recordingStates")
    private List<ERecordingState> recordingStates = new ArrayList<>();
    private EChoiceState validationState;
    private ECategory category;
    private EInterpretationAlgorithm algorithm;

    /**
     * Callers get a read-only view, so they cannot change the stored states through this getter.
     */
    public List<ERecordingState> getRecordingStates() {
        return Collections.unmodifiableList(recordingStates);
    }

    /**
     * The given list is wrapped, not copied: later changes the caller makes to that list still
     * show through, and a null argument fails with NullPointerException.
     */
    public void setRecordingStates(List<ERecordingState> recordingStates) {
        this.recordingStates = Collections.unmodifiableList(recordingStates);
    }

    public EChoiceState getValidationState() {
        return validationState;
    }

    public void setValidationState(EChoiceState validationState) {
        this.validationState = validationState;
    }

    public ECategory getCategory() {
        return category;
    }

    public void setCategory(ECategory category) {
        this.category = category;
    }

    public EInterpretationAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(EInterpretationAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Extends the parent's hash with this class's four fields using the same multiplier 97,
     * matching exactly the fields compared in equals.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + Objects.hashCode(this.recordingStates);
        hash = 97 * hash + Objects.hashCode(this.validationState);
        hash = 97 * hash + Objects.hashCode(this.category);
        hash = 97 * hash + Objects.hashCode(this.algorithm);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final AdvancedRecordingSearch other = (AdvancedRecordingSearch) obj;
        if (!Objects.equals(this.recordingStates, other.recordingStates)) return false;
        // Enum fields compare by identity, which also treats two nulls as equal.
        if (this.validationState != other.validationState) return false;
        if (this.category != other.category) return false;
        if (this.algorithm != other.algorithm) return false;
        // The parent comparison runs last and repeats the exact-class check there.
        return super.equals(obj);
    }
}
