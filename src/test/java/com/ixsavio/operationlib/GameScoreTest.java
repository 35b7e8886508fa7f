/*
 * Tests GameScore. A serialize then deserialize round trip restores the level, and the time comes
 * back cut to one decimal (12.37 to 12.3). deserialize returns false for a non-numeric time, an
 * end marker other than END, or a level that overflows an int.
 */
package com.ixsavio.operationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scores as saved in the file and as counted from the time taken */
public class GameScoreTest
{
	@Test
	public void serialize_round_trip_and_bad_input()
	{
		GameScore back = new GameScore();
		assertTrue(back.deserialize(new GameScore(3, 12.37f).serialize()));
		assertEquals(3, back.level);
		assertEquals(12.3f, back.time, 1e-4);
		assertFalse(new GameScore().deserialize("LEVEL 3 TIME x END"));
		assertFalse(new GameScore().deserialize("LEVEL 3 TIME 12 STOP"));
		assertFalse(new GameScore().deserialize("LEVEL 99999999999 TIME 12 END"));
	}

	@Test
	public void score_from_time_ends_and_middle()
	{
		// The score falls from 100 for a fast time to 1 for a slow one; 30 s gives about 66.25.
		assertEquals(100f, new GameScore(0, 1.9f).score_from_time(), 1e-4);
		assertEquals(1f, new GameScore(0, 60.1f).score_from_time(), 1e-4);
		assertEquals(66.25f, new GameScore(0, 30f).score_from_time(), 0.01);
	}
}
