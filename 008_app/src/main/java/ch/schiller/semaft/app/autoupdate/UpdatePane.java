/*
 * Lays out a manifest's name, id and creation date as caption and value pairs in two columns that
 * both grow. Below them, a progress bar and a status label span all columns and are bound to the
 * download service, so they show progress only while it runs.
 */
package ch.schiller.semaft.app.autoupdate;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.update.DownloadUpdateFilesService;
import ch.schiller.updater.model.manifest.Manifest;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * {@link Node} showing the update's version details and download progress.
 */
public class UpdatePane extends GridPane {

    public UpdatePane(DownloadUpdateFilesService downloadService, Manifest manifest) {
        this.getStyleClass().add("update-pane");

        final Label nameCaption = new Label(I18N.translate(UpdatePane.class, "UpdatePane.Name"));
        final Label idCaption = new Label(I18N.translate(UpdatePane.class, "UpdatePane.Id"));
        final Label dateCaption = new Label(I18N.translate(UpdatePane.class, "UpdatePane.Date"));

        final Label nameLabel = new Label(manifest.getVersion());
        final Label idLabel = new Label(String.valueOf(manifest.getVersionId()));
        // The creation time is formatted with the regional date and time formats.
        final Label dateLabel = new Label(new ZonedAsLocalDateTimeConverter(false, SemaRegionalSettings.DATE_FORMAT,
                SemaRegionalSettings.TIME_FORMAT).toString(manifest.getCreated()));

        final ProgressBar downloadProgress = new ProgressBar();
        downloadProgress.progressProperty().bind(downloadService.progressProperty());
        // Only visibility is bound, so the bar keeps its space in the grid while hidden.
        downloadProgress.visibleProperty().bind(downloadService.runningProperty());
        // Removes the preferred-width cap so the bar can stretch across the spanned columns.
        downloadProgress.setMaxWidth(Integer.MAX_VALUE);

        final Label downloadStatus = new Label(I18N.translate(UpdatePane.class, "UpdatePane.Downloading"));
        downloadStatus.visibleProperty().bind(downloadService.runningProperty());
        downloadStatus.setMaxWidth(Integer.MAX_VALUE);

        ColumnConstraints column0 = new ColumnConstraints();
        column0.setHgrow(Priority.ALWAYS);
        column0.setFillWidth(true);
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setHgrow(Priority.ALWAYS);
        column1.setFillWidth(true);
        this.getColumnConstraints().addAll(column0, column1);

        addRow(0, nameCaption, nameLabel);
        addRow(1, idCaption, idLabel);
        addRow(2, dateCaption, dateLabel);

        // A column span of Integer.MAX_VALUE, equal to GridPane.REMAINING, covers every column
        // from column 0 on.
        add(downloadProgress, 0, 3, Integer.MAX_VALUE, 1);
        add(downloadStatus, 0, 4, Integer.MAX_VALUE, 1);
    }
}
