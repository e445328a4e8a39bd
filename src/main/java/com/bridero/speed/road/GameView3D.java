/*
 * Builds a jPCT race scene on a GLSurfaceView and runs it frame by frame, from loading the level
 * through the intro, countdown, race and result camera. The static updateFrame does nearly all of
 * the work. It reads the phase from the high byte of state and the step within that phase from the
 * low byte, then loads, preloads textures, plays camera paths, counts down or moves cars as that
 * phase requires. Once the race runs, checkFinish moves the state into the end phases, and the
 * result is posted to the GameScreen. The player car is added first to cars, and the boss swap
 * writes index 0 again. While blocked is set, updateFrame does nothing, and beginBlock and
 * endBlock count those pauses.
 */
package com.bridero.speed.road;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.bridero.speed.car.RaceResult;
import com.bridero.speed.car.CarSpec;
import com.bridero.speed.car.ControlSettings;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.LevelInfo;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.car.TimeFormat;
import com.bridero.speed.core.Analytics;
import com.bridero.speed.core.AssetLoader;
import com.bridero.speed.core.CarModel;
import com.bridero.speed.core.GameEvent;
import com.bridero.speed.core.GameListener;
import com.bridero.speed.core.DriverProfile;
import com.bridero.speed.core.ScriptedOpponent;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.scene.CameraController;
import com.bridero.speed.scene.MissileManager;
import com.bridero.speed.scene.ParticleEffect;
import com.raldador.race_mm2.app.GameScreen;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;
import com.threed.jpct.util.SkyBox;

import java.io.FileInputStream;
import java.util.ArrayList;

import speedbase.android.realbotou.com.DebugLog;
import speedbase.android.realbotou.com.LevelData;
import speedbase.android.realbotou.com.MapComponent;
import speedbase.android.realbotou.com.RoadInfo;
import speedbase.android.realbotou.com.WayPoint;

/**
 * Receives script events through onEvent, because resetRace registers this view as the level
 * script's listener.
 */
public final class GameView3D extends GLSurfaceView implements GameListener {
	/**
	 * Filled by checkFinish or finishWithReward and sent to the screen with command 12 or 13;
	 * isWon reads its valid flag.
	 */
	RaceResult result;// 结算数据
	/**
	 * Texture names assigned to the scene's preview object one per frame during phase 512.
	 */
	ArrayList preloadTextures;// 需要预载的纹理名
	World world;
	Light sunBottom;
	SkyBox daySky;
	/**
	 * Starts true, so the first updateFrame call only clears it and loading starts on the next
	 * call.
	 */
	boolean firstDrawDone;
	/**
	 * Any value other than 0 or 1 loads level index -1 and gives the follow camera mode 0.
	 */
	int gameMode;// 0:单人 1:金币赛车
	SceneLoader sceneLoader;
	MapComponent mapComponent;
	LevelInfo level;
	RoadInfo road;
	PostProcessor postProcessor;
	CameraController cameraController;
	RaceHud hud;
	// 高字节为比赛阶段(256加载完成,512预载纹理,768开场镜头,1024倒计时,1280比赛中,1536结算镜头,1792结束),
	// 低字节为阶段内的步骤
	int state;

	/**
	 * Added to cars before any opponent, and the boss swap writes whichever car drives into index
	 * 0 of cars.
	 */
	Car playerCar;
	/**
	 * Cars still racing, player included; mode 1 eliminations move entries to removedCars, and
	 * resetRace adds them back.
	 */
	public ArrayList cars;
	ArrayList removedCars;// 已出局赛车
	public WallSparks wallSparks;
	public RoadItemManager itemManager;
	CoinManager coinManager;// 金币管理器
	boolean running;
	/**
	 * Advanced by dt only in level modes 2 and 4, and only while progressEnabled is true.
	 */
	float progress;// 限时模式的计时(秒)
	boolean progressEnabled;// 是否更新进度
	/**
	 * Counted from phase 1024, which begins with the intro camera path, so the 5000 to 8000 ms
	 * countdown thresholds include that path. Time spent blocked is not counted, because
	 * updateFrame returns early.
	 */
	long raceTimeMs;// 自倒计时开始的时间(毫秒)
	long elapsedMs;// 比赛用时(毫秒)
	/**
	 * Seconds since the race phase began. Mode 1 eliminates a car each time it reaches 20 and sets
	 * it back to 0; checkRaceGoal compares it with 15.
	 */
	float checkTimer;
	/**
	 * While true, updateFrame returns without doing anything, which freezes every phase, camera
	 * and timer.
	 */
	boolean blocked;
	Car eliminatedCar;// 被淘汰赛车
	boolean ready;
	int preloadIndex;
	private boolean newRecord;// 是否解锁了新关卡
	/**
	 * Number of open pauses; endBlock clears blocked only when this falls to zero.
	 */
	int blockCount;// 阻塞计数
	/**
	 * Coins added through addBonusCoins during the race and added on top of the base reward at the
	 * finish.
	 */
	int coinBonus;// 金币加成
	private boolean bonusNotified;
	/**
	 * Starts at 1 and is doubled or quadrupled by VIP level at the finish; resetRace sets it back
	 * to 1.
	 */
	public int scoreMultiplier;// 得分倍数
	/**
	 * Mode 4 finishes once progress reaches level.goal times this factor.
	 */
	public int finishFactor;// 限时目标的倍数
	/**
	 * Yaw added to the follow camera while steering, kept within ±0.7853982 rad (45°).
	 */
	private float panYaw;// 拖动产生的横摇
	/**
	 * Holds (out distance, up distance, pitch) in x, y and z, in the order setCameraPreset writes
	 * them.
	 */
	private SimpleVector baseCamPose;// 基准相机位姿
	/**
	 * Eased toward baseCamPose each frame; setting both to the same value makes the camera jump
	 * with no easing.
	 */
	private SimpleVector curCamPose;// 当前插值位姿
	/**
	 * Index into cameraSteps; -1 means no step is playing.
	 */
	int stepIndex;// 相机序列步索引
	boolean stepPlaying;
	SpeedEffect speedEffect;
	MissileManager missileManager;
	/**
	 * Phase 0 waits for the car to reach endCameraTrigger; phase 1 holds slow motion for 0.02 s;
	 * phase 100 waits out the final seconds.
	 */
	int endPhase;// 终局镜头阶段:0等待触发,1慢放,100收尾
	float endTimer;
	boolean driftActive;
	private float driftStartDist;
	float driftDist;
	float bestDrift;
	/**
	 * startDriftCooldown sets it to 0.3, and the race phase counts it down to close the drift.
	 */
	float driftTimer;// <0停止,=0可再起,>0冷却倒计时
	private int nosUses;
	private int missileUses;
	private int lightningUses;
	Car bossCar;// 战斗模式专用
	/**
	 * The original player car while the boss drives in its place; restoreSavedPlayer puts it back.
	 */
	private Car savedPlayer;
	private boolean swapped;
	boolean bossActive;// 战斗模式
	float bossLightningTimer;
	float bossRespawnTimer;

	private int raceExtra;

	GameScreen screen;
	
	
	/**
	 * The field assignments repeat the declared defaults; the arguments are stored afterwards, so
	 * gameMode ends up with the caller's value.
	 */
	public GameView3D(GameScreen screen, int gameMode) {
		super(screen);
		world = null;
		sunBottom = null;
		daySky = null;
		firstDrawDone = true;
		this.gameMode = 0;
		sceneLoader = null;
		mapComponent = null;
		level = null;
		road = null;
		postProcessor = null;
		cameraController = null;
		hud = null;
		state = 0;
		playerCar = null;
		cars = null;
		this.removedCars = null;
		wallSparks = null;
		itemManager = null;
		coinManager = null;
		running = true;
		progress = 0;
		progressEnabled = true;// 是否更新进度
		raceTimeMs = 0;
		elapsedMs = 0;
		checkTimer = 0.0f;
		blocked = false;
		eliminatedCar = null;
		ready = false;
		preloadIndex = 0;
		newRecord = false;
		blockCount = 0;
		coinBonus = 0;// 金币加成
		bonusNotified = false;
		scoreMultiplier=1;
		finishFactor=1;
		panYaw = 0.0f;// 拖动产生的横摇
		baseCamPose = new SimpleVector();// 基准相机位姿
		curCamPose = new SimpleVector();// 当前插值位姿
		stepIndex = -1;// 相机序列步索引
		stepPlaying = false;
		speedEffect = null;
		missileManager = null;
		endPhase = 0;
		endTimer = 0.0f;
		driftActive = false;
		driftStartDist = 0;
		driftDist = 0;
		bestDrift = 0;
		driftTimer = -1;// <0停止,=0可再起,>0冷却倒计时
		nosUses = 0;
		missileUses = 0;
		lightningUses = 0;
		bossCar = null;// 战斗模式专用
		savedPlayer = null;
		swapped = false;
		bossActive = false;// 战斗模式
		bossLightningTimer = -1;
		bossRespawnTimer = -1;
		raceExtra = 0;

        this.screen=screen;
        this.gameMode=gameMode;
        // The EGL config chooser and the renderer both get this view, so the fields above must be
        // set before setRenderer starts drawing.
        this.setEGLConfigChooser(new EglConfigChooser(this));
        renderer = new GameRenderer(this);
        setRenderer(renderer);
	}

	/**
	 * Used by the end camera to slow time and by resetRace to reset rendering.
	 */
	GameRenderer renderer;

	// 从游戏目录加载相机配置文件
	final void loadCameraConfig() {
		String[] lines = null;
		// Any failure to open or read camera.txt leaves lines null, and the built-in presets are
		// used instead.
		try {
            String path = Utils.getGameDirectory() + "camera.txt";
            lines = Utils.readAllLines(new FileInputStream(path));
		} catch (Exception ignored) {

		}
		// Mode 4 takes its preset from the camera distance setting, and every other mode from the
		// camera preset setting. cameraController is still null at this point, so setCameraPreset
		// cannot set the FOV; the loader sets it after the controller exists.
		if (lines == null) {
			if (level.mode == 4)
				setCameraPreset(ControlSettings.getInstance()
						.getCameraDistance());
			else
				setCameraPreset(ControlSettings.getInstance().getCameraPreset());
		} else {
			// Keys that a file does not name keep their current values, which are zero on the
			// first load. baseCamPose only picks up file values later, in resetRace.
			for (String label : lines) {
				if (label.length() <= 0 || label.startsWith("//"))
					continue;
				// Each line is key=value, and keys match regardless of case, so
				// "cameraProfileFov=1.3" sets cameraFov to 1.3. Unknown keys are skipped.
				String[] tokens = label.split("=");
				if (tokens[0].equalsIgnoreCase("cameraProfileFov"))
					cameraFov = Float.parseFloat(tokens[1]);
				else if (tokens[0].equalsIgnoreCase("cameraProfileOut"))
					cameraOut = Float.parseFloat(tokens[1]);
				else if (tokens[0].equalsIgnoreCase("cameraProfileUp"))
					cameraUp = Float.parseFloat(tokens[1]);
				else if (tokens[0].equalsIgnoreCase("cameraProfileAngleX"))
					cameraAngleX = Float.parseFloat(tokens[1]);
			}
		}
	}

