package ch.schiller.fx.components.canvas;

// Stand-in for the missing library type ch.schiller.fx.components.canvas.EDepthOrder, written from its callers:
// the standard depths (z) of the layers of a layered canvas.
public enum EDepthOrder
{
    BACKGROUND(0),
    GRID(100),
    CURVE(200),
    MARKER(300),
    MEASURE(400),
    TOOL(500);

    private final int layerZ;

    EDepthOrder(int layerZ)
    {
        this.layerZ = layerZ;
    }

    public int getLayerZ()
    {
        return layerZ;
    }
}
