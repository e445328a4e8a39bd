/*
 * Base and spread pairs for radius and angle, with the owning emitter.
 */
package app.effect;

/** Radial-mode particle settings of an emitter. */
final class RadialEmitterParams {
	float startRadiusBase, startRadiusSpread, endRadiusBase, endRadiusSpread, angleBase, angleSpread;
	final ParticleEmitter owner;

	RadialEmitterParams(ParticleEmitter emitter) {
		owner = emitter;
	}
}
