package io.brideria.proccessing;

/**
 * Immutable set of every adjustment value that the panel gathers, presets store and the image
 * processors read.
 */
public record EffectState(
        boolean awbEnabled,
        int awbStrength,
        boolean dnrEnabled,
        int dnrSpatial,
        int dnrTemporal,
        int temperature,
        int tint,
        int saturation,
        int shadows,
        int highlights,
        int sharpness,
        boolean edgeEnhance) {
}
