// Stand-in for the game's own server (not part of this project and not rebuilt): a ZeroMQ REP
// socket bound to Params.server_address. It prints every message it receives, one a line, and
// answers each with the next line of a replies file when one is given, else "ok".
package com.ixsavio.server;

import com.ixsavio.operationlib.Params;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StandInServer
{
	/** The replies still to give, in order; when none is left the answer is "ok" */
	public final LinkedList<String> replies = new LinkedList<String>();
	/** Every message received, in order */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	volatile boolean running;
	Thread thread;

	/** replies_file: one reply a line, or null to answer "ok" to everything */
	public StandInServer(String replies_file) throws IOException
	{
		if (replies_file != null)
			replies.addAll(Files.readAllLines(Paths.get(replies_file)));
	}

	public void start()
	{
		ZContext context = new ZContext();
		ZMQ.Socket socket = context.createSocket(SocketType.REP);
		socket.setLinger(0);
		socket.setReceiveTimeOut(100);
		socket.bind(Params.server_address);
		running = true;
		thread = new Thread(() -> {
			while (running) {
				String msg = socket.recvStr();
				if (msg == null)
					continue;
				received.add(msg);
				System.out.println("server < " + msg);
				String reply;
				synchronized (replies) {
					reply = replies.isEmpty() ? "ok" : replies.removeFirst();
				}
				socket.send(reply);
			}
			context.close();
		}, "stand-in server");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() throws InterruptedException
	{
		running = false;
		thread.join();
	}

	public static void main(String[] args) throws Exception
	{
		StandInServer server = new StandInServer(args.length > 0 ? args[0] : null);
		server.start();
		System.out.println("server listening on " + Params.server_address);
		server.thread.join();
	}
}
