/*
 * Covers the way into the make-friends home and the nearby list. The first test logs in through
 * Jy.home, collects every activity the home starts and checks that exactly one home opens and that
 * it starts MessageService. It then checks that each tab button loads its screen, and that a new
 * user without a profile is refused. The second test narrows the nearby people with the gender
 * filter and checks that every remaining row is a girl.
 */
package com.android.changshu.client.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.android.changshu.client.TestUtil;
import com.android.changshu.client.activity.IndexActivity;
import com.android.changshu.client.activity.R;
import com.android.changshu.client.activity.person.PersonDataActivity;
import com.android.changshu.client.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MakeFriendsTest {
	@Before
	public void setUp() {
		Jy.reset();
	}

	@After
	public void tearDown() {
		Jy.disconnect();
	}

	/** Auto-login with the saved login opens the home once, with its tabs; a profile without gender is refused. */
	@Test
	public void autoLoginOpensHomeAndProfileIsRequired() throws Exception {
		IndexActivity home = Jy.home("test1");
		List<Intent> starts = new ArrayList<Intent>();
		// Moves every activity start recorded on the home into starts and returns true once any
		// has been seen; calling it again later picks up any extra start.
		Callable<Boolean> drain = () -> {
			for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null;) starts.add(i);
			return !starts.isEmpty();
		};
		TestUtil.waitFor(drain); // the home is started
		// Idling runs work still posted on the main looper that could start a second home before
		// the final drain.
		shadowOf(Looper.getMainLooper()).idle();
		drain.call(); // and started no more
		assertEquals(1, starts.size());
		assertEquals(JyIndexActivity.class.getName(), starts.get(0).getComponent().getClassName());
		JyIndexActivity jy = Robolectric.buildActivity(JyIndexActivity.class, starts.get(0)).setup().get();
		// Setting up the home must start MessageService.
		assertEquals(MessageService.class.getName(), shadowOf(jy).getNextStartedService().getComponent().getClassName());
		assertNotNull(Jy.tab(jy, JyNearActivity.class));
		jy.findViewById(R.id.rl_address_book).performClick();
		assertNotNull(Jy.tab(jy, JyFriendActivity.class));
		jy.findViewById(R.id.rl_calendar).performClick();
		assertNotNull(Jy.tab(jy, JyMsgActivity.class));
		jy.findViewById(R.id.rl_set_up).performClick();
		assertNotNull(Jy.tab(jy, PersonDataActivity.class));
		// test1's connection is closed before the second login, so the new user starts without it.
		Jy.disconnect();

		// A freshly created user has no profile, so the home refuses entry and starts nothing.
		IndexActivity fresh = Jy.home(TestUtil.newUser()[1]);
		TestUtil.toast("必须先完成个人资料后才可进入交友系统！");
		assertNull(shadowOf(fresh).getNextStartedActivity());
	}

	/** Nearby people come from the stand-in; choosing girls in the filter leaves only girls. */
	@Test
	public void nearbyPeopleNarrowByGender() throws Exception {
		ActivityController<JyIndexActivity> c = Jy.enter("test1");
		JyNearActivity near = Jy.tab(c.get(), JyNearActivity.class);
		List<String> all = Jy.names((ListView) near.findViewById(R.id.lv_friend));
		assertTrue(all.contains("test2"));

		near.findViewById(R.id.selector_btn).performClick();
		JyAlertActivity alert = TestUtil.open(near, JyAlertActivity.class);
		alert.findViewById(R.id.gril_selector).performClick();
		// Choosing girls starts JyIndexActivity again; the intent goes to the existing controller
		// through newIntent, and the nearby tab is fetched anew because the old reference may be
		// stale.
		c.newIntent(TestUtil.started(alert, JyIndexActivity.class));
		near = Jy.tab(c.get(), JyNearActivity.class);
		assertEquals("女生", TestUtil.text(near, R.id.selector_btn));
		ListView lv = (ListView) near.findViewById(R.id.lv_friend);
		List<String> girls = Jy.names(lv);
		assertTrue(girls.contains("test2"));
		// The filtered list must be strictly shorter than the unfiltered one, which shows the
		// filter removed people.
		assertTrue(girls.size() < all.size());
		// Every remaining row must carry gid "2".
		for (int i = 0; i < lv.getAdapter().getCount(); i++) assertEquals("2", ((User) lv.getAdapter().getItem(i)).gid);
	}
}
