/*
 * Shows lung age in one header row: a translated caption that takes all spare width, then the pre
 * value and, only when post data exists, the post value. The three public properties are the only
 * inputs, and the labels are bound to them once in the constructor, so later changes to the
 * properties update the row without further calls.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.ui.contentheader.IContentHeaderNode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public final class LungAgeNode implements IContentHeaderNode {

    /**
     * Starts false, so the post label is hidden and takes no space until a caller sets it to true.
     */
    private final BooleanProperty postAvailable = new SimpleBooleanProperty(false);
    private final ObjectProperty<Integer> preLungAge = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> postLungAge = new SimpleObjectProperty<>();

    private final HBox content;

    public LungAgeNode() {
        content = createContent();
    }

    @Override
    public HBox getHeader() {
        // Null header: this node contributes content only.
        return null;
    }

    @Override
    public Region getContent() {
        return content;
    }

    @Override
    public String getContentStyleClass() {
        return "header-node";
    }

    public ObjectProperty<Integer> preLungAgeProperty() {
        return preLungAge;
    }

    public ObjectProperty<Integer> postLungAgeProperty() {
        return postLungAge;
    }

    public BooleanProperty postAvailableProperty() {
        return postAvailable;
    }

    private HBox createContent() {
        final Label lungAgeLabel = new Label(I18N.translate(LungAgeNode.class, "LungAgeNode.LungAge.Text"));
        // With max width raised and Hgrow ALWAYS, the caption absorbs the extra width and pushes
        // the value labels to the right edge.
        lungAgeLabel.setMaxWidth(Integer.MAX_VALUE);
        HBox.setHgrow(lungAgeLabel, Priority.ALWAYS);

        final Label preLungAgeLabel = new Label();
        preLungAgeLabel.setId("PreLungAgeLabel");
        preLungAgeLabel.getStyleClass().add("pre-lung-age-label");
        preLungAgeLabel.textProperty().bind(Bindings.createStringBinding(() -> toString(preLungAge.get()), preLungAge));

        final Label postLungAgeLabel = new Label();
        postLungAgeLabel.setId("PostLungAgeLabel");
        postLungAgeLabel.getStyleClass().add("post-lung-age-label");
        postLungAgeLabel.visibleProperty().bind(postAvailable);
        // Binding managed to visible takes the hidden post label out of layout, so it leaves no
        // gap.
        postLungAgeLabel.managedProperty().bind(postLungAgeLabel.visibleProperty());
        postLungAgeLabel.textProperty().bind(Bindings.createStringBinding(() -> toString(postLungAge.get()), postLungAge));

        return new HBox(lungAgeLabel, preLungAgeLabel, postLungAgeLabel);
    }

    /**
     * A null age, meaning none set, is shown as "-"; for example 52 is shown as "52".
     */
    private String toString(final Integer lungAge) {
        if (lungAge == null) {
            return "-";
        } else {
            return lungAge.toString();
        }
    }

}
