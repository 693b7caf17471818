/*
 * A short-lived activity that a Unity game launches to do one job, chosen by the "Func" intent
 * extra: finish plugin setup, buy a consumable Google Play item, or pick an image from the
 * gallery. For a purchase, InitInApp creates an IabHelper, and its setup callback queries
 * inventory. The inventory listener consumes the first owned cash item it finds; only if none is
 * owned does it launch the purchase chosen by the "InAppNum" extra. Purchase and gallery results
 * arrive in onActivityResult, which handles gallery results itself and hands the rest to the
 * helper. Results are reported to Unity with UnitySendMessage, and the activity finishes itself
 * after each result. mHelper is shared by all billing steps, so InitInApp must run before any
 * BuyInApp method or consume call.
 */
package com.belnenex.usio.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity  
{
	  /**
	   * Request code for the gallery picker. A RESULT_OK result with this code is handled and
	   * returns before the billing helper ever sees it.
	   */
	  private static final int REQUEST_IMAGE_GALLERY = 1;
	  private static final int REQUEST_GAME_PERMISSIONS = 2016;
	  
	  /**
	   * Both fields are static, so they are shared by every instance of this activity; the path is
	   * reset to null after each gallery result.
	   */
	  private static String mCurrentPhotoPath = null;
	  private static Uri contentUri = null; 
	  
	  public int mCheckPermissionCnt = 0;
	  // debug tag, for logging
	  static final String TAG = "AndroidBilling";

	  // SKUs for our consumable cash products
	  static final String SKU_ID0 = "com.bririvik.bdninja.google.cash0";
	  /**
	   * The digit n in SKU_IDn matches the "In0n" value of the InAppNum extra and the string sent
	   * to Unity's PaymentComplite when that item is bought.
	   */
	  static final String SKU_ID1 = "com.bririvik.bdninja.google.cash1";
	  static final String SKU_ID2 = "com.bririvik.bdninja.google.cash2";
	  static final String SKU_ID3 = "com.bririvik.bdninja.google.cash3";
	  static final String SKU_ID4 = "com.bririvik.bdninja.google.cash4";
	  static final String SKU_ID5 = "com.bririvik.bdninja.google.cash5";
	  static final String SKU_ID6 = "com.bririvik.bdninja.google.cash6";

	  // request code for the purchase flow
	  static final int RC_REQUEST = 10001;

	  // The helper object
	  IabHelper mHelper;

	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);

	    // The "Func" extra selects the single job of this launch; any other value than the three
	    // below leaves the activity open with nothing started.
	    String func = getIntent().getStringExtra("Func");
	    
	    if (func.equals("InitPlugin")) 
	    {
	    	Log.d(UnityBinder.TAG, "checkPermission");
		    InitPlugin();
	    }
		// 인앱결제관련 누적 func 
		else if( func.equals("InAppTest"))
		{
			// Setup is asynchronous, so onCreate returns at once and the activity stays open while
			// the billing callbacks run.
			InitInApp();
		}
		else if( func.equals("OpenGallery"))
		{
			// The picked image comes back through onActivityResult under REQUEST_IMAGE_GALLERY.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IMAGE_GALLERY);
		}
	  }
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) 
		{
			super.onConfigurationChanged(newConfig);
		}


	//google play in app 관련 코드들이 여기로 모입니다.
	  public void  InitInApp()
	  {
		  // 구글개발자들의 base64 enc public key 입니다.
		   /* base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY
		     * (that you got from the Google Play developer console). This is not your
		      * developer public key, it's the *app-specific* public key.
		      */
		     String base64EncodedPublicKey =  "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAisF9CaDwQvuNXypGAXapnGsSJsI+xozJUd16oajhLYnUMVULTztQG8571O+U1HLZiXRw7GXSjssnMFEIKUplnoeKOsm4u8BvkdpUc2SS2YewkJGW7eEpDP7RD44pP2CQl21Q/5v57bk0T7yCPbmdqp+C2pjhKT8CR1jrYKB9M20bBPuZD6u7OheoFvPF0eq+nx5xAox/biKKKJKVc0m0A8e/1f6uV9Bn56y6PF1nSeWShDkggKTPtzDtM5CtDOMohasGiH1lo04yH8EQhwd+t/2uqoUTVyUEQKlVk5XGM1wTMANErnt1+Ur68zr+oEQljZ43o3i6Q2vHFUeEV5Z3ewIDAQAB";

		     // Sanity check that the public key has been filled in
		     if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
		         throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
		     }

		     // Create the helper, passing it our context and the public key to verify signatures with
		     Log.d(TAG, "Creating IAB helper.");
		     // The helper keeps this activity as its context and is released in onDestroy.
		     mHelper = new IabHelper(this, base64EncodedPublicKey);

		     // enable debug logging (for a production application, you should set this to false).
		     mHelper.enableDebugLogging(true);

		     // Start setup. This is asynchronous and the specified listener
		     // will be called once setup completes.
		     Log.d(TAG, "Starting setup.");
		     // If setup fails, the callback only logs: no inventory query or purchase starts, and
		     // the activity is not finished here.
		     mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		         public void onIabSetupFinished(IabResult result) {
		             Log.d(TAG, "Setup finished.");

		             if (!result.isSuccess()) {
		                 // Oh noes, there was a problem.
		                 Log.d(TAG, "!result.isSuccess().");
		             }
		             else {
		                 // IAB is fully set up. Now, let's get an inventory of stuff we own.
		                 Log.d(TAG, "Setup successful. Querying inventory.");
		                 // The query result goes to mGotInventoryListener, which decides between
		                 // consuming an owned item and starting a new purchase.
		                 mHelper.queryInventoryAsync(mGotInventoryListener);
		             }
		         }
		     });
	  }

	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	    // very important:
	    Log.d(TAG, "Destroying helper.");
	    // mHelper exists only after an "InAppTest" launch, so other jobs reach here with null.
	    // Nulling it afterwards makes onActivityResult skip the helper.
	    if (mHelper != null) {
	        mHelper.dispose();
	    }
	    mHelper = null;
	  }
	  
	  // listener that's called when we finish querying the items and subscriptions we own
	  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	  {
	      // Checks SKU_ID0 to SKU_ID6 in that order and consumes only the first owned item that
	      // passes verifyDeveloperPayload. For example, if cash2 and cash5 are both owned, only
	      // cash2 is consumed in this pass and no purchase is launched. On a query failure it
	      // returns without consuming or buying anything.
	      public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	      {
	    	  Log.d(TAG, "Query inventory finished.");

	          // Is it a failure?
	          if (result.isFailure()) 
	          {
	              return;
	          }

	         Log.d(TAG, "Query inventory was successful.");
	          
	          // Do we have the 0 cash?
	             Purchase pr0 = inventory.getPurchase(SKU_ID0);

	             if (pr0 != null && verifyDeveloperPayload(pr0)) 
	             {
	                 Log.d(TAG, "We have gas. Consuming it.");
	                 // The consume result goes to mConsumeFinishedListener, which only logs, so
	                 // this path never goes on to the purchase requested by InAppNum.
	                 mHelper.consumeAsync(inventory.getPurchase(SKU_ID0), mConsumeFinishedListener);

	             }
		     else
		     {
		    	 Purchase pr1 = inventory.getPurchase(SKU_ID1);
		
		         if (pr1 != null && verifyDeveloperPayload(pr1)) 
		         {
		             Log.d(TAG, "We have gas. Consuming it.");
		             mHelper.consumeAsync(inventory.getPurchase(SKU_ID1), mConsumeFinishedListener);
		         }
		         else
		         {
			    	 Purchase pr2 = inventory.getPurchase(SKU_ID2);
			
			         if (pr2 != null && verifyDeveloperPayload(pr2)) 
			         {
			             Log.d(TAG, "We have gas. Consuming it.");
			             mHelper.consumeAsync(inventory.getPurchase(SKU_ID2), mConsumeFinishedListener);
			         }
			         else
			         {
				    	 Purchase pr3 = inventory.getPurchase(SKU_ID3);
				
				         if (pr3 != null && verifyDeveloperPayload(pr3)) 
				         {
				             Log.d(TAG, "We have gas. Consuming it.");
				             mHelper.consumeAsync(inventory.getPurchase(SKU_ID3), mConsumeFinishedListener);
				         }
				         else
				         {
					    	 Purchase pr4 = inventory.getPurchase(SKU_ID4);
				    	
					         if (pr4 != null && verifyDeveloperPayload(pr4)) 
					         {
					             Log.d(TAG, "We have gas. Consuming it.");
					             mHelper.consumeAsync(inventory.getPurchase(SKU_ID4), mConsumeFinishedListener);
					         }
					         else
					         {
						    	 Purchase pr5 = inventory.getPurchase(SKU_ID5);
					    	
						         if (pr5 != null && verifyDeveloperPayload(pr5)) 
						         {
						             Log.d(TAG, "We have gas. Consuming it.");
						             mHelper.consumeAsync(inventory.getPurchase(SKU_ID5), mConsumeFinishedListener);
						         }
						         else
						         {
							    	 Purchase pr6 = inventory.getPurchase(SKU_ID6);
						    	
							         if (pr6 != null && verifyDeveloperPayload(pr6)) 
							         {
							             Log.d(TAG, "We have gas. Consuming it.");
							             mHelper.consumeAsync(inventory.getPurchase(SKU_ID6), mConsumeFinishedListener);
							         }
						
							         else
							         {
							         // Nothing left to consume: start the purchase requested by the caller
							         Log.d(TAG, "Initial inventory query finished; enabling main UI.");
										// An InAppNum value of "In00" to "In06" picks the matching
										// BuyInApp method; any other value launches no purchase.
										String InAppNum = getIntent().getStringExtra("InAppNum");
													  	
										if( InAppNum.equals("In00"))
										{
											BuyInApp00();
										}
										else if( InAppNum.equals("In01"))
										{
											BuyInApp01();
										}
										else if( InAppNum.equals("In02"))
										{
											BuyInApp02();
										}
										else if( InAppNum.equals("In03"))
										{
											BuyInApp03();
										}
										else if( InAppNum.equals("In04"))
										{
											BuyInApp04();
										}
										else if( InAppNum.equals("In05"))
										{
											BuyInApp05();
										}
										else if( InAppNum.equals("In06"))
										{
											BuyInApp06();
										}
	  									
							         }
								}
							}
						}
					}
				}
		     }
	      }
	  };
	  
	  /**
	   * Each BuyInApp method starts the Play purchase UI for one SKU under RC_REQUEST. The outcome
	   * returns through onActivityResult, and the helper passes it to mPurchaseFinishedListener.
	   * These methods need mHelper already set up by InitInApp.
	   */
	  public void BuyInApp00()
	  {

	   // The payload is empty, and verifyDeveloperPayload never compares it, so it plays no part
	   // in accepting a purchase.
	   String payload = "";
	   Log.d(TAG, "Buy purchase button clicked.");
	   mHelper.launchPurchaseFlow(this, SKU_ID0, RC_REQUEST,
	                    mPurchaseFinishedListener, payload);
	 }
	  
	  public void BuyInApp01()
	  {

	   String payload = "";
	   Log.d(TAG, "Buy purchase button clicked.");
	   mHelper.launchPurchaseFlow(this, SKU_ID1, RC_REQUEST,
	                    mPurchaseFinishedListener, payload);
	 }

	  public void BuyInApp02()
	  {

	   String payload = "";
	   Log.d(TAG, "Buy purchase button clicked.");
	   mHelper.launchPurchaseFlow(this, SKU_ID2, RC_REQUEST,
	                    mPurchaseFinishedListener, payload);
	 }

	  public void BuyInApp03()
	  {

	   String payload = "";
	   Log.d(TAG, "Buy purchase button clicked.");
	   mHelper.launchPurchaseFlow(this, SKU_ID3, RC_REQUEST,
	                    mPurchaseFinishedListener, payload);
	 }

	  public void BuyInApp04()
	  {

	   String payload = "";
	   Log.d(TAG, "Buy purchase button clicked.");
	   mHelper.launchPurchaseFlow(this, SKU_ID4, RC_REQUEST,
	                    mPurchaseFinishedListener, payload);
	 }

	  public void BuyInApp05()
	  {

	   String payload = "";
	   Log.d(TAG, "Buy purchase button clicked.");
	   mHelper.launchPurchaseFlow(this, SKU_ID5, RC_REQUEST,
	                    mPurchaseFinishedListener, payload);
	 }

	  public void BuyInApp06()
	  {

	   String payload = "";
	   Log.d(TAG, "Buy purchase button clicked.");
	   mHelper.launchPurchaseFlow(this, SKU_ID6, RC_REQUEST,
	                    mPurchaseFinishedListener, payload);
	 }
	
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
							= new IabHelper.OnIabPurchaseFinishedListener() 
		{
	      // On failure, response 7 ends the activity here, and any other failure returns without
	      // notifying Unity. On success, the SKU is matched to its index, the purchase is consumed
	      // so it can be bought again, and Unity is told which index was paid for.
	      public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	      {
	          Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

	          if (result.isFailure()) 
	          {
	             // 7: item already owned
	             if( result.getResponse() == 7)
	              {
	              	Log.d(TAG, "이미 구매 ~~~~~~~~~~~~~");
	              	finish();
	              }
	              return;
	          }
	          if (!verifyDeveloperPayload(purchase)) 
	          {
	               return;
	          }

	          Log.d(TAG, "Purchase successful.");

	          if (purchase.getSku().equals(SKU_ID0)) 
	          {
	              // 0 cash purchased. will be consumed immediately 
	              Log.d(TAG, "Purchase is gas. Starting gas consumption.");
	              mHelper.consumeAsync(purchase, mConsumeFinishedListener);

	              // Unity is notified right after consumption starts, not when it completes, so a
	              // later consume failure does not withdraw this message.
	              UnityPlayer.UnitySendMessage("EdithPlugins", "PaymentComplite", "0");
	          }
	             else if (purchase.getSku().equals(SKU_ID1))
	             {
	            	 Log.d(TAG, "SKU_ID2------------Purchase is gas. Starting gas consumption.");
		               mHelper.consumeAsync(purchase, mConsumeFinishedListener);

		               UnityPlayer.UnitySendMessage("EdithPlugins", "PaymentComplite", "1");
		             }
		             else if (purchase.getSku().equals(SKU_ID2))
		             {
		            	 Log.d(TAG, "SKU_ID3------------Purchase is gas. Starting gas consumption.");
			               mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			               UnityPlayer.UnitySendMessage("EdithPlugins", "PaymentComplite", "2");
			        }
			        else if (purchase.getSku().equals(SKU_ID3))
			        {
			            	 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		               UnityPlayer.UnitySendMessage("EdithPlugins", "PaymentComplite", "3");
		            
			        }
		            else if (purchase.getSku().equals(SKU_ID4))
		            {
		            	 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		               UnityPlayer.UnitySendMessage("EdithPlugins", "PaymentComplite", "4");
		            
		            }
		            else if (purchase.getSku().equals(SKU_ID5))
		            {
		            	 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		               UnityPlayer.UnitySendMessage("EdithPlugins", "PaymentComplite", "5");
		            
		            }
		            else if (purchase.getSku().equals(SKU_ID6))
		            {
		            	 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		               UnityPlayer.UnitySendMessage("EdithPlugins", "PaymentComplite", "6");
		            
		            }
		}

	  };
	   
	  // Called when consumption is complete
	  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
	  new IabHelper.OnConsumeFinishedListener() 
	  {
	      // Success and failure are only logged; neither changes state nor sends anything to
	      // Unity.
	      public void onConsumeFinished(Purchase purchase, IabResult result) 
	      {
	          Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
	          if (result.isSuccess()) 
	          {
	              Log.d(TAG, "Consumption successful. Provisioning.");
	          }

	          Log.d(TAG, "End consumption flow.");
	      }
	  };

 // The developer payload is not checked; every purchase is accepted.
 boolean verifyDeveloperPayload(Purchase p) 
 {
        	String payload = p.getDeveloperPayload();

        	return true;
 }

 /**
  * Runs UnityBinder.InitAddon and then closes the activity right away.
  */
 public void InitPlugin()
 {
 	Log.d(UnityBinder.TAG, "checkPermission End, Send Return Message");
   UnityBinder.InitAddon();
 	finish();
 }
 


      /**
       * Queries the content provider for all columns and reads the "_data" column of the first
       * row. It returns null when the query gives no cursor, no rows, or no such column; for
       * example, a provider that lacks "_data" yields null even for a valid image.
       */
      public String getPathFromUri(Uri uri) 
      {
    	    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
    	    if (cursor == null) return null;
    	    int column = cursor.getColumnIndex("_data");
    	    String path = cursor.moveToNext() && column != -1 ? cursor.getString(column) : null;
    	    cursor.close();
    	    return path;
      }
	    /**
	     * A successful gallery result is handled and returns early. Everything else, including a
	     * cancelled gallery pick and all billing results, is offered to the helper, and to super
	     * if there is no helper or it declines. Both paths finish the activity.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	    	   Log.e(UnityBinder.TAG, "Activity Result : resultCode " + resultCode + " requestCode " + requestCode);
	    	  
	    	   if (resultCode == RESULT_OK) 
				{
				switch (requestCode) 
				{
	    	    case REQUEST_IMAGE_GALLERY:

		        	// The picked image's content URI is kept in the static field and then turned
		        	// into a file path.
		        	contentUri = data.getData(); 
		        	
		        	mCurrentPhotoPath = getPathFromUri(contentUri);
		        	Log.e(UnityBinder.TAG, "Gallery : " + mCurrentPhotoPath);
		        	
		        	// Only a non-null path is shown in a toast and sent to Unity's OnImageResult;
		        	// a null path finishes silently.
		        	if (mCurrentPhotoPath != null) {
	    	   		    Toast.makeText(getApplicationContext(), mCurrentPhotoPath, Toast.LENGTH_LONG).show();
          
	            	    UnityPlayer.UnitySendMessage("EdithPlugins", "OnImageResult", mCurrentPhotoPath);
		        	}
	            	// The path is cleared so a later gallery result cannot reuse it.
	            	mCurrentPhotoPath = null;
	            	finish();
	            	return;	    	   			
	    	    }
	    	   }
	   	    Log.d(TAG, "My_onActivityResult(" + requestCode + "," + resultCode + "," + data);
	   	    // Pass on the activity result to the helper for handling
	   	    if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) 
	   	    	super.onActivityResult(requestCode, resultCode, data);
	   	    else 
	   	    {
	   	    	Log.d(TAG, "onActivityResult handled by IABUtil.");
	   	    }
	           // Closes the activity once the helper has had the result, whether or not it handled
	           // it.
	           finish();
	    }
}
