package ch.schiller.fx.components.wavewidget.layer;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.layer.EHorizontalAlign, written from its
// callers: horizontal placement of a text.
public enum EHorizontalAlign
{
    LEFT,
    CENTER,
    RIGHT
}
