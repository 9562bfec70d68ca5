package ch.schiller.commons.fx;

// Stand-in for the missing library type ch.schiller.commons.fx.ImageUtils, written from its callers.
public class ImageUtils {
}
