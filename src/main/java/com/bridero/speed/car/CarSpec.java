/*
 * Defines a fixed catalog of seven car configurations as public static instances, built only
 * through the private constructor of this final class. Each instance pairs display assets (name,
 * name image, model and texture paths) with engine and nitro numbers passed by position.
 * speedMultiplier, boostMultiplier, maxNitro and nitroRegen get the same constants for every car.
 * The fields are public and not final, so the shared instances can be changed: assigning a field
 * on one constant changes it for every holder of that reference.
 */
package com.bridero.speed.car;

public final class CarSpec {
    /**
     * Each constant passes eighteen arguments by position: id, category, display name, name-image
     * path, model and texture files, then accelRate, maxSpeed, handling, steering, braking, drag,
     * downforce, weight, turnRate, gripFactor, and two unlabeled values that become boostLength
     * and nitroDuration (here 0.69813174 and 1.2).
     */
    public static final CarSpec BAOMA = new CarSpec(
            0, 0, "宝马－轻风",
            "car/carname0.png",
            "car_baoma.obj",
            "car_baoma_tex.jpg",
            1.0f / 12.0f, 8.0f, // AccelRate + maxSpeed
            40f, 45f, // handling + steering
            1.0f / 12.0f, 0.09166667f, // braking + drag
            0.03475f, 1.5f, // downforce + weight
            0.45f, 0.30f, // turnRate + gripFactor
            0.69813174f, 1.2f);
    /**
     * Ids run 0 to 6 in declaration order and category goes 0, 0, 1, 1, 1, 2, 2. Weight follows
     * category in every constant: 1.5, 2.0 and 2.5.
     */
    public static final CarSpec BAOSHIJIE = new CarSpec(
            1, 0, "保时捷－沙暴",
            "car/carname1.png",
            "car_baoshijie.obj",
            "car_baoshijie_tex.jpg",
            0.0875f, 6.4f, // AccelRate + maxSpeed
            60f, 55f, // handling + steering
            0.0875f, 0.090277776f, // braking + drag
            0.0434375f, 1.5f, // downforce + weight
            0.55f, 0.30f, // turnRate + gripFactor
            0.6108653f, 1.2f);
    /**
     * In every constant the accelRate and braking arguments are equal, for example 1/10 and 1/10
     * here.
     */
    public static final CarSpec MASHALADI = new CarSpec(
            2, 1, "玛莎拉蒂－朱雀",
            "car/carname2.png",
            "car_mashaladi.obj",
            "car_mashaladi_tex.jpg",
            1.0f / 10.0f, 5.2f, // AccelRate + maxSpeed
            70f, 70f, // handling + steering
            1.0f / 10.0f, 0.104166664f, // braking + drag
            0.05346154f, 2.0f, // downforce + weight
            0.70f, 0.30f, // turnRate + gripFactor
            0.5235988f, 1.2f);
    public static final CarSpec FALALI = new CarSpec(
            3, 1, "法拉利－红宝石",
            "car/carname3.png",
            "car_falali.obj",
            "car_falali_tex.jpg",
            0.104166664f, 3.8f, // AccelRate + maxSpeed
            75f, 80f, // handling + steering
            0.104166664f, 0.108333334f, // braking + drag
            0.07315789f, 2.0f, // downforce + weight
            0.80f, 0.30f, // turnRate + gripFactor
            0.69813174f, 1.2f);
    public static final CarSpec LANBOJINI = new CarSpec(
            4, 1, "兰博基尼－紫电",
            "car/carname4.png",
            "car_lanbojini.obj",
            "car_lanbojini_tex.jpg",
            0.108333334f, 2.8f, // AccelRate + maxSpeed
            85f, 88f, // handling + steering
            0.108333334f, 0.1125f, // braking + drag
            0.099285714f, 2.0f, // downforce + weight
            0.88f, 0.40f, // turnRate + gripFactor
            0.5235988f, 1.2f);
    /**
     * This car and BATMAN share maxSpeed, handling, steering, downforce, weight, turnRate and
     * boostLength. They differ only in accelRate and braking, drag, gripFactor and nitroDuration.
     */
    public static final CarSpec BUJIADI = new CarSpec(
            5, 2, "布加迪－威龙",
            "car/carname5.png",
            "car_bujiadi.obj",
            "car_bujiadi_tex.jpg",
            0.11666667f, 1.8f, // AccelRate + maxSpeed
            85f, 100f, // handling + steering
            0.11666667f, 1.0f / 8.0000000f, // braking + drag
            0.15444444f, 2.5f, // downforce + weight
            1.00f, 0.60f, // turnRate + gripFactor
            0.17453294f, 1.3f);
    public static final CarSpec BATMAN = new CarSpec(
            6, 2, "黑色恶魔－蝙蝠",
            "car/carname6.png",
            "car_batman.obj",
            "car_batman_tex.jpg",
            0.1388889f, 1.8f, // AccelRate + maxSpeed
            85f, 100f, // handling + steering
            0.1388889f, 0.15277778f, // braking + drag
            0.15444444f, 2.5f, // downforce + weight
            1.00f, 1.00f, // turnRate + gripFactor
            0.17453294f, 1.0f);

