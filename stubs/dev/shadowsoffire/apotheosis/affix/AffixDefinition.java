// Stand-in for Apotheosis' AffixDefinition: the data every affix shares (here only its type).
package dev.shadowsoffire.apotheosis.affix;

public record AffixDefinition(AffixType type) {
}
