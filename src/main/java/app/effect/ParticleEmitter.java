package app.effect;

import app.ui.FloatUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A fixed pool of 40 particles. The live ones always fill the first activeCount slots.
 */
public final class ParticleEmitter extends SceneNode {

	protected float alphaSpread, endAlphaBase, endAlphaSpread;
	protected boolean running;
	private boolean restartPending = false;
	private long lastTime;
	private final int modeFree = 1;
	private final int modeRadial = 2;
	protected Bitmap particleImage = null;
	protected float alphaBase, originY, originX, endRotSpread, endRotBase, rotSpread, rotBase, endSizeSpread, endSizeBase, emitRate, sizeSpread, sizeBase, spreadX, spreadY, lifeBase, lifeSpread, duration, angleBase, angleSpread, emitTime = 0;
	protected RadialEmitterParams radialParams = new RadialEmitterParams(this);
	protected int activeCount = 0;
	protected LinearEmitterParams linearParams = new LinearEmitterParams(this);
	protected int capacity;
	protected int index;
	protected int mode = modeFree;
	protected Transform particles[];
	protected float emitAccumulator = 0;

	private ParticleEmitter(String path) 
	{
		super.initDefaults();

		capacity = 40;
		particles = new Transform[capacity];
		for (int i = 0; i < capacity; i++) particles[i] = new Transform();
		particleImage = FloatUtil.loadBitmap(path);
		running = true;
		lastTime = System.currentTimeMillis();
		restartPending = false;
	}

	public ParticleEmitter(String path, byte nul) {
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
		Transform t;

		for (int i = 0; i < activeCount; i++) 
		{
			t = particles[i];
			canvas.save();
			if(!FloatUtil.nearlyEqual(t.m01, 0) || !FloatUtil.nearlyEqual(t.m02, 0))
			{
				canvas.translate(t.m01, t.m02);
			}
			if(!FloatUtil.nearlyEqual(t.m12, 0))
			{
				canvas.rotate(t.m12);
			}
			// The image is scaled so its width matches the particle size, e.g. size 34 with a 17
			// px image doubles it.
			float scale = t.m10 / particleImage.getWidth();
			if(!FloatUtil.nearlyEqual(scale, 1))
			{
				canvas.scale(scale , scale );
			}
			// Alpha is clamped to 0..1 during update, so paint alpha stays within 0..255.
			paint.setAlpha((int) (255 * t.m21));
			canvas.drawBitmap(particleImage, -particleImage.getWidth() / 2f, -particleImage.getHeight() / 2f, paint);
			canvas.restore();
		}

		canvas.restore();
		
	}

	public final void attachRecursive() {
		lifeBase = 1.0f; lifeSpread = 1.12f;
		this.emitRate = capacity / lifeBase;
		sizeBase = 34.0f; sizeSpread = 38.0f;
		endSizeBase = 14.0f; endSizeSpread = 0;
		angleBase = 360.0f; angleSpread = 360.0f;
		rotBase = 0; rotSpread = 0;  endRotBase = 0; endRotSpread = 0;
	}

	public final void detachRecursive() {
		mode = modeFree;
		duration = 0.05f;
		linearParams.speedBase = 243.0f;  linearParams.speedSpread = 1.0f;
		linearParams.gravityX = 1.15f; linearParams.gravityY = -1.58f;
		linearParams.accelXBase = 0.0f; linearParams.accelXSpread = 0.0f;
		linearParams.accelYBase = 0.0f; linearParams.accelYSpread = 0.0f; 
	}

	public final void updateWorldX() {
		alphaBase = 1.0f; alphaSpread = 0.49f;
		endAlphaBase = 0.83f; endAlphaSpread = 0; 
	}

	public final void updateWorldY() {
		spreadX = 0; spreadY = 0;
	}

	@Override
	public final void init() {
		updateWorldY();
	}

