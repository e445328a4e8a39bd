/*
 * Base and spread pairs for free-mode particles, plus a reference to the emitter that owns them.
 */
package app.effect;

/** Free-mode particle settings of an emitter: speed, gravity and radial/tangential acceleration. */
final class LinearEmitterParams {
	float speedBase, speedSpread, gravityX, gravityY, accelXBase, accelXSpread, accelYBase, accelYSpread;
	final ParticleEmitter owner;

	LinearEmitterParams(ParticleEmitter emitter) {
		owner = emitter;
	}
}
