/*
 * Shows one PDF recording file at a time as a rendered page image inside a pannable scroll pane,
 * with a toolbar for paging, zooming, fitting, rotating, storing and printing. Choosing a file in
 * the SelectPdfTool sidebar queues loadPdf on the FX thread. loadPdf opens the document with
 * PDFBox, resets to page one at 100% and calls renderPage. currentPage, pageCount and scaling are
 * shared observable state: toolbar actions change them and call renderPage, and button disabled
 * states and labels are bound to them. Pausing the activity empties the file list and closes any
 * open document.
 */
package ch.schiller.semaft.recording.analyze.pdf;

import ch.schiller.commons.fx.ImageUtils;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.PrintPdfFileService;
import ch.schiller.semaft.base.services.StorePdfFileService;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <tt>PdfView</tt> is the activity for displaying PDF documents.
 */
public class PdfView<DataModelType extends IPatientModel & IVisitModel & IRecordingModel> extends ActivityView {

    private static final Logger LOG = LoggerFactory.getLogger(PdfView.class);

    private final SelectPdfTool pdfSelectionTool;
    private final ScrollPane scrollPane = new ScrollPane();
    private final ImageView viewer = new ImageView();
    /**
     * document and renderer are set together in loadPdf and cleared together in closeDocument, so
     * renderer is non-null only while a document is open.
     */
    private PDDocument document;
    private PDFRenderer renderer;
    /**
     * 1-based number of the shown page, or 0 while no document with pages is loaded; pageCount is
     * 0 in the same case, so the label then reads 0 / 0.
     */
    private final IntegerProperty currentPage = new SimpleIntegerProperty();
    private final IntegerProperty pageCount = new SimpleIntegerProperty();
    /**
     * Render scale factor, shown as a percentage where 1.0 is 100%; every zoom path sets it
     * through setScalingInPercent.
     */
    private final FloatProperty scaling = new SimpleFloatProperty();
    /**
     * Degrees applied to the ImageView only, so rotating turns the already rendered image without
     * re-rendering it; rotate keeps the value in 0 to 359.
     */
    private final IntegerProperty rotation = new SimpleIntegerProperty();
    private final DataModelType dataModel;

    private static final int MIN_ZOOM_LEVEL = 50;
    private static final int DEFAULT_ZOOM_LEVEL = 100;
    private static final int MAX_ZOOM_LEVEL = 400;

    private final StorePdfFileService pdfService = new StorePdfFileService();
    private final PrintPdfFileService printService = new PrintPdfFileService();

    /**
     * Ascending steps used by zoomIn and zoomOut; the first and last entries equal MIN_ZOOM_LEVEL
     * and MAX_ZOOM_LEVEL, which the neighbour lookups below rely on.
     */
    private static final List<Integer> ZOOM_LEVELS = Arrays.asList(50, 75, 100, 125, 150, 200, 400);

    public PdfView(ViewType viewType, Navigator navigator, DataModelType dataModel) {
        super(navigator, viewType, ESchillerIcon.PAPERCLIP.createIconLabel());
        this.dataModel = dataModel;
        this.pdfSelectionTool = new SelectPdfTool();
        // Any selection change, including to null, queues loadPdf on the FX application thread
        // instead of loading inside the change notification.
        pdfSelectionTool.selectedPdfFileProperty().addListener(
                (ChangeListener<RecordingFile>) (observable, oldFile, newFile) -> Platform.runLater(() -> loadPdf(newFile)));
    }

