package com.ixsavio.operationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.ixsavio.InAppBillinUtil.IabResult;
import com.ixsavio.InAppBillinUtil.Purchase;
import com.ixsavio.mathlib.Vector2D;
import com.ixsavio.utils.Chrono;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** One test a job of shared/JOBS.md, through NumberPuzzle as Robolectric runs it */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest
{
	Device d;

	@Before
	public void start() throws Exception
	{
		// start resets Params, Chrono, the ad machine, the buttons and the view, so no state
		// carries over from the test before.
		d = new Device().start();
	}

	/** Finger position that drops sprite s into answer slot i of the puzzle */
	void drop(Sprite s, int slot)
	{
		SceneGame g = d.view().scene_game;
		Vector2D pos = g.nth_pos_in_answer(slot);
		// The slot's grid cell becomes pixels: the cell index plus 0.5 gives its centre, times the
		// cell size, plus the grid origin O, with x taken one cell left of pos.x. For pos (3,2),
		// width 50 and O.x 10, x = 2.5 * 50 + 10 = 135.
		float x = (float) ((pos.x - 1 + 0.5) * g.the_grid.width + g.the_grid.O.x);
		float y = (float) ((pos.y + 0.5) * g.the_grid.height + g.the_grid.O.y);
		// the tile rises above the finger by about a fifteenth of the screen's height
		float rise = d.frame.getHeight() / 15f * 0.9f;
		// A 1500 px high frame gives 1500 / 15 * 0.9 = 90 px, added to y so the finger ends below
		// the slot.
		d.drag(s.center().x, s.center().y, x, y + rise);
	}

	@Test
	public void start_shows_intro_then_game_menu()
	{
		// The intro is the first scene right after launch.
		assertTrue(d.scene() == d.view().scene_intro);
		// Nothing is shifted here, unlike to_menu, so six seconds must cover the intro's own
		// timers.
		assertTrue(d.wait_for(6, () -> d.scene() == d.view().scene_game_menu));
		SceneGameMenu menu = d.view().scene_game_menu;
		assertTrue(menu.but_go.is_active() && menu.but_achat.is_active() && menu.but_pub.is_active());
		assertNotNull(menu.decor_img);
		assertTrue(d.heard(3, "change_scene:GameMenu"));
	}

	@Test
	public void go_opens_the_sixteen_levels()
	{
		d.open_levels();
		assertTrue(d.scene() == d.view().scene_game_levels);
		assertEquals(16, d.view().scene_game_levels.but_levels.size());
	}

	@Test
	public void right_formula_scores_and_wrong_one_does_nothing()
	{
		d.open_level(0);
		SceneGame g = d.view().scene_game;
		ArrayList<Sprite> decoy = new ArrayList<Sprite>();
		ArrayList<Sprite> tiles = d.answer_tiles(decoy);
		// The level deals exactly one movable tile beyond the formula's symbols.
		assertEquals(1, decoy.size());
		// the decoy stands where the operator should be: a wrong formula
		int op = g.brics.indexOf("+") >= 0 ? g.brics.indexOf("+") : g.brics.indexOf("-");
		for (int i = 0; i < tiles.size(); i++)
			drop(i == op ? decoy.get(0) : tiles.get(i), i);
		d.frames(5);
		// A wrong formula leaves the game scene in place.
		assertTrue(d.scene() == g);
		// the decoy goes back down, the operator takes its slot
		d.drag(decoy.get(0).center().x, decoy.get(0).center().y, decoy.get(0).center().x, d.frame.getHeight() * 0.9f);
		drop(tiles.get(op), op);
		// The right formula leads to the result scene within two seconds, with a positive score
		// for level 0 and the levels scene as the next scene.
		assertTrue(d.wait_for(2, () -> d.scene() == d.view().scene_game_result));
		assertTrue(g.get_score_value(0) > 0);
		assertTrue(d.view().scene_game_result.next_scene == d.view().scene_game_levels);
		// The result scene then goes on to the levels by itself, within ten seconds.
		assertTrue(d.wait_for(10, () -> d.scene() == d.view().scene_game_levels));
	}

	@Test
	public void help_moves_one_tile_to_its_slot()
	{
		d.open_level(0);
		SceneGame g = d.view().scene_game;
		assertFalse(g.but_help.is_active());
		// Moving sc_help 21 s back makes help available without a real wait; the two frames let
		// the scene notice.
		Chrono.get("sc_help").shift(-21);
		d.frames(2);
		assertTrue(g.but_help.is_active());
		d.tap(g.but_help);
		d.wait_s(1);
		int placed = 0;
		for (Sprite s : g.sprites) {
			// brics_pos maps a sprite to its answer slot; a null or negative slot counts as not
			// placed.
			Integer slot = g.brics_pos.get(s);
			if (slot != null && slot >= 0 && s.label.equals(g.brics.get(slot)))
				placed++;
		}
		// One help tap places exactly one tile whose label matches its slot.
		assertEquals(1, placed);
	}

	@Test
	public void leaving_a_puzzle_asks_first()
	{
		d.open_level(0);
		// The back button and the back key both ask through a dialog: No keeps the puzzle, Yes
		// goes to the game menu.
		d.tap(d.view().scene_game.but_retour);
		assertNotNull(d.dialog());
		d.dialog(false);
		assertTrue(d.scene() == d.view().scene_game);
		d.back();
		assertNotNull(d.dialog());
		d.dialog(true);
		assertTrue(d.scene() == d.view().scene_game_menu);
	}

	@Test
	public void a_saved_score_is_read_again_after_a_restart()
	{
		d.open_level(3);
		// push_score saves a score for level 3 without playing it. restart destroys the activity
		// but keeps its files, so the same value must be read back.
		d.view().scene_game.push_score();
		int score = d.view().scene_game.get_score_value(3);
		assertTrue(score > 0);
		d.restart();
		d.open_levels();
		assertTrue(d.scene() == d.view().scene_game_levels);
		assertEquals(score, d.view().scene_game.get_score_value(3));
	}

	@Test
	public void buying_ends_unpaid_and_only_a_purchase_hides_upgrade()
	{
		d.to_menu();
		d.frames(12);
		SceneGameMenu menu = d.view().scene_game_menu;
		d.tap(menu.but_achat);
		assertTrue(d.scene() == d.view().scene_achat);
		d.frames(12);
		d.tap(d.view().scene_achat.but_premium);
		// The purchase attempt ends in billing error 11, reported to the server, and premium stays
		// off.
		assertTrue(d.heard(5, "billing error : 11"));
		assertFalse(Params.premium);
		d.frames(12);
		d.tap(d.view().scene_achat.but_retour);
		assertTrue(d.scene() == menu);
		assertTrue(menu.but_achat.is_active());
		// a test alone may hand the app a purchase
		((GenericOperation) d.activity).mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "ok"), new Purchase(GenericOperation.SKU_PREMIUM, ""));
		d.frames(2);
		assertTrue(Params.premium);
		// Only the successful purchase of SKU_PREMIUM turns premium on and hides the buy button.
		assertFalse(menu.but_achat.is_active());
	}

	@Test
	public void other_operation_opens_its_store_page()
	{
		d.to_menu();
		d.frames(12);
		d.tap(d.view().scene_game_menu.but_pub);
		ScenePub pub = d.view().scene_pub;
		assertTrue(d.scene() == pub);
		// The pub scene lists three other apps. Tapping the first starts a VIEW intent on its
		// store page, which Device.report records in seen.
		assertEquals(3, pub.other_nb);
		d.frames(12);
		d.tap(pub.but_other.get(0));
		assertTrue(d.seen.contains("activity: android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.ixsavio.addition"));
		d.back();
		assertTrue(d.scene() == d.view().scene_game_menu);
	}

	@Test
	public void a_mark_of_five_and_a_comment_grant_temporary_premium()
	{
		d.to_menu();
		SceneEvaluation e = d.view().scene_evaluation;
		// The evaluation scene is entered directly, not through a button.
		d.view().change_scene(e);
		d.frames(12);
		// The fifth star (index 4) sets mark 5. That enables the comment button and later brings
		// up a dialog, which is accepted.
		d.tap(e.but_star.get(4));
		assertEquals(5, Params.mark);
		assertTrue(d.wait_for(3, () -> e.but_commentaire.is_active()));
		assertTrue(d.wait_for(4, () -> d.dialog() != null));
		d.dialog(true);
		d.frames(12);
		d.tap(e.but_commentaire);
		assertTrue(d.seen.contains("activity: android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.ixsavio.numberpuzzle"));
		// Opening the store page alone grants nothing yet.
		assertFalse(((GenericOperation) d.activity).has_tmp_premium());
		d.pause();
		// in_premium_comment is moved 11 s back while paused, as if that long had passed away from
		// the app. After resume, temporary premium holds and ads are no longer authorized.
		Chrono.get("in_premium_comment").shift(-11);
		d.resume();
		assertTrue(((GenericOperation) d.activity).has_tmp_premium());
		assertFalse(d.activity.ad_machine.ad_authorized());
	}

	@Test
	public void an_ad_pauses_shows_and_ends_but_not_for_premium()
	{
		d.to_menu();
		AdMachine m = d.activity.ad_machine;
		// Some provider must first report ready; any of the four counts.
		assertTrue(d.wait_for(5, () -> m.ad_store.get("admob").check_state("ready") || m.ad_store.get("mopub").check_state("ready")
				|| m.ad_store.get("adcolony").check_state("ready") || m.ad_store.get("unity").check_state("ready")));
		// Moving wait_between_ad 100 s back and admachine_interacting 10 s back makes an ad due at
		// once.
		Chrono.get("wait_between_ad").shift(-100);
		Chrono.get("admachine_interacting").shift(-10);
		assertTrue(d.wait_for(2, () -> m.is_pause_before_ad()));
		d.frame();
		// During the pause before the ad the screen is black, checked at pixel (5,5).
		assertEquals(Color.BLACK, d.frame.getPixel(5, 5));
		assertTrue(d.heard(6, "_state : showing_ad"));
		// The ad must then end, leaving neither the pause nor the ad in progress.
		assertTrue(d.wait_for(2, () -> !m.is_pause_before_ad() && !m.is_in_ad()));
		Params.premium = true;
		d.wait_s(1);
		Chrono.get("wait_between_ad").shift(-100);
		Chrono.get("admachine_interacting").shift(-10);
		// With premium on, the same timer shifts bring no ad within three seconds.
		assertFalse(d.wait_for(3, () -> m.is_pause_before_ad() || m.is_in_ad()));
	}

	@Test
	public void server_hears_the_app_and_its_replies_act()
	{
		d.to_menu();
		// The app sends its version and its scene changes unprompted.
		assertTrue(d.heard(3, "version 1.0"));
		assertTrue(d.heard(3, "change_scene:GameMenu"));
		synchronized (Device.server.replies) {
			// Queued replies reach the app as server answers: set_credit:7 must set
			// credit_operation to 7, and user_message must show an Alert dialog with its text.
			Device.server.replies.add("set_credit:7");
			Device.server.replies.add("user_message:Hello player");
		}
		assertTrue(d.wait_for(8, () -> d.view().credit_operation == 7));
		assertTrue(d.wait_for(8, () -> d.dialog() != null));
		assertTrue(d.seen.contains("dialog: Alert | Hello player"));
	}

	@Test
	public void a_granted_location_reaches_the_server()
	{
		// A granted permission and a fix at 48.85, 2.35 must yield a position message with six
		// decimals.
		d.location(48.85, 2.35);
		assertTrue(d.heard(5, "position [0]: 48.850000 2.350000"));
		// granted already: the next start asks nothing and tracks the position itself
		synchronized (Device.server.received) {
			// Clearing received ensures the second match comes from the restarted activity.
			Device.server.received.clear();
		}
		d.restart();
		assertTrue(d.heard(5, "position [0]: 48.850000 2.350000"));
	}

	@Test
	public void back_key_on_the_levels_goes_to_the_menu()
	{
		d.open_levels();
		assertTrue(d.scene() == d.view().scene_game_levels);
		// On the levels scene the back key returns to the game menu.
		d.back();
		assertTrue(d.scene() == d.view().scene_game_menu);
	}

	@Test
	public void pause_and_resume_keep_the_screen()
	{
		d.open_levels();
		SceneGameLevels levels = d.view().scene_game_levels;
		d.pause();
		// Pausing writes the op file and drops the level buttons' images; resuming must reload
		// them and keep the levels scene.
		assertTrue(d.activity.getFileStreamPath(Params.op_filename).exists());
		assertNull(levels.but_levels.get(0).img);
		d.resume();
		d.frames(3);
		assertTrue(d.scene() == levels);
		assertNotNull(levels.but_levels.get(0).img);
	}
}
