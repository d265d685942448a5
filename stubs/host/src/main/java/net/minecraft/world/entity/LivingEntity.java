// Stand-in for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float speed;
    private int fallFlyTicks;
    protected boolean f_20890_;
    public int f_20919_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        for (Attribute attribute : supplier.standInBaseValues().keySet()) {
            attributes.put(attribute, supplier.m_22250_(instance -> { }, attribute));
        }
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        // Forge also adds its nametag-distance and entity-gravity attributes to this builder; this
        // stub does not.
        return AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_)
                .m_22266_(Attributes.f_22285_)
                .m_22266_(ForgeMod.SWIM_SPEED.get())
                .m_22266_(ForgeMod.STEP_HEIGHT_ADDITION.get());
    }

    @Override
    protected void m_8097_() {
    }

    // ---- attributes ----

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.m_22135_();
    }

    @Override
    public float getStepHeight() {
        AttributeInstance addition = m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        return (float) Math.max(0.0D, super.getStepHeight() + (addition == null ? 0.0D : addition.m_22135_()));
    }

    // ---- health ----

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    /**
     * No heal event is posted here; Forge first passes the amount through a cancellable
     * LivingHealEvent.
     */
    public void m_5634_(float amount) {
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || m_21224_()) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        float damage = hurt.getAmount();
        if (damage <= 0.0F) return false;
        // Damage comes straight off health. The game also applies armor, effect and absorption
        // reduction, a hurt cooldown, knockback and a LivingDamageEvent; this stub does none of
        // these.
        m_21153_(m_21223_() - damage);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        // Only the flag is set here; the game also drops loot and experience.
        f_20890_ = true;
    }

    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_213877_() && !m_9236_().f_46443_) m_142687_(RemovalReason.KILLED);
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        return m_147207_(effect, null);
    }

    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old != null) {
            boolean stronger = effect.m_19564_() > old.m_19564_();
            boolean longer = effect.m_19564_() == old.m_19564_() && !old.m_267577_()
                    && (effect.m_267577_() || effect.m_19557_() > old.m_19557_());
            if (!stronger && !longer) return false;
        }
        // Posted only for an accepted effect, whereas Forge posts it before the comparison. A
        // weaker but longer effect is dropped here rather than kept hidden, and no effect
        // attribute modifiers are applied.
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        return activeEffects.remove(effect) != null;
    }

    public boolean m_21219_() {
        boolean removed = false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            removed |= m_21195_(effect);
        }
        return removed;
    }

    protected void m_21217_() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance effect = it.next();
            if (!effect.m_19552_(this, () -> { })) {
                MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, effect));
                it.remove();
            }
        }
    }

    // ---- equipment ----

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return m_21120_(hand);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack getMainHandItem() {
        return m_21205_();
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack getOffhandItem() {
        return m_21206_();
    }

    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            if (!ItemStack.m_41728_(before, now)) {
                MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, before, now));
                // Only the event is posted; the game also swaps the items' attribute modifiers on
                // the entity.
                lastEquipment.put(slot, now.m_41777_());
            }
        }
    }

    // ---- rotation, movement ----

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    public float m_6113_() {
        return speed;
    }

    public void m_7910_(float speed) {
        this.speed = speed;
    }

    /**
     * Empty in this stub, while in the game this applies gravity and friction and moves the
     * entity.
     */
    public void m_7023_(Vec3 travelVector) {
    }

    protected void m_6138_() {
    }

    public boolean m_6162_() {
        return false;
    }

    public boolean m_6147_() {
        return !m_5833_() && m_9236_().m_8055_(m_20183_()).m_204336_(BlockTags.f_13082_);
    }

    /**
     * Always false here; the game checks for a sleeping position.
     */
    public boolean m_5803_() {
        return false;
    }

    public boolean m_21209_() {
        return false;
    }

    public boolean m_6549_(EntityType<?> type) {
        return true;
    }

    public boolean m_21255_() {
        return standInFallFlyingFlag();
    }

    public int m_21256_() {
        return fallFlyTicks;
    }

    private void updateFallFlying() {
        boolean flying = standInFallFlyingFlag();
        if (flying && !m_20096_() && !m_20159_() && !m_21023_(MobEffects.f_19620_)) {
            // The game also wears down the chest item during flight; this stub does not.
            flying = m_6844_(EquipmentSlot.CHEST).canElytraFly(this);
        } else {
            flying = false;
        }
        if (!m_9236_().f_46443_) standInSetFallFlyingFlag(flying);
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            m_21217_();
            if (m_21224_()) m_6153_();
            detectEquipmentUpdates();
        }
        this.f_20884_ = f_20883_;
        this.f_20886_ = f_20885_;
        m_8107_();
        fallFlyTicks = m_21255_() ? fallFlyTicks + 1 : 0;
    }

    public void m_8107_() {
        updateFallFlying();
        m_7023_(Vec3.f_82478_);
        m_6138_();
    }

    // ---- save / load ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Attributes and active effects are not saved here, unlike the game.
        tag.m_128350_("Health", m_21223_());
        tag.m_128376_("DeathTime", (short) f_20919_);
        tag.m_128379_("FallFlying", m_21255_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Health is only clamped at zero here. The game sets it through the setter, which caps it
        // at max health, and also reads effects and attributes back.
        if (tag.m_128425_("Health", 99)) this.health = Math.max(0.0F, tag.m_128457_("Health"));
        this.f_20919_ = tag.m_128448_("DeathTime");
        standInSetFallFlyingFlag(tag.m_128471_("FallFlying"));
    }
}
