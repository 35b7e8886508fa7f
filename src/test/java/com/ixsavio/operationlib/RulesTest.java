/*
 * Robolectric tests that drive the app through a Device helper rebuilt before each test. They
 * cover answer checking, the help move, text drawing that must end, ad authorization and provider
 * choice, server parameter messages, and saving and reading scores. Params fields and
 * Device.server are static and shared across tests, so tests set or reset the values they check.
 */
package com.ixsavio.operationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.utils.Chrono;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Random;

/** The game's rules that need the app: answers, ads, server messages, the saved file */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest
{
	Device d;

	@Before
	public void start() throws Exception
	{
		d = new Device().start();
	}

	/**
	 * Drops a sprite at the screen position of the given answer slot, with the slot's coordinates
	 * cut to int.
	 */
	void put(Sprite s, int slot)
	{
		Vector2D p = d.view().scene_game.nth_pos_in_answer(slot);
		d.view().scene_game.submit_sprite(s, (int) p.x, (int) p.y);
	}

	@Test
	public void answer_needs_every_slot_once()
	{
		d.open_level(0);
		SceneGame g = d.view().scene_game;
		ArrayList<Sprite> free = new ArrayList<Sprite>();
		ArrayList<Sprite> tiles = d.answer_tiles(free);
		assertEquals(1, free.size());
		// Fills every slot but 0, so the level must not end yet.
		for (int i = 1; i < tiles.size(); i++)
			put(tiles.get(i), i);
		assertTrue("slot 0 empty", d.scene() == g);
		// numbers come before operators in g.sprites: reading slot 0 alone would take the right tile
		put(free.get(0), 0);
		// The right tile stacked on the decoy in slot 0 must not count as solved.
		put(tiles.get(0), 0);
		assertTrue("decoy shares slot 0", d.scene() == g);
		// Moving the decoy to 0,0 leaves the right tile alone in slot 0, which must end the level
		// on the result scene.
		g.submit_sprite(free.get(0), 0, 0);
		assertTrue(d.scene() == d.view().scene_game_result);
	}

	/** Each help press places a tile that the answer uses, even with the decoy first in line */
	@Test
	public void help_skips_the_decoy_and_the_empty_slots()
	{
		d.open_level(0);
		SceneGame g = d.view().scene_game;
		ArrayList<Sprite> decoy = new ArrayList<Sprite>();
		ArrayList<Sprite> tiles = d.answer_tiles(decoy);
		// Puts the decoy first in g.sprites so each help press meets it before any answer tile.
		g.sprites.remove(decoy.get(0));
		g.sprites.add(0, decoy.get(0));
		// One press per answer tile; each wait ends when the tile's motion is done or the scene
		// has changed.
		for (int i = 0; i < tiles.size(); i++) {
			g.solve_one_brics();
			assertTrue(d.wait_for(2, () -> g.motions.isEmpty() || d.scene() != g));
		}
		assertTrue(d.scene() == d.view().scene_game_result);
	}

	/** Text ends on any frame: a last word too wide even alone, a frame a few pixels high */
	@Test
	public void draw_text_ends_on_narrow_and_low_frames() throws Exception
	{
		CanvasUtil u = new CanvasUtil();
		u.update(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
		// A daemon thread joined for up to 10 s turns an endless loop into a failure instead of a
		// hung run.
		Thread t = new Thread(() -> {
			u.draw_text("Well done abcdefghijklmnopqrstuvwxyz", new Rect(0, 0, 300, 40), true);
			// This frame is only 10 pixels high.
			u.draw_text("Well done", new Rect(0, 50, 300, 60), true);
		});
		t.setDaemon(true);
		t.start();
		t.join(10000);
		assertFalse(t.isAlive());
	}

	/**
	 * Returns a Random whose nextInt ignores its bound and always gives x, so a test fixes the
	 * roll.
	 */
	static Random draws(int x)
	{
		return new Random()
		{
			@Override
			public int nextInt(int bound)
			{
				return x;
			}
		};
	}

	@Test
	public void ad_machine_rules()
	{
		d.to_menu();
		AdMachine m = d.activity.ad_machine;
		assertTrue(m.ad_authorized());
		m.mother.in_buying_process = true;
		assertFalse(m.ad_authorized());
		m.mother.in_buying_process = false;
		Params.premium = true;
		assertFalse(m.ad_authorized());
		Params.debug_ads = true;
		assertTrue(m.ad_authorized());
		Params.premium = Params.debug_ads = false;
		// A temporary premium that started now blocks ads; -1 clears it.
		m.mother.tmp_premium_start = (int) Chrono.current_time();
		assertFalse(m.ad_authorized());
		m.mother.tmp_premium_start = -1;
		d.view().credit_operation = -10;
		assertFalse(m.ad_authorized());
		d.view().credit_operation = 5;

		AdProvider unity = m.ad_store.get("unity");
		// Regular providers get ratio 0 and the others -1, so once unity is set to 100 only unity
		// carries weight.
		for (AdProvider p : m.ad_store.providers.values()) {
			p.set_state("void");
			p.regular_ratio = p.regular ? 0 : -1;
		}
		unity.regular_ratio = 100;
		m.ad_store.get("admob").set_state("loading");
		m.choose_next_ad();
		assertTrue("one is loading: no request", unity.check_state("void"));
		m.ad_store.get("admob").set_state("void");
		// 100 is out of nextInt(100)'s range: only the ratio-100 rule can pick unity
		m.rand = draws(100);
		m.choose_next_ad();
		assertTrue(unity.check_state("loading"));

		unity.set_state("void");
		unity.regular_ratio = 50;
		// With unity at ratio 50, a roll of 70 requests nothing and a roll of 30 requests unity.
		m.rand = draws(70);
		m.choose_next_ad();
		assertTrue(m.ad_store.regular_all_void());
		m.rand = draws(30);
		m.choose_next_ad();
		assertTrue(unity.check_state("loading"));

		AdProvider ac = m.ad_store.get("adcolony");
		unity.set_state("void");
		ac.set_state("loading");
		// Moving the adcolony clock back 61 s makes its load count as stuck, so step() must reset
		// it to void.
		Chrono.get("adcolony_state").shift(-61);
		m.rand = draws(99);
		m.step();
		assertTrue(ac.check_state("void"));
		assertTrue(d.heard(5, "adcolony : loading blocked, resetting"));
	}

	@Test
	public void server_sets_params_only_with_seven_numbers()
	{
		d.to_menu();
		// The server thread adds and removes on these lists, so the test holds the same locks.
		synchronized (Device.server.received) {
			Device.server.received.clear();
		}
		synchronized (Device.server.replies) {
			Device.server.replies.add("set_params: 1 2 3");
			// Replies go out in order, so seeing ad_level 3 proves the three-number set_params was
			// already answered and ignored.
			Device.server.replies.add("set_ad_level:3");
		}
		assertTrue(d.wait_for(15, () -> Params.ad_level == 3));
		assertEquals(1, Params.mopub_ratio);
		assertEquals(1, Params.adcolony_ratio);
		assertEquals(90, Params.minimum_time_between_ad);
		assertFalse(d.heard(0, "parameters defined"));

		Params.enable_adcolony = false;
		synchronized (Device.server.replies) {
			// The seven numbers map in order to the fields checked below; 1 turns adcolony on.
			Device.server.replies.add("set_params: 5 6 70 80 1 9 200");
		}
		assertTrue(d.heard(15, "parameters defined"));
		assertEquals(5, Params.mopub_ratio);
		assertEquals(6, Params.adcolony_ratio);
		assertEquals(70, Params.minimum_time_between_ad);
		assertEquals(80, Params.minimum_time_between_ad_for_FR_and_BR);
		assertTrue(Params.enable_adcolony);
		assertEquals(9, Params.adcolony_delay);
		assertEquals(200, Params.start_regular_ad_delay);
		// 89 equals 100 − 5 − 6, the two ratios just set.
		assertEquals(89, d.activity.ad_machine.ad_store.get("admob").regular_ratio);
	}

	@Test
	public void saved_file_brings_back_scores_and_account()
	{
		d.to_menu();
		GenericOperationView v = d.view();
		v.scene_game.scores = new ArrayList<GameScore>();
		v.scene_game.scores.add(new GameScore(2, 12.37f));
		v.scene_game.scores.add(new GameScore(5, 40.5f));
		v.credit_operation = 7;
		Params.mark = 4;
		Params.premium = true;
		assertTrue(v.save_in_file());
		v.scene_game.scores = new ArrayList<GameScore>();
		v.credit_operation = 0;
		Params.mark = -1;
		Params.premium = false;
		assertTrue(v.read_from_file());
		assertEquals(2, v.scene_game.scores.size());
		assertEquals(2, v.scene_game.scores.get(0).level);
		// 12.37 comes back within 0.01 of 12.3, so the saved time is cut to tenths, not rounded to
		// 12.4.
		assertEquals(12.3f, v.scene_game.scores.get(0).time, 0.01);
		assertEquals(5, v.scene_game.scores.get(1).level);
		assertEquals(40.5f, v.scene_game.scores.get(1).time, 0.01);
		assertEquals(7, v.credit_operation);
		assertEquals(4, Params.mark);
		assertTrue(Params.premium);
	}
}
