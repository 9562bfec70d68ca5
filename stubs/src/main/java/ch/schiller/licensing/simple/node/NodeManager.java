package ch.schiller.licensing.simple.node;

// Stand-in for the missing library type ch.schiller.licensing.simple.node.NodeManager, written from its callers.
public class NodeManager {
}
