package com.ixsavio.operationlib;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * Sends one message to the server and hands its reply to the handler. All the tasks share one
 * ZeroMQ REQ socket on Params.server_address, one task at a time. With no server the reply never
 * comes: the task gives up after reply_timeout_ms, quietly, and the next request may go.
 */
public class ZeroMQMessageTask extends AsyncTask<String,Void,Void>
{
	static final int reply_timeout_ms = 2000 ;
	static ZContext context = null ;
	static ZMQ.Socket socket = null ;
	MessageListenerHandler handler ;

	public ZeroMQMessageTask(MessageListenerHandler _handler)
	{
		handler = _handler ;
	}

	@Override
	protected Void doInBackground(String... messages)
	{
		synchronized ( ZeroMQMessageTask.class )
		{
			try
			{
				if ( socket == null )
				{
					context = new ZContext() ;
					socket = context.createSocket(SocketType.REQ) ;
					socket.setLinger(0) ;
					socket.setSendTimeOut(reply_timeout_ms) ;
					socket.setReceiveTimeOut(reply_timeout_ms) ;
					// a request without reply does not block the next one, and a late reply is dropped
					socket.setReqRelaxed(true) ;
					socket.setReqCorrelate(true) ;
					socket.connect(Params.server_address) ;
				}
				for ( String msg : messages )
				{
					if ( !socket.send(msg) )
						break ;
					String reply = socket.recvStr() ;
					if ( reply == null )
						break ;
					Message m = handler.obtainMessage() ;
					Bundle data = new Bundle() ;
					data.putString(handler.key , reply) ;
					m.setData(data) ;
					handler.sendMessage(m) ;
				}
			}
			catch ( Exception e )
			{
				Log.d("ZMQ" , "no answer from the server") ;
			}
		}
		return null ;
	}
}
