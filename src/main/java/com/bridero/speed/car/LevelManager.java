/*
 * Builds the game's level catalogue and car tuning table, then answers lookups over them. The
 * constructor fills a main list of twenty LevelInfo entries and an extra list of one, and gives
 * each an AI pace and drivers from AiProfile.find and road items from RoadItemManager.loadLevel,
 * keyed by list type (0 main, 1 extra) and position. It then collects seven CarSpec constants and
 * overwrites their fields from optional per-car text files in the game directory. getInstance
 * hands out a lazily created shared instance. The getters choose a list by mode and index, the two
 * intro-story setters attach per-level scripts, and the static helpers roll random rewards and map
 * a high score to a tier through encoded thresholds.
 */
package com.bridero.speed.car;

import com.bridero.speed.core.AiProfile;
import com.bridero.speed.core.DriverProfile;
import com.bridero.speed.core.GameEvent;
import com.bridero.speed.core.EventDispatcher;
import com.bridero.speed.core.Utils;
import com.bridero.speed.road.RoadItemManager;

/**
 * LevelManager 关卡管理器
 * 负责加载和管理所有关卡数据、赛车属性配置、奖励计算和等级判定等核心功能。
 */
public final class LevelManager
{
	/**主关卡列表*/
    public java.util.ArrayList levels;
    
    /**额外/特殊关卡列表*/
    public java.util.ArrayList extraLevels;
    
    /**赛车配置列表*/
    public java.util.ArrayList carProfiles;
    
    /** 编码后的阈值表*/
    public static final int[] upgradeSpeedThresholds = new int[]{
    		Utils.encodeValue(0),
    		Utils.encodeValue(3080000),
    		Utils.encodeValue(4500000),
    		Utils.encodeValue(6600000),
    		Utils.encodeValue(10800000),
    		Utils.encodeValue(17500000),
    		Utils.encodeValue(26000000)
    };
    
    /** 编码后的阈值表*/
    public static final int[] speedThresholds = new int[]{
    		Utils.encodeValue(0),
    		Utils.encodeValue(3500000),
    		Utils.encodeValue(5000000),
    		Utils.encodeValue(7000000),
    		Utils.encodeValue(12000000),
    		Utils.encodeValue(20000000),
    		Utils.encodeValue(30000000)
    };
    
    /** 编码后的分数阈值，用于 findLevelTier*/
    public static final int[] scoreThresholds = new int[]{
    		Utils.encodeValue(500000),
    		Utils.encodeValue(1100000),
    		Utils.encodeValue(1800000),
    		Utils.encodeValue(4750000)
    };
    
    /**
     * Four entries, so any tier from 0 to 3 returned by findLevelTier is a valid index here.
     */
    public static final int[] opponentCounts = new int[]{2, 4, 6, 15};
    
    /**标签（用于剧情）*/
    public static final String[] taglines = new String[]{"轻风首次参加超跑正式赛！", "“主人，试试改装后的新车吧！”", "如果能三连胜，女仆会给你特殊奖励哦！", "挑战欧洲超跑土豪，扬我中华赛手威风！", "“主人胜利的话，我会穿黑色丝袜给你哦！”", "“主人，对手越来越厉害了，记得购买更好的赛车！”", "TG终于要对轻风下手了！小女仆面临重要抉择！", "本场比赛轻风将正面挑战TG车队顶级赛手！", "轻风拒绝加入TG，女仆决定脱离组织！", "女仆突然离去，轻风赶快去把她追回来！", "二人仓皇出逃，他们能摆脱追杀吗？", "女仆向轻风吐露真相，二人继续逃亡。", "轻风有超能力？这还是赛车游戏吗？", "“主人记得换性能更好的赛车带我摆脱追杀！”", "“主人一定要记住：千万别吐槽编剧大大！”", "轻风怒闯TG组织老巢，挑战最强赛车！", "“主人你死了会不会寂寞，我来陪你！”", "“哇主人真的成为超级人类了呢！”", "最后决战的时刻到了！", "“我们结婚吧！”"};
    
    /** 每关的难度说明*/
    public static final String[] difficultyLabels = new String[]{"本关难度：低", "本关难度：低", "本关难度：中", "本关难度：中", "本关难度：高", "本关难度：中", "本关难度：中", "本关难度：高", "本关难度：中", "本关难度：高", "本关难度：高", "本关难度：高", "本关难度：中", "本关难度：中", "本关难度：高", "本关难度：高", "本关难度：超高", "本关难度：超高", "本关难度：超高", "本关难度：中"};
    
