/*
 * Checks the DVD screens: the grid of sets, a set's discs and the video player, which is given the
 * stream URL with an Authorization header; a user with no DVDs sees an alert. The last test drives
 * the player's play reporting by hand. It feeds a prepared shadow MediaPlayer to the VideoView's
 * listener, reads and shifts the fragment's private timing fields by reflection, and counts the
 * reports the backend collected under /dvdstats.
 */
package com.garbetra.profitly.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.fasterxml.jackson.databind.JsonNode;
import com.garbetra.profitly.android.R;
import com.garbetra.profitly.android.model.Dvd;
import com.garbetra.profitly.android.model.DvdSet;
import com.garbetra.profitly.backend.ProfitlyBackend;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class DvdTest extends DrawerTestCase {

	@Test
	public void gridOpensSetWhoseDiscPlaysWithBasicAuth() {
		main = signIn("demo", "demo123");
		// The grid's images come from bitmaps the sets load on their own, so the grid opens only
		// after every set has one.
		waitUntil(() -> profitly.getDvdSets().stream().allMatch(set -> set.getImageBitmap() != null));
		GridView sets = ((DvdGridFragment) open("DVDs")).getView().findViewById(R.id.dvdGrid);
		assertEquals(2, sets.getAdapter().getCount());
		assertEquals("Penny Stocking Part 1", ((DvdSet) sets.getAdapter().getItem(0)).getTitle());
		assertNotNull(((ImageView) sets.getAdapter().getView(0, null, sets).findViewById(R.id.dvdImage)).getDrawable());
		assertTrue(ProfitlyBackend.requests().contains("GET /img/dvdset-1.png"));

		tap(sets, 0);
		ListView discs = ((DvdSetFragment) shown()).getView().findViewById(R.id.dvdDiscList);
		assertEquals("Basics", text(discs, 0, R.id.discLabel));
		assertEquals("Disc 2", text(discs, 1, R.id.discLabel));

		tap(discs, 1);
		VideoView video = ((DvdVideoFragment) shown()).getView().findViewById(R.id.videoView);
		// ShadowVideoView records only setVideoURI(Uri): what setVideoURI(Uri, Map) was given is in
		// the VideoView's own fields.
		waitUntil(() -> ReflectionHelpers.getField(video, "mUri") != null);
		assertTrue(ProfitlyBackend.requests().contains("GET /api/watch/102"));
		assertEquals("http://localhost:8089/media/dvd-102.mp4", ReflectionHelpers.getField(video, "mUri").toString());
		// The headers map given along with the URI must carry this exact Authorization value.
		assertEquals("Basic ZGVtbzpkZW1vMTIz", ReflectionHelpers.<Map<String, String>>getField(video, "mHeaders").get("Authorization"));
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void userWithoutDvdsIsTold() {
		main = signIn("newbie", "newbie123");
		open("DVDs");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("You must purchase a streaming DVD on ExampleShop to watch it here.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void playIsReportedAbout30sApartAndOnClose() throws Exception {
		main = signIn("demo", "demo123");
		Dvd dvd = profitly.getDvdSets().get(0).getDvds().stream().filter(d -> d.getId() == 101).findFirst().get();
		DvdVideoFragment player = DvdPlayerFragment.newBuilder().setDvd(dvd).build();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, player).commitNow();
		// A tap while the URL is fetched: the disc still loads when the URL comes
		player.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		VideoView video = player.getView().findViewById(R.id.videoView);
		waitUntil(() -> ReflectionHelpers.getField(video, "mUri") != null);
		assertNotNull(shadowOf(video).getOnPreparedListener());
		MediaPlayer media = new MediaPlayer();
		// A 600 000 ms medium registered under the data source "dvd" gives the player a duration
		// to take percentages of. The shadow VideoView prepares nothing, so onPrepared is called
		// by hand with this started player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("dvd"), new ShadowMediaPlayer.MediaInfo(600_000, 0));
		media.setDataSource("dvd");
		media.prepare();
		media.start();
		shadowOf(video).getOnPreparedListener().onPrepared(media);

		JsonNode first = report(1);
		assertEquals("1", first.get("secondsPlayed").asText());
		assertEquals("16", first.get("percentagePlayed").asText()); // 1 s of 600 s in hundredths of a percent
		assertEquals("101", first.get("dvdId").asText());
		// Three seconds of play pass without a second report, since reports come about 30 s apart.
		waitUntil(() -> ReflectionHelpers.<Long>getField(player, "playedMillis") >= 3000);
		assertEquals(1, ProfitlyBackend.state("/dvdstats").size());

		// 30 s go by: the next second of play is reported
		ReflectionHelpers.setField(player, "lastReportTime", ReflectionHelpers.<Long>getField(player, "lastReportTime") - 30_000);
		JsonNode second = report(2);
		long seconds = second.get("secondsPlayed").asLong();
		assertTrue(seconds >= 3);
		// The result is in hundredths of a percent of the 600 s length: for 3 s, 3 000 × 10 000 /
		// 600 000 = 50.
		assertEquals(seconds * 1000 * 10000 / 600_000, second.get("percentagePlayed").asLong());

		// Waiting past the reported time makes the close report larger than the second one.
		waitUntil(() -> ReflectionHelpers.<Long>getField(player, "playedMillis") > seconds * 1000);
		media.pause();
		// Removing the fragment triggers the final report, which keeps the first report's key, so
		// all three share one key.
		main.getSupportFragmentManager().beginTransaction().remove(player).commitNow();
		JsonNode last = report(3);
		assertTrue(last.get("secondsPlayed").asLong() > seconds);
		assertEquals(first.get("key"), last.get("key"));
	}

	/**
	 * Waits for at least count reports, then requires exactly count so that no extra report
	 * slipped in. Returns the newest one, at index count - 1.
	 */
	static JsonNode report(int count) {
		waitUntil(() -> ProfitlyBackend.state("/dvdstats").size() >= count);
		assertEquals(count, ProfitlyBackend.state("/dvdstats").size());
		return ProfitlyBackend.state("/dvdstats").get(count - 1);
	}
}
