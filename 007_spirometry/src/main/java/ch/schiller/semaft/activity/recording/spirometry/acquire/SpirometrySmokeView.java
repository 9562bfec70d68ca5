/*
 * Builds the smoking-history form of the spirometry recorder and keeps its controls in step with
 * SpirometryRecorderModel. onCreate lays out a five-row grid (status, intensity, smoking years
 * with the pack-years result, non-smoking years, remarks) inside a vertical scroll pane. It ties
 * the choice box, the remarks, the pack-years text and the editability flags to the model through
 * the base-class binding helpers. The three numeric fields are linked to the model only between
 * onResume and onPause, so onCreate must have run first, and each resume must be followed by a
 * pause before the next one.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.fx.components.LengthLimitedTextArea;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.NumberValidator;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.converter.IntegerConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.geometry.VPos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.converter.DoubleStringConverter;

import org.controlsfx.validation.ValidationSupport;

public final class SpirometrySmokeView extends ActivityView {
    private final SpirometryRecorderModel dataModel;
    /**
     * Kept as fields rather than locals because onResume and onPause reach them after onCreate;
     * they stay null until onCreate has run.
     */
    private NumberTextField intensityField;
    private NumberTextField smokingYearsField;
    private NumberTextField nonSmokingYearsField;

    public SpirometrySmokeView(Navigator navigator, SpirometryRecorderModel dataModel) {
        super(navigator, ESpirometryRecorderViews.SmokeDetail, ESchillerIcon.SMOKING.createIconLabel());
        this.dataModel = dataModel;
    }

    /**
     * The suppression covers the rowIdx++ arguments passed to addRow below.
     */
    @SuppressWarnings("ValueOfIncrementOrDecrementUsed")
    @Override
    protected Region onCreate() {
        // One ValidationSupport is shared by all three number fields, so their validation state is
        // tracked together.
        ValidationSupport validationSupport = new ValidationSupport();

        EnumChoiceBox<ESmokingStatus> smokerBox = new EnumChoiceBox<>(ESmokingStatus.class, false, null,
                                                                      ESmokingStatus.Unknown);
        smokerBox.setId("SmokerChoiceBox");
        // Two-way link: choosing a status writes it to the model, and a model change updates the
        // box.
        bindBidirectionalWhenDisplayed(smokerBox.valueProperty(), dataModel.smokingStatusProperty());
        // Integer.MAX_VALUE is the GridPane value for spanning all remaining columns, so the box
        // covers both the field column and the unit column.
        GridPane.setColumnSpan(smokerBox, Integer.MAX_VALUE);

        intensityField = new NumberTextField(validationSupport, false, 5);
        intensityField.setId("IntensityTextField");
        // Intensity is editable only while the status is FormerSmoker or Smoker; for any other
        // status the field turns read-only but keeps its text.
        this.<Boolean>bindWhenDisplayed(intensityField.editableProperty(),
                                        dataModel.smokingStatusProperty().isEqualTo(ESmokingStatus.FormerSmoker).or(dataModel.smokingStatusProperty().isEqualTo(ESmokingStatus.Smoker)));

        smokingYearsField = new NumberTextField(validationSupport, 5, new NumberValidator(false, 0, 100, 1));
        smokingYearsField.setId("SmokingYearsTextField");
        // Same rule as intensity: smoking years can be edited only for FormerSmoker or Smoker.
        this.<Boolean>bindWhenDisplayed(smokingYearsField.editableProperty(),
                                        dataModel.smokingStatusProperty().isEqualTo(ESmokingStatus.FormerSmoker).or(dataModel.smokingStatusProperty().isEqualTo(ESmokingStatus.Smoker)));

        Label packYearsLabel = new Label();
        packYearsLabel.setId("PackYearsLabel");
        // Shows the model's pack-years binding as read-only text; nothing in this form writes to
        // it directly.
        bindWhenDisplayed(packYearsLabel.textProperty(), dataModel.packYearsBinding());
        // The translated caption is the label text and the value label is its graphic, which
        // setContentDisplay places to the right.
        Label packYearsLabelWrapper = new Label(I18N.translate(SpirometrySmokeView.class,
                                                               "SpirometrySmokeView.PackYears.Text"), packYearsLabel);
        packYearsLabelWrapper.setContentDisplay(ContentDisplay.RIGHT);

        nonSmokingYearsField = new NumberTextField(validationSupport, 5, new NumberValidator(false, 0, 100, 1));
        nonSmokingYearsField.setId("NonSmokingYearsTextField");
        // Non-smoking years apply only to a FormerSmoker, so for Smoker this field is read-only
        // while the two fields above stay editable.
        this.<Boolean>bindWhenDisplayed(nonSmokingYearsField.editableProperty(),
                                        dataModel.smokingStatusProperty().isEqualTo(ESmokingStatus.FormerSmoker));
        GridPane.setColumnSpan(nonSmokingYearsField, Integer.MAX_VALUE);

        Label remarksLabel = new Label(I18N.translate(SpirometrySmokeView.class,
                                                      "SpirometrySmokeView.Remarks.Text"));
        GridPane.setValignment(remarksLabel, VPos.TOP);

        // The component is built with 1024 and wraps long text instead of scrolling sideways; its
        // text is linked both ways to the model's recording comment.
        TextArea remarksArea = new LengthLimitedTextArea(1024);
        remarksArea.setId("RemarkTextArea");
        remarksArea.setWrapText(true);
        bindBidirectionalWhenDisplayed(remarksArea.textProperty(), dataModel.recordingCommentProperty());
        GridPane.setColumnSpan(remarksArea, Integer.MAX_VALUE);

        GridPane view = new GridPane();
        view.getStyleClass().add("spirometry-smoke-view");
        // Column 0 holds captions, column 1 holds the inputs and is the only one that grows, and
        // column 2 holds unit text such as cigarettes per day or the pack-years result.
        view.getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER),
                                           UIUtils.newColConstraint(Priority.ALWAYS),
                                           UIUtils.newColConstraint(Priority.NEVER));

        // rowIdx is incremented after each use, so rows 0 to 3 are filled in order and the remarks
        // row lands on 4 without a further increment.
        int rowIdx = 0;
        view.addRow(rowIdx++, new Label(I18N.translate(SpirometrySmokeView.class,
                                                       "SpirometrySmokeView.Smoker.Text")), smokerBox);
        view.addRow(rowIdx++, new Label(I18N.translate(SpirometrySmokeView.class,
                                                       "SpirometrySmokeView.Intensity.Text")), intensityField,
                    new Label(I18N.translate(SpirometrySmokeView.class,
                                             "SpirometrySmokeView.CigsPerDay.Text")));
        view.addRow(rowIdx++, new Label(I18N.translate(SpirometrySmokeView.class,
                                                       "SpirometrySmokeView.YearsSmoking.Text")), smokingYearsField,
                    packYearsLabelWrapper);
        view.addRow(rowIdx++, new Label(I18N.translate(SpirometrySmokeView.class,
                                                       "SpirometrySmokeView.YearsNonSmoking.Text")),
                    nonSmokingYearsField);
        view.addRow(rowIdx, remarksLabel, remarksArea);

        // Horizontal scrolling is off and the grid is fitted to the viewport, so the growing
        // middle column takes up extra width and only a vertical bar appears when the form is
        // taller than the view.
        ScrollPane pane = new ScrollPane(view);
        pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        pane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        pane.setFitToHeight(true);
        pane.setFitToWidth(true);

        return pane;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding with a converter first copies the model value into the text and then keeps both
        // sides in step; intensity is converted as an integer, the two year fields as doubles.
        intensityField.validatedTextProperty().bindBidirectional(this.dataModel.smokingIntensityProperty(),
                                                                 new IntegerConverter(false));
        smokingYearsField.validatedTextProperty().bindBidirectional(this.dataModel.smokingYearsProperty(),
                                                                    new DoubleStringConverter());
        nonSmokingYearsField.validatedTextProperty().bindBidirectional(this.dataModel.nonSmokingYearsProperty(),
                                                                       new DoubleStringConverter());
    }

    @Override
    public void onPause() {
        // These unbind calls mirror onResume one for one and run before super.onPause; leaving one
        // out would keep that field tied to the model while hidden and add a second binding on the
        // next resume.
        intensityField.validatedTextProperty().unbindBidirectional(this.dataModel.smokingIntensityProperty());
        smokingYearsField.validatedTextProperty().unbindBidirectional(this.dataModel.smokingYearsProperty());
        nonSmokingYearsField.validatedTextProperty().unbindBidirectional(this.dataModel.nonSmokingYearsProperty());

        super.onPause();
    }

}