    /**剧情对话*/
    public static final String[][] preRaceDialogues = new String[][]{{"3交给你一个任务，你先看下资料。", "6是！...赛手资料...?", "3轻风，天才车手，DNA完全符合我们“那辆赛车”的AI芯片设计需要！", "6什么？也就是说...他是目前首位符合“那辆赛车”驾驶标准的赛手？！", "3是的，我需要你去应聘他的工作助理，完全掌握他的信息，完全...控制住他！", "6是！"}, {"1自我介绍下，我的代号是：轻风！什么，听起来很像洗发水？我靠！你们不会这么没有品位吧？"}, {"1作为一名职业赛手，我今年受邀参加了挑战极限的环球顶级超跑大奖赛，这是目前全世界最刺激的比赛！"}, {"1给大家介绍下我的助理+女仆，虽然她（wo）不是我（ta）的菜，但有她在，繁忙枯燥的赛季变得愉快了许多..."}, {"2轻浮风流的主人，你在哪里？不会是又在开车兜风泡妞呢吧？", "1我呸，在你心中我就是这种形象吗？我正在场地里体验赛道呢！", "2(⊙o⊙)哦，那你已经完全熟悉现在这辆改装赛车了吗？"}, {"1当然，它不仅是顶级超跑，同时还加载了最新的武器装置：爆裂飞弹和雷霆万击。", "1其中爆裂飞弹可以直接将前方对手轰飞，雷霆万击可以将周围对手短时间麻痹！", "2不错嘛，了解得很多嘛！还有什么？", "1赛车尾部安装了氮气加速装置，可以爆发出超高速度，并将前方对手全部撞飞！"}, {"2不愧是主人啊，这么快就已经这么了解自己的爱车了呢！", "1哈哈，那是，明天比赛的冠军——非我莫属！！！"}, {"1......这是什么赛车？！我从没见过！！！"}, {"1我不会输给你们！我要成为真正的车神！！"}, {"1氮气装置发动：极-速-飞-驰！！！"}, {"1"}};
    