	// 进入比赛阶段并通知所有赛车
	final void startDrivingAll() {
		// Mask 65280 (0xFF00) selects the phase byte, so only the phase changes to 1280; each car
		// is then told to start.
		state = Utils.setMaskedBits(state, 1280, 65280);
		for (Object o : cars) {
			Car car = (Car) o;
			car.startDriving();
		}
	}

	// 按绝对距离排名
	final void updateRanks() {
		// rank is the race rank: 1 plus the number of cars with strictly greater
		// absDistance. Distances 100, 50, 50 give ranks 1, 2, 2, and ties share a rank. A smaller
		// rank than before means the player overtook someone.
		int oldRank = playerCar.rank;
		// Compares every pair, which is quadratic in the car count. Ranks are rebuilt from scratch
		// each call, so cars removed from the list drop out of the ranking.
		for (Object o1 : cars) {
			Car car0 = (Car) o1;
			car0.rank = 1;
			for (Object o2 : cars) {
				Car car1 = (Car) o2;
				if (car1.absDistance > car0.absDistance)
					++car0.rank;
			}
		}
		// Only an improvement for the player posts a sound, and it posts once per call however
		// many places were gained.
		if (playerCar.rank < oldRank) {
			screen.postSound("game_overtake_npc", 0, -1f);
		}

	}

	// 进入指定观察位
	final void startCameraStep() {
		// An index outside the list leaves cameraMode and the step fields unchanged.
		if (stepIndex < 0 || stepIndex > cameraSteps.size() - 1)
			return;
		// A row is {mode, duration, params...}. Example: {1.0, 1.5, -0.2, 5.0, 2.0} gives mode 1
		// for 1.5 s with stepExtra [-0.2, 5.0, 2.0].
		float[] stepRow = (float[]) cameraSteps.get(stepIndex);
		int mode = Math.round(stepRow[0]);
		stepDuration = stepRow[1];
		// 解析参数
		if (stepRow.length > 2) {
			stepExtra = new float[stepRow.length - 2];
			for (int i = 0; i < stepExtra.length; ++i)
				stepExtra[i] = stepRow[i + 2];
		} else {
			stepExtra = null;
		}
		if (mode == 7) {
			// The mode is replaced by Utils.randomInt(4, 6), so repeating a mode-7 step can show a
			// different fixed camera each time.
			mode = Utils.randomInt(4, 6);// 模式7随机选取一个机位
		}
		cameraMode = mode;// 设置模式
		if (cameraMode == 4) {
			// The point 200 ahead wraps past the end of the lap. Example: roadPosition 950 on a
			// 1000 lap gives 150.
			float targetZ = (playerCar.roadPosition + 200) % road.fullDistance;
			float lateral = Utils
					.randomFloat(-road.roadHalfWidth, road.roadHalfWidth);
			cameraTarget = getLanePosition(targetZ, lateral, 4);
			screen.postSound("game_car_roar_2", 0, 1.4f);
		} else {
			if (cameraMode == 5) {
				float targetZ = (playerCar.roadPosition + 200)
						% road.fullDistance;
				// 镜头放在赛车所在一侧的路边
				float side = playerCar.lateralOffset < 0 ? 1 : -1;
				cameraTarget = getLanePosition(targetZ, side
						* road.roadHalfWidth, 0.5f);
				screen.postSound("game_car_roar_1", 0, 0.5f);
			} else if (cameraMode == 3) {// 恢复默认跟随位姿
				// Both poses are set, so mode 3 starts exactly at the default follow pose without
				// easing.
				baseCamPose.set(cameraOut, cameraUp, cameraAngleX);
				curCamPose.set(baseCamPose);
			}
		}
		stepTimer = 0.0f;
		// Called with dt 0 so the camera jumps to the new view in the same frame the step starts.
		updateCamera(0.0f, stepExtra);
	}

	/**
	 * Finds the waypoint at that road distance, shifts sideways by lateral along the road's
	 * forward direction, and subtracts h from y, which raises the point because jPCT's y axis
	 * points down.
	 */
	private SimpleVector getLanePosition(float distance, float lateral, float h) {
		WayPoint wp = road.getLastWayPoint(distance);
		SimpleVector v = wp.posAside(road.getForward(distance), lateral);
		return new SimpleVector(v.x, v.y - h, v.z);
	}

	/**
	 * Modes 0 to 2 are chase views moved from the car centre, mode 3 eases toward the default
	 * pose, modes 4 and 5 use a fixed anchor that looks at the car, and mode 6 is a hood view. Any
	 * other mode leaves the camera untouched.
	 */
	private void updateCamera(float dt, float[] extra) {
		// When extra is given, its three values replace the default distances in the same order; a
		// null extra uses the defaults.
		if (cameraMode >= 0 && cameraMode <= 2) {
			Camera cam = cameraController.getCamera();
			cam.align(playerCar);
			SimpleVector look = playerCar.getTransformedCenter();
			cam.setPosition(look);
			if (cameraMode == 0) {
				if (extra != null) {
					cam.moveCamera(4, extra[0]);
					cam.moveCamera(2, extra[1]);
					cam.moveCamera(6, extra[2]);
				} else {
					cam.moveCamera(4, 0.8f);
					cam.moveCamera(2, 6.0f);
					cam.moveCamera(6, 3.0f);
				}
			} else {
				if (cameraMode == 1) {
					if (extra != null) {
						cam.moveCamera(4, extra[0]);
						cam.moveCamera(1, extra[1]);
						cam.moveCamera(6, extra[2]);
					} else {
						cam.moveCamera(4, 0.8f);
						cam.moveCamera(1, 6.0f);
						cam.moveCamera(6, 3.0f);
					}
				} else if (cameraMode == 2) {
					if (extra != null) {
						cam.moveCamera(4, extra[0]);
						cam.moveCamera(2, extra[1]);
						cam.moveCamera(5, extra[2]);
					} else {
						cam.moveCamera(4, 0.8f);
						cam.moveCamera(2, 0.5f);
						cam.moveCamera(5, 6.0f);
					}
				}
			}
			// The camera looks at the car centre before the pitch is added, so the pitch tilts the
			// view relative to the car.
			cam.lookAt(look);
			cam.rotateX(cameraAngleX);
		} else {
			if (cameraMode == 3) {// 默认跟随位姿,插值过渡
				Camera cam = cameraController.getCamera();
				cam.align(playerCar);
				SimpleVector look = playerCar.getTransformedCenter();
				cam.setPosition(look);
				// lerpClamped is given 4*dt, so at 60 fps each frame moves about 0.067 of the
				// remaining gap. The pose snaps to the target once within 0.01.
				if (!curCamPose.equals(baseCamPose)) {
					float v = 4.0f;// 每秒调整幅度
					float cx = Utils.lerpClamped(curCamPose.x, baseCamPose.x, v
							* dt);
					float cy = Utils.lerpClamped(curCamPose.y, baseCamPose.y, v
							* dt);
					float cz = Utils.lerpClamped(curCamPose.z, baseCamPose.z, v
							* dt);
					curCamPose.set(cx, cy, cz);
					if (curCamPose.distance(baseCamPose) <= 0.01f)// 误差小于0.01停止
						curCamPose.set(baseCamPose);
				}
				// y is applied as the up move, x as the out move and z as the pitch, which matches
				// the order in baseCamPose.
				cam.moveCamera(4, curCamPose.y);
				cam.moveCamera(2, curCamPose.x);
				cam.lookAt(look);
				cam.rotateX(curCamPose.z);
			} else {
				// cameraTarget was fixed when the step started, so the camera stays put and only
				// turns to follow the car.
				if (cameraMode >= 4 && cameraMode <= 5) {// 固定机位看向赛车
					cameraController.setAnchor(cameraTarget);
					cameraController.getCamera().lookAt(
							playerCar.getTransformedCenter());
				} else {
					if (cameraMode == 6) {// 车头视角
						Camera cam = cameraController.getCamera();
						SimpleVector look = playerCar.getTransformedCenter();
						cam.align(playerCar);
						// The forward direction is taken right after align and before the camera
						// moves, so the look point is 3 units ahead of the car along its heading.
						// The final pitch is 0.06981317 rad (4°).
						SimpleVector forward = cam.getDirection().normalize();
						cam.setPosition(look);
						cam.moveCamera(4, 0.1f);
						cam.moveCamera(1, 1.5f);
						forward.scalarMul(3.0f);
						look = look.calcAdd(forward);
						cam.lookAt(look);
						cam.rotateX(0.06981317f);
					}
				}
			}
		}
	}

