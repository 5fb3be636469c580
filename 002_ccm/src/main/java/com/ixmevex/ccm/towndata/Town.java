/*
 * Holds one town's state: its boundary, dimension, plot claims, roads with a derived adjacency
 * map, lord hall and grain storage positions, wall groups, residents and coin balance. It also
 * writes all of this to a compound tag and rebuilds it from one. toNBT and fromNBT mirror each
 * other key by key. fromNBT reads the roads before the adjacency, so saved neighbor indices
 * resolve against the same road order. The road add and whole-plot add methods test overlaps in
 * the X/Z plane only, ignoring Y. getRoads and getPlots hand out the live lists, so changes made
 * through them alter the town directly.
 */
package com.ixmevex.ccm.towndata;

import com.ixmevex.ccm.walls.WallGroup;
import com.ixmevex.ccm.walls.WallPositionData;
import com.ixmevex.ccm.walls.WallPositionEntry;

import java.awt.geom.Line2D;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Town {
    public List<TownPlot> plots = new ArrayList<>(); // plot claims
    public List<Road> roads = new ArrayList<>(); // array of road elements
    /**
     * Maps each road to the other roads that lie within reach of it, as decided by roadsConnect.
     * It is rebuilt by buildRoadAdjacency or restored by loadRoadAdjacency, and add or remove
     * calls do not update it.
     */
    public Map<Road, List<Road>> roadAdjacency = new HashMap<>();
    /**
     * Keyed by group letter; the linked map keeps insertion order, so saveWallGroups writes groups
     * in the order they were first created.
     */
    private final Map<Character, WallGroup> wallGroups = new java.util.LinkedHashMap<>();
    private List<BlockPos> grainStorage = new ArrayList<>();
    private BlockPos lordHallPosition = null; // placed Town Lord Hall block
    /**
     * A set, so adding the same resident twice leaves one entry and addResident reports false.
     */
    private final java.util.Set<UUID> residents = new java.util.HashSet<>();
    /**
     * Town treasury balance; it starts at zero and is changed only through the deposit, withdraw
     * and delta methods.
     */
    private long craftyCoins = 0L;
    public String name;
    public AABB boundary;
    public UUID lord = null;
    final public ResourceKey<Level> dimension;
    final public UUID uuid;
    private static final String NBT_WALL_GROUPS = "wallGroups";

    /**
     * Creates a brand-new town with a fresh random identity.
     */
    public Town(String name, AABB boundary, ResourceKey<Level> dimension) {
        this.name = name;
        this.boundary = boundary;
        this.dimension = dimension;
        this.uuid = UUID.randomUUID();
    }

    /**
     * Keeps a given identity; fromNBT uses this so a reloaded town keeps its saved UUID.
     */
    public Town(String name, AABB boundary, ResourceKey<Level> dimension, UUID uuid) {
        this.name = name;
        this.boundary = boundary;
        this.dimension = dimension;
        this.uuid = uuid;
    }

    // === SERIALIZATION === //

    public CompoundTag toNBT() {
        // Keys written here must match those read in fromNBT; the lord and the lord hall position
        // are written only when set.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128365_("Boundary", writeAABB(boundary));
        tag.m_128359_("Dimension", dimension.m_135782_().toString());
        tag.m_128362_("UUID", uuid);
        if(lord != null) tag.m_128362_("Lord", lord);

        ListTag plotsList = new ListTag();
        for (TownPlot plot : plots) {
            plotsList.add(plot.toNBT());
        }
        tag.m_128365_("Plots", plotsList);

        ListTag roadList = new ListTag();
        for (Road road : roads) {
            roadList.add(road.toNBT());
        }
        tag.m_128365_("roads", roadList);

        // store road adjacency as list of indices
        ListTag adjList = new ListTag();

        // Runs after the roads list has been written, because the adjacency is stored as indices
        // into that list.
        saveRoadAdjacency(tag);

        // The hall position is split into three int keys, and fromNBT restores it only when all
        // three are present.
        if (lordHallPosition != null) {
            tag.m_128405_("lordHallPositionX", lordHallPosition.m_123341_());
            tag.m_128405_("lordHallPositionY", lordHallPosition.m_123342_());
            tag.m_128405_("lordHallPositionZ", lordHallPosition.m_123343_());
        }
        
        // Each grain storage position is packed into one long, so the whole list fits in a single
        // long array tag.
        long[] posArray = grainStorage.stream().mapToLong(BlockPos::m_121878_).toArray();
        tag.m_128365_("GrainStorage", new LongArrayTag(posArray));

        saveWallGroups(tag);

        ListTag residentsList = new ListTag();
        for (UUID id : residents) {
            CompoundTag idTag = new CompoundTag();
            idTag.m_128362_("Id", id);
            residentsList.add(idTag);
        }
        tag.m_128365_("Residents", residentsList);

        tag.m_128356_("CraftyCoins", craftyCoins);
        
        return tag;
    }

    public static Town fromNBT(CompoundTag tag) {
        // A tag without a UUID gets a new random one, so such a town loads with a different
        // identity on every load.
        var uuid = tag.m_128403_("UUID") ? tag.m_128342_("UUID") : UUID.randomUUID();
        var name = tag.m_128461_("Name");
        var boundary = readAABB(tag.m_128469_("Boundary"));
        ResourceKey<Level> dimension = null;
        String dimensionStr = tag.m_128461_("Dimension");

        // An empty dimension string means none was saved; the town then falls back to the
        // overworld key instead of failing.
        if (!dimensionStr.isEmpty()) {
            dimension = ResourceKey.m_135785_(
                Registries.f_256858_, 
                ResourceLocation.parse(dimensionStr)
            );
        } else {
            System.out.println("Warning: no dimension saved for town: " + name);
            System.out.println("Fallback to overworld");
            dimension = Level.f_46428_;
        }
        
        Town town = new Town(name, boundary, dimension, uuid);

        if(tag.m_128403_("Lord")) town.lord = tag.m_128342_("Lord");
        
        ListTag plotsList = tag.m_128437_("Plots", 10);
        for (Tag plot : plotsList) {
            town.plots.add(TownPlot.fromNBT((CompoundTag) plot));
        }

        ListTag roadList = tag.m_128437_("roads", 10);
        for (Tag road : roadList) {
            town.roads.add(Road.fromNBT((CompoundTag) road));
        }

        // Must follow the road loading above: the saved neighbor indices point into town.roads,
        // and an empty list would make every index fall out of range and be skipped.
        town.loadRoadAdjacency(tag);

        if (tag.m_128441_("lordHallPositionX") && 
            tag.m_128441_("lordHallPositionY") && 
            tag.m_128441_("lordHallPositionZ")) {
            int x = tag.m_128451_("lordHallPositionX");
            int y = tag.m_128451_("lordHallPositionY");
            int z = tag.m_128451_("lordHallPositionZ");
            town.lordHallPosition = new BlockPos(x, y, z);
        }

        // clear() runs before the refill, so the loaded list holds exactly the saved positions.
        if (tag.m_128441_("GrainStorage")) {
            long[] posArray = tag.m_128467_("GrainStorage");
            town.grainStorage.clear();
            for (long posLong : posArray) {
                town.grainStorage.add(BlockPos.m_122022_(posLong));
            }
        }

        // Runs as a static helper because it writes the town's private wallGroups map, clearing
        // any groups first.
        loadWallGroups(town, tag);

        if (tag.m_128441_("Residents")) {
            ListTag residentsList = tag.m_128437_("Residents", 10);
            for (Tag t : residentsList) {
                town.residents.add(((CompoundTag) t).m_128342_("Id"));
            }
        }

        town.craftyCoins = tag.m_128454_("CraftyCoins");

        return town;
    }

    /**
     * Get all roads in the town
     */
    public List<Road> getRoads() {
            return roads;
    }

    /**
     * Returns the first road with a segment passing near the given BlockPos, or null.
     */
    public Road getRoadAt(BlockPos pos) {
        // Tests each consecutive node pair of every road in list order and returns the first road
        // with a segment passing near pos. Roads with fewer than two nodes have no segments and
        // can never match.
        if (pos == null) return null;

        for (Road road : roads) {
                List<BlockPos> nodes = road.roadNodes;
                for (int i = 1; i < nodes.size(); i++) {
                BlockPos a = nodes.get(i - 1);
                BlockPos b = nodes.get(i);
                if (isPointNearSegment(pos, a, b)) {
                        return road;
                }
            }
        }
        return null;
    }

    /**
     * Removes every road with this UUID. roadAdjacency is not touched here, so callers rebuild it
     * if they need it.
     */
    public void removeRoad(UUID uuid) {
        roads.removeIf(r -> r.uuid.equals(uuid));
    }
    
    /**
     * Get a Road by its UUID
     */
    public Road getRoadByUUID(UUID id) {
            return roads.stream()
                    .filter(r -> r.uuid.equals(id))
                    .findFirst()
                    .orElse(null);
    }

    /**
     * Adds a new road to the town.
     * @param toAdd Road to add
     * @return true if road was added, false if it overlaps an existing road
     */
    public boolean addRoadInternalMethod(Road toAdd) {
        // check intersection with existing roads
        for (Road existing : roads) {
                // Rejects the new road if it shares a node with any existing road or crosses any
                // of its segments. Because of that, two roads that meet at a junction node are
                // also refused.
                if (roadsIntersect(existing, toAdd)) {
                    System.out.println("Road overlap detected, not adding.");
                    return false;
                }
        }
        roads.add(toAdd);
        return true;
    }

    // === PROXIMITY UTILS === //

    private boolean isPointNearSegment(BlockPos p, BlockPos a, BlockPos b) {
        // Works in the X/Z plane only, so height differences between pos and the road are ignored.
        double px = p.m_123341_(), pz = p.m_123343_();
        double ax = a.m_123341_(), az = a.m_123343_();
        double bx = b.m_123341_(), bz = b.m_123343_();

        double dx = bx - ax;
        double dz = bz - az;
        double lengthSq = dx * dx + dz * dz;

        // A zero-length segment (repeated node) is never treated as near, which avoids dividing by
        // zero below.
        if (lengthSq == 0) return false; // a == b

        // t is the projection of p onto AB as a fraction of its length. Clamping it to 0..1 keeps
        // the closest point on the segment rather than on the infinite line.
        double t = ((px - ax) * dx + (pz - az) * dz) / lengthSq;
        t = Math.max(0, Math.min(1, t));

        double projX = ax + t * dx;
        double projZ = az + t * dz;

        double distSq = (px - projX) * (px - projX) + (pz - projZ) * (pz - projZ);

        // Squared distance below 2 means within about 1.41 blocks. Example: with a=(0,0), b=(10,0)
        // and p=(5,1), t=0.5 gives the projection (5,0) and distSq 1, so p is near. With p=(12,0),
        // t=1.2 clamps to 1, giving the projection (10,0) and distSq 4, so p is not near.
        return distSq < 2.0; // change threshold if needed
    }

    /**
        * Result of a road snap query. Distance is squared.
        */
    public record RoadSnapResult(Road road, BlockPos nearestNode, double distanceSq) {}

    /**
        * Returns the nearest road node to a provided BlockPos.
        * Does NOT check segments - nodes only.
        */
    public RoadSnapResult getNearestRoadSnap(BlockPos pos) {
        // Scans every node of every road and keeps the strict minimum, so on a tie the first node
        // met in list order wins. A town whose roads all have no nodes returns null.
        if (pos == null || roads.isEmpty()) return null;

        Road bestRoad = null;
        BlockPos bestNode = null;
        double bestDist = Double.MAX_VALUE;

        for (Road road : roads) {
            List<BlockPos> nodes = road.roadNodes;
            if (nodes.isEmpty()) continue;

            for (int i = 0; i < nodes.size(); i++) {
                BlockPos node = nodes.get(i);
                double dist = pos.m_123331_(node);

                if (dist < bestDist) {
                    bestDist = dist;
                    bestRoad = road;
                    bestNode = node;
                }
            }
        }

        if (bestRoad == null) return null;

        return new RoadSnapResult(bestRoad, bestNode, bestDist);
    }

    /**
        * Returns the road node whose center is nearest to a provided Vec3.
        * Does NOT check segments - nodes only.
        */
    public RoadSnapResult getNearestRoadSnap(Vec3 pos) {
        // Same scan as the BlockPos overload, but it measures from the exact position to each
        // node's center point, so fractional positions rank nodes more precisely.
        if (pos == null || roads.isEmpty()) return null;

        Road bestRoad = null;
        BlockPos bestNode = null;
        double bestDist = Double.MAX_VALUE;

        for (Road road : roads) {
            List<BlockPos> nodes = road.roadNodes;
            if (nodes.isEmpty()) continue;

            for (int i = 0; i < nodes.size(); i++) {
                BlockPos node = nodes.get(i);
                double dist = pos.m_82557_(node.m_252807_());

                if (dist < bestDist) {
                    bestDist = dist;
                    bestRoad = road;
                    bestNode = node;
                }
            }
        }

        if (bestRoad == null) return null;

        return new RoadSnapResult(bestRoad, bestNode, bestDist);
    }

    /**
     * Returns squared distance to the closest point on the segment AB.
     */
    private double distanceToSegmentSquared(BlockPos p, BlockPos a, BlockPos b) {
        // Same projection as isPointNearSegment, but returns the squared distance itself instead
        // of a yes or no.
        double px = p.m_123341_(), pz = p.m_123343_();
        double ax = a.m_123341_(), az = a.m_123343_();
        double bx = b.m_123341_(), bz = b.m_123343_();

        double dx = bx - ax;
        double dz = bz - az;

        // For a zero-length segment it falls back to the plain point-to-point distance rather than
        // rejecting, unlike isPointNearSegment.
        if (dx == 0 && dz == 0) {
            // a == b
            return (px - ax) * (px - ax) + (pz - az) * (pz - az);
        }

        double t = ((px - ax) * dx + (pz - az) * dz) / (dx * dx + dz * dz);
        t = Math.max(0, Math.min(1, t));

        double cx = ax + t * dx;
        double cz = az + t * dz;

        double ex = px - cx;
        double ez = pz - cz;

        return ex * ex + ez * ez;
    }

    // === INTERSECTION DETECTION METHODS === //
    /**
     * Represents a line segment between two BlockPos points.
     */
    public static class LineSegment {
        public BlockPos a;
        public BlockPos b;
        /**
         * Plain holder for two endpoints; it keeps the node objects themselves and does not copy
         * them.
         */
        public LineSegment(BlockPos a, BlockPos b) { this.a = a; this.b = b; }
    }

    /**
     * Returns true if this road overlaps or intersects with another road.
     */
    public boolean roadsIntersect(Road r1, Road r2) {
        // 1. Check for shared nodes
        if (nodesOverlap(r1.roadNodes, r2.roadNodes)) return true;

        // 2. Check all segment intersections
        List<LineSegment> seg1 = getSegments(r1);
        // Every segment pair is compared, so the cost grows with the product of the two roads'
        // segment counts.
        List<LineSegment> seg2 = getSegments(r2);

        for (LineSegment s1 : seg1) {
            for (LineSegment s2 : seg2) {
                if (segmentsIntersect(s1, s2)) return true;
            }
        }

        return false;
    }

    /**
     * Checks if any nodes in list A match nodes in list B.
     */
    private boolean nodesOverlap(List<BlockPos> a, List<BlockPos> b) {
        // Hashing A's nodes makes the check linear in the total node count. It relies on BlockPos
        // equality, so only nodes at identical coordinates count as shared.
        Set<BlockPos> set = new HashSet<>(a);
        for (BlockPos pos : b) {
            if (set.contains(pos)) return true;
        }
        return false;
    }

    /**
     * Returns all LineSegments defined by consecutive road nodes.
     */
    public static List<LineSegment> getSegments(Road road) {
        // n nodes yield n-1 segments; a road with zero or one node yields an empty list.
        List<LineSegment> segments = new ArrayList<>();
        List<BlockPos> nodes = road.roadNodes;
        for (int i = 1; i < nodes.size(); i++) {
            segments.add(new LineSegment(nodes.get(i - 1), nodes.get(i)));
        }
        return segments;
    }

    /**
     * Standard 2D line segment intersection test.
     */
    private boolean segmentsIntersect(LineSegment s1, LineSegment s2) {
        // Only X and Z are passed, so roads at different heights still count as intersecting.
        // Line2D reports touching endpoints and collinear overlap as intersections too.
        return Line2D.linesIntersect(
                s1.a.m_123341_(), s1.a.m_123343_(), s1.b.m_123341_(), s1.b.m_123343_(),
                s2.a.m_123341_(), s2.a.m_123343_(), s2.b.m_123341_(), s2.b.m_123343_()
        );
    }

    // === PLOT METHODS === //

    private static CompoundTag writeAABB(AABB box) {
        // Stores the six box bounds as doubles so readAABB can rebuild the exact box.
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("minX", box.f_82288_);
        tag.m_128347_("minY", box.f_82289_);
        tag.m_128347_("minZ", box.f_82290_);
        tag.m_128347_("maxX", box.f_82291_);
        tag.m_128347_("maxY", box.f_82292_);
        tag.m_128347_("maxZ", box.f_82293_);
        return tag;
    }

    private static AABB readAABB(CompoundTag tag) {
        return new AABB(
                tag.m_128459_("minX"), tag.m_128459_("minY"), tag.m_128459_("minZ"),
                tag.m_128459_("maxX"), tag.m_128459_("maxY"), tag.m_128459_("maxZ")
        );
    }

    public boolean hasPlotAt(BlockPos pos) {
        return getPlotAt(pos) != null;
    }

    public TownPlot getPlotAt(BlockPos pos) {
        if (pos == null) return null;
        // Tests the block's center, not its corner. Block (3, y, 7) is checked at (3.5, 7.5), so a
        // plot whose edges sit on whole numbers claims the blocks inside it cleanly.
        double x = pos.m_123341_() + 0.5;
        double z = pos.m_123343_() + 0.5;

        // The bounds are inclusive and Y is ignored. If plots overlap, the first one in list order
        // is returned.
        for (TownPlot plot : plots) {
            AABB area = plot.area;
            if (x >= area.f_82288_ && x <= area.f_82291_ &&
                z >= area.f_82290_ && z <= area.f_82293_) {
                    return plot;
            }
        }
        return null;
    }

    public TownPlot getPlotAt(Vec3 pos) {
        if (pos == null) return null;
        // Uses the raw position with no centering offset; the rest matches the BlockPos overload.
        double x = pos.m_7096_();
        double z = pos.m_7094_();

        for (TownPlot plot : plots) {
            AABB area = plot.area;
            if (x >= area.f_82288_ && x <= area.f_82291_ &&
                z >= area.f_82290_ && z <= area.f_82293_) {
                    return plot;
            }
        }
        return null;    }

    public void removePlot(UUID uuid) {
        plots.removeIf(p -> p.uuid.equals(uuid));
    }

    /**
     * Returns false as soon as the box check between any existing plot's area and the new area
     * passes. Unlike addInternalMethodWholePlot, it does not test the town boundary.
     */
    public boolean addInternalMethodPlot(AABB area, String type, int colorRGB) {
        for (TownPlot plot : plots) {
                if (plot.area.m_82381_(area)) return false;
        }
        plots.add(new TownPlot(area, type, colorRGB));
        return true;
    }

    /**
     * Removes a plot based on its UUID.
     * @param plotUuid UUID of the plot to remove
     * @return true if a plot was removed
     */
    public boolean removeInternalMethodPlot(UUID plotUuid) {
        // Stops after the first match, so at most one plot is removed even if UUIDs repeat, while
        // removePlot removes all matches.
        Iterator<TownPlot> it = plots.iterator();
        while (it.hasNext()) {
            if (it.next().uuid.equals(plotUuid)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
        * Adds an already-built TownPlot to this town, enforcing boundary and plot intersection rules.
        *
        * @param plotToAdd A fully constructed TownPlot
        * @return true if added, false if rejected
        */
    public boolean addInternalMethodWholePlot(TownPlot plotToAdd) {
        // The plot is only required to overlap the boundary, not to fit inside it, so a plot may
        // extend past the town's edge.
        AABB plotArea = plotToAdd.area;

        // 1. Must intersect town boundary (X/Z only)
        if (!intersectsXZ(this.boundary, plotArea)) {
                System.out.println("Plot does not intersect town boundary in X/Z. Town: " + this.name + " | Plot: " + plotArea);
                return false;
        }

        // 2. Must not intersect any existing TownPlot (X/Z only)
        for (TownPlot existing : this.plots) {
                if (intersectsXZ(existing.area, plotArea)) {
                    System.out.println("Plot intersects existing plot. Town: " + this.name + " | Existing: " + existing.area + " | New: " + plotArea);
                    return false;
                }
        }

        // 3. Add the whole plot object directly
        this.plots.add(plotToAdd);

        System.out.println("Successfully added plot to town '" + this.name + "'. Plot: " + plotArea);
        return true;
    }

    /**
     * X/Z-only AABB intersection (boundaries merely touching do not count as intersecting).
     */
    private boolean intersectsXZ(AABB a, AABB b) {
        // Uses strict inequalities, so boxes sharing an edge do not intersect. Example: if a's max
        // X is 10 and b's min X is 10, then 10 > 10 fails and the plots may sit side by side.
        return (a.f_82291_ > b.f_82288_ && a.f_82288_ < b.f_82291_ &&
                a.f_82293_ > b.f_82290_ && a.f_82290_ < b.f_82293_);
    }

    public List<TownPlot> getPlots() {
        return plots;
    }

    public boolean removePlotAt(BlockPos pos) {
        // Removes every plot for which contains(pos) holds, not only the first, and reports
        // whether any was removed.
        return plots.removeIf(plot -> plot.contains(pos));
    }

    public void setLord(UUID newLord) {
        this.lord = newLord;
    }
    public UUID getLord() {
        return this.lord;
    }

    public String getName() {
        return this.name;
    }

    public List<BlockPos> getBoundary() {
        // Convert AABB boundary to its corner BlockPos list
        List<BlockPos> boundaryPoints = new ArrayList<>();
        
        // Mins are floored and maxes ceiled, so the corners never shrink the box. Example: min X
        // -3.5 becomes -4 and max X 10.2 becomes 11.
        int minX = (int) Math.floor(boundary.f_82288_);
        int minZ = (int) Math.floor(boundary.f_82290_);
        int maxX = (int) Math.ceil(boundary.f_82291_);
        int maxZ = (int) Math.ceil(boundary.f_82293_);
        // Use minY as the Y level
        int y = (int) Math.floor(boundary.f_82289_);
        
        // Create corner points of the boundary
        boundaryPoints.add(new BlockPos(minX, y, minZ));
        // Corners go in order (minX,minZ), (maxX,minZ), (maxX,maxZ), (minX,maxZ), which walks
        // around the rectangle without crossing it.
        boundaryPoints.add(new BlockPos(maxX, y, minZ));
        boundaryPoints.add(new BlockPos(maxX, y, maxZ));
        boundaryPoints.add(new BlockPos(minX, y, maxZ));
        
        return boundaryPoints;
    }

    public void buildRoadAdjacency() {
        // Full rebuild: each road is compared with every other road, and each comparison checks
        // every node pair, so the cost grows quickly with road count.
        roadAdjacency.clear();

        for (Road a : roads) {
            List<Road> neighbors = new ArrayList<>();
            for (Road b : roads) {
                // Identity comparison skips the road itself. roadsConnect is symmetric, so if B is
                // listed under A then A is also listed under B.
                if (a != b && roadsConnect(a, b)) {
                    neighbors.add(b);
                }
            }
            roadAdjacency.put(a, neighbors);
        }

        System.out.println("Final roadAdjacency: " + roadAdjacency);
    }

    private boolean roadsConnect(Road a, Road b) {
        // A road connects if ANY node of A is within 8 blocks (distSq <= 64) of ANY node of B
        for (BlockPos posA : a.roadNodes) {
            for (BlockPos posB : b.roadNodes) {
                int dx = posA.m_123341_() - posB.m_123341_();
                int dz = posA.m_123343_() - posB.m_123343_();
                double distSq = dx * dx + dz * dz;
                // Only X and Z count. Example: nodes (0,0) and (8,0) give 64 and connect; (6,6)
                // gives 36 + 36 = 72 and does not.
                if (distSq <= 64.0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void saveRoadAdjacency(CompoundTag tag) {
        ListTag adjList = new ListTag();
        for (Map.Entry<Road, List<Road>> entry : roadAdjacency.entrySet()) {
            // Roads are saved as positions in the roads list. An entry whose road is no longer in
            // that list is dropped, and so is any neighbor that is missing.
            int roadIndex = roads.indexOf(entry.getKey());
            if (roadIndex == -1) continue;

            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128405_("roadIndex", roadIndex);

            // store indices of neighbors
            int[] neighborIndices = entry.getValue().stream()
                .mapToInt(roads::indexOf)
                .filter(i -> i != -1)
                .toArray();
            entryTag.m_128385_("neighbors", neighborIndices);

            adjList.add(entryTag);
        }
        tag.m_128365_("roadAdjacency", adjList);
    }

    public void loadRoadAdjacency(CompoundTag tag) {
        roadAdjacency.clear();
        // Older saves without an adjacency key get it recomputed from the roads, which is why the
        // roads must be loaded first.
        if (!tag.m_128441_("roadAdjacency")) {
            buildRoadAdjacency();
            return;
        }

        ListTag adjList = tag.m_128437_("roadAdjacency", 10);
        for (int i = 0; i < adjList.size(); i++) {
            CompoundTag entryTag = adjList.m_128728_(i);
            int roadIndex = entryTag.m_128451_("roadIndex");
            // Out-of-range indices are skipped rather than failing, so a save whose roads list got
            // shorter still loads.
            if (roadIndex < 0 || roadIndex >= roads.size()) continue;

            Road road = roads.get(roadIndex);

            int[] neighborIndices = entryTag.m_128465_("neighbors");
            List<Road> neighbors = new ArrayList<>();
            for (int ni : neighborIndices) {
                if (ni >= 0 && ni < roads.size()) neighbors.add(roads.get(ni));
            }

            roadAdjacency.put(road, neighbors);
        }
    }
    
    public BlockPos getLordHallPosition() {
        return lordHallPosition;
    }

    public void setLordHallPosition(BlockPos pos) {
        this.lordHallPosition = pos;
    }

    public List<BlockPos> getGrainStorage() {
        return grainStorage;
    }

    public void addGrainStorage(BlockPos pos) {
        // Duplicates are checked by position equality, so each position is stored once. The cost
        // is a linear scan of the list.
        if (!grainStorage.contains(pos)) {
            grainStorage.add(pos);
        }
    }

    public void removeGrainStorage(BlockPos pos) {
        grainStorage.remove(pos);
    }

    public void clearGrainStorage() {
        grainStorage.clear();
    }

    public List<FountainPlot> getFountains() {
        // Picks out the plots that are FountainPlot instances; the list from toList() cannot be
        // modified, so changes must go through plots.
        List<FountainPlot> fountains = this.plots.stream()
                .filter(plot -> plot instanceof FountainPlot)
                .map(plot -> (FountainPlot) plot)
                .toList();
        return fountains;
    }

    // wall group system

    public void applyWallScroll(WallPositionData data) {
        // Scroll data without a group letter is ignored. Otherwise the group is created on first
        // use and the entries are appended to it.
        if (!data.hasGroup()) return;
        char key = data.groupChar();
        WallGroup group = wallGroups.computeIfAbsent(key, k -> new WallGroup(k, new ArrayList<>()));
        for (WallPositionEntry e : data.entries()) {
            group.addEntry(e);
        }
    }

    public Map<Character, WallGroup> getWallGroups() {
        // Read-only view: callers see later changes but cannot add or remove groups through it.
        return Collections.unmodifiableMap(wallGroups);
    }

    @Nullable
    public WallGroup getWallGroup(char letter) {
        // The letter is uppercased before lookup, so 'a' and 'A' find the same group.
        return wallGroups.get(Character.toUpperCase(letter));
    }

    public boolean removeWallGroup(char letter) {
        return wallGroups.remove(Character.toUpperCase(letter)) != null;
    }

    public void saveWallGroups(CompoundTag tag) {
        ListTag list = new ListTag();
        for (WallGroup g : wallGroups.values()) {
            list.add(g.save());
        }
        tag.m_128365_(NBT_WALL_GROUPS, list);
    }

    public static void loadWallGroups(Town town, CompoundTag tag) {
        town.wallGroups.clear();
        ListTag list = tag.m_128437_(NBT_WALL_GROUPS, 10);
        for (int i = 0; i < list.size(); i++) {
            // Each group is stored under the letter it reports after loading, so a letter that
            // appears twice in the saved list keeps the last one.
            WallGroup g = WallGroup.load(list.m_128728_(i));
            town.wallGroups.put(g.getLetter(), g);
        }
    }

    // resident system

    public boolean addResident(UUID companionUuid) {
        return residents.add(companionUuid);
    }

    public boolean removeResident(UUID companionUuid) {
        return residents.remove(companionUuid);
    }

    /** Current resident count. */
    public int getPopulation() {
        return residents.size();
    }

    public java.util.Set<UUID> getResidents() {
        // Read-only view of the live set; use addResident and removeResident to change it.
        return Collections.unmodifiableSet(residents);
    }

    // crafty coin system

    public long getTreasury() {
        return craftyCoins;
    }

    public void deposit(long amount) {
        // Negative amounts are rejected with an exception so that deposit can only raise the
        // balance.
        if (amount < 0) throw new IllegalArgumentException("amount must be non-negative");
        craftyCoins += amount;
    }

    public boolean withdraw(long amount) {
        if (amount < 0) throw new IllegalArgumentException("amount must be non-negative");
        // An insufficient balance leaves it unchanged. Example: with 50 coins, withdraw(80)
        // returns false and the balance stays 50; withdraw(30) leaves 20.
        if (craftyCoins < amount) return false;

        craftyCoins -= amount;
        return true;
    }

    public boolean canAfford(long amount) {
        return craftyCoins >= amount;
    }

    /** Signed delta. Use +amount for income, -amount for expenses. No-op if delta is 0. */
    public void applyEconomyDelta(long amount) {
        // No sign or balance check is made here, unlike withdraw, so a negative delta larger than
        // the balance drives the treasury below zero.
        craftyCoins += amount;
    }

    // Quick random construction zone
    Random random = new SecureRandom();

    /**
     * Picks uniformly among the construction zone plots that allow flattening to start, and
     * returns null if there are none. The random source is per town.
     */
    public ConstructionZonePlot getRandomAvailableConstructionZoneForFlattening() {
        List<ConstructionZonePlot> available = this.plots.stream()
                .filter(plot -> plot instanceof ConstructionZonePlot)
                .map(plot -> (ConstructionZonePlot) plot)
                .filter(ConstructionZonePlot::mayStartFlatten)
                .toList();

        if (available.isEmpty()) return null;

        return available.get(random.nextInt(available.size()));
    }

    /**
     * Same selection as the flattening variant, but it keeps only the zones that may start a
     * build.
     */
    public ConstructionZonePlot getRandomAvailableConstructionZoneForBuild() {
        List<ConstructionZonePlot> available = this.plots.stream()
                .filter(plot -> plot instanceof ConstructionZonePlot)
                .map(plot -> (ConstructionZonePlot) plot)
                .filter(ConstructionZonePlot::mayStartBuild)
                .toList();

        if (available.isEmpty()) return null;

        return available.get(random.nextInt(available.size()));
    }
}