    /**每关剧情对话*/
    public static final String[][] victoryDialogues = new String[][]{{"2主人，这里是大奖赛首站，德国慕尼黑，但是你赛前不可以喝酒哦，你第一次参加超跑正规比赛，一定要加油啊！", "1放心好了，有我的改装宝马在，成绩绝对错不了（花了我好多钱啊T T）。", "1不过美女今天你怎么穿那么多，搞得我心情很差啊。", "2讨厌啦！"}, {"2这里是西班牙的安达卢西亚，欧洲唯一的沙漠，主人之前跑出了非常出色的成绩，已经有很多人看好你了哦！", "1哇哈哈哈，今天我一定会取得胜利！你知道为什么嘛？", "2为什么？", "1因为你穿得很清凉！", "2主人你好色啊！"}, {"2哇，好美的雪山，主人你知道吗，阿尔卑斯山脉是欧洲最高的山脉。", "2这里的空气清新，风景秀丽，我们比赛完还可以一起去滑雪！", "1@#¥%美你个头，从头到脚包裹得这么严实，哇，我的眼睛啊，我今天没动力了！", "2嘻嘻，主人加油哦，今天的计时赛是很简单的哦，而且...胜利了我有特殊奖励给你！", "1特殊奖励...难道...好！你等我！"}, {"2主人，这里是法国浪漫之都巴黎，前面就是欧洲超跑俱乐部，今天这场是淘汰赛，奖金很多哦！", "1哦，原来这里就是传说中的人傻钱多土豪俱乐部！", "2嘿嘿，是的。", "1宝贝，如果我赢了...", "2才没有特殊奖励呢，不过美女多多钱多多，你一定不会错过的。", "1额..."}, {"2主人小心啦，这里面有世界顶级赛手！", "1看我的！", "2主人加油，这次如果你赢了，我会给你特殊奖励哦！", "1放心好了！"}, {"1又是在雪山，哇冷死我了，而且周围也没有清凉制服的赛车女郎，就连你都穿得这么严实！！", "2主人，这里是喜马拉雅山脉，世界上最高的地方，这是真正挑战男子汉意志的地方！", "2而且..伦家最喜欢有男子汉味道的男人啦！", "1（又用这一套激我）嘿嘿，我才不上当呢，我还要“特殊奖励”！", "2主人你可真色到家了！好我答应你啦！", "1喔喔喔！！！我现在斗志昂扬，兽血...不是...是热血沸腾啦！！"}, {"2主人，我们到达埃及了，比赛前还有一些时间，我们去看绿洲和金字塔吧！", "1什么啊，我没兴趣！", "2走啦走啦！"}, {"2主、主人，有件事情，我、我...", "1又是TG那帮家伙，这次我一定要把他们全都干翻！宝贝你想说什么来着？", "2没、没什么！主人加油！", "1好！", "2（主人...）"}, {"2主人，你愿意加入TG车队，为TG组织效力吗？", "1TG，控制全球互联网的邪恶组织，全球最大的犯罪集团，为这样的黑暗势力服务，我宁愿去死！", "2...主人，那您愿意输掉接下来的比赛呢？", "1为什么？", "2...我不能说的。", "1好吧，虽然不知道是为什么...", "2不，不要，主人，我要你赢下比赛，这才是我心中的真正的男人！"}, {"1咦，这里有一封信...", "2“主人，这是我们在一起最快乐的时光，很抱歉我必须要离开你！你必须快点离开吧，找个地方躲起来！”", "1我去，已经晚了，不过有一点我非常清楚，那就是我一定要追回这个小傻瓜！", "1哎？前面那群TG的人正在追杀一辆跑车...那不是我买给小妞的跑车嘛！追上去！"}, {"1告诉我，到底发生了什么？", "2主人...我们先摆脱敌人再说！这里地形险峻，我们必须用最快的时间通过这里！"}, {"2主人，有个秘密一直都没有告诉你，其实我是TG的人，我的代号是“青花”。", "2我奉命来监视你，并且将你劫持到他们那里，如果你不同意加入他们，他们就会杀死你！", "1神马？宝贝，这么狗血的剧情你也编的出来？", "2主人，没时间了，他们马上就要追来了，你快走。", "1要走也要带着你走，再也不让你离开我！"}, {"2幸好主人你伤势不重，没有伤到筋骨，我给你包扎好了。", "1这帮混蛋，竟敢对老子开枪，下次再让老子碰到他们，我一定把他们全都撞飞！", "1对了，他们为什么要追杀我们？", "2主人，你拥有特殊的DNA和反射神经，根据之前的数据分析，很有可能具备“超级人类”的特征。", "2而这正是TG秘密研发的超级赛车所需要的驾驶员，TG害怕你的能力，你又不愿意为TG效力，所以他们要追杀你！", "1等等，什么是“超级人类”？", "2根据目前统计的数据来看，所谓的“超级人类”就是DNA排列异于常人，", "2而且各项生理数据都远高于普通人类，明显属于基因变异或者进化的人类新种@#¥！@#¥", "1额，我怎么什么都听不懂啊？", "2简单来说，主人你有可能驾驭那辆“恶魔赛车”，或者更神一些，拥有超能力！", "1噗！！！我草，太狗血了吧，这不是赛车游戏吗，怎么变成异能题材了！", "2不知道啊，可能编剧那边出了什么状况吧...总之我们还需要想办法，躲开他们！"}, {"2我们被发现了，主人，我们必须参加这里的比赛作为掩护，趁乱逃出去！"}, {"1你知道吗，我最恨狗血剧情了，编剧脑洞到底开了有多大啊，", "1TMD一个赛车游戏而已，这么多悲欢离合苦情戏，一会儿你是女间谍，一会儿我被枪击了，", "1照这么发展下去，没准我会发现你是我亲妹妹，或者我又得个绝症什么的，我去，至于吗？！", "2主人，你是在吐槽吗，你不怕结局咱俩都死掉嘛？", "1我了个去，对啊，我错了，我轻风对天发誓：我真的没有吐槽狗血剧情！！！编剧法力无边，寿与天齐！", "2对嘛，我相信编剧这么写也一定是有苦衷的！"}, {"4你们逃不掉了，两只小蟑螂！我们已经发现了更优秀的赛手，轻风你已经没有利用价值了，", "4只要你愿意自断双手，我就放过你，至于青花嘛，背叛组织，必须接受处罚！", "1TG，你们敢更不要脸吗？你们真的以为你们可以在这个世界上为所欲为了吗？", "1你，老家伙，你还有种吗？有种的话，我们打个赌，让你们组织最厉害的人都出来跟我比一场，", "1如果我输了，任你们处置，如果我赢了，你们必须放过青花！", "2主人不要啊，我不值得你这么做！", "4哈哈，真有趣，我答应你！如果你赢，你们都会自由，如果你输，你就要为组织工作！"}, {"1混蛋，我的身体好冷...我不能死！宝贝，等我！我一定会救出你！", "1等等，我看到了，青花就在前面的车里！我要追上他们！"}, {"1TG的混蛋们，我一定要让你们付出代价！"}, {"4什么，恶魔赛车被夺取控制权？已经将总部完全炸毁？", "4轻风和青花都还活着，已经追杀过来了？这、这不可能！！", "1老家伙！来吧，和我来一场男人之间的决斗！", "4混蛋，我这台战车装备了全球最顶尖的移动武器装备，我这次一定要把你炸得粉身碎骨！！"}, {"2主人，距离你彻底击败TG集团已经过去了整整1年，在这1年里，又出现了很多优秀的超跑赛手。", "2今天是你首次复出参赛，一定不要让我失望哦！", "1哈哈，放心吧，看我的，我轻风是世界上最优秀的赛手！", "2是的，主人，在我心中，你永远是最强的车神！"}};

