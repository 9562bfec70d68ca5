/*
 * Shows an undecorated dialog holding an optional error line followed by a grid of every start
 * option and its help text, closed with a single OK button. CommandLineParser opens it with a null
 * message for plain help and with the exception message after a failure. The stylesheet supplies
 * the error-label, error-vbox and help-grid style classes used here.
 */
package ch.schiller.semaft.activity.parameterstart;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.StageStyle;

public class ParamStartHelpDialog extends Dialog<ButtonType> {

    public ParamStartHelpDialog(String message) {
        initStyle(StageStyle.UNDECORATED);
        setHeaderText("Parameter start help");
        setGraphic(new ImageView(ParamStartHelpDialog.class.getResource("/org/controlsfx/dialog/dialog-information.png").toExternalForm()));
        getDialogPane().getStylesheets().add("/styles/param_start_help_dialog.css");

        Label errorLabel = new Label("Error: " + message);
        errorLabel.getStyleClass().add("error-label");
        // With a null message the label is hidden, so the "Error: null" text it still contains is
        // not shown.
        errorLabel.setVisible(message != null);

        VBox error = new VBox();
        error.getStyleClass().add("error-vbox");
        error.getChildren().addAll(errorLabel, createOptionsGrid());

        getDialogPane().setContent(error);
        getDialogPane().getButtonTypes().add(ButtonType.OK);
    }

    private Node createOptionsGrid() {
        GridPane grid = new GridPane();
        grid.getStyleClass().add("help-grid");

        // rowIdx grows only for rows actually added, so skipping Help and H leaves no empty grid
        // rows, and the legacy entries appear after the new-style ones.
        int rowIdx = 0;
        for (EParameter parameter : EParameter.values()) {
            if (parameter != EParameter.Help && parameter != EParameter.H) {
                grid.addRow(rowIdx, new Label(parameter.getArgumentName()), new Label(parameter.getHelp()));
                rowIdx++;
            }
        }

        return grid;
    }
}
