package ch.schiller.recording.ui.acquire;

import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.recording.ui.EViewLayout;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.recording.ui.acquire.AbstractOnlineView, written from its callers: a
// recorder view with its header on top, the online ECG in a content box (to which subclasses add tool bars and panes),
// and optional nodes left, right and below. The ECG is shown while the view is displayed, in the layout, amplitude,
// speed and lead order set here, with the lead configuration of the data devices.
public abstract class AbstractOnlineView extends ActivityView<BorderPane>
{
    private final IRecorderHeader header;
    private final boolean bottomBelowContent;
    private final boolean showSignalQuality;
    private final OnlineEcgView onlineEcgView = new OnlineEcgView();
    private final HBox contentBox = new HBox(onlineEcgView);
    private final ObjectProperty<EViewLayout> layout = new SimpleObjectProperty<>(EViewLayout._2x6);
    private final ObjectProperty<EWaveWidgetAmplitude> amplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> speed = new SimpleObjectProperty<>();
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObjectProperty<EElectrodeCodingSchema> codingSchema = new SimpleObjectProperty<>();
    private final ObjectProperty<Color> goodColor = new SimpleObjectProperty<>(Color.BLACK);
    private final ObjectProperty<Color> mediumColor = new SimpleObjectProperty<>(Color.ORANGE);
    private final ObjectProperty<Color> badColor = new SimpleObjectProperty<>(Color.RED);
    private final ObjectProperty<Node> leftNode = new SimpleObjectProperty<>();
    private final ObjectProperty<Node> rightNode = new SimpleObjectProperty<>();
    private final ObjectProperty<Node> bottomNode = new SimpleObjectProperty<>();

    protected AbstractOnlineView(Navigator navigator, ViewType viewType, Node graphic, IRecorderHeader header)
    {
        this(navigator, viewType, graphic, header, false, true);
    }

    /**
     * @param bottomBelowContent whether the bottom node spans the whole width below the side nodes, instead of only the
     *        content
     * @param showSignalQuality whether the curves take the colour of good signal quality
     */
    protected AbstractOnlineView(Navigator navigator, ViewType viewType, Node graphic, IRecorderHeader header, boolean bottomBelowContent,
        boolean showSignalQuality)
    {
        super(navigator, viewType, graphic);
        this.header = header;
        this.bottomBelowContent = bottomBelowContent;
        this.showSignalQuality = showSignalQuality;
        HBox.setHgrow(onlineEcgView, Priority.ALWAYS);
        onlineEcgView.setMaxWidth(Double.MAX_VALUE);
        onlineEcgView.layoutProperty().bind(layout);
        onlineEcgView.leadOrderProperty().bind(leadOrder);
        onlineEcgView.mmPerYProperty().bind(Bindings.createDoubleBinding(() -> amplitude.get() == null ? 10 : amplitude.get().getAmplitude(),
            amplitude));
        onlineEcgView.mmPerSecondProperty().bind(Bindings.createDoubleBinding(() -> speed.get() == null ? 25 : speed.get().getSpeed(), speed));
    }

    /** Builds the content of the view once, when it is first shown. */
    protected abstract void initialize();

    @Override
    protected BorderPane onCreate()
    {
        final BorderPane root = new BorderPane();
        root.getStyleClass().add("online-view");
        final BorderPane inner = new BorderPane(contentBox);
        if (header != null)
        {
            root.setTop(header.getNode());
        }
        root.setCenter(inner);
        inner.leftProperty().bind(leftNode);
        inner.rightProperty().bind(rightNode);
        if (bottomBelowContent)
        {
            root.bottomProperty().bind(bottomNode);
        }
        else
        {
            inner.bottomProperty().bind(bottomNode);
        }
        initialize();
        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        onlineEcgView.leadConfigurationProperty().bind(DataDevices.getInstance().fxLeadConfigurationProperty());
        if (showSignalQuality && !onlineEcgView.leadColorProperty().isBound())
        {
            onlineEcgView.leadColorProperty().bind(goodColor);
        }
        onlineEcgView.reset();
        onlineEcgView.start();
        onlineEcgView.onResume();
        DataDevices.getInstance().addVisualisationListener(onlineEcgView.getSampleListener());
    }

    @Override
    public void onPause()
    {
        DataDevices.getInstance().removeVisualisationListener(onlineEcgView.getSampleListener());
        onlineEcgView.onPause();
        onlineEcgView.stop();
        onlineEcgView.leadConfigurationProperty().unbind();
        super.onPause();
    }

    public OnlineEcgView getOnlineEcgView()
    {
        return onlineEcgView;
    }

    /** The row holding the online ECG; subclasses add their tool bars and panes before or after it. */
    public HBox getContentBox()
    {
        return contentBox;
    }

    public IRecorderHeader getHeader()
    {
        return header;
    }

    public ObjectProperty<EViewLayout> layoutProperty()
    {
        return layout;
    }

    public ObjectProperty<EWaveWidgetAmplitude> amplitudeProperty()
    {
        return amplitude;
    }

    public ObjectProperty<EWaveWidgetSpeed> speedProperty()
    {
        return speed;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public ObjectProperty<EElectrodeCodingSchema> codingSchemaProperty()
    {
        return codingSchema;
    }

    /** Curve colour for a good signal. */
    public ObjectProperty<Color> goodColorProperty()
    {
        return goodColor;
    }

    /** Curve colour for a signal of medium quality. */
    public ObjectProperty<Color> mediumColorProperty()
    {
        return mediumColor;
    }

    /** Curve colour for a bad signal. */
    public ObjectProperty<Color> badColorProperty()
    {
        return badColor;
    }

    public ObjectProperty<Node> leftNodeProperty()
    {
        return leftNode;
    }

    public ObjectProperty<Node> rightNodeProperty()
    {
        return rightNode;
    }

    public ObjectProperty<Node> bottomNodeProperty()
    {
        return bottomNode;
    }
}