    /**赛后人物对话数据*/
    public static final String[][] resultDialogues = new String[][]{{"2主人，你没事吧，伦家好担心...", "1没事没事，你看我还拿了冠军回来呢！", "2哇，主人看不出来，你平时色色的，比赛时好帅气！", "1嘿嘿那是，晚上我去酒吧泡妞去，你来不？", "2主人太下流啦！"}, {"2（竟然赢得这么轻松）主人你也太厉害了吧？", "1哈哈小意思，其实也多亏了你我才能飚得这么快。", "2我？", "1今后你也要穿得像今天这样清凉啊！", "2主人你好坏！"}, {"2（不是吧，这么难的比赛，竟然又赢了，这种成绩已经可以和“那些人”一较高低了）主、主人你好厉害！", "1哈哈哈，那是，为了“特殊奖励”，我会干掉所有挡我的对手！好啦，现在赶紧兑现你的奖励吧（嘿嘿脱吧脱吧）！", "2哼，好，给你“特殊奖励”，接着！", "1我接！哎，这是什么？阿尔卑斯硬糖？！OH NOOOOO！！！"}, {"2哇，主人好厉害，一下子就把他们都甩没影了！", "1哈哈哈，那是，我可是职业赛手！", "2主人不好啦，他们派出一群职业车手来找回场子...啊不，是来找你挑战了！", "1哼，职业车手有什么了不起的，看我的！"}, {"2（这个人是不折不扣的天才）恭喜主人获得胜利！", "1哇哈哈哈，简直是小菜一碟啊，对了，你的“特殊奖励”在哪里，这次别想用什么奶糖来糊弄我！", "2嘻嘻放心吧，主人，看吧，这是我新买的黑色丝袜，喜欢吗？", "1哦哦哦哦哦哦！！！", "2啊主人你流鼻血了！"}, {"2主人，我说话算话，喏，拿去！", "1这、这、这是你的内裤？", "2@#¥%主人你什么眼神啊？！这是我送给你的爱马仕新款围巾！", "1(⊙o⊙)哦！那你用过吗？", "2...我用过的，洗澡后擦过身子的...", "1哇哈哈哈，我喜欢！", "2...（主人的智商捉急啊，明明是刚从包装袋里拿出来的新品！）"}, {"3青花，报告情况！", "2是，我在轻风身边卧底已经有1个月了。", "3轻风的实力很强吗？", "2是的，根据我的评估，轻风的个人驾车技术已经达到世界顶级车神称号级别。", "3这么值得培养？你要全力支援他，直到他真正成长成为一名世界冠军，到时候控制住他，让他为我们效力！", "2这...轻风他喜欢无拘无束，他恐怕不会愿意被人控制...", "3那就杀掉他，这种人太难得了，如果不能成为我的手下，就是敌人！...你不会是在他身边待得太久了，爱上他了吧？", "2当、当然没有，我对组织是绝对忠诚的！", "3没有就好，背叛组织，你知道是什么下场！", "2...是！"}, {"1哈哈，看到TG车队的那个老大了吗？脸都已经黑成锅盖啦，哈哈哈！", "2..."}, {"2...主人我们快点离开这里吧！", "1哈，放心吧宝贝，说到飚车甩尾巴，老子天下第一，你惹到什么大人物了，说出来让我开心下啊！", "2才没有呢，主人你真磨蹭，快点走啊！"}, {"1你什么意思，留下一封信就敢不辞而别！！！咱俩没完！我还等着你的特殊奖励呢，我还有很多要跟你说的话呢！", "2抱歉我必须要离开，为了您的安全！", "1安全？笑话！刚才路上那么多杀手，都已经被我甩没影子了！告诉我，那些是什么人？", "2我、我不能说。", "1我喜欢你！", "2啊！"}, {"1没关系，你不想说，我不勉强你。", "2...主人，我不会再隐瞒下去了，我会告诉你真相。"}, {"2主人，你中枪了？你一定要活下去啊！！！", "1啊啊啊啊啊啊！疼死我啦！我要死啦！！", "2......（看他这么夸张我就知道了，应该伤得不重......）"}, {"2现在我们暂时安全了，主人！但我们必须找到一条路逃离包围圈！"}, {"1哈哈，胜利大逃亡！", "2主人，千万不要轻敌啊！前方又发现敌人！"}, {"2我们被包围了，主人，我跟你说过了，别说编剧的坏话啊！", "1唉，没想到这个编剧这么歹毒啊..."}, {"4什、什么！竟然战胜了我们所有精英和赛车，甚至包括“恶魔赛车”！这个人实在太危险了！", "2主人好棒，你最厉害了！", "1按照我们的约定，你们放了青花！", "4呵呵，你还是太嫩了，你什么时候听说过TG做事情会守规矩？吃下这颗毒药，我才放掉青花！", "2不要！！！", "1你们这群混蛋！好，我吃！！", "4哈哈，给你！", "1（一口吞下毒药）青花，祝你幸福！", "2轻风！！！！！！！！不要！！！！！！", "4哈哈哈，你怎么会这么天真幼稚，就算你死，我也还是不会放过青花的，我们走！", "1什么？！你们这群混蛋！！！"}, {"2主人，你成功了，你把他们都打败了！主人，你要坚持住啊！我不要你死！", "1宝贝，我们缘分尽了，希望你能快乐地活下去，呃@#¥%（停止呼吸）。", "2主人！轻风！不要啊！！我想和你在一起，即使是死！我身上也有毒药，等等我，我马上就来！", "51小时之后...", "1额，刚才肚子好疼...哈哈，我没死！（看到躺在地上的青花...）青花，青花！！你、你这个傻瓜，为什么会这样？！", "1混蛋，TG我不会放过你们的！（抱起青花）我们走，去报仇！！"}, {"5比赛后青花因为喝假农药又醒了过来。", "2哎呦！疼死我啦！！", "1啊，诈尸啦！！哎，青花，你没死？你真的还活着？！", "2晕啦，我喝到假农药了？主人，你也没死？哈哈，我就说编剧不会就这么让咱们莫名其妙地挂掉嘛！", "1哈哈哈！对了刚才昏迷的时候我做了一个梦，我梦到我和赛车融为一体了...", "1然后，就在刚才，我发现我可以感受到那辆“恶魔赛车”的存在，我可以在这里远程操纵它！", "2主人，你已经成为“超级人类”啦，你拥有超能力了！"}, {"1我已经将“恶魔赛车”的数据上传到国际刑警官网，你们统治地球的阴谋已经败露，TG不会再存在这世上了！", "4混蛋，混蛋！你们去死！！...什、什么，我失去了对战车的控制权！？", "1是的，轻轻地告诉你，托你的毒药的福，我已经进化成了“超级人类”，并且获得了夺取任何超级赛车的超能力！", "1当然了，我不能让别人知道这件事情，所以...再见了！", "4不、不要啊，饶命啊！啊啊啊啊啊啊啊啊啊啊啊啊啊啊！！！", "5一阵剧烈的爆炸之后，一切尘埃落定。"}, {"5几年之后，称霸车坛的轻风决定退出车坛，并根据自己的奇葩经历，和青花合拍了电视剧《乡村赛车故事》，大受欢迎，俩人也开始商量筹备婚礼。", "1宝贝，以后不要再叫我主人了，叫我亲爱的好了。", "2主人...你真好，不过我其实喜欢这种称呼呢，就让我这么一辈子叫下去吧。", "1额...", "2要不我们换一种更有情趣的身份好了！", "1情趣？哈哈哈，好啊，我就喜欢这个！", "2你同意了？那从今天起咱俩身份互换，我当主人，我觉得这样更有感觉了呢！", "1神神神马？", "2闭嘴，（抽出皮鞭）你这个奴隶，叫我女王！（啪啪啪！）", "1啊啊啊啊啊啊啊啊啊啊啊！救命啊！！！"}};

