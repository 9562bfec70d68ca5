/*
 * Provides a toggle action that flips the interpretation algorithm between Normal and Athlete2017
 * on each click. It exposes the choice as a property and shows a football icon labelled with on or
 * off text.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public final class EtmSportAction extends ActivityAction
{

    public static final String KEY = "EtmSportAction";
    /**
     * Starts as Normal. Callers can observe or set it through interpretationAlgorithmProperty.
     */
    private final ObjectProperty<EInterpretationAlgorithm> algorithm =
            new SimpleObjectProperty<>( EInterpretationAlgorithm.Normal );

    public EtmSportAction()
    {
        super( KEY, I18N.translate( EtmSportAction.class, "EtmSportAction.Text" ), null );

        setEventHandler( aEvent -> updateInterpretationAlgorithm() );
        getStyleClass().add( "navigation-action" );

        // Both icons are built once. The on variant shows only while the value equals Athlete2017,
        // and any other value shows the off variant.
        graphicProperty().bind( Bindings.when( algorithm.isEqualTo( EInterpretationAlgorithm.Athlete2017 ) ).
                                then(
                                        new TextIcon( I18N.translate( EtmSportAction.class, "EtmSportAction.On.Text" ), ESchillerIcon.FOOTBALL ) ).
                                otherwise( new TextIcon( I18N.translate( EtmSportAction.class, "EtmSportAction.Off.Text" ),
                                                         ESchillerIcon.FOOTBALL ) ) );
    }

    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty()
    {
        return algorithm;
    }

    private void updateInterpretationAlgorithm()
    {
        // Only Normal switches to Athlete2017. Any other value, including null or one set from
        // outside, switches back to Normal.
        algorithm.set( algorithm.get() == EInterpretationAlgorithm.Normal ? EInterpretationAlgorithm.Athlete2017 :
                       EInterpretationAlgorithm.Normal );
    }

}
