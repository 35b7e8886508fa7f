package com.ixsavio.numberpuzzle;

import com.ixsavio.operationlib.Device;
import com.ixsavio.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * The start: plays NumberPuzzle in Robolectric from a script (-Dplay=FILE), with the server
 * stand-in answering (-Dreplies=FILE). Not a test: it asserts nothing, and its name keeps it out
 * of `mvn test`. Run it with `mvn -q test -Dtest=Play -Dplay=SCRIPT`; the README lists the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play
{
	static final List<String> default_script = Arrays.asList("wait 0.5", "shot intro", "wait 3", "shot menu");

	@Test
	public void play() throws Exception
	{
		String script_file = System.getProperty("play");
		List<String> script = script_file == null || script_file.isEmpty() ? default_script : Files.readAllLines(Paths.get(script_file));
		String replies = System.getProperty("replies");
		StandInServer server = new StandInServer(replies == null || replies.isEmpty() ? null : replies);
		server.start();
		Device.server = server;
		try {
			Device device = new Device();
			device.print = true;
			device.start();
			for (String line : script) {
				String[] w = line.trim().split("\\s+");
				if (w[0].isEmpty() || w[0].startsWith("#"))
					continue;
				System.out.println("> " + line.trim());
				switch (w[0]) {
				case "wait": device.wait_s(Double.parseDouble(w[1])); break;
				case "tap": device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
				case "drag": device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
				case "back": device.back(); break;
				case "dialog": device.dialog(w[1].equals("yes")); break;
				case "shot": device.shot(w[1]); break;
				case "pause": device.pause(); break;
				case "resume": device.resume(); break;
				case "restart": device.restart(); break;
				case "location": device.location(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
				default: System.out.println("unknown command: " + line);
				}
			}
		} finally {
			server.stop();
		}
	}
}