    /**恶魔赛车对话*/
    public static final String[][] evilCarDialogues = new String[][]{{"2主人小心！有辆神秘跑车正向这边冲来！", "1我看到了！"}, {"1是那辆赛车！它怎么冲进赛场里了？", "1到底是谁？谁在驾驶这辆赛车？！", "3呵呵，黑色恶魔性能测试，开始！"}, {"3呵呵，测试完毕，轻风我们以后还会见面的。"}, {"1离开了...那辆车实在是太可怕了！简直像是有生命一样！", "5比赛在一片混乱中草草结束，轻风凭借排名获得首个分站冠军...但神秘赛车的阴影笼罩了整个赛场。", "5轻风能否成为车神，拯救世界？新的传奇即将由你来书写！"}};

    /**
     * Cached by getInstance on its first call; the constructor is public, so other instances can
     * still be created directly.
     */
    private static LevelManager instance = null;

    public LevelManager()
    {
        // A level's position in this list is its index for every lookup below, for AiProfile.find
        // and RoadItemManager.loadLevel, and for the branches in setIntroStory. Map names repeat
        // (map601 sits at positions 2 and 10), so entries are told apart only by position.
        levels = new java.util.ArrayList();
        levels.add(new LevelInfo(2, "map603", "1-初露锋芒", "preview_city.png", "map603_road_preview.png", 3, 0, 0, 3, 0.0F, 1));
        levels.add(new LevelInfo(1, "map607", "2-极限狂飙", "preview_sand.png", "map607_road_preview.png", 3, 0, 0, 3, 0.0F, 2));
        levels.add(new LevelInfo(1, "map601", "3-特殊奖励", "preview_snow.png", "map601_road_preview.png", 3, 0, 2, 0, 88.0F, 2));
        levels.add(new LevelInfo(1, "map608", "4-小试牛刀", "preview_city.png", "map608_road_preview.png", -1, 0, 1, 1, 0.0F, 4));
        levels.add(new LevelInfo(1, "map602", "5-黑丝诱惑", "preview_green.png", "map602_road_preview.png", -1, 0, 1, 1, 0.0F, 4));
        levels.add(new LevelInfo(1, "map604", "6-宁谧雪山", "preview_snow.png", "map604_road_preview.png", 4, 0, 0, 3, 0.0F, 2));
        levels.add(new LevelInfo(1, "map605", "7-幕后黑手", "preview_green.png", "map605_road_preview.png", 3, 0, 2, 0, 81.0F, 3));
        levels.add(new LevelInfo(1, "map610", "8-谁与争锋", "preview_sand.png", "map610_road_preview.png", -1, 0, 1, 1, 0.0F, 4));
        levels.add(new LevelInfo(1, "map609", "9-誓不低头", "preview_green.png", "map609_road_preview.png", 4, 0, 0, 3, 0.0F, 2));
        levels.add(new LevelInfo(2, "map651", "10-不辞而别", "preview_beach.png", "map651_road_preview.png", -1, 0, 1, 1, 0.0F, 4));
        levels.add(new LevelInfo(1, "map601", "11-亡命鸳鸯", "preview_snow.png", "map601_road_preview.png", 4, 0, 2, 0, 112.0F, 3));
        levels.add(new LevelInfo(1, "map602", "12-真相大白", "preview_green.png", "map602_road_preview.png", -1, 0, 1, 1, 0.0F, 4));
        levels.add(new LevelInfo(1, "map607", "13-超级人类", "preview_sand.png", "map607_road_preview.png", 5, 0, 1, 3, 0.0F, 4));
        levels.add(new LevelInfo(1, "map608", "14-身陷重围", "preview_city.png", "map608_road_preview.png", 5, 0, 1, 3, 0.0F, 4));
        levels.add(new LevelInfo(2, "map603", "15-穷途末路", "preview_city.png", "map603_road_preview.png", -1, 0, 1, 1, 0.0F, 4));
        levels.add(new LevelInfo(1, "map604", "16-生死一搏", "preview_snow.png", "map604_road_preview.png", 5, 0, 1, 3, 0.0F, 4));
        levels.add(new LevelInfo(1, "map605", "17-为爱殉情", "preview_green.png", "map605_road_preview.png", -1, 0, 1, 1, 0.0F, 4));
        levels.add(new LevelInfo(1, "map610", "18-改变世界", "preview_sand.png", "map610_road_preview.png", 5, 0, 2, 0, 149.0F, 3));
        levels.add(new LevelInfo(1, "map609", "19-终极之战", "preview_green.png", "map609_road_preview.png", 6, 0, 1, 3, 0.0F, 4));
        levels.add(new LevelInfo(2, "map651", "20-新的征程", "preview_beach.png", "map651_road_preview.png", -1, 0, 1, 1, 0.0F, 4));

        // Holds a single entry; its title matches main level 2, so only mode plus index tells the
        // two apart.
        extraLevels = new java.util.ArrayList();
        extraLevels.add(new LevelInfo(2, "map651", "3-特殊奖励", "preview_beach.png", "map651_road_preview.png", 3, 1, 4, 0, 40.0F, 0));

        // Both lists must be filled before this point, because applyProfile and applyOpponents
        // fetch entries by index from them.
        for (int i = 0; i < levels.size(); i++) {
            applyProfile(0, i);
        }
        for (int i = 0; i < extraLevels.size(); i++) {
            applyProfile(1, i);
        }

        // Runs after every profile is set; each call may replace a level's items with the list
        // loaded for the same type and index.
        for (int i = 0; i < levels.size(); i++) {
            applyOpponents(0, i);
        }
        for (int i = 0; i < extraLevels.size(); i++) {
            applyOpponents(1, i);
        }

        // The order of these adds fixes which file tunes which car: the first added reads
        // car_param_0.txt and the seventh reads car_param_6.txt.
        carProfiles = new java.util.ArrayList();
        carProfiles.add(CarSpec.BAOMA);
        carProfiles.add(CarSpec.BAOSHIJIE);
        carProfiles.add(CarSpec.MASHALADI);
        carProfiles.add(CarSpec.FALALI);
        carProfiles.add(CarSpec.LANBOJINI);
        carProfiles.add(CarSpec.BUJIADI);
        carProfiles.add(CarSpec.BATMAN);
        for (int i = 0; i < carProfiles.size(); i++) {
            // Stays null when the file is absent or unreadable, so that car keeps its built-in
            // values.
            String[] lines = null;
            try {
                String carFile = Utils.getGameDirectory() + "car_param_" + i + ".txt";
                java.io.InputStream fis = new java.io.FileInputStream(carFile);
                // Any exception from opening or reading is swallowed by the empty catch below, so
                // a missing file does not stop construction.
                lines = Utils.readAllLines(fis);
            } catch (Exception ignored) {}
            if (lines != null) {
                // p is the CarSpec constant itself, so the parsed values are written into the
                // shared CarSpec objects that every holder of those references sees.
                CarSpec p = (CarSpec) carProfiles.get(i);
                for (int j = 0; j < lines.length; j++) {
                    String line = lines[j];
                    // Skips empty lines and lines starting with "//".
                    if (line.length() > 0 && !line.startsWith("//")) {
                        // The key is parts[0] and the value parts[1]. Keys are compared exactly
                        // apart from case, so spaces around a key stop it from matching. Parsing
                        // runs outside the try, so a malformed number or a line with no "=" throws
                        // out of the constructor.
                        String[] parts = line.split("=");
                        if (parts[0].equalsIgnoreCase("speed")) {
                            // Divides by 3600 and stores the result in braking; for example,
                            // speed=360 stores 0.1.
                            p.braking = Float.parseFloat(parts[1]) / 3600.0f;
                        }
                        // Begins a chain separate from the speed check above. Because the keys
                        // differ, at most one assignment runs per line, and unknown keys are
                        // ignored.
                        if (parts[0].equalsIgnoreCase("speed_upgrade")) {
                            p.drag = Float.parseFloat(parts[1]) / 3600.0f;
                        } else if (parts[0].equalsIgnoreCase("acceleration")) {
                            // Stores 0.278 divided by the value; acceleration=2.78 gives 0.1. A
                            // value of 0 yields Infinity under float division rather than
                            // throwing.
                            p.downforce = 0.278f / Float.parseFloat(parts[1]);
                        } else if (parts[0].equalsIgnoreCase("control_turn")) {
                            p.weight = Float.parseFloat(parts[1]);
                        } else if (parts[0].equalsIgnoreCase("control_offset")) {
                            p.turnRate = Float.parseFloat(parts[1]);
                        } else if (parts[0].equalsIgnoreCase("drift_timing")) {
                            p.gripFactor = Float.parseFloat(parts[1]);
                        } else if (parts[0].equalsIgnoreCase("drift_speed_factor")) {
                            p.speedMultiplier = Float.parseFloat(parts[1]);
                        } else if (parts[0].equalsIgnoreCase("drift_target_angle")) {
                            // Multiplies by 0.17453294; for example, 10 becomes about 1.745.
                            p.boostLength = Float.parseFloat(parts[1]) * 0.17453294f;
                        } else if (parts[0].equalsIgnoreCase("gas_factor_player")) {
                            p.boostMultiplier = Float.parseFloat(parts[1]);
                        } else if (parts[0].equalsIgnoreCase("gas_factor_npc")) {
                            p.nitroDuration = Float.parseFloat(parts[1]);
                        } else if (parts[0].equalsIgnoreCase("gas_duration_player")) {
                            p.maxNitro = Float.parseFloat(parts[1]);
                        } else if (parts[0].equalsIgnoreCase("gas_duration_npc")) {
                            p.nitroRegen = Float.parseFloat(parts[1]);
                        }
                    }
                }
            }
        }
    }

