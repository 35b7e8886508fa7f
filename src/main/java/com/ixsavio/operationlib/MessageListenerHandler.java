package com.ixsavio.operationlib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each reply of the server to its listener on the main thread. The reply is the entry
 * named key in the Message's data Bundle.
 */
public class MessageListenerHandler extends Handler
{
	IMessageListener listener ;
	String key ;

	public MessageListenerHandler(IMessageListener _listener , String _key)
	{
		super(Looper.getMainLooper()) ;
		listener = _listener ;
		key = _key ;
	}

	@Override
	public void handleMessage(Message msg)
	{
		String body = msg.getData().getString(key) ;
		if ( body != null )
			listener.messageReceived(body) ;
	}
}
