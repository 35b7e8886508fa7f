package com.ixsavio.operationlib;

/**
 * Takes the server's replies.
 */
public interface IMessageListener
{
	void messageReceived(String messageBody) ;
}
