// Stand-in for Forge's PacketDistributor (the host): only the members this mod calls.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import java.util.function.Supplier;

/** Where a message goes; the argument (a player, a point, an entity) is kept in the target. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("PLAYER", NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>("SERVER", NetworkDirection.PLAY_TO_SERVER);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>("ALL", NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>("NEAR", NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>("TRACKING_ENTITY", NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>("TRACKING_ENTITY_AND_SELF", NetworkDirection.PLAY_TO_CLIENT);

    private final String name;
    private final NetworkDirection direction;

    private PacketDistributor(String name, NetworkDirection direction) {
        this.name = name;
        this.direction = direction;
    }

    /**
     * The supplier is read once, when the target is made, while Forge reads it only when the
     * message is sent.
     */
    public PacketTarget with(Supplier<T> argument) { return new PacketTarget(this, argument.get()); }

    public PacketTarget noArg() { return new PacketTarget(this, null); }

    public NetworkDirection getDirection() { return direction; }

    @Override
    public String toString() { return name; }

    public record PacketTarget(PacketDistributor<?> distributor, Object argument) {
        public NetworkDirection getDirection() { return distributor.getDirection(); }
    }

    /**
     * No player can be excluded here, while Forge's TargetPoint can carry one to skip.
     */
    public record TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
    }
}
