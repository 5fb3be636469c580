/*
 * Runs a dragon subclass through a four-state flight cycle on every tick. From IDLE it picks one
 * of eight points on a 100-block circle at height 150, shifted by the target player's x and z, and
 * flies there at 0.9 per tick. It then circles a captured centre for 400 ticks, climbs 100 blocks
 * and picks a new point. Each tick it also tries to place blocks on the ground nearby, and
 * accepted damage reroutes it into circling. The states share mutable fields, so state,
 * currentTargetPoint, burningCenterPoint and burningTicksLeft must be changed together.
 */
package com.ixmevex.ccm.ritual;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class RedDragonEntity extends EnderDragon {

    /**
     * Height of every sky point; only x and z are shifted later, so flight targets from
     * pickNewSkyPoint always sit at y 150.
     */
    private static final int SKY_HEIGHT = 150;
    /**
     * Length of every motion vector this class builds, also reused as an attribute value.
     */
    private static final double FLY_SPEED = 0.9;
    /**
     * Starting value of the circling countdown; it also feeds the circle angle.
     */
    private static final int BURNING_AND_CIRCLING_TICKS = 400;

    /**
     * Shared by the sky point choice and the ground offsets; it hides the parent's random field
     * inside this class.
     */
    private final Random random = new Random();
    private Player targetPlayer;
    /**
     * Offsets around the origin, not world positions; pickNewSkyPoint adds the anchor's horizontal
     * position.
     */
    private List<Vec3> skyPoints = new ArrayList<>();
    private Vec3 currentTargetPoint = null;
    private enum State {
        FLYING_TO_POINT,
        BURNING_AND_CIRCLING,
        FLYING_UP_AFTER_ATTACK,
        IDLE,
    }

    private State state = State.IDLE;
    /**
     * Counts down once per circling tick; climbing starts only when it reaches 0.
     */
    private int burningTicksLeft = 0;
    private Vec3 burningCenterPoint = null; // Захваченный центр, вкруг которого кружит дракон

    // Конструктор: инициализируем список точек на небе
    public RedDragonEntity(EntityType<? extends EnderDragon> type, Level world) {
        super(type, world);
        initializeSkyPoints();
    }

    /**
     * Appends eight points 45 degrees apart; for example i = 2 gives angle π/2 and roughly (0,
     * 150, 100).
     */
    private void initializeSkyPoints() {
        int radius = 100; // Радиус круга, на котором лежат точки
        int pointsCount = 8; // Количество точек

        for (int i = 0; i < pointsCount; i++) {
            double angle = 2 * Math.PI * i / pointsCount;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;

            skyPoints.add(new Vec3(x, SKY_HEIGHT, z));
        }
    }

    /**
     * Runs the parent logic first, then the state handler and the ground effects, skipping these
     * when the level flag is set.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();

        if (m_9236_().f_46443_) return;

        // Найти ближайшего игрока в радиусе 1000 блоков
        if (targetPlayer == null || !targetPlayer.m_6084_()) {
            // The target is kept until its m_6084_ check fails, even if a closer player appears.
            targetPlayer = m_9236_().m_45930_(this, 1000);
            if (targetPlayer == null) {
                // With no player within 1000 blocks the dragon is sent a zero vector and returns
                // before the switch. It restarts from IDLE once a player is found.
                state = State.IDLE;
                m_20256_(Vec3.f_82478_);
                return;
            }
        }

        // Логика поведения
        switch (state) {
            case IDLE -> pickNewSkyPoint();
            case FLYING_TO_POINT -> flyToCurrentTargetPoint();
            case BURNING_AND_CIRCLING -> burningAndCirclingBehavior();
            case FLYING_UP_AFTER_ATTACK -> flyUpAfterAttack();
        }

        // All four states are named, so this runs on every tick that gets past the player check.
        if (state == State.IDLE || state == State.FLYING_TO_POINT || state == State.FLYING_UP_AFTER_ATTACK || state == State.BURNING_AND_CIRCLING) {
            igniteGroundBelow();
            // The 2-tick duration means the effect lapses soon after this branch stops running.
            m_7292_(new MobEffectInstance(MobEffects.f_19619_, 2, 0, false, false));
        }
    }

    private void pickNewSkyPoint() {
        if (skyPoints.isEmpty()) {
            initializeSkyPoints();
        }

        // The anchor's y is ignored. A player at (30, 64, -20) and point (100, 150, 0) give (130,
        // 150, -20).
        Vec3 anchor = targetPlayer != null ? targetPlayer.m_20182_() : this.m_20182_();
        currentTargetPoint = skyPoints.get(random.nextInt(skyPoints.size())).m_82520_(anchor.m_7096_(), 0, anchor.m_7094_());
        state = State.FLYING_TO_POINT;
    }

    private void flyToCurrentTargetPoint() {
        // A pending hit wins over distance and drops into circling with zero motion. If the
        // countdown is already 0, the next tick climbs.
        if (wasHit) {
            state = State.BURNING_AND_CIRCLING;
            m_20256_(Vec3.f_82478_);
            return;
        }


        if (currentTargetPoint == null) {
            state = State.IDLE;
            return;
        }

        // Текущее положение дракона
        Vec3 currentPos = this.m_20182_();

        // Расстояние до цели
        Vec3 toTarget = currentTargetPoint.m_82546_(currentPos);
        double distance = toTarget.m_82553_();

        // Arrival is within 5 blocks. The player's position is captured once, so circling ignores
        // later movement.
        if (distance < 5.0) { // Если дракон достиг цели
            if (targetPlayer != null && targetPlayer.m_6084_()) {
                // Запуск захвата игрока
                burningCenterPoint = targetPlayer.m_20182_();
                burningTicksLeft = BURNING_AND_CIRCLING_TICKS;
                state = State.BURNING_AND_CIRCLING;
            } else {
                pickNewSkyPoint();
            }
            return;
        }

        // Перемещение дракона к цели
        Vec3 motion = toTarget.m_82541_().m_82490_(FLY_SPEED);
        this.m_20256_(motion);
        faceDirection(motion);
    }

    private void burningAndCirclingBehavior() {
        // Clearing here means each hit causes only one switch into circling.
        wasHit = false;

        if (burningTicksLeft <= 0) {
            Vec3 currentPos = this.m_20182_();
            // Climb target is straight up 100 blocks from wherever circling ended.
            currentTargetPoint = currentPos.m_82520_(0, 100, 0);
            state = State.FLYING_UP_AFTER_ATTACK;
            return;
        }

        burningTicksLeft--;

        // Текущее положение дракона
        Vec3 currentPos = this.m_20182_();

        // Точка на круге вокруг захваченного центра
        double circleRadius = 10;
        double circleSpeed = 0.05;
        // At 0.05 rad per tick a lap takes about 126 ticks, so 400 ticks give about 3.2 laps. For
        // example, 399 gives 19.95 mod 2π ≈ 1.10 rad.
        double angle = circleSpeed * (burningTicksLeft) % (2 * Math.PI);

        double x = burningCenterPoint.m_7096_() + circleRadius * Math.cos(angle);
        // The circle has radius 10 and sits 10 blocks above the captured centre.
        double y = burningCenterPoint.m_7098_() + 10;
        double z = burningCenterPoint.m_7094_() + circleRadius * Math.sin(angle);

        Vec3 circleTarget = new Vec3(x, y, z);

        Vec3 toTarget = circleTarget.m_82546_(currentPos);
        // The dragon chases the moving circle point at 0.9 per tick instead of being placed on it.
        Vec3 motion = toTarget.m_82541_().m_82490_(FLY_SPEED);

        this.m_20256_(motion);
        faceDirection(motion);
    }

    private void flyUpAfterAttack() {
        if (currentTargetPoint == null) {
            pickNewSkyPoint();
            return;
        }

        Vec3 currentPos = this.m_20182_();
        Vec3 toTarget = currentTargetPoint.m_82546_(currentPos);
        double distance = toTarget.m_82553_();

        // After climbing it picks the next point directly, skipping IDLE.
        if (distance < 5.0) {
            pickNewSkyPoint();
            return;
        }

        Vec3 motion = toTarget.m_82541_().m_82490_(FLY_SPEED);
        this.m_20256_(motion);
        faceDirection(motion);
    }

    private void faceDirection(Vec3 motion) {
        // Near-zero motion leaves the facing as it was, so atan2 never gets zeros.
        if (motion.m_82556_() < 0.0001) {
            return;
        }

        double dx = motion.m_7096_();
        double dz = motion.m_7094_();
        double dy = motion.m_7098_();

        double distanceXZ = Math.sqrt(dx * dx + dz * dz);

        // Вычисляем углы
        float yaw = (float) (Math.atan2(dz, dx) * (180 / Math.PI)) - 90;
        float pitch = (float) -(Math.atan2(dy, distanceXZ) * (180 / Math.PI));

        // Плавный поворот
        this.f_20885_ = updateRotation(this.f_20885_, yaw, 10.0F);
        this.f_20883_ = this.f_20885_; // Поворот тела совпадает с поворотом головы

        // Аналогично с pitch
        this.m_146926_(updateRotation(this.m_146909_(), pitch, 10.0F));
    }

    // Метод плавного поворота: ограничивает изменение угла за тик
    private float updateRotation(float current, float target, float maxChange) {
        // Wrapping turns the shortest way. Current 170 and target -170 give -340, wrapped to 20,
        // clamped to 10, result 180. The result itself is not rewrapped.
        float diff = this.wrapDegrees(target - current);

        if (diff > maxChange) diff = maxChange;
        if (diff < -maxChange) diff = -maxChange;

        return current + diff;
    }

    // Для корректной нормализации градусов
    private float wrapDegrees(float angle) {
        // Java's % keeps the sign of its left operand, so both corrections are needed to land in
        // [-180, 180).
        angle %= 360.0F;
        if (angle >= 180.0F) angle -= 360.0F;
        if (angle < -180.0F) angle += 360.0F;
        return angle;
    }

    /**
     * Set by the damage handler, read by flyToCurrentTargetPoint and cleared by circling.
     */
    private boolean wasHit = false;

    /**
     * Calls the parent first, so the reroute happens only when it returns true.
     */
    @Override
    public boolean m_6469_(@NotNull DamageSource source, float amount) {
        boolean result = super.m_6469_(source, amount);

        if (this.m_21223_() <= 0) {
            f_20890_ = true;
        }

        if (result) {
            // pickNewSkyPoint leaves state as FLYING_TO_POINT, so the set flag turns the next tick
            // into circling. A hit during circling resumes the remaining countdown.
            wasHit = true;
            this.f_21344_.m_26573_();
            this.m_20256_(Vec3.f_82478_);
            pickNewSkyPoint();
            this.m_20219_(currentTargetPoint);
            return true;
        }

        return false;
    }

    /**
     * Tries three random columns in a 41 by 41 square, since nextInt(41) - 20 spans -20 to 20.
     * Each scan runs from the dragon's y down to y 1 and places Blocks.f_50083_ above the first
     * pair that passes both checks. Columns with no match change nothing.
     */
    private void igniteGroundBelow() {
        BlockPos center = this.m_20183_();
        int radius = 20; // Смещение обстрела вокруг дракона
        int ignitionsPerTick = 3; // Количество попыток поджоги за тик

        Random random = this.random;

        for (int i = 0; i < ignitionsPerTick; i++) {
            int dx = random.nextInt(radius * 2 + 1) - radius; // Смещение по X
            int dz = random.nextInt(radius * 2 + 1) - radius; // Смещение по Z
            int startY = center.m_123342_();

            // Вычисляем начальную точку поиска
            BlockPos pos = new BlockPos(center.m_123341_() + dx, startY, center.m_123343_() + dz);

            // Ищем верхнюю твердую поверхность
            for (int y = startY; y > 0; y--) {
                BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
                BlockPos abovePos = checkPos.m_7494_();

                if (m_9236_().m_8055_(checkPos).m_280296_() && m_9236_().m_8055_(abovePos).m_60795_()) { // Твердая поверхность и пустое пространство сверху
                    m_9236_().m_46597_(abovePos, Blocks.f_50083_.m_49966_());
                    break; // Прерываем поиск после первого успешного поджога
                }
            }
        }
    }

    /**
     * The second attribute reuses FLY_SPEED, and the other three are fixed numbers.
     */
    public static AttributeSupplier.@NotNull Builder m_31167_() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22280_, FLY_SPEED)
                .m_22268_(Attributes.f_22279_, 0.4)
                .m_22268_(Attributes.f_22277_, 1000.0);
    }

    // Не проверяем блоки, внутри которых находится дракон
    protected void m_20101_() {}

}