	// 每帧逻辑:按state推进加载、开场、倒计时、比赛与结算
	static void updateFrame(GameView3D view, FrameBuffer buffer, float dt) {
		// Skipping the first call leaves one frame drawn before the heavy loading work starts.
		if (view.firstDrawDone) {
			view.firstDrawDone = false;
		} else if (!view.blocked) {
			// Runs as long as the phase byte is below 256; the whole load happens inside this
			// single call.
			if (!Utils.highByteAtLeast(view.state, 256)) {
				MemoryHelper.compact();
				// The command 7 payloads rise 0, 10, 20 … 100 as each loading stage completes.
				view.screen.postCommandWithData(7, 0, -1f);
				int levelIndex;
				if (view.gameMode == 0) {
					levelIndex = PlayerProfile.getInstance().lastPlayed;
				} else if (view.gameMode == 1) {
					levelIndex = 0;
				} else {
					levelIndex = -1;
				}
				// The map file and the level info are looked up by the same levelIndex and
				// gameMode pair, so both describe the same level.
				view.mapComponent = MapComponent.deserialize(Utils.openAsset(LevelManager.getInstance().getMapFile(
						levelIndex, view.gameMode)));
				view.level = LevelManager.getInstance().getLevel(levelIndex, view.gameMode);
				view.screen.postCommandWithData(7, 10, -1f);
				if (view.gameMode == 0) {
					LevelManager.getInstance().setIntroStory(levelIndex);
				} else if (view.gameMode == 1) {
					LevelManager.getInstance().setExtraIntroStory(levelIndex);
				}
				view.screen.postCommandWithData(7, 20, -1f);
				view.road = view.mapComponent.roadInfo;
				// Derived once here and used by camera spots, the start grid and the finish line.
				// Example: roadWidth 12 gives 6 and 3.
				view.road.roadHalfWidth = view.road.roadWidth / 2.0f;
				view.road.roadQuarterWidth = view.road.roadWidth / 4.0f;
				Log.v("ROAD", "Length: " + view.road.fullDistance);
				view.world = new World();
				view.sunBottom = new Light(view.world);
				view.sunBottom.setIntensity(255.0f, 255.0f, 255.0f);
				// Must run before resetRace, which copies cameraOut, cameraUp and cameraAngleX
				// into the camera poses.
				view.loadCameraConfig();
				view.cameraController = new CameraController(view.world);
				view.screen.postCommandWithData(7, 30, -1f);
				view.sceneLoader = new SceneLoader();
				// A failed scene load is only logged; loading goes on and daySky stays null.
				try {
					view.sceneLoader.load(view.level, view.mapComponent, view.world, buffer);
					view.daySky = view.sceneLoader.getSky();
				} catch (Exception e) {
					DebugLog.log("load scene failed!");
					e.printStackTrace();
				}
				view.screen.postCommandWithData(7, 40, -1f);
				view.wallSparks = new WallSparks(view);
				view.itemManager = new RoadItemManager(view);
				view.itemManager.spawnItems(view.level.items);
				TextureManager textures = TextureManager.getInstance();
				// The texture is registered once with the global TextureManager and reused by
				// later races.
				if (!textures.containsTexture("finishline.png")) {
					Texture texture = new Texture(Utils.openAsset("finishline.png"));
					texture.enable4bpp(true);
					textures.addTexture("finishline.png", texture);
				}
				// 终点线
				float halfWidth = view.road.roadHalfWidth + 1.0f;
				float halfDepth = 12.0f * halfWidth / 7.0f;
				SimpleVector corner0 = new SimpleVector(-halfWidth, -0.0f, halfDepth);
				SimpleVector corner1 = new SimpleVector(-halfWidth, -0.0f, -halfDepth);
				SimpleVector corner2 = new SimpleVector(halfWidth, -0.0f, -halfDepth);
				SimpleVector corner3 = new SimpleVector(halfWidth, -0.0f, halfDepth);
				Object3D finishLine = new Object3D(2);
				finishLine.addTriangle(corner3, 1.0f, 0.0f, corner0, 0.0f, 0.0f, corner1, 0.0f, 1.0f);
				finishLine.addTriangle(corner3, 1.0f, 0.0f, corner1, 0.0f, 1.0f, corner2, 1.0f, 1.0f);
				// Culling is off, so the two triangles show from either side.
				finishLine.setCulling(false);
				finishLine.getMesh().compress();
				finishLine.build();
				finishLine.setTexture("finishline.png");
				// Placed 8 past the lap length and turned to the waypoint's vertical and
				// horizontal angles. The extra π/2 yaw lines the quad across the road.
				float finishDistance = view.road.fullDistance + 8.0f;
				WayPoint finishPoint = view.road.getLastWayPoint(finishDistance);
				SimpleVector finishPos = finishPoint.posAside(view.road.getForward(finishDistance), 0.0f);
				finishLine.clearTranslation();
				finishLine.rotateX(finishPoint.angleV);
				finishLine.rotateY(-finishPoint.angleH + 1.5707964f);
				// Subtracting 0.03 from y lifts the quad just above the road surface.
				finishLine.translate(finishPos.x, finishPos.y - 0.03f, finishPos.z);
				view.world.addObject(finishLine);
				view.screen.postCommandWithData(7, 50, -1f);
				view.speedEffect = new SpeedEffect();
				view.postProcessor = new PostProcessor(view, LevelManager.getInstance().getPostEffect(levelIndex,
						view.gameMode));
				view.missileManager = new MissileManager(view);
				AssetLoader resources = AssetLoader.getInstance();
				view.cars = new ArrayList<>();
				int carIndex;
				// A level script that names a car overrides the player's chosen car, and in that
				// case the script also decides whether the car counts as tuned.
				if (view.level.script != null && view.level.script.carIndex >= 0) {
					carIndex = view.level.script.carIndex;
				} else {
					carIndex = PlayerProfile.getInstance().carIndex;
				}
				CarSpec config = (CarSpec) LevelManager.getInstance().carProfiles.get(carIndex);
				com.bridero.speed.car.CarState owned = PlayerProfile.getInstance().cars[carIndex];
				boolean tuned;
				if (view.level.script != null && view.level.script.carIndex >= 0) {
					tuned = view.level.script.carTuned;
				} else {
					tuned = owned.purchased;
				}
				// The car's drag is passed as a bonus only for a tuned car; an untuned car gets 0.
				float bonus = tuned ? config.drag : 0.0f;
				CarModel carRes = resources.getCar(carIndex);
				view.playerCar = Car.create(config, view, view.road, carRes.getBody(), carRes.getFrontWheel(),
						carRes.getRearWheel(), carRes.getShadow());
				view.playerCar.isPlayer = true;
				view.cars.add(view.playerCar);
				view.playerCar.addToWorld(view.world);
				view.playerCar.setTargetSpeed(view.playerCar.config.braking, bonus, tuned);
				view.screen.postCommandWithData(7, 60, -1f);
				// The boss is always car profile 6. It is loaded hidden and takes part only when
				// swapInBoss puts it in place of the player.
				if (view.level.script != null && view.level.script.bossEnabled) {
					CarSpec bossConfig = (CarSpec) LevelManager.getInstance().carProfiles.get(6);
					CarModel bossRes = resources.getCar(6);
					view.bossCar = Car.create(bossConfig, view, view.road, bossRes.getBody(),
							bossRes.getFrontWheel(), bossRes.getRearWheel(), bossRes.getShadow());
					view.bossCar.setTargetSpeed(0.10277778f, 0.0f, false);
					view.bossCar.addToWorld(view.world);
					view.bossCar.setVisible(false);
					// 切换Boss时的镜头序列:{模式, 时长, 参数...}
					view.cameraSteps = new ArrayList<>();
					view.stepIndex = -1;
					// Steps 0 to 3 run after swapInBoss, which starts at index 0; step 3 uses mode
					// 7, a random fixed camera. Step 4 is the single step that restoreSavedPlayer
					// plays.
					view.cameraSteps.add(new float[]{4.0f, 3.0f});
					view.cameraSteps.add(new float[]{1.0f, 1.5f, -0.2f, 5.0f, 2.0f});
					view.cameraSteps.add(new float[]{2.0f, 1.0f});
					view.cameraSteps.add(new float[]{7.0f, 3.0f});
					view.cameraSteps.add(new float[]{1.0f, 1.5f});
				}
				// A negative coinLayout leaves coinManager null; any other value indexes
				// CoinManager.presets.
				if (view.level.coinLayout >= 0) {
					view.coinManager = new CoinManager(view);
					view.coinManager.setPreset(CoinManager.presets[view.level.coinLayout]);
				}
				for (int i = 0; i < view.level.opponentCount(); i++) {
					// Each opponent gets a speed scale from Utils.randomFloat(0.98f, 1.02f),
					// except in mode 2, where every opponent runs at exactly 1.0.
					float speedScale = Utils.randomFloat(0.98f, 1.02f);
					if (view.level.mode == 2) {
						speedScale = 1.0f;
					}
					DriverProfile opponent;
					int configIndex;
					// orderMode 1 takes opponents in list order and uses carId - 1 as the car
					// profile index. Otherwise both the profile and the driver are drawn at
					// random, so repeats are possible.
					if (view.level.spawn.orderMode == 1) {
						configIndex = view.level.opponents[i].carId - 1;
						opponent = view.level.opponents[i];
					} else {
						configIndex = Utils.randomInt(0, LevelManager.getInstance().carProfiles.size());
						opponent = view.level.opponents[Utils.randomInt(0, view.level.opponents.length)];
					}
					CarSpec opponentConfig = (CarSpec) LevelManager.getInstance().carProfiles.get(configIndex);
					CarModel opponentRes = resources.getCar(configIndex);
					// A driver marked scripted becomes a ScriptedCar, which needs the driver cast
					// to ScriptedOpponent.
					if (!opponent.scripted) {
						Car car = Car.createWithProfile(opponentConfig, view, view.road, false,
								opponentRes.getBody(), opponentRes.getFrontWheel(),
								opponentRes.getRearWheel(), opponentRes.getShadow(), opponent, speedScale);
						view.cars.add(car);
						car.addToWorld(view.world);
					} else {
						ScriptedCar car = ScriptedCar.create(opponentConfig, view, view.road,
								opponentRes.getBody(), opponentRes.getFrontWheel(),
								opponentRes.getRearWheel(), opponentRes.getShadow(),
								(ScriptedOpponent) opponent, speedScale);
						view.cars.add(car);
						car.addToWorld(view.world);
					}
					System.gc();
				}
				view.removedCars = new ArrayList<>();
				view.screen.postCommandWithData(7, 80, -1f);
				view.hud = new RaceHud();
				if (!PlayerProfile.getInstance().isFullActivated()) {
					view.hud.hideStats();
				}
				if (ControlSettings.getInstance().getControlMode() == 2) {
					view.hud.updateModeSprite(2);
				}
				// Textures are compressed and world objects compiled once every car is in the
				// world.
				TextureManager.getInstance().compress();
				view.world.compileAllObjects();
				// A dt of 0 places the follow camera straight away, with no easing, before the FOV
				// is applied.
				view.updateFollowCamera(0.0f);
				view.cameraController.getCamera().setFOV(view.cameraFov);
				view.screen.postCommandWithData(7, 90, -1f);
				MemoryHelper.compact();
				try {
					Thread.sleep(500L);
				} catch (InterruptedException ignored) {
				}
				// From here on hitTest reports HUD zones instead of 0.
				view.ready = true;
				view.screen.postCommandWithData(7, 100, -1f);
				// Phase 256 is set and replaced by 512 within the same call. The phase byte stays
				// at 256 or above from then on, so the load never runs again.
				view.state = Utils.setMaskedBits(view.state, 256, 65280);
				view.preloadTextures = new ArrayList<>();
				view.preloadTextures.add("effect_bomb.png");
				view.preloadTextures.add("effect_lightning.png");
				for (int i = 0; i < Car.pickEffectFiles.length; i++) {
					view.preloadTextures.add(Car.pickEffectFiles[i]);
				}
				for (int i = 0; i < ParticleEffect.textures.length; i++) {
					view.preloadTextures.add(ParticleEffect.textures[i]);
				}
				view.preloadTextures.add("effect_clash_fense.png");
				// Five more scene texture names are preloaded when the level uses blurMode 1.
				if (view.level.blurMode == 1) {
					view.preloadTextures.add("SCENE_TEX_BLUR");
					view.preloadTextures.add("SCENE_TEX_ADV_TERRAIN_BLUR");
					view.preloadTextures.add("SCENE_TEX_ADV_SKYBOX_BLUR");
					view.preloadTextures.add("SCENE_TEX_ADV_TRANS_BLUR");
					view.preloadTextures.add("SCENE_TEX_ADV_OPAQUE_BLUR");
				}
				view.preloadIndex = 0;
				view.state = Utils.setMaskedBits(view.state, 512, 65280);
				return;
			}
			// With N names, frames 0 to N-1 each assign one texture, frame N restores the
			// original, and frame N+1 calls resetRace. Example: with N = 3, resetRace runs on the
			// fifth frame of this phase. Without a preview object, resetRace runs at once.
			if (Utils.maskEquals(view.state, 512, 65280)) {
				// 每帧给预览物体换一张纹理,使其提前上传,最后恢复原纹理
				if (view.sceneLoader.previewObject != null) {
					if (view.preloadIndex < view.preloadTextures.size()) {
						view.sceneLoader.previewObject.setTexture((String) view.preloadTextures.get(view.preloadIndex));
					} else if (view.preloadIndex == view.preloadTextures.size()) {
						view.sceneLoader.previewObject.setTexture(view.sceneLoader.originalTexture);
					} else {
						view.resetRace();
					}
					view.preloadIndex++;
				} else {
					view.resetRace();
				}
			} else if (Utils.maskEquals(view.state, 768, 65280)) {
				// Jumps straight to phase 1024, step 2, so the intro path is timed by raceTimeMs.
				view.state = 1026;
				view.screen.postCommandWithData(8, null, -1f);
				SimpleVector center = view.playerCar.getTransformedCenter();
				float signX;
				if (Utils.randomInt(0, 2) == 0) {
					signX = 1.0f;
				} else {
					signX = -1.0f;
				}
				float signZ;
				if (Utils.randomInt(0, 2) == 0) {
					signZ = 1.0f;
				} else {
					signZ = -1.0f;
				}
				// The path runs from an offset of (8, -3, 6) to (6, -3, 8) around the car, above
				// it because y points down. The random signs mirror it to any of four corners.
				SimpleVector from = center.calcAdd(new SimpleVector(8.0f * signX, -3.0f, 6.0f * signZ));
				SimpleVector to = center.calcAdd(new SimpleVector(signX * 6.0f, -3.0f, signZ * 8.0f));
				view.cameraController.setAnchor(from);
				view.cameraController.setTarget(center);
				view.cameraController.startPath(from, to);
				view.screen.postSound("game_engine_start", 0, -1f);
				view.playerCar.setFlame(true);
			} else {
				// Frame time is truncated to whole milliseconds. Example: dt 0.0166 adds 16 ms.
				int deltaMs = (int) (1000.0f * dt);
				if (Utils.highByteAtLeast(view.state, 1024)) {
					view.raceTimeMs += deltaMs;
				}
				if (Utils.highByteAtLeast(view.state, 1280)) {
					view.elapsedMs += deltaMs;
					view.checkTimer += dt;
				}
				if (view.sceneLoader != null) {
					view.sceneLoader.update(dt);
				}
				if (Utils.maskEquals(view.state, 1024, 65280)) {
					view.playerCar.updateFlame(dt);
					// When the first path ends, step 3 flies a closer, lower path (about 6 and 3
					// units out) and pitches the camera by 0.10471976 rad (6°).
					if (Utils.maskEquals(view.state, 2, 255)) {
						if (!view.cameraController.updatePath(dt)) {
							view.state = Utils.setMaskedBits(view.state, 3, 255);
							SimpleVector center = view.playerCar.getTransformedCenter();
							float signX;
							if (Utils.randomInt(0, 2) == 0) {
								signX = 1.0f;
							} else {
								signX = -1.0f;
							}
							float signZ;
							if (Utils.randomInt(0, 2) == 0) {
								signZ = 1.0f;
							} else {
								signZ = -1.0f;
							}
							SimpleVector from = center.calcAdd(new SimpleVector(6.0f * signX, -0.1f, 3.0f * signZ));
							SimpleVector to = center.calcAdd(new SimpleVector(signX * 3.5f, -0.1f, signZ * 2.5f));
							view.cameraController.startPath(from, to);
							view.cameraController.getCamera().rotateX(0.10471976f);
						}
					} else if (Utils.maskEquals(view.state, 3, 255)) {
						// Step 4 runs only for premium-activated players on level type 0; everyone
						// else goes straight to step 5.
						if (!view.cameraController.updatePath(dt)) {
							if (PlayerProfile.getInstance().isPremiumActivated() && view.level.type == 0) {
								view.state = Utils.setMaskedBits(view.state, 4, 255);
							} else {
								view.state = Utils.setMaskedBits(view.state, 5, 255);
							}
							view.updateFollowCamera(dt);
							view.playerCar.setFlame(false);
							view.hud.showPanelsIntro();
						}
					} else if (Utils.maskEquals(view.state, 4, 255)) {
						// Step 4 pauses only in gameMode 0; either way it moves on to step 5,
						// which takes effect once the pause ends.
						if (view.gameMode == 0) {
							view.blocked = true;
							view.blockCount++;
							view.screen.postCommandWithData(121, null, -1f);
						}
						view.state = Utils.setMaskedBits(view.state, 5, 255);
					} else if (Utils.maskEquals(view.state, 5, 255)) {
						if (view.level.script != null) {
							if (view.level.script.introMessage != null) {
								view.blocked = true;
								view.blockCount++;
								view.screen.postCommandWithData(122, view.level.script.introMessage, -1f);
							}
							if (view.level.script.introSound != null) {
								view.screen.postSound(view.level.script.introSound, 0, -1f);
							}
						}
						// Step 6 adds a pause only when the profile is fully activated and low on
						// power items.
						if (PlayerProfile.getInstance().isFullActivated() && PlayerProfile.getInstance().isLowOnPowerItems()) {
							view.state = Utils.setMaskedBits(view.state, 6, 255);
						} else {
							view.state = Utils.setMaskedBits(view.state, 7, 255);
						}
					} else if (Utils.maskEquals(view.state, 6, 255)) {
						view.blocked = true;
						view.blockCount++;
						view.screen.postCommandWithData(123, null, -1f);
						view.state = Utils.setMaskedBits(view.state, 7, 255);
					} else if (Utils.maskEquals(view.state, 7, 255)) {
						// Each step waits for its own raceTimeMs threshold: 5000 posts 3, 6000
						// posts 2, 7000 posts 1, and after 8000 GO starts every car.
						if (view.raceTimeMs > 5000L) {
							view.state = Utils.setMaskedBits(view.state, 8, 255);
							view.screen.postCommandWithData(116, 3, -1f);
							view.screen.postSound("game_start_3", 0, -1f);
						}
					} else if (Utils.maskEquals(view.state, 8, 255)) {
						if (view.raceTimeMs > 6000L) {
							view.state = Utils.setMaskedBits(view.state, 9, 255);
							view.screen.postCommandWithData(116, 2, -1f);
							view.screen.postSound("game_start_2", 0, -1f);
							view.hud.resetPanels();
						}
					} else if (Utils.maskEquals(view.state, 9, 255)) {
						if (view.raceTimeMs > 7000L) {
							view.state = Utils.setMaskedBits(view.state, 10, 255);
							view.screen.postCommandWithData(116, 1, -1f);
							view.screen.postSound("game_start_1", 0, -1f);
						}
					} else if (Utils.maskEquals(view.state, 10, 255) && view.raceTimeMs > 8000L) {
						view.screen.postCommandWithData(116, 0, -1f);
						view.screen.postCommandWithData(116, -1, 1.0f);
						view.screen.postCommandWithData(124, null, -1f);
						view.screen.postSound("game_start_go", 0, -1f);
						view.screen.postMusic("game");
						view.startDrivingAll();
					}
				} else {
					// Cars move before anything reads their positions: the player through
					// updateControl and the others through updateAI, then each car's update
					// against the whole list.
					if (Utils.maskEquals(view.state, 1280, 65280)) {
						if ((view.level.mode == 2 || view.level.mode == 4) && view.progressEnabled) {
							view.progress += dt;
						}
						for (Object o : view.cars) {
							Car car = (Car) o;
							if (car.isPlayer) {
								car.updateControl();
							} else {
								car.updateAI(dt, view.playerCar);
							}
							car.update(dt, view.cars);
						}
						// Boss logic runs only after rejoinRace sets bossActive, and stops once
						// the boss car crashes.
						if (view.bossCar != null && view.bossActive && !view.bossCar.crashed) {
							// A negative timer means lightning is ready. It fires when a
							// non-player car is between 10 and 80 ahead of the boss, then waits 1
							// s.
							if (view.bossLightningTimer < 0.0f) {
								// 前方10到80距离内有对手时释放闪电
								boolean found = false;
								for (int i = 0; i < view.cars.size(); i++) {
									Car car = (Car) view.cars.get(i);
									if (!car.isPlayer && car.roadPosition - view.bossCar.roadPosition >= 10.0f
											&& car.roadPosition - view.bossCar.roadPosition < 80.0f) {
										found = true;
										break;
									}
								}
								if (found) {
									view.useItemOrRandom(3, false);
									view.bossLightningTimer = 1.0f;
								}
							} else {
								view.bossLightningTimer -= dt;
							}
							// Moves up to count opponents that are no more than 10 ahead of the
							// boss, in shuffled order. Example: with count 2, the first goes to
							// boss distance +280 and the second to +240. The next move waits 3 s
							// times a random 0.8 to 1.2.
							if (view.bossRespawnTimer < 0.0f) {
								// 把落后的对手挪到前方
								int count = Utils.randomInt(1, 3);
								int[] order = Utils.shuffledIndices(view.cars.size());
								for (int i = 0; i < view.cars.size(); i++) {
									Car car = (Car) view.cars.get(order[i]);
									if (count > 0 && !car.isPlayer
											&& car.roadPosition - view.bossCar.roadPosition <= 10.0f) {
										car.placeOnRoad(view.bossCar.absDistance + 200.0f + count * 40.0f,
												view.road.roadWidth * Utils.randomFloat(-0.3f, 0.3f));
										count--;
									}
									if (count <= 0) {
										break;
									}
								}
								view.bossRespawnTimer = 3.0f * Utils.randomFloat(0.8f, 1.2f);
							} else {
								view.bossRespawnTimer -= dt;
							}
						}
						if (view.coinManager != null) {
							view.coinManager.track(view.playerCar);
						}
						if (view.wallSparks != null) {
							view.wallSparks.update(dt);
						}
						if (view.itemManager != null) {
							view.itemManager.spin(dt);
						}
						if (view.missileManager != null) {
							view.missileManager.update(dt);
						}
						SoundManager.getInstance().decrementPending();
						// The countdown only runs after startDriftCooldown sets a positive time.
						// When it expires, the drift ends, bestDrift keeps the longest drift, and
						// the HUD shows the final score.
						if (view.driftActive && view.driftTimer > 0.0f) {
							view.driftTimer -= dt;
							if (view.driftTimer <= 0.0f && view.driftActive) {
								view.driftActive = false;
								view.driftTimer = -1.0f;
								if (view.driftDist > view.bestDrift) {
									view.bestDrift = view.driftDist;
								}
								view.hud.showScore(false, view.driftDist, view.driftTier, false);
							}
						}
						// When the timer passes the step duration, steps 0 to 2 move on to the
						// next step, and step 2 also posts 44. Step 3 restarts itself, drawing a
						// new random camera each time. Step 4, the last, posts 45 with 3 and sets
						// the index to -1.
						if (view.stepPlaying) {
							float[] extra = null;
							if (view.stepIndex >= 0) {
								view.stepTimer += dt;
								if (view.stepTimer >= view.stepDuration) {
									if (view.stepIndex < 3) {
										view.stepIndex++;
										view.startCameraStep();
										if (view.stepIndex == 2) {
											view.screen.postCommandWithData(44, null, -1f);
										}
									} else if (view.stepIndex == 3) {
										view.startCameraStep();
									} else if (view.stepIndex >= view.cameraSteps.size() - 1) {
										if (view.stepIndex == view.cameraSteps.size() - 1) {
											view.screen.postCommandWithData(45, 3, -1f);
										}
										view.stepIndex = -1;
									}
								}
								// Once the index is -1, extra stays null, so the camera keeps the
								// last mode and uses its default distances.
								extra = view.stepExtra;
							}
							view.updateCamera(dt, extra);
						} else {
							view.updateFollowCamera(dt);
						}
						view.hud.updateRace(view.level, view.elapsedMs, view.playerCar, view.cars.size(), view.coinBonus,
								view.finishFactor);
						// Script triggers receive race seconds (type 0), the player's distance
						// (type 3), and each opponent's lead over the player when it is ahead
						// (type 1).
						if (view.level.script != null) {
							view.level.script.dispatchIfMatch(0, view.elapsedMs * 0.001f);
							view.level.script.dispatchIfMatch(3, view.playerCar.absDistance);
							for (int i = 0; i < view.cars.size(); i++) {
								Car car = (Car) view.cars.get(i);
								if (!car.isPlayer) {
									float ahead = car.absDistance - view.playerCar.absDistance;
									if (ahead > 0.0f) {
										view.level.script.dispatchIfMatch(1, ahead);
									}
								}
							}
						}
						// Ranks are rebuilt after every car has moved this frame.
						view.updateRanks();
						// Mode 1 may eliminate a car here. Modes 2 and 4 fall through to
						// checkFinish below, and every other mode returns without it.
						if (view.level.mode != 2 && view.level.mode != 4) {
							if (view.level.mode == 1) {
								view.checkFinish();
								// The contains check stops the same car being removed twice,
								// because eliminatedCar is not cleared after use.
								if (view.eliminatedCar != null && !view.removedCars.contains(view.eliminatedCar)) {
									view.removedCars.add(view.eliminatedCar);
									view.cars.remove(view.eliminatedCar);
									view.eliminatedCar.reset();
									view.eliminatedCar.setVisible(false);
									view.screen.postCommandWithData(107, view.playerCar.lapCount, -1f);
									view.screen.postCommandWithData(118, null, -1f);
									// The size is read after the removal, so a list of 2 means
									// only the player and one opponent remain.
									String sound = view.cars.size() == 2 ? "game_survival_last"
											: Utils.randomInt(0, 2) == 0 ? "game_appraise_1"
											: "game_appraise_2";
									view.screen.postSound(sound, 0, -1f);
									return;
								}
							}
							return;
						}
						view.checkFinish();
						return;
					}
					// Cars keep running in the end phase with the player's controls locked, while
					// the camera watches from endCameraPos.
					if (Utils.maskEquals(view.state, 1536, 65280)) {
						for (Object o : view.cars) {
							Car car = (Car) o;
							if (car.isPlayer) {
								car.updateControl();
							} else {
								car.updateAI(dt, view.playerCar);
							}
							car.update(dt, view.cars);
						}
						view.cameraController.setAnchor(view.endCameraPos);
						if (view.endVariant == 0) {
							view.cameraController.setTarget(view.playerCar.getTransformedCenter().calcAdd(
									new SimpleVector(0.0f, -0.5f, 0.0f)));
							if (view.endPhase == 0) {
								// Slow motion starts when the car reaches the trigger, 2 short of
								// the camera spot, and normal speed returns after 0.02 s on
								// endTimer.
								if (view.playerCar.roadPosition >= view.endCameraTrigger) {
									view.renderer.setTimeScale(true, 0.01f, -1.0f);
									view.endPhase = 1;
								}
							} else if (view.endPhase == 1) {
								view.endTimer += dt;
								if (view.endTimer >= 0.02f) {
									view.renderer.setTimeScale(false, 1.0f, 0.5f);
									view.endPhase = 100;
									view.endTimer = 0.0f;
								}
							}
						} else {
							view.cameraController.setTarget(view.playerCar.getTransformedCenter());
							view.endPhase = 100;
						}
						if (view.endPhase == 100) {
							view.endTimer += dt;
							// After 4 s (variant 0) or 6 s (variant 1), the phase byte becomes
							// 0x700 (1792) and the low byte is kept. A low byte of 11 (a win)
							// posts 12, and anything else posts 13.
							if (view.endTimer >= (view.endVariant == 0 ? 4.0f : 6.0f)) {
								view.state = view.state & 0xff | 0x700;
								for (Object o : view.cars) {
									Car car = (Car) o;
									car.stopDriving();
								}
								if (Utils.maskEquals(view.state, 11, 255)) {
									view.screen.postCommandWithData(12, view.result, -1f);
									return;
								}
								view.screen.postCommandWithData(13, view.result, -1f);
								return;
							}
						}
						return;
					}
				}
			}
		}
	}