    public static LevelManager getInstance() {
        // Builds the catalogue on the first call only. Later calls return the same object, so file
        // tuning and level setup run once per process through this path.
        if (instance == null) {
            instance = new LevelManager();
        }
        return instance;
    }

    /** 返回 {奖励类型, 数值} */
    public static int[] rollRewards() {
        // The weights for indexes 0 to 4 sum to 1.0; index 0 carries half of the weight.
        int idx = Utils.pickWeightedIndex(new float[]{0.5f, 0.2f, 0.11f, 0.11f, 0.08f});
        float r = Utils.randomFloat(0, 1);
        int value;
        // With idx 0, r splits into thirds: r=0.2 gives 10000, r=0.5 gives 20000 and r=0.7 gives
        // 40000, since 0.7 is not below 0.667.
        if (idx == 0) {
            value = r < 0.333f ? 10000 : (r < 0.667f ? 20000 : 40000);
        } else if (idx == 1) {
            // Same thirds as above with larger amounts; r=0.4 gives 80000.
            value = r < 0.333f ? 60000 : (r < 0.667f ? 80000 : 100000);
        } else {
            // Every index from 2 upward uses a count instead: r below 0.5 gives 1, below 0.75
            // gives 2, and otherwise 3.
            value = r < 0.5f ? 1 : (r < 0.75f ? 2 : 3);
        }
        // Returns the chosen index first and its amount second.
        return new int[]{idx, value};
    }

