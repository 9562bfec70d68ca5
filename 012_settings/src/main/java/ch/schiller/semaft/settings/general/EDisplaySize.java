/*
 * Lists three display sizes, each fixing four font sizes from large to tiny plus a pair of
 * stylesheet resource paths for a light and a dark look. The font sizes are pixel values that
 * FontSettings converts to millimetres.
 */
package ch.schiller.semaft.settings.general;

public enum EDisplaySize {

    Small(18, 14, 11, 9, "/styles/small_light.css", "/styles/small_dark.css"),
    Normal(24, 18, 14, 12, "/styles/normal_light.css", "/styles/normal_dark.css"),
    Large(30, 22, 17, 15, "/styles/large_light.css", "/styles/large_dark.css");




    private final float largeFontSize;
    private final float normalFontSize;
    private final float smallFontSize;
    private final float tinyFontSize;
    private final String lightCss;
    private final String darkCss;


    /**
     * Arguments go large, normal, small, tiny, then the light and dark CSS paths; for Normal that
     * is 24, 18, 14 and 12.
     */
    EDisplaySize(float largeFontSize,
                 float normalFontSize,
                 float smallFontSize,
                 float tinyFontSize,
                 String lightCss,
                 String darkCss) {
        this.largeFontSize = largeFontSize;
        this.normalFontSize = normalFontSize;
        this.smallFontSize = smallFontSize;
        this.tinyFontSize = tinyFontSize;
        this.lightCss = lightCss;
        this.darkCss = darkCss;

    }

    public String getLightCss() {
        return lightCss;
    }

    public String getDarkCss() {
        return darkCss;
    }

    public float getLargeFontSize() {
        return largeFontSize;
    }

    public float getNormalFontSize() {
        return normalFontSize;
    }

    public float getSmallFontSize() {
        return smallFontSize;
    }

    public float getTinyFontSize() {
        return tinyFontSize;
    }
}