	// 叠加绘制速度特效与后期效果
	static void drawOverlay(GameView3D view, FrameBuffer buffer, float dt) {
		// The speed effect is drawn first and the post-processor last; both are null-checked
		// because they are created only during loading.
		if (view.speedEffect != null) {
			view.speedEffect.draw(buffer, dt);
		}
		if (view.postProcessor != null) {
			view.postProcessor.render(buffer);
		}
	}

	// 跟随镜头:支持拖动横摇,并按转向插值倾斜
	private void updateFollowCamera(float dt) {
		ControlSettings controls = ControlSettings.getInstance();
        int camMode = 0;
		// gameMode 0 uses the view mode setting and gameMode 1 the multi mode setting; any other
		// game mode uses camera mode 0.
		if (gameMode == 0) {
			camMode = controls.getViewMode();
		} else {
			if (gameMode == 1)
				camMode = controls.getCameraModeMulti();
		}
		// Camera mode 1 builds the same hood view as cameraMode 6 in updateCamera.
		if (camMode == 1) {
			SimpleVector head = playerCar.getTransformedCenter();
			cameraController.getCamera().align(playerCar);
			SimpleVector forward = cameraController.getCamera().getDirection().normalize();
			cameraController.getCamera().setPosition(head);
			cameraController.getCamera().moveCamera(4, 0.1f);
			cameraController.getCamera().moveCamera(1, 1.5f);
			forward.scalarMul(3f);
			SimpleVector target = head.calcAdd(forward);
			cameraController.getCamera().lookAt(target);
			cameraController.getCamera().rotateX(0.06981317f);
		} else {
			if (camMode == 0) {
				cameraController.getCamera().align(playerCar);
				// While steering, the yaw moves by steer speed / 5 each frame, clamped to ±45°.
				// Once released it is divided by 1.05 per frame, which ties the decay to frame
				// rate. Example: 0.3 becomes about 0.2857.
				if (screen.isSteering()) {
					panYaw = Utils.clampFloat(-0.7853982f,
							0.7853982f, panYaw - screen.getSteerSpeed() / 5.0f);
				} else {
					panYaw /= 1.05f;
				}
				cameraController.getCamera().rotateY(panYaw);
				SimpleVector center = playerCar.getTransformedCenter();
				if (!curCamPose.equals(baseCamPose)) {
					float rate = 4f;// 每秒调整幅度
					float cx = Utils.lerpClamped(curCamPose.x, baseCamPose.x,
							rate * dt);
					float cy = Utils.lerpClamped(curCamPose.y, baseCamPose.y,
							rate * dt);
					float cz = Utils.lerpClamped(curCamPose.z, baseCamPose.z,
							rate * dt);
					curCamPose.set(cx, cy, cz);
					if (curCamPose.distance(baseCamPose) <= 0.01f)
						curCamPose.set(baseCamPose);
				}
				cameraController.getCamera().setPosition(center);
				cameraController.getCamera().moveCamera(4,
						curCamPose.y);
				cameraController.getCamera()
						.moveCamera(2, curCamPose.x);
				cameraController.getCamera().lookAt(center);
				cameraController.getCamera().rotateX(curCamPose.z);
			}
		}
		// The roll eases toward steerTarget, ±0.17453292 rad (10°), at 4*dt per frame and snaps
		// once within 0.001. It is applied whatever the camera mode.
		if (steerCurrent != steerTarget) {
			float rate = 4f;// 转向插值速率
			steerCurrent = Utils.lerpClamped(steerCurrent, steerTarget, rate
					* dt);
			if (Math.abs(steerTarget - steerCurrent) <= 0.001f) {
				steerCurrent = steerTarget;
			}
		}
		cameraController.getCamera().rotateZ(steerCurrent);
	}