	/**
	 * Only halts emission. Live particles keep moving until their life runs out.
	 */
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
		// Zeroing their remaining life makes every live particle expire on the next update.
		for (index = 0; index < activeCount; index++) particles[index].m00 = 0.0f;
		lastTime = System.currentTimeMillis();
	}

	public final void update() {
		long currentTime = System.currentTimeMillis();
		// Time step in seconds from the wall clock, so one update covers whatever time has passed
		// since the last.
		float deltaTime = (currentTime - lastTime) / 1000.0f;
		lastTime = currentTime;

		if (running && emitRate != 0) {
			// Seconds between emissions, e.g. an emitRate of 40 emits every 0.025 s.
			float i = 1.0f / emitRate;

			// Time accumulates only while a slot is free, so a full pool does not save up a burst.
			if (activeCount < capacity)
				emitAccumulator += deltaTime;

			while (activeCount < capacity && emitAccumulator > i) {
				boolean full = activeCount == capacity;

				if (!full) {
					Transform p;
					p = particles[activeCount];

					// Each value is its base plus spread times a random number in -1..1. Slot use:
					// m00 life left, m01/m02 position, m10 size, m11 size change per second, m12
					// rotation, m20 its rate, m21 alpha, m22 its rate.
					p.m00 = lifeBase + lifeSpread * (float) (Math.random() * 2 - 1);
					if (p.m00 < 0.0f) p.m00 = 0.0f;

					p.m01 = originX + spreadX * (float) (Math.random() * 2 - 1);
					p.m02 = originY + spreadY * (float) (Math.random() * 2 - 1);

					p.m10 = sizeBase + sizeSpread * (float) (Math.random() * 2 - 1);
					if (p.m10 < 0.0f) p.m10 = 0.0f;

					float s = endSizeBase + endSizeSpread * (float)  (Math.random() * 2 - 1);
					if (s < 0.0f) s = 0.0f;
					// Each rate is (end - start) / life, so the value reaches its end target as
					// the particle dies.
					p.m11 = (s - p.m10) / p.m00;

					float r1 = rotBase + rotSpread * (float) (Math.random() * 2 - 1);
					float r2 = endRotBase + endRotSpread * (float) (Math.random() * 2 - 1);

					p.m12 = r1;
					p.m20 = (r2 - r1) / p.m00;

					float a1 = alphaBase + alphaSpread * (float) (Math.random() * 2 - 1);
					float a2 = endAlphaBase + endAlphaSpread * (float) (Math.random() * 2 - 1);

					p.m21 = a1;
					p.m22 = (a2 - a1) / p.m00;

					float a = angleBase + angleSpread * (float) (Math.random() * 2 - 1);
					a = (float) Math.toRadians(a);

					if (mode == modeFree) 
					{
						final float speed = linearParams.speedBase
								+ linearParams.speedSpread * (float) (Math.random() * 2 - 1);
						p.follower.velocityX = (float) Math.cos(a) * speed;
						// The sine is negated so that angles turn counterclockwise on screen,
						// where y grows downward.
						p.follower.velocityY = (float)(-Math.sin(a)) * speed;

						p.follower.accelerationX = linearParams.accelXBase
								+ linearParams.accelXSpread * (float) (Math.random() * 2 - 1);
						p.follower.accelerationY = linearParams.accelYBase
								+ linearParams.accelYSpread * (float) (Math.random() * 2 - 1);
					} 
					else 
					{
						final float r0 = radialParams.startRadiusBase
								+ radialParams.startRadiusSpread * (float) (Math.random() * 2 - 1);
						final float r3 = radialParams.endRadiusBase
								+ radialParams.endRadiusSpread * (float) (Math.random() * 2 - 1);

						// In radial mode: accelerationX is the radius, accelerationY the radius
						// change per second, velocityX the angle, and velocityY the angular speed
						// in radians.
						p.itemManager.accelerationX = r0;
						p.itemManager.accelerationY = (r3 - r0) / p.m00;

						p.itemManager.velocityX = a;
						p.itemManager.velocityY = radialParams.angleBase + radialParams.angleSpread * (float) (Math.random() * 2 - 1);
						p.itemManager.velocityY = (float) Math.toRadians(p.itemManager.velocityY);
					}

					activeCount++;
				}

				emitAccumulator -= i;
			}
			emitTime += deltaTime;
			// A duration of -1 emits forever. Otherwise emission stops once emitTime passes the
			// duration.
			if (duration != -1.0f && duration < emitTime) 
			{
				this.stop();
			}
		}
		index = 0;
		// Hidden emitters still emit, but their particles neither age nor move.
		if (!visible) return;

		for (; index < activeCount; ) 
		{
			Transform p;
			p = particles[index];
			p.m00 -= deltaTime;

			if (p.m00 > 0) {
				if (mode == modeFree) 
				{
					float vx = 0, vy = 0;

					// Unit vector from (0,0) to the particle. A particle exactly at (0,0) gets no
					// radial or tangential push.
					if (p.m01 != 0 || p.m02 != 0) {
						float dist = (float) Math.sqrt(p.m01 * p.m01 + p.m02
								* p.m02);
						vx = p.m01 / dist;
						vy = p.m02 / dist;
					}

					// In free mode, accelerationX acts along that direction and accelerationY
					// across it, with gravity added on top.
					final float rax = p.follower.accelerationX * vx;
					final float ray = p.follower.accelerationX * vy;

					final float tax = vy * p.follower.accelerationY;
					final float tay = -vx * p.follower.accelerationY;

					final float ax = tax + (rax + linearParams.gravityX);
					final float ay = tay + (linearParams.gravityY + ray);

					final float velx = ax * deltaTime;
					final float vely = ay * deltaTime;

					p.follower.velocityX += velx;
					p.follower.velocityY += vely;

					// Velocity is updated before position within the same step.
					p.m01 += p.follower.velocityX * deltaTime;
					p.m02 += p.follower.velocityY * deltaTime;
				} 
				else 
				{
					p.itemManager.velocityX += p.itemManager.velocityY * deltaTime;
					p.itemManager.accelerationX += p.itemManager.accelerationY * deltaTime;

					// Position is rebuilt from the angle and radius on every update.
					p.m01 = (float) (-Math.cos(p.itemManager.velocityX) * p.itemManager.accelerationX);
					p.m02 = (float) (Math.sin(p.itemManager.velocityX) * p.itemManager.accelerationX);
				}

				p.m10 += p.m11 * deltaTime;
				if (p.m10 < 0.0f) p.m10 = 0.0f;

				p.m12 += p.m20 * deltaTime;
				p.m21 += p.m22 * deltaTime;
				if (p.m21 > 1.0f) p.m21 = 1.0f;
				else if (p.m21 < 0.0f) p.m21 = 0.0f;

				index++;
			} 
			else 
			{
				// A dead particle is swapped with the last live one and index does not advance, so
				// the swapped-in particle is handled next. Particle order is not kept.
				if (index != activeCount - 1) 
				{
					Transform temp = particles[index];
					particles[index] = particles[activeCount - 1];
					particles[activeCount - 1] = temp;
				}
				activeCount--;
			}
		}
	}
}
