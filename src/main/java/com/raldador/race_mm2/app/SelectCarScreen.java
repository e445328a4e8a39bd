/*
 * Runs the car-selection screen, which shows a 3D car view under a game UI overlay and handles
 * unlocking, upgrading and gold top-ups for cars. UI events reach the activity through sendEvent
 * and delayed postCommand calls, which go to the message handler. Paid actions go through
 * requestCarAccess, which records a pending code and starts Billing.pay. The payment result comes
 * back to onPurchaseResult, which sends each code to a gold-pack message, an upgrade message, the
 * congratulation popup or a gift pack. Every action changes the PlayerProfile singleton, saves it
 * and then refreshes the CarScreen held by the UI loop.
 */
package com.raldador.race_mm2.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.bridero.speed.car.CarSpec;
import com.bridero.speed.car.CarState;
import com.bridero.speed.car.GameConfig;
import com.bridero.speed.car.LevelManager;
import com.bridero.speed.car.PlayerProfile;
import com.bridero.speed.data.AchievementManager;
import com.bridero.speed.core.Analytics;
import com.bridero.speed.core.MusicManager;
import com.bridero.speed.core.SoundManager;
import com.bridero.speed.core.Utils;
import com.bridero.speed.road.CarShowcaseView;
import com.bridero.speed.xui.achieve.CarScreen;
import com.bridero.speed.xui.core.GameView;
import com.bridero.speed.xui.core.ScreenCallback;
import platform.sdk.PageTracker;
import sdk.billing.Billing;
import app.ui.FloatUtil;

public class SelectCarScreen extends Activity implements ScreenCallback {
	
	GameView uiView;
	CarShowcaseView carView;
	
	private String mode;
	
    /**
     * Nothing in this class sets this flag to true, so onDestroy kills the process only if other
     * code sets it.
     */
    private boolean killProcessOnDestroy=false;
    SelectCarMessageHandler handler;
    SelectCarGoldPackHandler goldPackHandler;

    private FrameLayout rootLayout;
    SelectCarUpgradeHandler upgradeHandler;
    
	/**
	 * Set to false by the navigation methods just after they pause AchievementManager, so that the
	 * onPause caused by finish() doesn't pause it a second time.
	 */
	boolean isActive = true;

	boolean busy = false;

	/**
	 * selectState 1 means a payment is in progress and blocks new requests until resetSelectState
	 * runs. pendingCar holds the code that onPurchaseResult will act on.
	 */
	int selectState=0,pendingCar=-1;

	

	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		Log.v("GC","SelectCarScreen");
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The launching intent must carry extras with a "mode" string, or this line or the mode
        // comparisons below throw.
        mode = getIntent().getExtras().getString("mode");
        
        Utils.setActivity(this);
        
    	upgradeHandler = new SelectCarUpgradeHandler(this);
    	goldPackHandler = new SelectCarGoldPackHandler(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        // This must run before carID is read below, so the resolved index is the car shown.
        if(PlayerProfile.getInstance().guideCarUpgrade==1)
        	PlayerProfile.getInstance().carIndex = PlayerProfile.getInstance().resolveCarIndex();
        
        rootLayout = new FrameLayout(this);
        rootLayout.layout(0, 0, 800, 480);
       
        setContentView(rootLayout);
        
        carView = new CarShowcaseView(this);
        rootLayout.addView(carView);
        
        uiView = new GameView(this,103,this,mode);
        // Keeps the UI surface drawn above the car view that sits under it in the same frame.
        uiView.setZOrderOnTop(true);
        rootLayout.addView(uiView);
        
        FloatUtil.init(this, rootLayout);

        handler = new SelectCarMessageHandler(this);
        
        int carID = PlayerProfile.getInstance().carIndex;
        
        boolean isShow = false;
        boolean isGuide = false;
        
        // "show" and "guideSaleCar7" select the car with carView.selectCar, and every other mode,
        // "upgrade" included, uses showCar.
        if(mode.equals("show")){
        	isShow = true;
        }
        
        if( mode.equals("guideSaleCar7") ){
        	isGuide = true;
        	isShow = true;
        }
        
        if(mode.equals("upgrade")){
        	isShow = false;
        }

        
        // In the guide mode, a fully activated profile whose car 6 is flagged available jumps to
        // car 6. This also stores 6 in the carIndex field, which later gift-pack payments use.
        if(PlayerProfile.getInstance().isFullActivated() && isGuide){
        	if(PlayerProfile.getInstance().cars[6].available)
        		carIndex = carID = 6;
        }
        
        if(isShow){
        	carView.selectCar(carID);
        }else{
        	carView.showCar(carID);
        }
        
		MusicManager.play(1,true);
        
        PageTracker.start(this);
	    Billing.init(this);
        
	        
    }
    
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    
	    Log.v("GC","SelectCarScreen-onDestroy");

