// Stand-in for Spell Engine's Spell: a spell's data (its kind and cooldown), as the spell registry holds it.
package net.spell_engine.api.spell;

public class Spell {

    public enum Type { ACTIVE, PASSIVE, MODIFIER }

    public Type type = Type.ACTIVE;
    /** Seconds; 0 for none. */
    public float cooldown = 0;

    public Spell(Type type, float cooldown) {
        this.type = type;
        this.cooldown = cooldown;
    }
}
