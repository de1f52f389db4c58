/*
 * An Android activity built on the Unity player that forwards lifecycle, permission and
 * activity-result events to SDKTxwyPassport and exposes methods wrapping the SDK's sign-in,
 * purchase, product query, review and tracking calls, plus Firebase messaging and memory and
 * storage probes. onCreate initializes the SDK with the language "tw" before any later SDK call is
 * forwarded. Results that arrive later through SDK callbacks are turned into strings, mostly JSON,
 * and sent with UnitySendMessage to the object TxwyNativeProxy under a method name per event, such
 * as OnTxwySigninComplete or OnLoadProductList. The probe methods report sizes in megabytes.
 */
package tw.soldevel.and.grandchase;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.StatFs;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kog.nativehandler.NativeCrashHandler;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends UnityPlayerActivity implements ComponentCallbacks2 {
		
	/**
	 * 1,048,576 bytes; byte counts are divided by this to report megabytes.
	 */
	private static final long MEGA_BYTE = 1024L * 1024L;
	
	@Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Runs right after the Unity player is created, so the SDK has its app info before
        // onResume forwards to it.
        TxwySDK_Initialize("tw");        
    }
    
    public boolean onInitializeNativeCrashReport() 
    {
        // Registers a native crash handler against this activity and passes back the handler's
        // boolean result.
        return new NativeCrashHandler().registerForNativeCrash(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        SDKTxwyPassport.onResume(this);
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SDKTxwyPassport.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The SDK sees every result first; only a result it reports as unhandled goes on to the
    	// Unity base activity, so one result is never handled by both.
    	if(SDKTxwyPassport.handleActivityResult(this, requestCode, resultCode, data) == false)
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    @Override
    public void onStop() {
        super.onStop();
        SDKTxwyPassport.onStop(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	public void DoNativeCrash() 
    {
		UnityPlayer.UnitySendMessage(null, null, null);
	}
	
	/**
	 * Free space on the file system holding rootPath, in whole megabytes.
	 */
	public int GetStorageAvailableSpace(String rootPath)
	{
		StatFs statFS = new StatFs(rootPath);
		long availCount;
		long size;
		// The long getters arrived in API 18 (JELLY_BEAN_MR2); older devices use the int getters.
		// Example: 262,144 free blocks of 4,096 bytes is 1,073,741,824 bytes, which divides to
		// 1024.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			availCount = statFS.getAvailableBlocksLong();
			size = statFS.getBlockSizeLong();
		}
		else
		{
			availCount = statFS.getAvailableBlocks();
			size = statFS.getBlockSize();
		}
		// The product is formed in long before dividing, and only the megabyte count is narrowed
		// to int.
		int freespace = (int)(availCount * size / MEGA_BYTE);
		
		return freespace;
	}
	
	public double GetSystemUsageMemory() 
	{	
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asking only about this process's pid yields one MemoryInfo, so the loop sums a single
        // entry.
        int[] pids = new int[]{android.os.Process.myPid()};
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
        double sumMemories = 0;
        for (Debug.MemoryInfo appMi : memoryInfos) 
        {
            sumMemories += appMi.getTotalPss();
        }

        // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes; 204,800 kB returns
        // 200.0.
        return sumMemories / 1024;
    }
	
	public double GetJVMUsageMemory() 
	{	
        Runtime runtime = Runtime.getRuntime();
        // Both operands are long, so the division truncates before widening to double: 52,428,800
        // used bytes give 50.0, and 53,000,000 also give 50.0.
        return (runtime.totalMemory() - runtime.freeMemory()) / MEGA_BYTE;
	}
	
	public double GetJVMMaximumMemory() 
	{	
        Runtime runtime = Runtime.getRuntime();
        // The runtime's heap limit, truncated to whole megabytes like the usage value.
        return runtime.maxMemory() / MEGA_BYTE;
	}
	
	public double GetKernalAvailMemory() 
	{	
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes and is truncated to whole megabytes here.
        return mi.availMem / MEGA_BYTE;
	}
	
	public double GetKernalTotalMemory() 
	{	
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // totalMem is also in bytes, with the same truncation.
        return mi.totalMem / MEGA_BYTE;
	}
	
	public double GetNativeHeapAllocatedSize() 
	{	
        // Casting the divisor to double keeps fractions, so these native heap values are not
        // truncated like the JVM and kernel values: 1,572,864 bytes give 1.5.
        return Debug.getNativeHeapAllocatedSize() / ((double)MEGA_BYTE);
	}
	
	public double GetNativeHeapSize() 
	{	
        return Debug.getNativeHeapSize() / ((double)MEGA_BYTE);
	}
	
	public double GetNativeHeapFreeSize() 
	{	
        return Debug.getNativeHeapFreeSize() / ((double)MEGA_BYTE);
	} 	

	public void TxwySDK_Initialize(String strLanguage_) 
	{
		String strAppID = "YOUR_APP_ID";
		String strAppKey = "YOUR_APP_KEY";
		// The app id, key and fuid are fixed here; only the language comes from the caller.
		String strfuid = "android_tw_grandchase";
		
		Log.v("TXWY_SDK", "Initialize Languege : " + strLanguage_);
		SDKTxwyPassport.setAppInfo(this, strAppID, strAppKey, strfuid, strLanguage_);

    }

	public void TxwySDK_SetLanguage(String strLanguage_) 
	{
		Log.v("TXWY_SDK", "Set Languege : " + strLanguage_);
		SDKTxwyPassport.setLanguage(this, strLanguage_);
    }
	
	public void TxwySDK_SignIn() 
	{
		// Each sign-in gets a new callback bound to this activity, and the outcome reaches Unity
		// only through that callback.
		SDKTxwyPassport.signIn(this, new TxwySDKSigninCallBack(this));
    }
	
	public void TxwySDK_SignOut() 
	{
		SDKTxwyPassport.signOut(this);
	}
	
	public void TxwySDK_AccountChange() 
	{
		// Signs out before signing in again so the new sign-in replaces the current account; its
		// result arrives as OnTxwySigninComplete, as with a normal sign-in.
		SDKTxwyPassport.signOut(this);
		SDKTxwyPassport.signIn(this, new TxwySDKSigninCallBack(this));
	}
	
	public void TxwySDK_TrackAccount(String strServerID_, String strUserLevel_) 
	{
		// parseInt throws NumberFormatException for a level that is not a plain decimal integer,
		// and nothing here catches it.
		int iLevel = Integer.parseInt(strUserLevel_);
		SDKTxwyPassport.trackAccount(this, strServerID_, iLevel);
	}
	
	public void TxwySDK_UnlockAchievement() 
	{
		SDKTxwyPassport.evtUnlockedAchievement(this);
	}
	
	public void TxwySDK_BugReport(String strServerID_, String strNickName_, String strClientVersion_) 
	{
		SDKTxwyPassport.bugReport(this, strServerID_, strNickName_, strClientVersion_);
	}
	
	public void TxwySDK_UserCenter(String strServerID_, String strNickName_, String strClientVersion_) 
	{
		SDKTxwyPassport.userCenter(this, strServerID_, strNickName_, strClientVersion_);
	}
	
	public void TxwySDK_StoreReview() 
	{
		// One listener carries one JSONObject; each button handler overwrites the same
		// eReviewResult key and sends, for example, {"eReviewResult":"eOnClickWait"} to
		// OnStoreReview. If building the JSON fails, the message is still sent with whatever the
		// object holds.
		SDKTxwyPassport.storeReview(this, new SDKTxwyPassport.storeReviewListener() {
			
			JSONObject jsonResult = new JSONObject();
			
			@Override
			public void onClickReview() {
				try 
				{
					jsonResult.put("eReviewResult", "eOnClickReview");
				} 
				catch (JSONException e_) 
				{
					Log.e("TXWY_SDK", "대만 SDK 평점주기 콜백에서 Json을 만들다가 Exception 발생" + e_.getMessage());
				}			
				
				UnityPlayer.UnitySendMessage("TxwyNativeProxy", "OnStoreReview", jsonResult.toString());
			}

			@Override
			public void onClickWait() {
				try 
				{
					jsonResult.put("eReviewResult", "eOnClickWait");
				} 
				catch (JSONException e_) 
				{
					Log.e("TXWY_SDK", "대만 SDK 평점주기 콜백에서 Json을 만들다가 Exception 발생" + e_.getMessage());
				}			
				
				UnityPlayer.UnitySendMessage("TxwyNativeProxy", "OnStoreReview", jsonResult.toString());
			}

			@Override
			public void onClickRefuse() {
				try 
				{
					jsonResult.put("eReviewResult", "eOnClickRefuse");
				} 
				catch (JSONException e_) 
				{
					Log.e("TXWY_SDK", "대만 SDK 평점주기 콜백에서 Json을 만들다가 Exception 발생" + e_.getMessage());
				}			
				
				UnityPlayer.UnitySendMessage("TxwyNativeProxy", "OnStoreReview", jsonResult.toString());
			}
		});
	}

	public void TxwySDK_FirebaseMessageSwitch(boolean bIsOpen_)
	{
		SDKTxwyPassport.firebaseMessageSwitch(this, bIsOpen_);
	}
	
	public void TxwySDK_CompleteTutorial()
	{
		SDKTxwyPassport.evtCompletedTutorial(this);
	}
	
	public void TxwySDK_RequestPurchase(String strProductID_, String strServerID_, int iUserLevel_)
	{
		// The empty string fills the fourth argument. A completed payment sends the SKU id to
		// OnPurchaseComplete, and a cancel sends an empty string to OnPurchaseCancel.
		SDKTxwyPassport.payWithProductID(this, strProductID_, strServerID_, "", iUserLevel_, 
				new SDKTxwyPassport.PaymentListener() { 
	        @Override
	        public void onPayment(SkuDetails skuDetail) {
	        	UnityPlayer.UnitySendMessage("TxwyNativeProxy", "OnPurchaseComplete", skuDetail.getSku().toString()); 
	        }

	        @Override
	        public void onCancel() {

	        	UnityPlayer.UnitySendMessage("TxwyNativeProxy", "OnPurchaseCancel", ""); 
	        }
	    });
	}
	
		public String TxwySDK_GetFirebaseToken()
		{
			// Returns the token the Firebase instance currently holds, which can be null when none
			// has been generated yet.
			return FirebaseInstanceId.getInstance().getToken();
		}

	 /**
     * Google Firebase 에서 수신을 받을 TOPIC 을 등록한다.
     * @param strTopic_ 등록할 토픽명
     */
    public void TxwySDK_SetFirebaseSubscription(String strTopic_)
    {
        // The returned task is not awaited, so this returns before the subscription is confirmed,
        // and its outcome is not reported to Unity.
        FirebaseMessaging.getInstance().subscribeToTopic(strTopic_);
    }

    /**
     * 기존에 등록했던 Google Firebase TOPIC 을 해지한다.
     * @param strTopic_ 삭제할 토픽명
     */
    public void TxwySDK_SetFirebaseUnsubscription(String strTopic_)
    {
        // As with subscribing, the unsubscribe task is not awaited and its outcome is not
        // reported.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(strTopic_);
    }

    public void TxwySDK_DeleteFirebaseInstance()
    {
        // Any failure, such as an I/O error, is only logged under the TxwyNativeProxy tag, and no
        // message goes to Unity either way.
        try
        {
            // Instance ID 와 관련 데이터를 삭제한다.
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch(Exception e) {
            Log.e("TxwyNativeProxy", e.toString());
        }
    }

    /**
     * Expects a JSON array of product id strings, for example ["gem_100","gem_500"]. An empty
     * array sends no query, and a parse error is only logged, so in both cases Unity gets no
     * OnLoadProductList reply.
     */
    public void TxwySDK_GetProductList(String strProductList_) 
	{
		List<String> lstProductList = new ArrayList<>();
		
		try 
		{
            JSONArray productsArray = new JSONArray(strProductList_);

            for (int iIndex = 0; iIndex < productsArray.length(); iIndex++) 
            {
            	String strProductID = productsArray.getString(iIndex);
                lstProductList.add(strProductID);
            }
            
            if(lstProductList.size() > 0)
            {
            	SDKTxwyPassport.queryWithProducts(this, lstProductList, 
                		new SDKTxwyPassport.ProductQueringListener() {
                    @Override
                    public void onQuery(List<SkuDetails> list) {
                    	// A null list is reported as an empty string, which Unity can tell apart
                    	// from an empty JSON array.
                    	if(list == null)
                		{
                    		Log.e("TXWY_SDK", "대만 SDK 클라에서 요청한 상품이 null이다");
                    		UnityPlayer.UnitySendMessage("TxwyNativeProxy", "OnLoadProductList", "");
                		}
                		else
                		{
                			JSONArray productResultList = new JSONArray();
                			Log.v("TXWY_SDK", "대만 SDK 클라에서 요청한 상품이 있다. 갯수는 : " + list.size());
                			// Counts i from 1 to size and reads i - 1, so each element is visited
                			// once; null entries are skipped and make the output array shorter.
                			for(int i = 1; i <= list.size(); i++)
                			{
                				SkuDetails sku = list.get(i - 1);
                				
                				if(sku != null)
                				{
                					JSONObject objProduct;
                					try 
                					{
                						objProduct = new JSONObject();
                						// Price and Ammount both carry getAmount, so one entry has
                						// the keys ProductID, Price, Currency, DisplayPrice and
                						// Ammount, with Price equal to Ammount.
                						objProduct.put("ProductID", sku.getSku());
                						objProduct.put("Price", sku.getAmount());
                						objProduct.put("Currency", sku.getCur());
                						objProduct.put("DisplayPrice", sku.getDisplayPrice());
                						objProduct.put("Ammount", sku.getAmount());
	
    									productResultList.put(objProduct);
    								} 
    								catch (JSONException e) 
    								{
    									// A product whose JSON fails to build is left out, and the
    									// rest are still sent.
    									continue;
    								}
                				}
                			}
                			Log.v("TXWY_SDK", "대만 SDK 클라에서 요청한 상품 데이터를 유니티로 쏜다. 내용은 \n" + productResultList.toString());
                			UnityPlayer.UnitySendMessage("TxwyNativeProxy", "OnLoadProductList", productResultList.toString());
                		}
                    }
                });
            }
		} 
		catch (JSONException e_) 
		{
			Log.e("TXWY_SDK", "대만 SDK 클라에서 요청한 상품 목록의 Json을 파싱하다가 Exception 발생" + e_.getMessage());
		}			
    }
	
	/**
	 * Sign-in delegate that holds the activity it was created with; when the SDK calls
	 * txwyDidPassport, it reads the passport info and sends a JSON result to OnTxwySigninComplete.
	 */
	public class TxwySDKSigninCallBack implements SDKTxwyPassport.SignInDelegete
	{		
		private Activity m_calledActivity = null; 
		
		public TxwySDKSigninCallBack(Activity callActivity_)
		{
			m_calledActivity = callActivity_;
		}
		
		@Override
		public void txwyDidPassport() {
		
			// With no activity, the failure is only logged and nothing is sent to Unity.
			if(m_calledActivity == null)
			{
				Log.e("TXWY_SDK", "대만 SDK 로그인이 실패했다. 이유는 Activity 매개변수가 null이기 때문");
			}
			else
			{
				SDKTxwyPassportInfo passport = SDKTxwyPassport.getPassportInfo(m_calledActivity);
				JSONObject jsonResult = new JSONObject();
				
				// A null passport becomes isSuccess false with empty strings in the other five
				// fields, so both branches write the same six keys.
				if(passport == null)
				{
					try 
					{
						jsonResult.put("isSuccess", false);
						jsonResult.put("uid", "");
						jsonResult.put("uname", "");
						jsonResult.put("sid","");
						jsonResult.put("isGuest", "");
						jsonResult.put("isBindPhoneNum", "");
					} 
					catch (JSONException e_) 
					{
						Log.e("TXWY_SDK", "대만 SDK 로그인 결과 Json을 만들다가 Exception 발생" + e_.getMessage());
					}			
				}
				else
				{
					try 
					{
						jsonResult.put("isSuccess", true);
						jsonResult.put("uid", passport.uid);
						jsonResult.put("uname", passport.uname);
						jsonResult.put("sid", passport.sid);
						jsonResult.put("isGuest", passport.isGuest);
						jsonResult.put("isBindPhoneNum", passport.isBindPhoneNum);
					} 
					catch (JSONException e_) 
					{
						Log.e("TXWY_SDK", "대만 SDK 로그인 결과 Json을 만들다가 Exception 발생" + e_.getMessage());
					}			
				}
				UnityPlayer.UnitySendMessage("TxwyNativeProxy", "OnTxwySigninComplete", jsonResult.toString());
			}
		}
	}
}
