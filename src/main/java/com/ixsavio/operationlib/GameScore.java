/*
 * Holds a level and a completion time, turns the time into a score, and converts both to and from
 * the text "LEVEL n TIME t END", where t is in tenths of a second.
 */
package com.ixsavio.operationlib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GameScore
{
	static float         max_score  = 100;
	static float         min_score  = 1;
	static float         max_time   = 90;
	static float         min_time   = 2;

	static Pattern deserial_pattern = null;

	int   level;
	float time;

	GameScore(int _level, float _time)

	{
		level = _level;
		time = _time;
	}

	GameScore()

	{
		level = 0;
		time = 0;
	}

	/**
	 * Below min_time the score is max_score and above 60 s it is min_score; in between it is
	 * linear, for example 30 s gives 1 - 30/88 ≈ 0.66 and so about 66.2.
	 */
	float score_from_time()

	{
		if (time < min_time) return max_score;
		if (time > 60) return min_score;

		float time01 = 1 - (Math.min(max_time, time) / (max_time - min_time));
		return min_score + (max_score - min_score) * time01;
	}

	String serialize()

	{
		// The time is truncated to tenths: 12.37 s is written as 123 and read back as 12.3.
		return String.format("LEVEL %d TIME %d END", level,
				(int) (10 * time));
	}

	boolean deserialize(String encoded)

	{
		if (deserial_pattern == null)
			deserial_pattern = Pattern
					.compile("^LEVEL\\s+(\\d+)\\s+TIME\\s+(\\d+)\\s+END");
		if (deserial_pattern != null) {
			Matcher m = deserial_pattern.matcher(encoded);
			if (m.matches())

			{
				try

				{
					level = Integer.parseInt(m.group(1));
					time = Integer.parseInt(m.group(2)) / 10.f;
					return true;
				}

				catch (Exception e)
				{
				}
			}
		}
		return false;
	}
}