    /**
     * profileType 0 reads from levels and 1 from extraLevels; levelIndex must lie within the
     * chosen list.
     */
    private void applyProfile(int profileType, int levelIndex) {
        LevelInfo lvl = null;
        if (profileType == 0) {
            lvl = (LevelInfo) levels.get(levelIndex);
        } else if (profileType == 1) {
            lvl = (LevelInfo) extraLevels.get(levelIndex);
        }
        // Looks up the profile by the same type and index that picked the level.
        AiProfile profile = AiProfile.find(profileType, levelIndex);
        if (profile != null) {
            lvl.setProfile(profile.getPace(), profile.getDrivers());
        } else {
            // The log shows the 1-based level number, so position 0 is reported as 1.
            android.util.Log.e("AI", "Level AI profile missing: " + (levelIndex + 1));
            // Fallback wraps the single default driver in a one-element array, so the level still
            // gets a pace and a driver list.
            lvl.setProfile(AiProfile.defaultPace, new DriverProfile[]{AiProfile.defaultDrivers});
        }
    }

    /**
     * Scans thresholds from highest to lowest and stops at the first one the score reaches.
     * Reaching index i gives tier i+1, capped at 3; reaching none gives 0.
     */
    public static int findLevelTier(int hiscore) {
        int tier = LevelManager.scoreThresholds.length - 1;
        for (int i = LevelManager.scoreThresholds.length - 1; i >= 0; i--) {
            // Thresholds are stored encoded and decoded at each comparison. With decoded values
            // 500000, 1100000, 1800000 and 4750000, a hiscore of 1200000 first passes at i=1 and
            // gives tier 2. A hiscore of 5000000 passes at i=3 and is capped at 3, and a hiscore
            // of 100000 reaches i=0 without passing and gives 0.
            if (Utils.decodeValue(LevelManager.scoreThresholds[i]) <= hiscore) {
                // The cap means that reaching either of the two highest thresholds yields the same
                // tier, 3.
                tier = Math.min(i + 1, LevelManager.scoreThresholds.length - 1);
                break;
            }
            if (i == 0) {
                tier = 0;
                break;
            }
        }
        return tier;
    }

    /**
     * profileType selects the list as in applyProfile, and levelIndex must be in range for it.
     */
    private void applyOpponents(int profileType, int levelIndex) {
        LevelInfo lvl = null;
        if (profileType == 0) {
            lvl = (LevelInfo) levels.get(levelIndex);
        } else if (profileType == 1) {
            lvl = (LevelInfo) extraLevels.get(levelIndex);
        }
        java.util.ArrayList items = RoadItemManager.loadLevel(profileType, levelIndex);
        // A null result keeps whatever items the LevelInfo already held, rather than clearing
        // them.
        if (items != null) {
            lvl.items = items;
        }
    }

    public final String getMapName(int levelIndex)
	{
        // Reads only the main list; an out-of-range index returns null instead of throwing.
        if (levelIndex < 0 || levelIndex >= levels.size()) return null;
        return ((LevelInfo) levels.get(levelIndex)).mapName;
    }