		Utils.clearActivity(this);

	    if( carView!=null )
	    {
	    	carView.release();
	    	rootLayout.removeView(carView);
	    	carView = null;
	    	
	    }
		
	    if (uiView != null) {
	    	// The loop is stopped before its screen is disposed, so no update runs against a
	    	// disposed screen.
	    	if (uiView.getLoop() != null) {
	    		uiView.getLoop().stop();
	    		uiView.getLoop().getScreen().dispose();
	    	} 

       		rootLayout.removeView(uiView);
       		uiView= null;
	    }
	    
	    if (killProcessOnDestroy) {
	    	android.os.Process.killProcess(android.os.Process.myPid());
			killProcessOnDestroy = false;
		}

	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Assumes the loop's current screen is a CarScreen. Back always returns true, so the
			// system never handles it.
			CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
			
			// When the activation panel is open, Back only closes it, and otherwise the screen is
			// left.
			if( carScreen.isActivateShown() ){
				 cancelSelection();	
			}
			else{
				goToMainMenu();
			}
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		if (isActive) {
			MusicManager.pause();
			AchievementManager.getInstance().pause();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes without checking isActive, unlike onPause.
		MusicManager.resume();
		AchievementManager.getInstance().resume();
	}
    
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		
		// Every touch is passed to the car view and reported as consumed.
		carView.handleTouch(event);
		
