/*
 * Sends a phone number with the device imei to the server on a background thread and reports the
 * outcome to a Handler. run signs the request with getSign, builds the submitPhone URL, and reads
 * the GB2312 response into one string. It maps that string to a "state" int in a message. The
 * constructor trims the phone, so the signature and the URL use the same value.
 */
package com.mivanix.android.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SubmitPhoneThread extends Thread{
	
	private static final String TAG = "SubmitPhoneThread";

	/**
	 * Values of "state" sent to the handler; the receiving handler must use the same numbering.
	 */
	private static final int STATE_ERROR = 0;

	private static final int STATE_MAXERRORCOUNT = 2;
	
	private static final int STATE_SIGNERRIR = 3;
	
	private static final int STATE_FINISH= 1;
	
	private Activity activity;
	
	private Handler handler;
	
	private HttpURLConnection httpCon=null;
		
	private URL productServiceURL = null;
	
	private String urlstr="";
	
	private String phone="";
	
	private String keyCode = "YOUR_SIGN_KEY";
	
	private String keyString = "";
	
	public SubmitPhoneThread(Activity activity,Handler submitPhoneHandler,String phone)
	{
		this.activity=activity;
		this.handler=submitPhoneHandler; 	
		// Trimming here requires phone to be non-null.
		this.phone=phone.trim();
	}
	
	@Override
	public void run()
	{
		getSign();
		try 
		{

			urlstr=activity.getResources().getString(R.string.remote_submitPhone_URL);
			// keyString comes from getSign at the start of run, computed from the same trimmed
			// phone.
			urlstr+="imei="+StartActivity.imei+"&phone="+URLEncoder.encode(phone)+"&keyString="+keyString;
			Log.i(TAG,"urlstr="+urlstr);

			productServiceURL = new URL(urlstr);	

			httpCon = (HttpURLConnection)productServiceURL.openConnection();

			InputStream is =httpCon.getInputStream();

			BufferedReader br =new BufferedReader(new InputStreamReader(is,"GB2312"));  

			// Lines are joined with no separator, so a body of "3\n" reads as "3".
			StringBuffer sb = new StringBuffer();  
			String data ="";
			while( (data =br.readLine())!=null){  
				sb.append(data);   
			}  
			br.close();
			httpCon.disconnect();

			String remote_errorcount=sb.toString();
			Log.i(TAG,"remain_errorcount="+remote_errorcount);
			
			// Empty or "-1" gives STATE_ERROR, "0" gives STATE_MAXERRORCOUNT, "-2" gives
			// STATE_SIGNERRIR, and anything else, such as "3", gives STATE_FINISH.
			if(remote_errorcount==null||remote_errorcount.trim().length()==0||remote_errorcount.equals("-1"))
			{
				//数据库网络故障
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			
			else if(remote_errorcount.equals("0"))
			{
				//报错次数过多
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_MAXERRORCOUNT);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			else if(remote_errorcount.equals("-2"))
			{
				//签名错误
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_SIGNERRIR);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			else
			{
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_FINISH);
				msg.setData(b);
				handler.sendMessage(msg);	
			}
		}catch (Exception e) {
			if(httpCon != null)
				httpCon.disconnect();
			httpCon = null;
			productServiceURL = null;
			Log.i(TAG,"exception="+e.toString());
			//网络故障
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", STATE_ERROR);
			msg.setData(b);
			handler.sendMessage(msg);	
		}
	}
	
	/**
	 * Hashes "imei=<imei>&phone=<phone>&gain=<keyCode>" into keyString.
	 */
	private void getSign() {

		String str = "imei="+StartActivity.imei+"&phone="+phone+"&gain="+keyCode;

		MD5 md5 = new MD5();

		keyString = md5.getMD5ofStr(str); 

		Log.i(TAG, "Encriped string is: " +keyString );
	}
}
