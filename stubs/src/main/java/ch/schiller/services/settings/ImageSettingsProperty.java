package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

// Replacement for the missing library type ch.schiller.services.settings.ImageSettingsProperty, written from its
// callers: an image setting (stored as Base64 PNG) with the largest size it is shown at.
public class ImageSettingsProperty extends SettingsPropertyBase<Image>
{
    private final double maxWidth;
    private final double maxHeight;

    public ImageSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final Image defaultValue, final double maxWidth, final double maxHeight)
    {
        super(level, provider, keyName, restart, defaultValue);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        init();
    }

    public double getMaxWidth()
    {
        return maxWidth;
    }

    public double getMaxHeight()
    {
        return maxHeight;
    }

    @Override
    public String convertToString(final Image value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(SwingFXUtils.fromFXImage(value, null), "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
        catch (final IOException e)
        {
            throw new IllegalStateException("Cannot store image setting " + getKeyName(), e);
        }
    }

    @Override
    public Image convertToObject(final String value)
    {
        if (value == null || value.isBlank())
        {
            return null;
        }
        try
        {
            return new Image(new ByteArrayInputStream(Base64.getDecoder().decode(value.trim())));
        }
        catch (final IllegalArgumentException e)
        {
            return null;
        }
    }
}