	/**
	 * Chosen in checkFinish: a loss always gets 1, and a win draws 0 or 1 from Utils.randomInt(0,
	 * 2).
	 */
	int endVariant;// 终局机位:0路边慢放,1随机高处
	SimpleVector endCameraPos;
	/**
	 * The road position at which variant 0 turns on slow motion.
	 */
	float endCameraTrigger;
	ArrayList cameraSteps;
	float cameraFov;
	private float cameraOut;
	private float cameraUp;
	private float cameraAngleX;
	private float steerTarget;
	private float steerCurrent;
	private int cameraMode;
	private SimpleVector cameraTarget;
	float stepTimer;
	float stepDuration;
	float[] stepExtra;
	/**
	 * Road distances sorted in ascending order, built by resetRace; isPointReached compares
	 * progress with the entry at pointIndex.
	 */
	private float[] pointThresholds;
	private int pointIndex;
	/**
	 * Index into GameConfig.distances reached by the current drift, or -1 before the first.
	 */
	int driftTier;
	/**
	 * Picked in startDrift and posted again when the drift cooldown starts.
	 */
	private String driftSound;

	/**
	 * Starts the step before setting stepPlaying, so the first frame already shows it. The
	 * player's controls are locked and boost is released until rejoinRace.
	 */
	private void beginCameraSteps(int mode) {
		stepIndex = mode;
		startCameraStep();
		stepPlaying = true;
		playerCar.setControlLocked(true);
		playerCar.setBoostHeld(false);
		SoundManager.getInstance().addAllowedSound(null);
	}

