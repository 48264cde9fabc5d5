/*
 * Runs on the UI side of the conversion and turns each message code from the worker thread into a
 * call on an abstract hook that a subclass implements. The arguments for each hook are taken from
 * the message's Bundle.
 */
package com.briderio.tnxops;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class TnxUiHandler extends Handler
{
	/**
	 * Codes 1001 to 1005 must match what TnxConverterFragment puts in Message.what; any other code
	 * reaches only super.handleMessage.
	 */
	public static final  int MSG_CONVERSIONDONE = 1002;
	public static final int MSG_PROMPTPWD = 1001;
	public static final int MSG_EXCEPTION = 1003;
	public static final int MSG_CONVERT = 1004;
	public static final int MSG_ASKOVERWRITE=1005;

	@Override
	public void handleMessage(Message msg)
	{
		Bundle inBData;
		switch(msg.what)
		{
		case MSG_CONVERSIONDONE:
			inBData = msg.getData();
			onConversionCompleted(inBData.getString("Filename"));
			break;
		case MSG_PROMPTPWD:
			inBData = msg.getData();
			onPromptPassword(inBData.getByteArray("Password"));
			break;
		case MSG_EXCEPTION:
			inBData = msg.getData();
			// A text error wins when present; otherwise the int resource id is used, and it is 0
			// if ErrorID is missing as well.
			if(inBData.containsKey("ErrorMessage"))
				onException(inBData.getString("ErrorMessage"));
			else
				onException(inBData.getInt("ErrorID"));
			break;
		case MSG_CONVERT:
			inBData = msg.getData();
			onConvert(inBData.getString("Filename"),
					inBData.getString("Password"), inBData.getString("OutputFilename"));
			break;
		case MSG_ASKOVERWRITE:
			inBData = msg.getData();
			onAskOverwrite(inBData.getString("Filename"));
			break;
		}
		// Reached for every message after dispatch, including unknown codes.
		super.handleMessage(msg);
	}

	protected abstract void onPromptPassword(byte[] filePassword);

	protected abstract void onConversionCompleted(String outputFile);

	protected abstract void onException(String errorMessage);
	protected abstract void onException(int errorID);

	protected abstract void onConvert(String inputFilename,String pwd,
                                      String outputFilename);
	protected abstract void onAskOverwrite(String overwriteFilename);
}
