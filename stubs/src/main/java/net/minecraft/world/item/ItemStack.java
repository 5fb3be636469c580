// Stand-in for Minecraft's ItemStack (the host): only the members this mod calls.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** An amount of one item, with an optional NBT tag (custom name under display.Name, damage under Damage). */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** isEmpty() */
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

    /** getItem() */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    /** is(item) */
    public boolean m_150930_(Item other) { return m_41720_() == other; }

    /** is(tag) */
    public boolean m_204117_(TagKey<Item> itemTag) { return !m_41619_() && itemTag.contains(item); }

    /** inventoryTick(level, entity, slot, selected): the item's own tick while it lies in an inventory */
    public void m_41666_(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        if (!m_41619_()) item.m_6883_(this, level, entity, slot, selected);
    }

    /** getCount() */
    public int m_41613_() { return m_41619_() ? 0 : count; }

    /** setCount(count) */
    public void m_41764_(int count) { this.count = count; }

    /** grow(amount) */
    public void m_41769_(int amount) { this.count += amount; }

    /** shrink(amount) */
    public void m_41774_(int amount) { this.count -= amount; }

    /** getMaxStackSize() */
    public int m_41741_() { return m_41720_().maxStackSize; }

    /** copy() */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** copyWithCount(count) */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** split(amount): takes up to amount off this stack into a new one */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    // ---- tag ----

    /** hasTag() */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }

    /** getTag() */
    @Nullable
    public CompoundTag m_41783_() { return tag; }

    /** getOrCreateTag() */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setTag(tag) */
    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }

    /** getTagElement(key): null where the tag holds no such compound */
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null;
    }

    /** getOrCreateTagElement(key) */
    public CompoundTag m_41698_(String key) {
        if (tag == null || !tag.m_128425_(key, 10)) {
            CompoundTag element = new CompoundTag();
            m_41784_().m_128365_(key, element);
            return element;
        }
        return tag.m_128469_(key);
    }

    /** removeTagKey(key) */
    public void m_41749_(String key) {
        if (tag == null || !tag.m_128441_(key)) return;
        tag.m_128473_(key);
        if (tag.m_128456_()) tag = null;
    }

    // ---- names ----

    /** getHoverName(): the custom name, else the item's name */
    public Component m_41786_() {
        CompoundTag display = tag != null && tag.m_128425_("display", 10) ? tag.m_128469_("display") : null;
        // The name is read as plain text here. Minecraft stores display.Name as a JSON text
        // component and parses it, so a name the game wrote shows as raw JSON in this stub.
        if (display != null && display.m_128425_("Name", 8)) return Component.m_237113_(display.m_128461_("Name"));
        return m_41720_().m_7626_(this);
    }

    /** setHoverName(name): kept as display.Name (plain text here); null clears it */
    public ItemStack m_41714_(@Nullable Component name) {
        if (name == null) {
            if (tag != null && tag.m_128425_("display", 10)) {
                CompoundTag display = tag.m_128469_("display");
                display.m_128473_("Name");
                if (display.m_128456_()) m_41749_("display");
            }
        } else {
            // Writes the name's plain string. Minecraft writes it as JSON, so styling on the
            // component is lost.
            m_41698_("display").m_128359_("Name", name.getString());
        }
        return this;
    }

    /** hasCustomHoverName() */
    public boolean m_41788_() {
        return tag != null && tag.m_128425_("display", 10) && tag.m_128469_("display").m_128425_("Name", 8);
    }

    /** getDisplayName(): the hover name in square brackets */
    public Component m_41611_() { return Component.m_237113_("[" + m_41786_().getString() + "]"); }

    // ---- damage ----

    /** getMaxDamage() */
    public int m_41776_() { return m_41720_().maxDamage; }

    /** isDamageableItem() */
    public boolean m_41763_() {
        return !m_41619_() && m_41720_().maxDamage > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getDamageValue() */
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    /** setDamageValue(damage) */
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    /** hurtAndBreak(amount, entity, onBroken): wears the item; at full damage it breaks (one is used up) */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        // Wear here applies on either side and to any entity. Minecraft skips it on the client and
        // for players in creative, and lets Unbreaking lower the amount.
        if (!m_41763_() || amount <= 0) return;
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** getDestroySpeed(state) */
    public float m_41691_(BlockState state) { return m_41720_().m_8102_(this, state); }

    // ---- food ----

    /** isEdible() */
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    /** Forge: getFoodProperties(entity) */
    @Nullable
    public FoodProperties getFoodProperties(@Nullable LivingEntity entity) { return m_41720_().getFoodProperties(this, entity); }

    /** Forge: getEquipmentSlot(): no item here names a slot of its own */
    @Nullable
    public EquipmentSlot getEquipmentSlot() { return null; }

    // ---- comparing ----

    /** isSameItem(a, b) */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }

    /** isSameItemSameTags(a, b) */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    /** matches(a, b): same item, count and tag */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return !a.m_41619_() && !b.m_41619_() && a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    // ---- saving ----

    /** save(tag): id, Count and tag */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** of(tag): the stack save() wrote; EMPTY for an unknown item */
    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation key = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = key == null ? null : ForgeRegistries.ITEMS.getValue(key);
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128425_("tag", 10)) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