		return true;
	}
	
	void cancelSelection()
	{
		PlayerProfile profile = PlayerProfile.getInstance();
		// The flag value is saved before the panel is hidden, so the cancellation persists even if
		// the screen closes right away.
		profile.activationFlags = 0x2002;
		profile.save();
		
		((CarScreen)uiView.getLoop().getScreen()).hideActivate();
		
		if( profile.guideVipBasic==1 )
			showVipMessage();

		Analytics.getInstance().trackEvent("选车界面取消激活");
	}
	
	public void postCommand(int cmd,float delay)
	{
	    Message msg = handler.obtainMessage();
	    // Commands are tagged with 0x1000000, unlike events (0x8000000), so the shared handler can
	    // tell them apart. The delay is in seconds: 3.5 gives sendMessageDelayed 3500 ms, and zero
	    // or negative sends at once.
	    msg.what = 0x1000000|cmd;
	    msg.obj = null;

	    if( delay>0 )
	    	handler.sendMessageDelayed(msg, Math.round(delay*1000));
	    else
	    	handler.sendMessage(msg);
	    
	}
	
	/**
	 * price is cached by showPurchaseDialog and then deducted by purchaseCar. carIndex starts at 4
	 * and is the car that gift-pack codes 12 to 14 grant.
	 */
	int price;
	int carIndex = 4,coins;

	void buyCarWithGold(int carID)
	{
		
        // This local coins hides the field of the same name. The amount comes from the threshold
        // table at the given index.
        int coins = Utils.decodeValue(LevelManager.scoreThresholds[carID]);

        PlayerProfile profile = PlayerProfile.getInstance();
        CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
        
        // The first gold purchase credits double, so a decoded value of 50000 adds 100000, and
        // only that path refreshes the shop and marks the first purchase as used.
        if( !PlayerProfile.getInstance().isFirstPurchaseGold() ){
            profile.addGold(2*coins);
            rewardGold(2*coins,carID,true);
            carScreen.updateShop();
            PlayerProfile.getInstance().markFirstPurchaseGold();
        }
        else{
            profile.addGold(coins);
            rewardGold(coins,carID,false);
        }
        
    	profile.saveStats(null);
		carScreen.refreshMoney();
		
		SoundManager.getInstance().playSoundOnce("shop_purchased_gold");
		SoundManager.getInstance().playSoundOnce("purchase_success");
		
		// Posts command 32 after 3.5 seconds, after the sounds above have started.
		postCommand(32,3.5f);
		
	}
	
	void rewardGold(int num,int carID,boolean dbl){
		
		PlayerProfile profile = PlayerProfile.getInstance();
	    
		String txt = "";
		
		if(dbl)
			txt = "（首充双倍）";
		
		CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
	    
		// The total shown is computeGoldCheck read after the gold was added, so it already
		// includes num.
		carScreen.showMessage(String.format("补充%d金币，当前总计%d金币。"+txt,num,profile.computeGoldCheck()),2220,true);
	    
	    Analytics.getInstance().logPurchase(carID+200,Utils.decodeValue(LevelManager.scoreThresholds[carID]), LevelManager.opponentCounts[carID],"购车时补充金币");
	}

	// upgrade request: free upgrades go through directly, otherwise a payment is started
	void onUpgradeRequested(int carID,boolean free)
	{
		if( free )
			upgradeCar(carID);
		else if( PlayerProfile.isFlag4Set() )
			upgradeCar(carID);
		else
			requestCarAccess(8);
	}

	void onGoldPackRequested(int packIndex)
	{
		// With flag 4 set, the gold is credited directly. Otherwise pack indexes 0 to 3 become
		// access codes 4 to 7, and any other index does nothing.
		if( PlayerProfile.isFlag4Set() )
			buyCarWithGold(packIndex);
		else if( packIndex==0 )
			requestCarAccess(4);
		else if( packIndex==1 )
			requestCarAccess(5);
		else if( packIndex==2 )
			requestCarAccess(6);
		else if( packIndex==3 )
			requestCarAccess(7);
	}

	// dispatches the pending request once its payment has succeeded
	void onPurchaseResult(boolean success)
	{
		// Only a success while a request is in progress is handled. selectState isn't reset here,
		// so further requests stay blocked until resetSelectState is called.
		if( selectState==1 && success )
		{
			switch(pendingCar)
			{
				case 0:
					showCongratulation();
					break;
				// Codes 4 to 7 go back to gold-pack messages 0 to 3, the reverse of the mapping in
				// onGoldPackRequested.
				case 4:
				{
					Message msg = goldPackHandler.obtainMessage();
					msg.what = 0;
					goldPackHandler.sendMessage(msg);
					break;
				}
				case 5:
				{
					Message msg = goldPackHandler.obtainMessage();
					msg.what = 1;
					goldPackHandler.sendMessage(msg);
					break;
				}
				case 6:
				{
					Message msg = goldPackHandler.obtainMessage();
					msg.what = 2;
					goldPackHandler.sendMessage(msg);
					break;
				}
				case 7:
				{
					Message msg = goldPackHandler.obtainMessage();
					msg.what = 3;
					goldPackHandler.sendMessage(msg);
					break;
				}
				case 8:
				{
					// The upgrade message carries no code of its own, because code 8 only comes
					// from onUpgradeRequested.
					Message msg = upgradeHandler.obtainMessage();
					upgradeHandler.sendMessage(msg);
					break;
				}
				case 12:
				case 13:
				case 14:
					grantGiftPack(carIndex);
					break;
				default:
					break;
			}
		}
	}

	void showNoticeIfPending()
	{
		if( AchievementManager.getInstance().hasPendingNotice() )
			((CarScreen)uiView.getLoop().getScreen()).showBanner();
	}

	void goToLevelSelect()
	{
		AchievementManager.getInstance().pause();
		isActive = false;
		finish();
		Intent intent = new Intent();
		intent.setClass(this, CleanupScreen.class);
		intent.putExtra("next_screen", "SelectLevelScreen");
		startActivity(intent);
	}

	void purchaseCarWithCoins(int carIdx)
	{
		purchaseCar(carIdx,false,null);
	}

	void enableInputLater()
	{
		Message msg = handler.obtainMessage();
		// Posts this fixed message code after 2000 ms.
		msg.what = 268436679;
		handler.sendMessageDelayed(msg, 2000L);
	}

	void goToAchievements()
	{
		AchievementManager.getInstance().pause();
		isActive = false;
		finish();
		Intent intent = new Intent();
		intent.setClass(this, CleanupScreen.class);
		intent.putExtra("next_screen", "AchievementScreen");
		startActivity(intent);
	}

	void showBountyModeMessage()
	{
		((CarScreen)uiView.getLoop().getScreen()).showMessage("主人，赏金模式已开启，快去体验吧！",2204,false);
	}

	void grantGiftCar()
	{
		purchaseCar(6,true,null);
	}

	void resetSelectState()
	{
		selectState = 0;
	}

	void requestCarAccess(int carID)
	{
		// Ignored while another payment is in progress. A negative code is still stored in
		// pendingCar, but no payment starts and selectState stays 0.
		if( selectState!=0 )
			return;
		
		pendingCar = carID;

		if( pendingCar<0 )
			return;

		selectState = 1;
		
        Billing.pay(carID,new SelectCarListener(this));

	}
	
	public void showPurchaseDialog(int carID){
		
		Log.v("car id: ",carID+"  shopDialogPurchase");
		
		int priceWan;
		
		// Both coins and price are kept in fields, so the later purchaseCarWithCoins deducts the
		// same price shown in this dialog.
		coins = PlayerProfile.getInstance().computeGoldCheck();
		
		String name = ((CarSpec)LevelManager.getInstance().carProfiles.get(carID)).name;

		CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
		price = carScreen.getPrice();

		// Integer division rounds down to units of 10000, so 1250000 shows as 125 and 15000 as 1.
		priceWan = price/10000;
		
		// Having exactly the price counts as enough and gets message 1236.
		if( coins<price )
			carScreen.showMessage(String.format("抱歉，解锁%s需要%,d万金币，当前金币不足，请补充！",name,priceWan),1235,2,false);
		else
			carScreen.showMessage(String.format("解锁%s需要%,d万金币",name,priceWan),1236,2,false);
		
	}
	
	void purchaseCar(int carIdx,boolean isGift,String msg)
	{
		CarState state = PlayerProfile.getInstance().cars[carIdx];
		// The available flag is cleared and onCarUnlocked fires only once per car, so buying the
		// same car again adds no second unlock.
		if (state.available) {
			state.available = false;
			AchievementManager.getInstance().onCarUnlocked();
		}
		
		if(isGift){

			Analytics.getInstance().logCarAcquired(carIdx, "通过礼包或者抽奖");
			
		}else{
			// This deducts whatever price showPurchaseDialog last cached, which is 0 if it never
			// ran.
			PlayerProfile.getInstance().addGold(-price);
			Analytics.getInstance().logCarAcquired(carIdx, "使用金币购买");
		}
		
		

		PlayerProfile.getInstance().saveStats(null);
		PlayerProfile.getInstance().saveCars(null);
		
		CarSpec spec = (CarSpec)LevelManager.getInstance().carProfiles.get(carIdx); 
		
		CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
		carScreen.refreshMoney();
		carScreen.updateGiftButtons();
		
	    // check if currently shown car need update
		
	    if( carScreen.getCarIndex()!=carIdx )
	    {

	    	carScreen.setCurrentCarChecked(false);
	    	carScreen.setCarIndex(carIdx);
	    	carView.selectCar(carIdx);
	    	
	    	carScreen.setCurrentCarChecked(true);
	    	carScreen.refreshCarState();
	    	carScreen.refreshCarInfo(true);

	    	
			int shownCarIdx = carScreen.getCarIndex();
			if( shownCarIdx == 0 )
				carScreen.setLeftNavVisible(false);
			else
				carScreen.setLeftNavVisible(true);
			if( shownCarIdx == 6)
				carScreen.setRightNavVisible(false);
			else
				carScreen.setRightNavVisible(true);

	    }
	    postCommand(32,3.0f);
	    
		int resID = 8;
		
		// Maps spec.id 1 to 6 onto popup resources 6 to 11, so id 4 gives 9. Any other id keeps
		// the default 8.
		switch(spec.id){
		
			case 1: resID = 6;break;
			case 2: resID = 7;break; 
			case 3: resID = 8;break;
			case 4: resID = 9;break;
			case 5: resID = 10;break;
			case 6: resID = 11;break;
				
		}
		
		if( msg==null )
			msg = String.format("获得%s！",spec.name);
	    carScreen.showPopup(new int[][]{ {resID,1} },2221,msg);
	    

		int levelIndex = 0;
		// Cars 4, 5 and 6 use analytics slots 1 to 3, and every other car uses slot 0. The same
		// index reads both level tables.
		if(carIdx==4)levelIndex = 1;
		if(carIdx==5)levelIndex = 2;
		if(carIdx==6)levelIndex = 3;
		
    	Analytics.getInstance().logPurchase(levelIndex+200,Utils.decodeValue(LevelManager.scoreThresholds[levelIndex]), LevelManager.opponentCounts[levelIndex],"购买礼包,车"+(carIdx+1));
	    
	    SoundManager.getInstance().playSoundOnce("purchase_success");
	    SoundManager.getInstance().playSoundOnce("car_purchased");
		
	}
    
	@Override
	public void sendEvent(int event)
	{
	    Message msg = handler.obtainMessage();
	    // Always sent at once, tagged with a different high bit from postCommand.
	    msg.what = 0x8000000|event;
	    handler.sendMessage(msg);
	}

	final void showCongratulation()
	{
        PlayerProfile profile = PlayerProfile.getInstance();
        profile.claimNewPlayerBonus();
		
		// Setting this flag makes the next onCreate replace carIndex with resolveCarIndex.
		profile.guideCarUpgrade = 1;
        profile.save();
		
        CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
        carScreen.refreshMoneyText();
        carScreen.hideActivate();
		
        SoundManager.getInstance().playSoundOnce("purchase_success");
        SoundManager.getInstance().playSoundOnce("game_congratulation");
		
        carScreen.showPopup(new int[][]{ {6,1}, {1,Utils.decodeValue(GameConfig.maxCounts[0])} ,{4,GameConfig.maxCounts[1]} ,{2,GameConfig.maxCounts[2]},{3,GameConfig.maxCounts[3]}   },2208);

        Analytics.getInstance().trackPage("选车界面");
        Analytics.getInstance().trackEvent("选车界面激活");
	}
	
    void upgradeCar(int carIndex)
    {
    	    	
		CarState state;
		
		state = PlayerProfile.getInstance().cars[carIndex];

		// The purchased flag is set and the upgrade achievement fires only once per car, but the
		// save, the UI and the sounds run every time.
		if( !state.purchased )
		{
			state.purchased = true;
			AchievementManager.getInstance().onCarUpgraded();
		}

		PlayerProfile.getInstance().saveCars(null);
	    CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
	    carScreen.refreshUpgrade();
	    carScreen.showMessage("氮气强化：开场发动氮气！\n引擎强化：最高时速提升10%！\n控制强化：赛车灵活性提升10%！",2201,true);
	    carView.setUpgradeShown(true);

	    // Stops the upgrade showcase sound before the success sounds play.
	    SoundManager.getInstance().stopSound("car_show_upgrade");
	    SoundManager.getInstance().playSoundOnce("purchase_success");
	    SoundManager.getInstance().playSoundOnce("car_upgraded");
	    Analytics.getInstance().sendCarUpgradeReport(carIndex);
	    postCommand(32,3.0f);
	    carScreen.removeUpgradeOffer();

    }

	final void showVipMessage()
	{
		String msg;

		CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
		if( PlayerProfile.getInstance().isFullActivated() )
			msg = "主人，恭喜你开启了VIP（1级）功能！";
		else
			msg = "主人，恭喜你获得了VIP体验资格！";
		carScreen.showMessage(msg,2209,false);
	}
	
	final void goToMainMenu()
	{

    	// Pausing and clearing isActive before finish() keeps onPause from pausing again.
    	// CleanupScreen is told which screen comes next.
    	AchievementManager.getInstance().pause();

		isActive = false;
	
		finish();
		Intent intent = new Intent();
        intent.setClass(this, CleanupScreen.class);
        intent.putExtra("next_screen", "MainMenuScreen");
        startActivity(intent);
	}

	
	
	void grantGiftPack(int carIndex)
	{
		PlayerProfile profile = PlayerProfile.getInstance();
		String msg="";
		
        profile.markCarsParcelPurchased();
        profile.addMissile(6);
        profile.addLightning(6);
        profile.addGas(6);
        profile.goldgameTickets+=3;

		// Car 4 adds 11*100000 = 1100000 gold and any other car adds 1800000. The consumables and
		// 3 tickets are the same for every car.
		if( carIndex==4 )
		{
        	profile.addGold(11*100000);
    		msg = "同时获得：极速飞驰x6、爆裂飞弹x6、雷霆万击x6、赏金门票x3、金币x110万";
		}
		else
		{
        	profile.addGold(18*100000);
    		msg = "同时获得：极速飞驰x6、爆裂飞弹x6、雷霆万击x6、赏金门票x3、金币x180万";
		}
        
        profile.save();

        CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
        carScreen.removeParcelPopup();
        carScreen.refreshMoney();
        carScreen.updateGiftButtons();
        SoundManager.getInstance().playSoundOnce("purchase_success");
        SoundManager.getInstance().playSoundOnce("game_congratulation");
        // The pack's message replaces the default "obtained" popup text. As a gift, purchaseCar
        // deducts no price.
        purchaseCar(carIndex,true, msg);
        Analytics.getInstance().sendCarPackReport("在选车界面");

	}
	

	@Override
	public void onReady()
	{
		
		// Called once the UI loop is ready. For premium profiles, it turns off input on the car
		// screen before calling onUpgradeDone.
		if(PlayerProfile.getInstance().isPremiumActivated()){
	    	CarScreen carScreen = (CarScreen)uiView.getLoop().getScreen();
	    	carScreen.setInputEnabled(false);
	    	carScreen.onUpgradeDone();
		}
	}

	
}
