package ch.schiller.fx.components.wavewidget.layer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.EVerticalAlign, written from its
// callers: vertical placement of a lead title.
public enum EVerticalAlign
{
    TOP,
    CENTER,
    BOTTOM
}