	/**
	 * Each opponent is placed 200 + 60*i past the player, offset to alternate sides by up to 0.5.
	 * Example: index 1 goes 260 ahead. Boss logic then starts with both timers ready.
	 */
	public final void rejoinRace() {
		playerCar.resetOffset();
		playerCar.setTargetSpeed(0.08611111f, 0.0f, false);
		for (int i = 0; i < cars.size(); i++) {
			Car car = (Car) cars.get(i);
			if (!car.isPlayer) {
				float dist = playerCar.absDistance + 200 + 60 * i;
				float lateral = playerCar.lateralOffset;
				lateral += ((i % 2 == 0) ? 1 : -1)
						* Utils.randomFloat(0.0f, 0.5f);
				car.placeOnRoad(dist, lateral);
			}
		}
		stepPlaying = false;
		playerCar.setControlLocked(false);
		// Boost stays held and two extra sounds are allowed only while the boss is the driven car.
		if (swapped) {
			playerCar.setBoostHeld(true);
			SoundManager.getInstance().addAllowedSound("game_item_gold");
			SoundManager.getInstance().addAllowedSound("game_hit_lightning");
		}
		bossActive = true;
		bossLightningTimer = -1.0f;
		bossRespawnTimer = -1.0f;
	}

	/**
	 * Copies the boss's road progress back to the saved car; roadPosition takes absDistance, as in
	 * swapInBoss. Clearing bossCar stops all boss logic, and step 4 is played to close the
	 * sequence.
	 */
	public final void restoreSavedPlayer() {
		savedPlayer.lapCount = playerCar.lapCount;
		savedPlayer.wayIndex = playerCar.wayIndex;
		savedPlayer.segmentOffset = playerCar.segmentOffset;
		savedPlayer.lateralOffset = playerCar.lateralOffset;
		savedPlayer.absDistance = playerCar.absDistance;
		savedPlayer.roadPosition = playerCar.absDistance;
		savedPlayer.roll = playerCar.roll;
		savedPlayer.setVisible(true);
		savedPlayer.startDriving();
		savedPlayer.speed = playerCar.speed;
		bossCar.setVisible(false);
		bossCar.stopDriving();
		playerCar = savedPlayer;
		cars.set(0, playerCar);// 顶替
		bossCar = null;
		swapped = false;
		bossActive = false;
		bossLightningTimer = -1.0f;
		bossRespawnTimer = -1.0f;
		playerCar.resetOffset();
		beginCameraSteps(4);
	}

	// 松开方向时回正
	public final void centerSteer() {
		// Ignored outside the race phase, as are setSteerDirection and useItem.
		if (Utils.maskEquals(state, 1280, 65280)) {
			steerTarget = 0.0f;
			playerCar.centerSteering();
		}
	}

	public final void advancePointIndex() {
		++pointIndex;
	}

	/**
	 * The 0.3 s cooldown lets startDrift resume the same drift before it closes.
	 */
	final void startDriftCooldown() {
		driftTimer = 0.3f;
		screen.postSound(driftSound, 1, -1f);
	}

	public final boolean checkRaceGoal() {
		float goal = 15.0f;// 秒
		if (level.mode == 0) {
			// Mode 0 is near its goal on the last lap within 300 of the end. Example: laps 3 and
			// fullDistance 2000 require lapCount 2 and roadPosition ≥ 1700.
			return playerCar.lapCount == level.laps - 1
					&& playerCar.roadPosition >= road.fullDistance - 300;// 完赛倒数300处
		} else if (level.mode == 2 || level.mode == 4) {
			// Modes 2 and 4 count as near once progress is within 10 s of level.goal. Mode 1
			// counts once checkTimer passes 15, 5 s before each elimination check at 20.
			return progress > level.goal - 10f;
		}
		if (level.mode == 1) {
			return checkTimer > goal;
		}
		return false;
	}

	public final int hitTest(int x, int y) {
		// Returns 0 until loading finishes, and 1100 when no HUD zone is hit.
		if (!ready)
			return 0;
		int hitId = hud.hitTestZone(x, y);
		if (hitId <= 0) {
			hitId = 1100;
		}
		return hitId;
	}

	// 停止运行
	public final void stopRunning() {
		running = false;
	}

	// 更新
	public final void updatePlayer(float dt) {
		if (playerCar != null)
			playerCar.applyInput(dt);
	}

	/**
	 * An unknown preset keeps the current values. Both poses are reset, so the change shows
	 * without easing.
	 */
	public final void setCameraPreset(int preset) {
		if (preset == 0) {
			cameraFov = 1.4f;
			cameraOut = 6.5f;
			cameraUp = 1.8f;
			cameraAngleX = 0.1f;
		} else if (preset == 1) {
			cameraFov = 1.25f;
			cameraOut = 7.8f;
			cameraUp = 1.45f;
			cameraAngleX = 0.1f;
		} else if (preset == 2) {
			cameraFov = 1.4f;
			cameraOut = 15.0f;
			cameraUp = 4.0f;
			cameraAngleX = 0.08f;
		}
		if (cameraController != null) {
			cameraController.getCamera().setFOV(cameraFov);
		}
		baseCamPose.set(cameraOut, cameraUp, cameraAngleX);
		curCamPose.set(baseCamPose);
	}

	public final void postMessage(int command, Object payload) {
		screen.postCommandWithData(command, payload, -1f);
	}

	public final void useItem(int itemType, boolean forceUse) {
		if (Utils.maskEquals(state, 1280, 65280)) {
			PlayerProfile profile = PlayerProfile.getInstance();
			// Forced use neither needs nor consumes stock, and it triggers different car effects.
			// NOS is skipped entirely while it is already active.
			if (itemType == 1) {
				// NOS needs stock unless forced, and is skipped entirely while already active; the
				// use counters feed the analytics text at the finish.
				if (profile.computeGasCheck() > 0 || forceUse) {
					if (!playerCar.isNosActive()) {
						playerCar.activateNos(false);
						if (!forceUse) {
							profile.addGas(-1);
							hud.updateStats();
						}
						nosUses++;
					}
				}
			} else if (itemType == 2) {
				if (profile.computeMissileCheck() > 0 || forceUse) {
					if (forceUse) {
						playerCar.startMissileVolley();
					} else {
						playerCar.fireMissile();
						profile.addMissile(-1);
					}
					// Missile sounds and the stats refresh happen for forced and normal use alike.
					screen.postSound("game_item_missile", 0, -1f);
					screen.postSound("game_item_missile_voice", 0, -1f);
					hud.updateStats();
					missileUses++;
				}
			} else if (itemType == 3) {
				if (profile.computeLightningCheck() > 0 || forceUse) {
					if (forceUse) {
						playerCar.startLightningVolley();
					} else {
						playerCar.hitCarsAhead();
						profile.addLightning(-1);
					}
					screen.postSound("game_item_lightning", 0, -1f);
					screen.postSound("game_item_lightning_voice", 0, -1f);
					hud.updateStats();
					lightningUses++;
				}
			}
		}
	}

	final void startDrift(Car c) {
		// A drift that restarts during cooldown keeps its original start distance, so its length
		// keeps growing.
		if (!driftActive) {
			driftStartDist = c.absDistance;
			driftDist = 0.0f;
			driftTier = -1;
		}
		driftActive = true;
		// -1 cancels any running cooldown.
		driftTimer = -1.0f;
		hud.showScore(true, 0.0f, -1, false);
		if (Utils.randomInt(0, 2) == 0)
			driftSound = "game_drift_1";
		else
			driftSound = "game_drift_2";
		screen.postSound(driftSound, 0, -1f);
	}

	@Override
	public final void onEvent(GameEvent evt) {
		PlayerProfile profile = PlayerProfile.getInstance();
		Integer argCode;
		// Codes 2 and 3 read a comma-separated list of indices into cars. Eliminations shift those
		// indices, because removed cars leave the list.
		if (evt.value == 0) {
			for (int i = 0; i < cars.size(); i++) {
				Car car = (Car) cars.get(i);
				car.setOvertakeAllowed(true);
			}
		} else if (evt.value == 1) {
			for (int i = 0; i < cars.size(); i++) {
				Car car = (Car) cars.get(i);
				car.setOvertakeAllowed(false);
			}
		} else if (evt.value == 2) {
			String[] tokens = evt.label.split(",");
			for (String token : tokens) {
				int carId = Integer.parseInt(token);
				Car c = (Car) cars.get(carId);
				c.setNosState(false);
			}
		} else if (evt.value == 3) {
			String[] tokens = evt.label.split(",");
			for (String token : tokens) {
				int carId = Integer.parseInt(token);
				Car c = (Car) cars.get(carId);
				c.releaseEffectFlags();
			}
		} else if (evt.value == 4) {
			// Codes 4, 5 and 6 post command 98 with 2, 3 and 1, and only when basic activation is
			// set.
			if (profile.isBasicActivated()) {
				argCode = Integer.valueOf(2);
				screen.postCommandWithData(98, argCode, -1f);
			}
		} else if (evt.value == 5) {
			if (profile.isBasicActivated()) {
				argCode = Integer.valueOf(3);
				screen.postCommandWithData(98, argCode, -1f);
			}
		} else if (evt.value == 6) {
			if (profile.isBasicActivated()) {
				argCode = Integer.valueOf(1);
				screen.postCommandWithData(98, argCode, -1f);
			}
		} else if (evt.value == 7) {
			screen.postCommandWithData(41, null, -1f);
		} else if (evt.value == 8) {
			screen.postCommandWithData(43, null, -1f);
		}
	}

	public final void showMessage(String text) {
		// The text is posted as a sound id.
		screen.postSound(text, 0, -1f);
	}

	public final void setHudButtons(boolean visible) {
		hud.setButtonsVisible(visible);
	}

	public final int useItemOrRandom(int itemType, boolean forceUse) {
		// Loops only to resolve the random codes: 999, 997 and 998 redraw a concrete item type and
		// go round again. Returns 0 outside the race phase, for unknown types, and for NOS when it
		// is already active.
		while (Utils.maskEquals(state, 1280, 65280)) {
			// Unlike useItem, this checks no stock and counts no uses; forceUse only reaches NOS.
			// The boss logic calls it for lightning.
			if (itemType == 1) {// NOS
				if (!playerCar.isNosActive()) {
					playerCar.activateNos(forceUse);
					return itemType;
				}
			} else {
				if (itemType == 2) {// 导弹
					playerCar.fireMissile();
					screen.postSound("game_item_missile", 0, -1f);
					return itemType;
				}
				if (itemType == 3) {// 闪电
					playerCar.hitCarsAhead();
					screen.postSound("game_item_lightning", 0, -1f);
					return itemType;
				}
				if (itemType == 4) {
					playerCar.startMagnet();
					return itemType;
				}
				if (itemType == 5) {
					playerCar.startDoubleCoins();
					return itemType;
				}
				// 随机道具:重新抽取后再次处理
				if (itemType == 999) {
					itemType = Utils.randomInt(0, 5) + 1;
					continue;
				}
				if (itemType == 997) {
					itemType = Utils.randomInt(0, 3) + 1;
					continue;
				}
				if (itemType == 998) {
					itemType = Utils.randomInt(0, 2) + 4;
					continue;
				}
			}
			itemType = 0;
			return itemType;
		}
		itemType = 0;
		return itemType;
	}