    public final String getTitle(int levelIndex, int mode)
	{
        // mode 0 selects the main list and 1 the extra list.
        java.util.ArrayList list = null;
        if (mode == 0) {
            list = levels;
        } else if (mode == 1) {
            list = extraLevels;
        }
        // An index outside the chosen list returns null.
        if (levelIndex < 0 || levelIndex >= list.size()) return null;
        return ((LevelInfo) list.get(levelIndex)).title;
    }

    public final LevelInfo getLevel(int levelIndex)
	{
        // Shorthand for the main list (mode 0).
        return getLevel(levelIndex, 0);
    }
    
    /** 关卡的屏幕后期效果; 没有关卡带后期效果, 均为 0. */
    public final int getPostEffect(int levelIndex, int mode) {
        // Ignores both arguments.
        return 0;
    }

    public final String getDefaultMapFile() {
		// Returns the map file of main level index 9, the tenth entry in levels.
		return getMapFile(9, 0);
	}

    public final String getMapFile(int levelIndex, int mode)
	{
        // Uses the same mode-to-list choice as getTitle.
        java.util.ArrayList list = null;
        if (mode == 0) {
            list = levels;
        } else if (mode == 1) {
            list = extraLevels;
        }
        // An index outside the list returns null.
        if (levelIndex < 0 || levelIndex >= list.size()) return null;
        return ((LevelInfo) list.get(levelIndex)).mapFile;
    }

    public final LevelInfo getLevel(int levelIndex, int mode)
	{
        // Uses the same mode-to-list choice as getTitle, and returns the stored LevelInfo itself,
        // so edits made by callers change the catalogue entry.
        java.util.ArrayList list = null;
        if (mode == 0) {
            list = levels;
        } else if (mode == 1) {
            list = extraLevels;
        }
        // An index outside the list returns null.
        if (levelIndex < 0 || levelIndex >= list.size()) return null;
        return (LevelInfo) list.get(levelIndex);
    }

    /**
     * Replaces the script of main level levelIndex, which must be in range because get is called
     * without a check. Only indexes 0 to 4 receive a script; every other index is set to null,
     * clearing any earlier one.
     */
    public final void setIntroStory(int levelIndex) {
        LevelInfo lvl = (LevelInfo) levels.get(levelIndex);
        if (levelIndex == 0) {
            EventDispatcher story = new EventDispatcher();
            // This message packs several comma-separated fields: the text, an image path and two
            // numbers.
            story.introMessage = "主人初次上阵，请先熟悉操作：左右键控制方向，屏幕下方是武器系统，点击即可发动！,PopupGuide/guide_game_operation.png,2.5,5.0";
            story.introSound = "game_story_1";
            // Events are added in ascending order of their first argument (1300, 2910 and 5850
            // here).
            story.addEvent(new GameEvent(1300.0f, 5));
            story.addEvent(new GameEvent(2910.0f, 6));
            story.addEvent(new GameEvent(5850.0f, 4));
			// The two later events and bossEnabled are added only when the player profile reports
			// basic activation; otherwise the first level keeps three events.
			if (PlayerProfile.getInstance().isBasicActivated()) {
				story.bossEnabled = true;
				story.addEvent(new GameEvent(6300.0f, 7));
	            story.addEvent(new GameEvent(10300.0f, 8));
			}
            lvl.script = story;
        } else if (levelIndex == 1) {
            EventDispatcher story = new EventDispatcher();
            story.introMessage = "主人这里好热！人家要换下衣服，不许偷看哦！";
            // No intro sound for this level, unlike indexes 0 and 2 to 4.
            story.introSound = null;
            lvl.script = story;
        } else if (levelIndex == 2) {
            EventDispatcher story = new EventDispatcher();
            story.introMessage = "主人！本关需要挑战幽灵赛车的最短时间纪录！";
            story.introSound = "game_story_3";
            lvl.script = story;
        } else if (levelIndex == 3) {
            EventDispatcher story = new EventDispatcher();
            story.introMessage = "主人！本关需要淘汰所有对手！每20秒淘汰最后一名！";
            story.introSound = "game_story_4";
            lvl.script = story;
        } else if (levelIndex == 4) {
            EventDispatcher story = new EventDispatcher();
            story.introMessage = "主人加油！打败所有对手我会给你特殊奖励哦！";
            story.introSound = "game_story_5";
            lvl.script = story;
        } else {
            // Reached for index 5 and above.
            lvl.script = null;
        }
    }

	public final void setExtraIntroStory(int levelIndex)
	{
		LevelInfo lvl;
		// Throws for an index outside extraLevels, since no bounds check comes first.
		lvl = (LevelInfo)this.extraLevels.get(levelIndex);
		// Only extra level 0 gets a script, with a message and no sound; the early return keeps it
		// from being overwritten.
		if (levelIndex == 0)
		{
			EventDispatcher story = new EventDispatcher();
			story.introMessage = "主人，使用极速飞驰可以把金币全部吸过来哦，将金币吃光光吧～";
			story.introSound = null;
			lvl.script = story;
			return;
		}
		// Any other extra index has its script cleared.
		lvl.script = null;
	}
}
