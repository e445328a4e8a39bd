/*
 * Simulates a fixed pool of particles that appear around the origin with randomised life, size,
 * rotation, alpha and direction. Each then moves either freely under velocity, acceleration and
 * gravity, or on a circle whose angle and radius change over time. update reads the wall clock
 * itself, emits at emitRate while running, and stops emitting once duration has passed; it then
 * ages, moves and fades every live particle and drops dead ones. drawSelf paints each live
 * particle centred on its position, rotated, scaled to its size and faded by its alpha. Nothing is
 * emitted until initEmission sets a non-zero emitRate.
 */
package app.effect;

import app.ui.FloatUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class ParticleEmitter extends SceneNode {

	protected float alphaSpread, endAlphaBase, endAlphaSpread;
	protected boolean running;
	private boolean restartPending = false;
	private long lastTime;
	private final int modeFree = 1;
	private final int modeRadial = 2;
	protected Bitmap particleImage = null;
	/**
	 * duration is emission time in seconds, with -1 meaning no limit; emitTime is how long the
	 * current run has been emitting.
	 */
	protected float alphaBase, originY, originX, endRotSpread, endRotBase, rotSpread, rotBase, endSizeSpread, endSizeBase, emitRate, sizeSpread, sizeBase, spreadX, spreadY, lifeBase, lifeSpread, duration, angleBase, angleSpread, emitTime = 0;
	protected RadialEmitterParams radialParams = new RadialEmitterParams(this);
	/**
	 * Live particles occupy particles[0..activeCount); dead ones are swapped past that point and
	 * reused.
	 */
	protected int activeCount = 0;
	protected LinearEmitterParams linearParams = new LinearEmitterParams(this);
	protected int capacity;
	protected int index;
	protected int mode = modeFree;
	protected Particle particles[];
	protected float emitAccumulator = 0;

	private ParticleEmitter(String path) 
	{
		super.initDefaults();

		capacity = 40;
		particles = new Particle[capacity];
		for (int i = 0; i < capacity; i++) particles[i] = new Particle();
		particleImage = FloatUtil.loadBitmap(path);
		running = true;
		lastTime = System.currentTimeMillis();
		restartPending = false;
	}

	public ParticleEmitter(String path, byte unused) {
		this(path);
	}
	
	@Override
	public final void drawSelf(final Canvas canvas, Paint paint) 
	{
		if(particleImage == null)
		{
			return;
		}
		canvas.save();
		super.drawSelf(canvas, paint);
		Particle t;

		for (int i = 0; i < activeCount; i++) 
		{
			t = particles[i];
			canvas.save();
			// Identity transforms are skipped; drawing at minus half the image size centres the
			// bitmap on the particle.
			if(!FloatUtil.isEqual(t.x, 0) || !FloatUtil.isEqual(t.y, 0))
			{
				canvas.translate(t.x, t.y);
			}
			if(!FloatUtil.isEqual(t.rotation, 0))
			{
				canvas.rotate(t.rotation);
			}
			// A 64-pixel-wide image with size 32 draws at scale 0.5.
			float scale = t.size / particleImage.getWidth();
			if(!FloatUtil.isEqual(scale, 1))
			{
				canvas.scale(scale , scale );
			}
			paint.setAlpha((int) (255 * t.alpha));
			canvas.drawBitmap(particleImage, -particleImage.getWidth() / 2f, -particleImage.getHeight() / 2f, paint);
			canvas.restore();
		}

		canvas.restore();
		
	}

	public final void initEmission() {
		lifeBase = 1.0f; lifeSpread = 1.12f;
		// Capacity per lifetime refills the pool about as fast as particles die: 40 over 1 second
		// is one particle every 0.025 s.
		this.emitRate = capacity / lifeBase;
		sizeBase = 34.0f; sizeSpread = 38.0f;
		endSizeBase = 14.0f; endSizeSpread = 0;
		angleBase = 360.0f; angleSpread = 360.0f;
		rotBase = 0; rotSpread = 0;  endRotBase = 0; endRotSpread = 0;
	}

	public final void initMotion() {
		mode = modeFree;
		// At one particle per 0.025 s, emitting for 0.05 s gives only a short burst of a few
		// particles.
		duration = 0.05f;
		linearParams.speedBase = 243.0f;  linearParams.speedSpread = 1.0f;
		linearParams.gravityX = 1.15f; linearParams.gravityY = -1.58f;
		linearParams.accelXBase = 0.0f; linearParams.accelXSpread = 0.0f;
		linearParams.accelYBase = 0.0f; linearParams.accelYSpread = 0.0f; 
	}

	public final void initAlpha() {
		alphaBase = 1.0f; alphaSpread = 0.49f;
		endAlphaBase = 0.83f; endAlphaSpread = 0; 
	}

	public final void initSpread() {
		spreadX = 0; spreadY = 0;
	}

	public final void stop() {
		running = false;
		emitTime = duration;
		emitAccumulator = 0;

		if (restartPending && parent != null) {
			removeSelfFromParent();
		}
	}

	public final void start()
	{
		running = true;
		emitTime = 0;
		// Zeroing lives makes the next update remove the old particles while it emits new ones,
		// and resetting lastTime keeps the stopped time out of the first delta.
		for (index = 0; index < activeCount; index++) particles[index].life = 0.0f;
		lastTime = System.currentTimeMillis();
	}

	public final void update() {
		long currentTime = System.currentTimeMillis();
		float deltaTime = (currentTime - lastTime) / 1000.0f;
		lastTime = currentTime;

		if (running && emitRate != 0) {
			float interval = 1.0f / emitRate;

			// Time accumulates only while there is room, so a full pool builds no backlog to burst
			// out later.
			if (activeCount < capacity)
				emitAccumulator += deltaTime;

			// One call can emit several particles: 0.06 s accumulated at interval 0.025 s emits
			// two and carries 0.01 s over.
			while (activeCount < capacity && emitAccumulator > interval) {
				boolean full = activeCount == capacity;

				if (!full) {
					Particle p;
					p = particles[activeCount];

					// Each value is its base plus spread times a random number in -1..1. Life is
					// the time left, and each rate is a change per second.
					p.life = lifeBase + lifeSpread * (float) (Math.random() * 2 - 1);
					if (p.life < 0.0f) p.life = 0.0f;

					p.x = originX + spreadX * (float) (Math.random() * 2 - 1);
					p.y = originY + spreadY * (float) (Math.random() * 2 - 1);

					p.size = sizeBase + sizeSpread * (float) (Math.random() * 2 - 1);
					if (p.size < 0.0f) p.size = 0.0f;

					float s = endSizeBase + endSizeSpread * (float)  (Math.random() * 2 - 1);
					if (s < 0.0f) s = 0.0f;
					// The rate spreads the change over the life, so size 30, end size 14 and life
					// 2 shrink by 8 per second.
					p.sizeRate = (s - p.size) / p.life;

					float r1 = rotBase + rotSpread * (float) (Math.random() * 2 - 1);
					float r2 = endRotBase + endRotSpread * (float) (Math.random() * 2 - 1);

					p.rotation = r1;
					p.rotationRate = (r2 - r1) / p.life;

					float a1 = alphaBase + alphaSpread * (float) (Math.random() * 2 - 1);
					float a2 = endAlphaBase + endAlphaSpread * (float) (Math.random() * 2 - 1);

					p.alpha = a1;
					p.alphaRate = (a2 - a1) / p.life;

					float a = angleBase + angleSpread * (float) (Math.random() * 2 - 1);
					a = (float) Math.toRadians(a);

					if (mode == modeFree) 
					{
						final float speed = linearParams.speedBase
								+ linearParams.speedSpread * (float) (Math.random() * 2 - 1);
						p.freeMotion.velocityX = (float) Math.cos(a) * speed;
						// Sine is negated because canvas y grows downward, so angles count
						// counterclockwise on screen.
						p.freeMotion.velocityY = (float)(-Math.sin(a)) * speed;

						p.freeMotion.accelerationX = linearParams.accelXBase
								+ linearParams.accelXSpread * (float) (Math.random() * 2 - 1);
						p.freeMotion.accelerationY = linearParams.accelYBase
								+ linearParams.accelYSpread * (float) (Math.random() * 2 - 1);
					} 
					else 
					{
						final float r0 = radialParams.startRadiusBase
								+ radialParams.startRadiusSpread * (float) (Math.random() * 2 - 1);
						final float r3 = radialParams.endRadiusBase
								+ radialParams.endRadiusSpread * (float) (Math.random() * 2 - 1);

						// In radial mode the angle and its rate are in radians.
						p.radialMotion.radius = r0;
						p.radialMotion.radiusRate = (r3 - r0) / p.life;

						p.radialMotion.angle = a;
						p.radialMotion.angleRate = radialParams.angleBase + radialParams.angleSpread * (float) (Math.random() * 2 - 1);
						p.radialMotion.angleRate = (float) Math.toRadians(p.radialMotion.angleRate);
					}

					activeCount++;
				}

				emitAccumulator -= interval;
			}
			emitTime += deltaTime;
			if (duration != -1.0f && duration < emitTime) 
			{
				this.stop();
			}
		}
		// Invisible emitters still emit but neither age nor move particles, and the elapsed time
		// is lost rather than saved.
		index = 0;
		if (!visible) return;

		for (; index < activeCount; ) 
		{
			Particle p;
			p = particles[index];
			p.life -= deltaTime;

			if (p.life > 0) {
				if (mode == modeFree) 
				{
					float vx = 0, vy = 0;

					// Unit vector from the origin to the particle; at the origin it stays zero,
					// leaving only gravity.
					if (p.x != 0 || p.y != 0) {
						float dist = (float) Math.sqrt(p.x * p.x + p.y
								* p.y);
						vx = p.x / dist;
						vy = p.y / dist;
					}

					// accelerationX acts along that direction and accelerationY at right angles to
					// it, all per second squared.
					final float rax = p.freeMotion.accelerationX * vx;
					final float ray = p.freeMotion.accelerationX * vy;

					final float tax = vy * p.freeMotion.accelerationY;
					final float tay = -vx * p.freeMotion.accelerationY;

					final float ax = tax + (rax + linearParams.gravityX);
					final float ay = tay + (linearParams.gravityY + ray);

					// Velocity is updated before position, so the new velocity already moves the
					// particle in this step.
					final float velx = ax * deltaTime;
					final float vely = ay * deltaTime;

					p.freeMotion.velocityX += velx;
					p.freeMotion.velocityY += vely;

					p.x += p.freeMotion.velocityX * deltaTime;
					p.y += p.freeMotion.velocityY * deltaTime;
				} 
				else 
				{
					p.radialMotion.angle += p.radialMotion.angleRate * deltaTime;
					p.radialMotion.radius += p.radialMotion.radiusRate * deltaTime;

					p.x = (float) (-Math.cos(p.radialMotion.angle) * p.radialMotion.radius);
					p.y = (float) (Math.sin(p.radialMotion.angle) * p.radialMotion.radius);
				}

				p.size += p.sizeRate * deltaTime;
				if (p.size < 0.0f) p.size = 0.0f;

				p.rotation += p.rotationRate * deltaTime;
				p.alpha += p.alphaRate * deltaTime;
				// Alpha is clamped to 0..1, while size only has a floor of 0.
				if (p.alpha > 1.0f) p.alpha = 1.0f;
				else if (p.alpha < 0.0f) p.alpha = 0.0f;

				index++;
			} 
			else 
			{
				// index is not advanced here, so the particle swapped in from the end is checked
				// in this same pass.
				if (index != activeCount - 1) 
				{
					Particle temp = particles[index];
					particles[index] = particles[activeCount - 1];
					particles[activeCount - 1] = temp;
				}
				activeCount--;
			}
		}
	}
}
