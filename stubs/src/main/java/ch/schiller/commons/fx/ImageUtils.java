package ch.schiller.commons.fx;

import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

// Replacement for the missing library type ch.schiller.commons.fx.ImageUtils, written from its callers.
public final class ImageUtils
{
    private ImageUtils()
    {
    }

    /** The AWT image as a JavaFX image, written into the given image where it fits. */
    public static Image toFXImage(final BufferedImage image, final WritableImage target)
    {
        return image == null ? null : SwingFXUtils.toFXImage(image, target);
    }
}