    /**
     * Display string shown for the car; imagePath follows car/carnameN.png, where N equals id in
     * every constant.
     */
    public String name;
    public String imagePath;
    // 汽车等级
    public int category;
    // 汽车标识（Key）
    public int id;
    // 模型
    public String modelPath;
    public String texturePath;

    // 汽车引擎参数开始  //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 汽车加速系数
    public float accelRate;
    // 汽车最大速度
    public float maxSpeed;
    // 汽车灵活性
    public float handling;
    // 汽车转向角度
    public float steering;
    // 汽车刹车阻力
    public float braking;
    // 汽车运动阻力
    public float drag;
    // 汽车稳定性
    public float downforce;
    // 汽车重量
    public float weight;
    /**
     * Set from the fifteenth constructor argument, ranging from 0.45 to 1.00 across the constants.
     */
    public float turnRate;
    // 汽车抓地摩擦力
    public float gripFactor;
    // 汽车加速乘数倍率
    public float speedMultiplier;

    // Nitro参数
    public float boostLength;
    /**
     * Not a constructor argument: the constructor sets it to 1.4 for every car.
     */
    public float boostMultiplier;
    // 氮气持续的时间
    public float nitroDuration;
    public float maxNitro;
    public float nitroRegen;
    // 汽车引擎参数结束  //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private CarSpec(
            final int id,
            final int category,
            final String name,
            final String imagePath,
            final String modelPath,
            final String texturePath,
            final float acceleration,
            final float speed,
            final float handling,
            final float steering,
            final float braking,
            final float drag,
            final float downforce,
            final float weight,
            final float turnRate,
            final float gripFactor,
            final float nitroLength,
            final float nitroDuration) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.imagePath = imagePath;
        this.modelPath = modelPath;
        this.texturePath = texturePath;

        // Engine
        this.accelRate = acceleration;
        // Comes from the parameter named speed, the eighth argument.
        this.maxSpeed = speed;
        this.handling = handling;
        this.steering = steering;
        this.braking = braking;
        this.drag = drag;
        this.downforce = downforce;
        this.weight = weight;
        // turnRate and gripFactor take the fifteenth and sixteenth arguments, matching the inline
        // labels in the constants.
        this.turnRate = turnRate;
        this.gripFactor = gripFactor;
        // Always 1.0 at construction; only a later write to this public field can change it.
        this.speedMultiplier = 1.0f;

        // Nitro
        this.boostLength = nitroLength;
        this.boostMultiplier = 1.4f;
        // The last argument fills nitroDuration, and the one before it fills boostLength.
        this.nitroDuration = nitroDuration;
        // maxNitro 5.0 and nitroRegen 3.0 are the same for every car.
        this.maxNitro = 5.0f;
        this.nitroRegen = 3.0f;
    }

}