    @Override
    protected Region onCreate() {
        // create and add viewer panel
        viewer.rotateProperty().bind(rotation);
        viewer.setCursor(Cursor.OPEN_HAND);
        // Only Ctrl plus wheel is handled here; other wheel events are left for the scroll pane to
        // scroll.
        viewer.addEventHandler(ScrollEvent.SCROLL, event -> scroll(event));
        // A closed hand while the mouse is pressed matches the drag panning enabled on the scroll
        // pane below.
        viewer.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> viewer.setCursor(Cursor.CLOSED_HAND));
        viewer.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> viewer.setCursor(Cursor.OPEN_HAND));
        scrollPane.setPannable(true);

        final StackPane viewerPane = new StackPane(viewer);
        viewerPane.getStyleClass().add("viewer-pane");
        // Keeping the pane at least as large as the viewport lets the StackPane center a page that
        // is smaller than the visible area.
        viewerPane.minWidthProperty().bind(Bindings.createDoubleBinding(() -> scrollPane.getViewportBounds().getWidth(), scrollPane.viewportBoundsProperty()));
        viewerPane.minHeightProperty().bind(Bindings.createDoubleBinding(() -> scrollPane.getViewportBounds().getHeight(), scrollPane.viewportBoundsProperty()));
        scrollPane.setContent(viewerPane);

        BorderPane contentPane = new BorderPane(scrollPane);
        contentPane.setId("PdfViewPane");
        contentPane.getStyleClass().add("pdf-view");
        contentPane.setLeft(new VBox(pdfSelectionTool));
        contentPane.setBottom(createToolBox());

        // Feeds the selection tool's list from the data model's PDF files through the inherited
        // helper; each change to that list rebuilds the menu and selects its first file.
        bindContentWhenDisplayed(pdfSelectionTool.getPdfFiles(), dataModel.getPdfFiles());
        return contentPane;
    }

    @Override
    public void onPause() {
        // closeDocument runs in finally, so the PDF is released even if the superclass pause or
        // the clearing throws.
        try {
            super.onPause();
            // Clearing the list resets the tool's selection to null, which also queues
            // loadPdf(null).
            pdfSelectionTool.getPdfFiles().clear();
        } finally {
            closeDocument();
        }
    }

    private HBox createToolBox() {
        final Button firstPageButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.FIRST_PAGE));
        firstPageButton.setId("FirstPageButton");
        firstPageButton.setOnAction(event -> {
            currentPage.set(1);
            renderPage();
        });
        // The first and previous buttons are disabled through bindings rather than checks in the
        // handlers, which keeps currentPage from going below 1.
        firstPageButton.disableProperty().bind(currentPage.lessThanOrEqualTo(1));

        final Button previousPageButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ANGLE_LEFT));
        previousPageButton.setId("PreviousPageButton");
        previousPageButton.setOnAction(event -> {
            currentPage.set(currentPage.get() - 1);
            renderPage();
        });
        previousPageButton.disableProperty().bind(currentPage.lessThanOrEqualTo(1));

        final Label currentPageLabel = new Label();
        currentPageLabel.setId("CurrentPageLabel");
        currentPageLabel.textProperty().bind(Bindings.format("%d / %d", currentPage, pageCount));

        final Button nextPageButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ANGLE_RIGHT));
        nextPageButton.setId("NextPageButton");
        nextPageButton.setOnAction(event -> {
            currentPage.set(currentPage.get() + 1);
            renderPage();
        });
        // Equality with pageCount disables forward moves on the last page and also while both are
        // 0 with nothing loaded.
        nextPageButton.disableProperty().bind(currentPage.isEqualTo(pageCount));

        final Button lastPageButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.LAST_PAGE));
        lastPageButton.setId("LastPageButton");
        lastPageButton.setOnAction(event -> {
            currentPage.set(pageCount.get());
            renderPage();
        });
        lastPageButton.disableProperty().bind(currentPage.isEqualTo(pageCount));

        final Button rotateLeftButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ROTATE_LEFT));
        rotateLeftButton.setId("RotateLeftButton");
        rotateLeftButton.setOnAction(event -> rotate(-90));

        final Button rotateRightButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.ROTATE_RIGHT));
        rotateRightButton.setId("RotateRightButton");
        rotateRightButton.setOnAction(event -> rotate(90));

        final Button zoomInButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS_CIRCLE));
        zoomInButton.setId("ZoomInButton");
        zoomInButton.setOnAction(event -> zoomIn());
        // Compares scaling times 100 with the limit; 4.0 and 0.5 are exact in float, so the
        // buttons disable at exactly 400% and 50%.
        zoomInButton.disableProperty().bind(scaling.multiply(100).isEqualTo(MAX_ZOOM_LEVEL));

        final Label currentZoomLabel = new Label();
        currentZoomLabel.setId("CurrentZoomLabel");
        // Shows the factor as a whole percentage, e.g. 1.25 as 125%.
        currentZoomLabel.textProperty().bind(Bindings.format("%.0f%%", Bindings.multiply(100, scaling)));

        final Button zoomOutButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.MINUS_CIRCLE));
        zoomOutButton.setId("ZoomOutButton");
        zoomOutButton.setOnAction(event -> zoomOut());
        zoomOutButton.disableProperty().bind(scaling.multiply(100).isEqualTo(MIN_ZOOM_LEVEL));

        final Button fitToWidthButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.DOCUMENT_FIT_H));
        fitToWidthButton.setId("FitToWidthButton");
        fitToWidthButton.setOnAction(event -> fitToWidth());

        final Button fitToHeightButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.DOCUMENT_FIT_V));
        fitToHeightButton.setId("FitToHeightButton");
        fitToHeightButton.setOnAction(event -> fitToHeight());

        final Button storeButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
        storeButton.setId("StoreButton");
        // Stores the file chosen in the sidebar, not the rendered document.
        storeButton.setOnAction(event -> pdfService.store(pdfSelectionTool.selectedPdfFileProperty().get()));
        storeButton.disableProperty().bind(pdfService.runningProperty());

        final Button printButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PRINT));
        printButton.setId("PrintButton");
        // Passes the open PDFBox document along with patient, visit and recording values read from
        // the data model at click time.
        printButton.setOnAction(event -> printService.print(dataModel.patientIdProperty().get(), dataModel.visitIdProperty().get(),
                dataModel.recordingUUIDProperty().get(), dataModel.recordingTypeProperty().get(), dataModel.recordingStartTimeProperty().get(),
                Collections.singletonList(document)));
        printButton.disableProperty().bind(printService.runningProperty());

        final HBox toolBox = new HBox(firstPageButton, previousPageButton, currentPageLabel, nextPageButton, lastPageButton,
                createGapPane(), zoomOutButton, currentZoomLabel, zoomInButton,
                createGapPane(), fitToWidthButton, fitToHeightButton,
                createGapPane(), rotateRightButton, rotateLeftButton,
                createGapPane(), storeButton, printButton);

        toolBox.getStyleClass().add("tool-box");
        return toolBox;
    }

    private Pane createGapPane() {
        Pane pane = new Pane();
        pane.getStyleClass().add("gap-pane");
        return pane;
    }

    /**
     * A failed close is only logged; the fields are still cleared and the image removed, so later
     * calls see no document.
     */
    private void closeDocument() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ex) {
                LOG.error("PDF could not be closed", ex);
            }
            viewer.setImage(null);
            document = null;
            renderer = null;
        }
    }

    private void loadPdf(RecordingFile pdfFile) {
        // Resetting before the null check means a null file or a failed load leaves the view empty
        // with both counters at 0.
        closeDocument();
        currentPage.set(0);
        pageCount.set(0);

        if (pdfFile == null) {
            return;
        }

        // Resolves the recording file to a local path through the storage manager service.
        final Path pathToPdf = SemaFTServiceLocator.getService(IStorageManager.class).getLocalStoragePath(pdfFile);
        try {
            document = PDDocument.load(pathToPdf.toFile());
            renderer = new PDFRenderer(document);

            pageCount.set(document.getNumberOfPages());
            // A document with zero pages stays open, but nothing is rendered and both counters
            // stay at 0.
            if (pageCount.get() > 0) {
                currentPage.set(1);
                setScalingInPercent(DEFAULT_ZOOM_LEVEL);
                renderPage();
            }
        } catch (IOException ex) {
            // When loading throws, document and renderer stay null, so renderPage and
            // closeDocument do nothing for this file.
            LOG.error("Failed to open pdf file: " + pathToPdf, ex);
        }
    }

    /**
     * currentPage is 1-based, and PDFBox page indices are 0-based, hence the -1 below. A scale of
     * 1.0 renders at 72 dpi. A document without pages has nothing to render.
     */
    private void renderPage() {
        // Returns without rendering when no document is open or it has no pages, so toolbar
        // actions before a load only change the properties.
        if (renderer == null || pageCount.get() == 0) {
            return;
        }
        // The button bindings keep currentPage within 1 to pageCount, so a larger value means the
        // state is inconsistent rather than a user choice.
        if (currentPage.get() > pageCount.get()) {
            throw new IllegalStateException("Invalid page index");
        }

        try {
            // Renders at the current scaling, so the image's pixel size grows with zoom;
            // fitToWidth and fitToHeight rely on that size.
            final BufferedImage image = renderer.renderImage(currentPage.get() - 1, scaling.get(), ImageType.RGB);
            viewer.setImage(ImageUtils.toFXImage(image, null));

        } catch (IOException ex) {
            // On failure the previously shown image stays in the viewer.
            LOG.error("Failed to load page " + currentPage.get(), ex);
        }
    }

    private void rotate(int valueChange) {
        // Java's % keeps the sign of the left operand: turning left from 0 gives -90, which the
        // next step shifts to 270.
        int newRotation = (rotation.get() + valueChange) % 360;
        if (newRotation < 0) {
            newRotation += 360;
        }
        rotation.set(newRotation);
    }

    private void zoomIn() {
        setScalingInPercent(getUpperZoomLevel());
        renderPage();
    }

    private void zoomOut() {
        setScalingInPercent(getLowerZoomLevel());
        renderPage();
    }

    private int getCurrentZoomInPercent() {
        // Truncates toward zero; the zoom lookups compare this integer with the exact list
        // entries.
        return (int) (scaling.get() * 100);
    }

    private int getUpperZoomLevel() {
        final int currentZoom = getCurrentZoomInPercent();
        // This guard is needed because 400 is the last list entry, where the index plus one would
        // run past the end.
        if (currentZoom == MAX_ZOOM_LEVEL) {
            return MAX_ZOOM_LEVEL;
        }

        // An exact match steps to the next entry, e.g. 100 to 125.
        int currentIndex = ZOOM_LEVELS.indexOf(currentZoom);
        if (currentIndex != -1) {
            return ZOOM_LEVELS.get(currentIndex + 1);
        }

        // A value between entries, as fitting can leave, moves to the first larger entry, e.g. 145
        // to 150; a value above every entry falls through to DEFAULT_ZOOM_LEVEL.
        for (final int zoomLevel : ZOOM_LEVELS) {
            if (currentZoom < zoomLevel) {
                return zoomLevel;
            }
        }
        return DEFAULT_ZOOM_LEVEL;
    }

    private int getLowerZoomLevel() {
        final int currentZoom = getCurrentZoomInPercent();
        // This guard is needed because 50 sits at index 0, where the index minus one would be -1.
        if (currentZoom == MIN_ZOOM_LEVEL) {
            return MIN_ZOOM_LEVEL;
        }

        int currentIndex = ZOOM_LEVELS.indexOf(currentZoom);
        if (currentIndex != -1) {
            return ZOOM_LEVELS.get(currentIndex - 1);
        }

        // Scans downward for the largest entry below the current value, e.g. 145 to 125; a value
        // below 50 matches nothing and yields DEFAULT_ZOOM_LEVEL.
        for (int idx = ZOOM_LEVELS.size() - 1; idx >= 0; idx--) {
            final int zoomLevel = ZOOM_LEVELS.get(idx);
            if (currentZoom > zoomLevel) {
                return zoomLevel;
            }
        }
        return DEFAULT_ZOOM_LEVEL;
    }

    private void fitToWidth() {
        if (viewer.getImage() == null) {
            return;
        }
        // Scales the current percent by the ratio of scroll pane width to rendered image width,
        // then subtracts 5: at 100% with a 900 wide pane and a 600 wide image, 100 * 900 / 600 =
        // 150, giving 145%. The result is not limited to the zoom range.
        setScalingInPercent((int) (getCurrentZoomInPercent() * scrollPane.getWidth() / viewer.getImage().getWidth()) - 5);
        renderPage();
    }

    private void fitToHeight() {
        if (viewer.getImage() == null) {
            return;
        }
        // Same ratio using heights, minus 1: at 100% with a 700 high pane and an 800 high image,
        // 87.5 truncates to 87, giving 86%.
        setScalingInPercent((int) (getCurrentZoomInPercent() * scrollPane.getHeight() / viewer.getImage().getHeight()) - 1);
        renderPage();
    }

    private void setScalingInPercent(int percent) {
        // Converts an integer percent to the factor, e.g. 145 becomes 1.45.
        scaling.set(percent / 100f);
    }

    private void scroll(ScrollEvent event) {
        if (event.isControlDown()) {
            // A positive delta, an upward wheel movement, zooms in; zero or negative zooms out.
            if (event.getDeltaY() > 0) {
                zoomIn();
            } else {
                zoomOut();
            }
            // Consuming the event keeps the zoom gesture from also scrolling the pane.
            event.consume();
        }
    }
}
