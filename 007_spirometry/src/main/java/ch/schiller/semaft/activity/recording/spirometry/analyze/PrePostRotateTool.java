/*
 * A sidebar button that cycles which data set is shown: pre, post or both. Each press moves
 * dataType along the jump map Pre to Post to PrePost and back to Pre, while icon and tooltip
 * follow dataType through bindings. postAvailable gates everything: without post data the button
 * is disabled, and any change of postAvailable resets the selection.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.spiro.ESpirometryDataType;

import java.util.EnumMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

final class PrePostRotateTool extends Button {

    private final ObjectProperty<ESpirometryDataType> dataType;
    private final BooleanProperty postAvailable;
    private final Map<ESpirometryDataType, Label> graphics;
    /**
     * Maps each data type to the one selected by the next press.
     */
    private final Map<ESpirometryDataType, ESpirometryDataType> jumps;

    public PrePostRotateTool() {
        dataType = new SimpleObjectProperty<>(ESpirometryDataType.Pre);
        postAvailable = new SimpleBooleanProperty(false);
        graphics = new EnumMap<>(ESpirometryDataType.class);
        jumps = new EnumMap<>(ESpirometryDataType.class);

        {// graphics
            setId("SelectDataTypeTool");
            setFocusTraversable(false);
            getStyleClass().addAll("sidebar-tool", "pre-post-rotate-tool");

            graphics.put(ESpirometryDataType.PrePost, SchillerIconViewFactory.createGlyph(ESchillerIcon.SPIRO_PRE_POST));
            graphics.put(ESpirometryDataType.Pre, SchillerIconViewFactory.createGlyph(ESchillerIcon.SPIRO_PRE));
            graphics.put(ESpirometryDataType.Post, SchillerIconViewFactory.createGlyph(ESchillerIcon.SPIRO_POST));
            graphicProperty().bind(Bindings.createObjectBinding(() -> graphics.get(dataType.get()), dataType));

            final Tooltip tooltip = new Tooltip();
            tooltip.textProperty().bind(Bindings.createObjectBinding(() -> EnumTranslator.translate(dataType.get()),
                    dataType));
            tooltip.setId("SelectDataTypeToolTip");
            setTooltip(tooltip);
        }

        {// jump map
            jumps.put(ESpirometryDataType.PrePost, ESpirometryDataType.Pre);
            jumps.put(ESpirometryDataType.Pre, ESpirometryDataType.Post);
            jumps.put(ESpirometryDataType.Post, ESpirometryDataType.PrePost);
        }

        {// init view
            // Without post data the button cannot be pressed, so clicking cannot leave Pre.
            disableProperty().bind(postAvailable.not());

            // Becoming available switches to the combined PrePost view; becoming unavailable falls
            // back to Pre. The listener fires only on a change, so setting the same value again
            // does nothing.
            postAvailable.addListener((obs, oldValue, newValue) -> {
                dataType.set(newValue ? ESpirometryDataType.PrePost : ESpirometryDataType.Pre);
            });

            // Guards sets of dataType from outside: for example setting Post while postAvailable
            // is false is at once overwritten with Pre. That reset re-enters this listener with
            // Pre, which passes the check, so it stops after one step.
            dataType.addListener((obs, oldValue, newValue) -> {
                if (newValue != ESpirometryDataType.Pre && !postAvailable.get()) {
                    dataType.set(ESpirometryDataType.Pre);
                }
            });

            // For example, a press on Pre selects Post, on Post selects PrePost, and on PrePost
            // selects Pre.
            setOnAction(event -> dataType.set(jumps.get(dataType.get())));
        }
    }

    public ObjectProperty<ESpirometryDataType> dataTypeProperty() {
        return dataType;
    }

    public BooleanProperty postAvailableProperty() {
        return postAvailable;
    }

}
