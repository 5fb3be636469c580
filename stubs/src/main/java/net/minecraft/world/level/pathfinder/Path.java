// Stand-in for Minecraft's Path (the host): only the members this mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

public class Path {
    private final List<Node> nodes;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, boolean reached) {
        this.nodes = nodes;
        this.reached = reached;
    }

    /** getNode(i) */
    public Node m_77375_(int index) { return nodes.get(index); }
    /** getNodeCount() */
    public int m_77398_() { return nodes.size(); }
    /** getNextNode() */
    public Node m_77401_() { return nodes.get(nextNodeIndex); }
    /** advance() */
    public void m_77374_() { nextNodeIndex++; }
    /** isDone(): every node passed */
    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); }
    /** canReach() */
    public boolean m_77403_() { return reached; }
}