	// 重置
	public final void resetRace() {
		screen.postMusic("none");
		SoundManager.getInstance().reset();
		SoundManager.getInstance().setLastSound("game_item_gold");
		renderer.reset();
		sceneLoader.setSkyVisible(false);
		speedEffect.stop();
		// 768 is phase 768, step 0, so the next frame starts the intro camera.
		state = 768;
		raceTimeMs = 0;
		elapsedMs = 0;
		checkTimer = 0.0f;
		blocked = false;
		blockCount = 0;
		progress = 0;
		progressEnabled = true;
		eliminatedCar = null;
		driftActive = false;
		driftTimer = -1.0f;
		bestDrift = 0.0f;
		coinBonus = 0;
		scoreMultiplier =1;
		nosUses = 0;
		missileUses = 0;
		lightningUses = 0;
		// Without opponents or spawn points the thresholds are null, and isPointReached is always
		// false.
		if (level.opponentCount() <= 0 || level.spawn.count <= 0) {
			pointThresholds = null;
		} else {
			int[] raw = new int[level.spawn.count];
			int n = level.spawn.count;
			// The first spawn.count entries of shuffledIndices(20) are sorted in ascending order
			// by pairwise exchange.
			int[] shuffled = Utils.shuffledIndices(20);
			for (int i = 0; i < raw.length; i++)
				raw[i] = shuffled[i];

			for (int i = 0; i < n - 1; ++i)
				for (int j = i + 1; j < n; ++j)
					if (raw[j] < raw[i]) {
						int tmp = raw[i];
						raw[i] = raw[j];
						raw[j] = tmp;
					}
			// Mode 1 spreads points over two laps and other modes over level.laps. Each point is
			// (0.1 + 0.8*r/20) of the total. Example: r = 5, a lap of 1000 and 3 laps give
			// 0.3*3000 = 900.
			float total = road.fullDistance * (level.mode == 1 ? 2 : level.laps);
			pointThresholds = new float[raw.length];
			for (int i = 0; i < pointThresholds.length; i++)
				pointThresholds[i] = (float) (0.1f + 0.8f * raw[i] / 20.0f)
						* total;
		}
		pointIndex = 0;
		if (level.script != null)
			level.script.setListener(this);
		// If the race is left with the boss swapped in, the swap is undone first, so the original
		// car is the one reset below. The boss stays loaded for a later swap, and the last camera
		// step that the undo starts is stopped.
		if (swapped) {
			// restoreSavedPlayer clears bossCar, so the reference is kept and put back here.
			Car boss = bossCar;
			restoreSavedPlayer();
			bossCar = boss;
			stepPlaying = false;
			savedPlayer = null;
		}
		playerCar.reset();
		playerCar.placeOnRoad(GameConfig.startGrid[0][0],
				road.roadHalfWidth * GameConfig.startGrid[0][1]);
		Car removed;
		// Eliminated cars rejoin at the end of the list, so they take the last grid rows.
		for (Object o : removedCars) {
			removed = (Car) o;
			if (!cars.contains(removed)) {
				removed.setVisible(true);
				cars.add(removed);
			}
		}
		removedCars.clear();
		int carCount = cars.size();
		int idx = 0;
		// The player keeps row 0 of startGrid, and opponents take rows 1, 2, … in list order.
		// startGrid needs one row per car.
		for (int i = 0; i < carCount; i++) {
			Car c = (Car) cars.get(i);
			c.reset();
			if (!c.isPlayer) {
				if (idx == 0)
					++idx;
				c.placeOnRoad(GameConfig.startGrid[idx][0],
						road.roadHalfWidth * GameConfig.startGrid[idx][1]);
				++idx;
			}
		}
		// Coins are reset and bound to playerCar after any boss swap has been undone.
		if (coinManager != null) {
			coinManager.reset();
			coinManager.bind(playerCar);
		}
		hud.showLevelInfo(level, cars.size());
		hud.hidePanels();
		panYaw = 0.0f;
		steerCurrent = 0.0f;
		steerTarget = 0.0f;
		// Both poses take the current camera fields, which is where camera.txt values first reach
		// the camera.
		baseCamPose.set(cameraOut, cameraUp, cameraAngleX);
		curCamPose.set(baseCamPose);
	}

	public final void showGoBanner(int defId) {
		hud.showGoBanner(defId);
	}

	// 检测漂移
	final void updateDrift(Car car) {
		if (driftActive) {
			driftDist = car.absDistance - driftStartDist;
			int tier;
			// Searches from the top for the highest tier whose distance the drift has reached,
			// ending at -1 below the first. Example: distances {50, 100, 200} and driftDist 120
			// give tier 1.
			for (tier = GameConfig.distances.length - 1; tier >= 0; --tier) {
				if (driftDist >= GameConfig.distances[tier]) {
					break;
				}
			}
			boolean voiceStarted = false;
			// A voice plays only when the drift reaches a higher tier. Tier 0 picks one of two
			// voices at random; tier t above 0 plays voice t+1.
			if (tier > driftTier) {
				driftTier = tier;
				if (driftTier == 0) {
					int pick = Utils.randomInt(0, 2);
					String voiceId = null;
					if (pick == 0) {
						voiceId = "game_drift_voice_0";
					} else {
						voiceId = "game_drift_voice_1";
					}

					screen.postSound(voiceId, 0, -1f);
					voiceStarted = true;
				} else {
					voiceStarted = true;

					String voiceId = "game_drift_voice_" + (driftTier + 1);
					screen.postSound(voiceId, 0, -1f);
				}
			}
			hud.showScore(true, driftDist, driftTier, voiceStarted);
		}
	}

	// 设置转向方向(左/右)
	public final void setSteerDirection(boolean left) {
		if (Utils.maskEquals(state, 1280, 65280)) {
			// The target roll is 10° to the side steered; updateFollowCamera eases toward it.
			steerTarget = left ? 0.17453292f : -0.17453292f;
			playerCar.steerWithAssist(left);
		}
	}

	public final boolean isPointReached(float progress) {
		return pointThresholds != null && pointIndex < pointThresholds.length
				&& progress >= pointThresholds[pointIndex];
	}

	public final void clearListener() {
		if (level.script != null)
			level.script.setListener(null);
	}

	public final void showHudCountdown(int eventId) {
		// Event 119 runs for the car's maxNitro, and every other event for 3 s.
		if (eventId == 119) {
			hud.startCountdown(eventId, playerCar.config.maxNitro);
		} else {
			hud.startCountdown(eventId, 3.0f);
		}
	}

	// 远视/复位
	public final void setCinematic(boolean enabled) {
		// Only baseCamPose changes, so the follow camera eases to the 10-out, 1.1-up pose instead
		// of jumping.
		if (enabled) {
			baseCamPose.set(10.0f, 1.1f, 0.13962634f);// 8度
			sceneLoader.setSkyVisible(true);
			playerCar.setShield(true);
		} else {
			baseCamPose.set(cameraOut, cameraUp, cameraAngleX);
			sceneLoader.setSkyVisible(false);
			playerCar.setShield(false);
		}
	}

	public final void beginBlock() {
		blocked = true;
		++blockCount;
	}

	// 与对手碰撞:无额外反馈
	final void onCarBump() {
	}

	final void addBonusCoins(int amount) {
		coinBonus += amount;
	}

	public final void setSpeedEffect(boolean active) {
		if (active) {
			if (speedEffect != null) {
				speedEffect.start();
			}
		} else {
			if (speedEffect != null) {
				speedEffect.stop();
			}
		}
	}

	public final void endBlock() {
		// Extra calls cannot push the count below zero; the pause lifts only when every beginBlock
		// has been matched.
		--blockCount;
		if (blockCount <= 0) {
			blockCount = 0;
			blocked = false;
		}
	}

	public final void setStartBanner(boolean visible) {
		hud.setStartBannerVisible(visible);
	}

	public final boolean isBlocked() {
		return blocked;
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		Log.v("GC", "GameView3D");
	}

	public final void cleanup() {
		// The listener is detached before level is cleared, because the script is reached through
		// level.
		running = false;
		super.onPause();
		screen = null;
		if (level != null && level.script != null)
			level.script.setListener(null);
		daySky = null;
		if (world != null)
			world.removeAll();
		if (sceneLoader != null) {
			sceneLoader.clear();
			sceneLoader = null;
		}
		if (cars != null) {
			cars.clear();
			cars = null;
		}
		if (removedCars != null) {
			removedCars.clear();
			removedCars = null;
		}
		playerCar = null;
		eliminatedCar = null;
		savedPlayer = null;
		bossCar = null;
		mapComponent = null;
		level = null;
		road = null;
		System.gc();
	}

	public final boolean isRaceRunning() {
		return Utils.maskEquals(state, 1280, 65280);
	}

	public final boolean isFinished() {
		// True in both the end-camera phase 1536 and the done phase 1792.
		return Utils.highByteAtLeast(state, 1536);
	}

	// 本局是否获胜 (结算数据有效)
	public final boolean isWon() {
		return result != null && result.valid;
	}

	public final boolean isCountingDown() {
		// Covers the countdown and the race phase, and ends when the end camera starts.
		return Utils.highByteAtLeast(state, 1024)
				&& !Utils.highByteAtLeast(state, 1536);
	}

	public final long getElapsedMs() {
		return elapsedMs;
	}

	public final LevelInfo getLevel() {
		return level;
	}

	public final LevelData getLevelData() {
		return mapComponent.level;
	}

	public final RoadInfo getRoad() {
		return road;
	}

	public final World getWorld() {
		return world;
	}

	public final Car getPlayerCar() {
		return playerCar;
	}

	public final RaceHud getHud() {
		return hud;
	}

	public final RoadItemManager getItemManager() {
		return itemManager;
	}

	public final CoinManager getCoinManager() {
		return coinManager;
	}

	public final int getGameMode() {
		return gameMode;
	}

