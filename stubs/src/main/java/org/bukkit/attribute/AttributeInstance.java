// Stand-in for the server API: an attribute of one entity, its base value and its modifiers.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInstance {
    private final double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    /** A copy, so callers may remove modifiers while walking it. */
    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    public void addModifier(AttributeModifier modifier) {
        if (modifiers.stream().anyMatch(m -> m.getKey().equals(modifier.getKey()))) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.add(modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.removeIf(m -> m.getKey().equals(modifier.getKey()));
    }

    /** Base plus ADD_NUMBER, then plus that sum times each ADD_SCALAR, then times (1 + each MULTIPLY_SCALAR_1). */
    public double getValue() {
        double sum = baseValue;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) sum += m.getAmount();
        }
        double value = sum;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) value += sum * m.getAmount();
        }
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) value *= 1 + m.getAmount();
        }
        return value;
    }
}
