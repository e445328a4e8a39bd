/*
 * Static game data tables, all built once when the class is initialised and then read by index.
 * They cover the start grid, count limits, effect rows, score steps, nine purchasable entries, a
 * 21-step ranking ladder with its reward rows, and display text. Several arrays are index-aligned,
 * so one index picks matching entries across them. The one method returns price labels and asks
 * BillingSettings which set applies on every call.
 */
package com.bridero.speed.car;

import com.bridero.speed.core.Utils;

/**
 * Every member is static, so callers read the tables as GameConfig.name and no instance state
 * exists.
 */
public final class GameConfig {
    /**
     * Rows of {x, y}: a car's start distance and its offset across the road (times the half
     * width). Past the first row, x rises by 20 and y alternates between +0.667 and -0.667.
     */
    public static final float[][] startGrid = new float[][]{{0.0f, 0.0f}, {10.0f, 0.667f}, {30.0f, -0.667f}, {50.0f, 0.667f}, {70.0f, -0.667f}, {90.0f, 0.667f}, {110.0f, -0.667f}, {130.0f, 0.667f}};
    /**
     * Entry 0 is not the literal 1000000 but whatever Utils.encodeValue returns for it, computed
     * once at class initialisation. Entries 1 to 3 are plain 3s, so code that reads entry 0 must
     * treat it differently from the others.
     */
    public static final int[] maxCounts = new int[]{Utils.encodeValue(1000000), 3, 3, 3};
    /**
     * Seven rows of four floats, read as [row][column]. Row 3 is the only row with a nonzero first
     * column (50000). Rows 0 and 5 are identical. The last row's 0.2, 0.5 and 0.3 add up to
     * exactly 1.0.
     */
    public static final float[][] effectValues = new float[][]{{0.0f, 1.0f, 1.0f, 1.0f}, {0.0f, 0.0f, 2.0f, 0.0f}, {0.0f, 0.0f, 0.0f, 2.0f}, {50000.0f, 0.0f, 0.0f, 0.0f}, {0.0f, 2.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 1.0f, 1.0f}, {0.0f, 0.2f, 0.5f, 0.3f}};
    /**
     * Twenty rows of {score, 10000}, where the first value is 55000 + 5000 * i. Row 0 gives 55000
     * and row 19 gives 95000 + 55000 = 150000. The second column is the same in every row.
     */
    public static final int[][] scoreThresholds = new int[][]{{55000, 10000}, {60000, 10000}, {65000, 10000}, {70000, 10000}, {75000, 10000}, {80000, 10000}, {85000, 10000}, {90000, 10000}, {95000, 10000}, {100000, 10000}, {105000, 10000}, {110000, 10000}, {115000, 10000}, {120000, 10000}, {125000, 10000}, {130000, 10000}, {135000, 10000}, {140000, 10000}, {145000, 10000}, {150000, 10000}};
    /**
     * Nine entries, the same length as codeIds, orderIds, itemNames and both label sets from
     * getPriceLabels, so index i is valid in all of them. Only indices 1 to 3 are nonzero (6, 10
     * and 8).
     */
    public static final int[] tierCounts = new int[]{0, 6, 10, 8, 0, 0, 0, 0, 0};
    /**
     * Index i holds the suffix i + 1 here and in orderIds; index 0 pairs ITEM_CODE_1 with
     * PAY_CODE_1.
     */
    public static final String[] codeIds = new String[]{"ITEM_CODE_1", "ITEM_CODE_2", "ITEM_CODE_3", "ITEM_CODE_4", "ITEM_CODE_5", "ITEM_CODE_6", "ITEM_CODE_7", "ITEM_CODE_8", "ITEM_CODE_9"};
    public static final String[] orderIds = new String[]{"PAY_CODE_1", "PAY_CODE_2", "PAY_CODE_3", "PAY_CODE_4", "PAY_CODE_5", "PAY_CODE_6", "PAY_CODE_7", "PAY_CODE_8", "PAY_CODE_9"};
    /**
     * Twenty-one numeric strings falling strictly from "9996" to "1", which must be parsed before
     * any arithmetic. The array has the same length as cumulativeOffsets, thresholdOffsets,
     * rewardTable and rankTable, so one ladder index reaches all five.
     */
    public static final String[] slots = new String[]{"9996", "7619", "5745", "3203", "1531", "896", "612", "399", "307", "225", "168", "123", "92", "69", "45", "32", "21", "10", "5", "2", "1"};
    /**
     * Numeric strings rising strictly from "0" to "723408". The largest value fits easily in an
     * int once parsed.
     */
    public static final String[] cumulativeOffsets = new String[]{"0", "2382", "4256", "6798", "8470", "13105", "19389", "29602", "37694", "45777", "59833", "72240", "98971", "112321", "131684", "156827", "190042", "327186", "454960", "590124", "723408"};
    /**
     * Plain ints rising strictly from 1 to 9896, one per ladder step, unlike the string-typed
     * slots and cumulativeOffsets.
     */
    public static final int[] thresholdOffsets = new int[]{1, 127, 289, 402, 541, 713, 897, 1108, 1342, 1609, 1880, 2199, 2526, 2878, 3247, 3725, 4213, 5025, 6293, 8352, 9896};
    /**
     * Three values in rising order: 150, 250 and 400.
     */
    public static final float[] distances = new float[]{150.0f, 250.0f, 400.0f};
    /**
     * Five display strings that share the same leading prefix and are shown as they are.
     */
    public static final String[] tips = new String[]{"提示：落雷击毁所有竞争对手，成就王者风范", "提示：发射导弹可以追踪前方的一名对手，给他致命打击", "提示：释放氮气，享受激动人心的速度快感", "提示：改装赛车，提升极限的能力体验进化的究极形态", "提示：不要忘记领取每日登陆奖励"};
    /**
     * Nine display names aligned by index with codeIds, orderIds, tierCounts and the price labels.
     * For example, index 1 pairs ITEM_CODE_2, PAY_CODE_2, tierCounts 6 and the non-test label "2".
     */
    public static final String[] itemNames = new String[]{"激活游戏送大礼", "极速飞驰", "爆裂飞弹", "雷霆万击", "50万金币", "106万金币", "165万金币", "427万金币", "赛车强化"};
    /**
     * Twenty display strings, with items separated by the ideographic comma. Entry 0 names the
     * same five amounts, in the same order, that rewardTable row 0 holds as numbers.
     */
    public static final String[] rewardDescriptions = new String[]{"金币100000、导弹1、闪电1、氮气1、赏金门票1", "金币150000、氮气2", "金币150000、导弹2", "金币200000、闪电2", "金币150000、赏金门票1", "金币200000、赏金门票1", "金币200000、导弹1", "金币200000、闪电1", "金币200000、氮气1", "金币250000、导弹1", "金币250000、闪电1", "金币250000、氮气1", "导弹1、闪电1、赏金门票1", "闪电1、氮气1、赏金门票1", "氮气1、导弹1、赏金门票1", "金币200000、导弹1、闪电1、氮气1、赏金门票1", "金币500000、氮气2", "金币500000、导弹2", "金币500000、闪电2", "金币1000000、导弹5、闪电5、氮气5、赏金门票5"};
    /**
     * Twenty-one rows of five ints, one per ladder step. Rows 13 to 15 have 0 in the first column
     * and the last row is {1000000, 5, 5, 5, 5}.
     */
    public static final int[][] rewardTable = new int[][]{{100000, 1, 1, 1, 1}, {150000, 0, 0, 0, 0}, {150000, 0, 0, 2, 0}, {150000, 2, 0, 0, 0}, {200000, 0, 2, 0, 0}, {150000, 0, 0, 0, 1}, {200000, 0, 0, 0, 1}, {200000, 1, 0, 0, 0}, {200000, 0, 1, 0, 0}, {200000, 0, 0, 1, 0}, {250000, 1, 0, 0, 0}, {250000, 0, 1, 0, 0}, {250000, 0, 0, 1, 0}, {0, 1, 1, 0, 1}, {0, 0, 1, 1, 1}, {0, 1, 0, 1, 1}, {200000, 1, 1, 1, 1}, {500000, 0, 0, 2, 0}, {500000, 2, 0, 0, 0}, {500000, 0, 2, 0, 0}, {1000000, 5, 5, 5, 5}};
    /**
     * Twenty-one groups, one per ladder step, each holding nine rows of {number, name, delta,
     * flag} as strings. Each group has exactly one row flagged "true" with delta "0". In most
     * groups that row's number equals slots at the same index (group 0: "9996"). Within every
     * group the parsed delta never rises from row to row. "-0" parses to 0 with Integer.parseInt,
     * so it ties with the flagged row.
     */
    public static final String[][][] rankTable = new String[][][]{{{"9992", "19920303", "3", "false"}, {"9993", "高短玩家", "2", "false"}, {"9994", "游戏少年", "2", "false"}, {"9995", "暖暖", "1", "false"}, {"9996", "我自己", "0", "true"}, {"9997", "不明白错", "-100", "false"}, {"9997", "sensei123", "-100", "false"}, {"9997", "adsfaqe", "-100", "false"}, {"9997", "试试看", "-100", "false"}}, {{"7615", "该怎么继续", "4", "false"}, {"7616", "damian", "4", "false"}, {"7617", "蒙面车神", "3", "false"}, {"7618", "晴天的雨滴", "1", "false"}, {"7619", "我自己", "0", "true"}, {"7620", "爱玩车的女孩儿", "-1", "false"}, {"7621", "微笑刺客", "-1", "false"}, {"7622", "cjdqopas", "-2", "false"}, {"7623", "不伦不类", "-3", "false"}}, {{"5741", "我不爱说你", "6", "false"}, {"5742", "努力开心共成长", "5", "false"}, {"5743", "loseyourself", "4", "false"}, {"5744", "别太累了", "2", "false"}, {"5745", "我自己", "0", "true"}, {"5746", "单手漂移水不洒", "-1", "false"}, {"5747", "123456789", "-2", "false"}, {"5748", "萧何韩信是机友", "-2", "false"}, {"5749", "堕落天使", "-3", "false"}}, {{"3219", "化蝶飞", "6", "false"}, {"3200", "不要贱的脸人", "5", "false"}, {"3201", "闭眼车睁眼跳河", "4", "false"}, {"3202", "13800000000", "2", "false"}, {"3203", "我自己", "0", "true"}, {"3204", "jordan", "-2", "false"}, {"3205", "哦滴神啊", "-2", "false"}, {"3206", "o(∩_∩)o", "-3", "false"}, {"3207", "鲜血与雷鸣", "-4", "false"}}, {{"1527", "十万个为什么", "6", "false"}, {"1528", "最爱布加迪", "5", "false"}, {"1529", "天天玩游戏", "4", "false"}, {"1530", "QQ123456", "2", "false"}, {"1531", "我自己", "0", "true"}, {"1532", "圣斗士腥屎", "-1", "false"}, {"1533", "Jelly", "-2", "false"}, {"1534", "woshisheren", "-3", "false"}, {"1535", "威风不再", "-4", "false"}}, {{"892", "十万个为什么", "3", "false"}, {"893", "单手漂移水不洒", "3", "false"}, {"894", "123456789", "1", "false"}, {"895", "萧何韩信是机友", "1", "false"}, {"896", "我自己", "0", "true"}, {"897", "不明白错", "-3", "false"}, {"898", "sensei123", "-3", "false"}, {"899", "adsfaqe", "-4", "false"}, {"900", "最爱布加迪", "-5", "false"}}, {{"618", "寂寞美丽", "4", "false"}, {"609", "有木有人", "2", "false"}, {"610", "看看拿第几", "2", "false"}, {"611", "电脑都太强", "1", "false"}, {"612", "我自己", "0", "true"}, {"613", "赛车天才", "0", "false"}, {"614", "三剑客", "0", "false"}, {"615", "米开朗基罗", "-1", "false"}, {"616", "asdfghj", "-2", "false"}}, {{"395", "最爱布加迪", "4", "false"}, {"396", "再说", "3", "false"}, {"397", "不想长大", "2", "false"}, {"398", "别回头看", "2", "false"}, {"399", "我自己", "0", "true"}, {"400", "lurenjia", "-1", "false"}, {"401", "不管3721", "-1", "false"}, {"402", "tsinghua", "-2", "false"}, {"403", "目标通关", "-2", "false"}}, {{"303", "不要这样子", "6", "false"}, {"304", "蛋疼啊", "6", "false"}, {"305", "国安永远争第一", "3", "false"}, {"306", "unity", "1", "false"}, {"307", "我自己", "0", "true"}, {"308", "浮生一日", "-1", "false"}, {"309", "雷死我了", "-3", "false"}, {"310", "孤独寂寞女", "-5", "false"}, {"311", "老刘", "-6", "false"}}, {{"220", "闷声作大死", "5", "false"}, {"221", "iphone6", "4", "false"}, {"222", "年少轻狂", "3", "false"}, {"223", "3D", "3", "false"}, {"224", "我自己", "0", "true"}, {"225", "我去", "-2", "false"}, {"226", "表哥带带我", "-2", "false"}, {"227", "灭绝师太我媳妇", "-5", "false"}, {"228", "狗腿子", "-8", "false"}}, {{"164", "那路或多", "6", "false"}, {"165", "数据", "3", "false"}, {"166", "220V", "3", "false"}, {"167", "爱吃唐僧肉", "1", "false"}, {"168", "我自己", "0", "true"}, {"169", "3322", "-1", "false"}, {"170", "23点59", "-3", "false"}, {"171", "namco", "-4", "false"}, {"172", "走着瞧", "-6", "false"}}, {{"119", "你追得上我么", "4", "false"}, {"120", "飚车狂人", "3", "false"}, {"121", "c86", "2", "false"}, {"122", "轻风", "1", "false"}, {"123", "我自己", "0", "true"}, {"124", "猪才比我弱", "-1", "false"}, {"125", "huawei", "-2", "false"}, {"126", "10086", "-2", "false"}, {"127", "我要上镜", "-3", "false"}}, {{"88", "18cm", "6", "false"}, {"89", "罗袜生尘", "6", "false"}, {"90", "根本停不下来", "3", "false"}, {"91", "直线加速度", "1", "false"}, {"92", "我自己", "0", "true"}, {"93", "追我你做梦", "-1", "false"}, {"94", "秒速5厘米", "-3", "false"}, {"95", "星辰", "-5", "false"}, {"96", "卖女孩的小火柴", "-6", "false"}}, {{"65", "蝙蝠侠", "10", "false"}, {"66", "看我咬死你", "7", "false"}, {"67", "6969696969", "6", "false"}, {"68", "第1名", "1", "false"}, {"69", "我自己", "0", "true"}, {"70", "向着胜利前进", "-5", "false"}, {"71", "十三姨", "-5", "false"}, {"72", "abandon", "-6", "false"}, {"73", "闪灵二人组", "-9", "false"}}, {{"41", "胜利在眼前", "9", "false"}, {"42", "ab路人0000", "6", "false"}, {"43", "1234500000", "3", "false"}, {"44", "love点点", "1", "false"}, {"45", "我自己", "0", "true"}, {"46", "啪啪啪啪啪", "-1", "false"}, {"47", "快不行了", "-2", "false"}, {"48", "指点江山123", "-2", "false"}, {"49", "你二叔", "-3", "false"}}, {{"28", "F5已坏", "4", "false"}, {"29", "阿萨德去问啊", "3", "false"}, {"30", "抓紧时间啊", "3", "false"}, {"31", "CCTV20", "1", "false"}, {"32", "我自己", "0", "true"}, {"33", "破晓黎明", "-2", "false"}, {"34", "别看我那里", "-3", "false"}, {"35", "身高1米2", "-5", "false"}, {"36", "傅立叶变换", "-6", "false"}}, {{"17", "一个灵魂", "6", "false"}, {"18", "samurai", "4", "false"}, {"19", "110119120", "3", "false"}, {"20", "狗吃你", "1", "false"}, {"21", "我自己", "0", "true"}, {"22", "原来我不帅", "-1", "false"}, {"23", "梦想", "-1", "false"}, {"24", "散华夜叉", "-2", "false"}, {"25", "德玛西亚", "-4", "false"}}, {{"6", "我要当第一", "10", "false"}, {"7", "别看我了逗比", "7", "false"}, {"8", "champion", "5", "false"}, {"9", "车手kk", "4", "false"}, {"10", "我自己", "0", "true"}, {"11", "前十是我的", "-1", "false"}, {"12", "天下无敌", "-3", "false"}, {"13", "买了蝙蝠车", "-5", "false"}, {"14", "试试蝙蝠", "-6", "false"}}, {{"1", "天下无敌", "6", "false"}, {"2", "与世无争", "5", "false"}, {"3", "天才小熊猫", "4", "false"}, {"4", "王思聪", "3", "false"}, {"5", "我自己", "0", "true"}, {"6", "我要当第一", "-4", "false"}, {"7", "别看我了逗比", "-7", "false"}, {"8", "champion", "-9", "false"}, {"9", "车手kk", "-10", "false"}}, {{"1", "天下无敌", "1", "false"}, {"2", "我自己", "0", "true"}, {"3", "与世无争", "-0", "false"}, {"4", "天才小熊猫", "-1", "false"}, {"5", "王思聪", "-2", "false"}, {"6", "我要当第一", "-9", "false"}, {"7", "别看我了逗比", "-12", "false"}, {"8", "champion", "-14", "false"}, {"9", "车手kk", "-15", "false"}}, {{"1", "我自己", "0", "true"}, {"2", "天下无敌", "-0", "false"}, {"3", "与世无争", "-1", "false"}, {"4", "天才小熊猫", "-2", "false"}, {"5", "王思聪", "-3", "false"}, {"6", "我要当第一", "-10", "false"}, {"7", "别看我了逗比", "-13", "false"}, {"8", "champion", "-15", "false"}, {"9", "车手kk", "-16", "false"}}};

    /**
     * Returns nine labels aligned with itemNames. In test mode every label is "0.01"; otherwise
     * they are 4, 2, 2, 2, 2, 4, 6, 15 and 2. Both sets have nine entries, so an index valid in
     * one is valid in the other.
     */
    public static String[] getPriceLabels() {
        // A new array is built on each call, so a caller that edits the result does not change
        // what later calls return. BillingSettings is asked each time, so a change of test mode
        // shows up on the next call.
        return BillingSettings.isTestMode() ? new String[]{"0.01", "0.01", "0.01", "0.01", "0.01", "0.01", "0.01", "0.01", "0.01"} : new String[]{"4", "2", "2", "2", "2", "4", "6", "15", "2"};
    }
}