	// 完赛判断
	public final boolean checkFinish() {
		// Boss levels never finish here.
		if (level.script != null && level.script.bossEnabled) {// 战斗模式不在此判定
			return false;
		}
		boolean callback = false;
		boolean won = false;
		if (level.mode == 0) {
			if (playerCar.lapCount >= level.laps) {
				callback = true;
				won = playerCar.rank <= level.rankGoal;
			}
		} else if (level.mode == 2) {
			// Mode 2 is won by finishing the laps within the goal time and lost once progress
			// passes the goal.
			if (playerCar.lapCount >= level.laps && progress <= level.goal) {
				callback = true;
				won = true;
			} else {
				if (progress > level.goal) {
					callback = true;
					won = false;
				}
			}
		} else {
			if (level.mode == 4) {
				if (progress >= level.goal *finishFactor) {
					// The first time the goal is reached with full activation, command 142 is
					// posted and the race keeps running. bonusNotified is never cleared
					// afterwards, so the next call that still meets the goal finishes the race.
					if (PlayerProfile.getInstance().isFullActivated()
							&& !bonusNotified) {
						bonusNotified = true;
						screen.postCommandWithData(142, (Object) null, -1f);
						return callback;
					}
					callback = true;
					won = true;
				}
			} else if (level.mode == 1) {
				// Every 20 s, the first car in the list with a rank of at least the car count is
				// taken as last. Example: 4 cars ranked 1 to 4 pick the one ranked 4. If no car
				// matches, last ends as the final car in the list.
				if (checkTimer >= 20.0f) {
					checkTimer = 0.0f;
					int carCount = cars.size();
					Car last = null;
					for (int i = 0; i < carCount; i++) {
						last = (Car) cars.get(i);
						if (last.rank >= carCount) {
							break;
						}
					}
					if (last != null) {
						if (last.isPlayer) {
							callback = true;
							won = false;
						} else {
							eliminatedCar = last;
							if (carCount <= 2) {
								callback = true;
								won = true;
							}
						}
					}
				}
			}
		}
		if (callback) {
			AchievementManager.getInstance().onRaceFinished();
			float raceTime = -1;
			int finishRank = -1;
			String descText = "";
			String nameText = "";
			PlayerProfile profile = PlayerProfile.getInstance();
			if (level.mode == 0) {// 标准赛
				if (won) {
					raceTime = elapsedMs * 0.001f;
					finishRank = playerCar.rank;
				} else {
					descText = String.format("获得前%d名", level.rankGoal);
					nameText = String.format("第%d名", playerCar.rank);
				}
			} else if (level.mode == 2) {
				if (won) {
					raceTime = progress;
					finishRank = 1;
				} else {
					descText = TimeFormat.formatTime(level.goal);
					nameText = TimeFormat.formatTime(progress);
				}
			} else if (level.mode == 1) {
				if (won) {
					raceTime = elapsedMs * 0.001f;
					finishRank = playerCar.rank;
				} else {
					nameText = String.format("还有%d名对手", cars.size() - 1);
					descText = "淘汰所有对手";
				}
			}
			// The phase becomes 1536, with step 11 for a win or 12 for a loss, which the end
			// camera reads.
			state = (won ? 11 : 12) | 1536;
			SoundManager.getInstance().playSoundOnce(
					won ? "game_win" : "game_failed");
			playerCar.setControlLocked(true);
			playerCar.centerSteering();
			hud.showCues(won);
			setSpeedEffect(false);
			setCinematic(false);
			if (won) {
				endVariant = Utils.randomInt(0, 2);
			} else {
				endVariant = 1;
			}
			endPhase = 0;
			endTimer = 0.0f;
			if (endVariant == 0) {
				float side = playerCar.lateralOffset < 0 ? 1 : -1;
				endCameraPos = getLanePosition((playerCar.roadPosition + 200)
						% road.fullDistance, side * road.roadHalfWidth, 0.5f);
				// The trigger is 2 short of the camera spot 200 ahead, so slow motion starts just
				// before the car passes the camera.
				endCameraTrigger = (playerCar.roadPosition + 198)
						% road.fullDistance;
			} else {
				float targetZ = (playerCar.roadPosition + 200)
						% road.fullDistance;
				float lateral = Utils.randomFloat(-road.roadHalfWidth,
						road.roadHalfWidth);
				endCameraPos = getLanePosition(targetZ, lateral, 4);
			}
			if (gameMode == 0) {
				if (won) {
					AchievementManager.getInstance().onRaceWon();
					float best = profile.bestTimes[profile.lastPlayed];
					boolean firstTime = best < 0.0f;
					float oldRank = profile.bestRanks[profile.lastPlayed];
					boolean newTimeRecord = false;
					// A negative stored best means no time has been recorded.
					if (best < 0.0f || raceTime < best) {
						best = raceTime;
						profile.bestTimes[profile.lastPlayed] = raceTime;
						newTimeRecord = true;
					}
					if (oldRank < 0 || finishRank < oldRank)
						profile.bestRanks[profile.lastPlayed] = finishRank;
					// A first clear pays threshold tier 0 and a repeat pays tier 1. Example: a
					// threshold of 100, a coin bonus of 20 and VIP level 2 give 120 × 4 = 480
					// gold; the result shows 120.
					int tierIdx = oldRank < 0 ? 0 : 1;
					int baseCoins = GameConfig.scoreThresholds[profile.lastPlayed][tierIdx]
							+ coinBonus;
					if (profile.getVipLevel() == 1) {
						scoreMultiplier *= 2;
					} else {
						if (profile.getVipLevel() == 2) {
							scoreMultiplier *= 4;
						}
					}
					int total = baseCoins * scoreMultiplier;
					profile.addGold(total);
					// Progress moves on only when the level just played is the furthest one
					// unlocked.
					if (profile.levelProgress == profile.lastPlayed) {
						++profile.levelProgress;
						newRecord = true;
					}
					profile.save();
					result = RaceResult.create(TimeFormat
							.formatTime(raceTime), best == 0.0f ? "尚无记录" : TimeFormat.formatTime(best), finishRank,
							baseCoins, newTimeRecord, gameMode,scoreMultiplier, firstTime);
					nameText = "使用" + nosUses + "氮气，" + missileUses + "导弹，"
							+ lightningUses + "闪电，获得"+scoreMultiplier + "倍" + coinBonus + "金币";
					Analytics
							.getInstance()
							.sendLevelWinReport(
									playerCar.rank,
									gameMode == 1 ? -1 : profile.lastPlayed + 1,
									playerCar.config.id + 1, nameText);
				} else {
					RaceResult raceSummary = new RaceResult();
					raceSummary.valid = false;
					raceSummary.goalText = descText;
					raceSummary.resultText = nameText;
					result = raceSummary;
					nameText = "使用" + nosUses + "氮气，" + missileUses + "导弹，"
							+ lightningUses + "闪电";
					Analytics
							.getInstance()
							.sendLevelLoseReport(
									playerCar.rank,
									gameMode == 1 ? -1 : profile.lastPlayed + 1,
									playerCar.config.id + 1, nameText);
				}
			} else if (gameMode == 1) {// 金币赛模式
				int earnedCoins;
				// The first gold game pays ×10 regardless of VIP. This branch pays coinBonus ×
				// multiplier whether or not the race was won, and takes one ticket without going
				// below 0.
				if (profile.goldgameFirst) {
					scoreMultiplier = 10;
					profile.goldgameFirst = false;
				} else {
					if (profile.getVipLevel() == 1) {
						scoreMultiplier *= 2;
					} else {
						if (profile.getVipLevel() == 2) {
							scoreMultiplier *= 4;
						}
					}
				}
				earnedCoins = coinBonus * scoreMultiplier;
				profile.addGold(earnedCoins);
				profile.goldgameTickets = Math
						.max(0, profile.goldgameTickets - 1);
				profile.save();
				String goalText = TimeFormat.formatTime(level.goal);
				float goal = level.goal;
				result = RaceResult.create(goalText,
						goal == 0.0f ? "尚无记录" : TimeFormat.formatTime(goal), 1,
						coinBonus, false, 1, scoreMultiplier, false);
				descText = "使用" + nosUses + "氮气，" + missileUses + "导弹，"
						+ lightningUses + "闪电，获得"+scoreMultiplier + "倍" + coinBonus + "金币";
				Analytics
						.getInstance()
						.sendLevelWinReport(
								playerCar.rank,
								gameMode == 1 ? -1 : profile.lastPlayed + 1,
								playerCar.config.id + 1, descText);
			}
			return callback;
		}
		return callback;
	}

	public final void finishWithReward() {
		PlayerProfile l_pr = PlayerProfile.getInstance();
		AchievementManager.getInstance().onRaceWon();
		AchievementManager.getInstance().onRaceFinished();
		// 768 | 1792 is 1792, since 0x300 lies within 0x700. This skips the end camera and goes
		// straight to the done phase with step 0.
		state = 768 | 1792;
		float l_tm = 0.001f * elapsedMs;
		// The time and rank 1 are written without comparison to earlier records, and the coins use
		// the tier-0 threshold.
		l_pr.bestTimes[l_pr.lastPlayed] = l_tm;
		l_pr.bestRanks[l_pr.lastPlayed] = 1;
		int l_coin = coinBonus + GameConfig.scoreThresholds[l_pr.lastPlayed][0];
		l_pr.addGold(scoreMultiplier * l_coin);
		if (l_pr.levelProgress == l_pr.lastPlayed) {
			++l_pr.levelProgress;
			newRecord = true;
		}
		if (l_pr.isBasicActivated() && level.type == 0) {
			if (l_pr.levelProgress > 0) {
				l_pr.activationFlags = 8193;
				if (l_pr.guideGoldMode == 0)
					l_pr.guideGoldMode = 1;
				if (l_pr.guideVipBasic == 0)
					l_pr.guideVipBasic = 1;
			}
		}
		l_pr.save();
		result = RaceResult.create(
				TimeFormat.formatTime(l_tm),
				l_tm == 0.0f ? "尚无记录" : TimeFormat.formatTime(l_tm), 1, l_coin,
				true, gameMode,scoreMultiplier, true);
		screen.postCommandWithData(12, result, -1f);
		String l_log = "使用" + nosUses + "氮气，" + missileUses + "导弹，" + lightningUses
				+ "闪电，获得"+scoreMultiplier + "倍" + coinBonus + "金币";
		Analytics.getInstance().sendLevelWinReport(
				playerCar.rank,
				gameMode == 1 ? -1 : l_pr.lastPlayed + 1,
				playerCar.config.id + 1, l_log);
	}

	public final boolean isNewRecord() {
		return newRecord;
	}

	public final MissileManager getMissileManager() {
		return missileManager;
	}

	/**
	 * 2309 comes twice: stage 0's end brings the devil in, and event 8's flash ends its test with
	 * stage 2.
	 */
	public final void startDevilMode() {
		// Only the first call swaps the boss in; while swapped, it posts 45 with 2.
		if (swapped)
			screen.postCommandWithData(45, 2, -1f);
		else
			swapInBoss();
	}

	// 切换到Boss
	public final void swapInBoss() {
		// Copies the player's road progress into the boss; roadPosition takes absDistance. The
		// boss takes index 0 of cars, and bossActive stays false until rejoinRace.
		bossCar.lapCount = playerCar.lapCount;
		bossCar.wayIndex = playerCar.wayIndex;
		bossCar.segmentOffset = playerCar.segmentOffset;
		bossCar.lateralOffset = playerCar.lateralOffset;
		bossCar.absDistance = playerCar.absDistance;
		bossCar.roadPosition = playerCar.absDistance;
		bossCar.roll = playerCar.roll;
		bossCar.setVisible(true);
		bossCar.setFlame(true);
		bossCar.startDriving();
		bossCar.speed = playerCar.speed;
		playerCar.setVisible(false);
		playerCar.stopDriving();
		savedPlayer = playerCar;
		playerCar = bossCar;
		cars.set(0, playerCar);
		swapped = true;
		bossActive = false;
		bossLightningTimer = -1.0f;
		bossRespawnTimer = -1.0f;
		playerCar.resetOffset();
		beginCameraSteps(0);
	}
}
