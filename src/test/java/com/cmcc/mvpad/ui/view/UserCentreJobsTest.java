/*
 * Works through the user centre's jobs, from login, register and password change to history,
 * favourites, orders, settings and help, by typing into and clicking the views of the user popup.
 * setUp launches the app as a returning user and opens the popup through start(), leaving the home
 * screen in home and the popup's content view in pop; the click, type and text helpers all look
 * their ids up in pop. Whenever the app has gone to another screen and come back, open() must run
 * again to refresh pop before those helpers are used. Server-side effects are read back through
 * host.server (SMS codes), GlobalSetting (login state) and the app's own database through db().
 */
package com.cmcc.mvpad.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.mvpad.MVApplication;
import com.cmcc.mvpad.R;
import com.cmcc.mvpad.control.GlobalSetting;
import com.cmcc.mvpad.control.MyPreference;
import com.cmcc.mvpad.database.DatabaseImpl;
import com.cmcc.mvpad.database.IDatabase;
import com.cmcc.mvpad.sm.media.IPlayer;
import com.cmcc.mvpad.sm.media.IPlayerManager;
import com.cmcc.mvpad.ui.activity.DemonstrateActivity;
import com.cmcc.mvpad.ui.activity.IndexActivity;
import com.cmcc.mvpad.ui.activity.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.AppHost;
import stubs.host.ShadowDeviceSurfaceView;
import stubs.host.ShadowManagedDialogs;
import stubs.host.ShadowDeviceContext;

/** The user centre's jobs, through the popup the top bar's user area opens, against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = {ShadowDeviceSurfaceView.class, ShadowDeviceContext.class, ShadowManagedDialogs.class})
public class UserCentreJobsTest {
	private static final long WAIT = 20000;
	// VIEWER logs in with a password and has The Long Road in its server history; MEMBER logs in
	// by SMS code and has history, favourites and orders.
	private static final String VIEWER = "13800138000";
	private static final String MEMBER = "13600136000";

	private AppHost host;
	private IndexActivity home;
	// Content view of the user popup, set by open(); every helper finds its views here.
	private View pop;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		// Leaves home and pop set before each test.
		start();
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void passwordLoginIsRememberedKeptForAutoLoginAndLogsOut() throws Exception {
		tab(R.id.userdiv_id);
		// Ticking this box before logging in is what stores the account with isAutoLogin "true",
		// as checked below.
		click(R.id.userdiv_staticlogin_logincb);
		logIn(VIEWER, "abc123");
		// The phone number is shown masked, keeping only its first three and last four digits.
		assertEquals(home.getString(R.string.user_phonenum) + " : 138****8000", text(R.id.user_info_phonenum));
		// Logging in with a server history brings a prompt to resume The Long Road; declining it
		// keeps the player closed.
		Dialog resume = dialogSaying("The Long Road");
		resume.findViewById(R.id.dialog_negative_button).performClick();
		Map<String, Object> saved = db().queryUserInfo();
		assertEquals(Arrays.asList(VIEWER, "abc123", "true"),
				Arrays.asList(saved.get("phoneNum"), saved.get("password"), saved.get("isAutoLogin")));

		host.stop();
		// A new host and start() stand for a new start of the app, which then logs in by itself
		// from the stored account.
		host = AppHost.start();
		start();
		assertTrue("logged in at start", host.waitUntil(() -> GlobalSetting.isLogin, WAIT));
		tab(R.id.userdiv_id);
		click(R.id.userdiv_userinfo_logoutbtn);
		dialogSaying(home.getString(R.string.confirm_logout)).findViewById(R.id.dialog_positive_button).performClick();
		assertTrue(host.waitUntil(() -> pop.findViewById(R.id.userdiv_staticlogin_loginbtn) != null, WAIT));
		assertFalse(GlobalSetting.isLogin);
		// Logging out removes the stored user, so queryUserInfo() gives null.
		assertNull(db().queryUserInfo());

		// The drop-down still lists the past account, and tapping it fills the phone field.
		click(R.id.staticlogin_btn_phone_num_down_list);
		ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phone_list_view);
		host.idle();
		assertEquals(VIEWER, ((TextView) accounts.getChildAt(0).findViewById(R.id.phone_num_list_item)).getText().toString());
		accounts.getChildAt(0).performClick();
		host.idle();
		assertEquals(VIEWER, text(R.id.userdiv_staticlogin_phonenum));
	}

	@Test
	public void malformedAccountIsNotSentAndAWrongPasswordIsRefused() {
		tab(R.id.userdiv_id);
		type(R.id.userdiv_staticlogin_phonenum, "12345");
		type(R.id.userdiv_staticlogin_pwd, "abc123");
		click(R.id.userdiv_staticlogin_loginbtn);
		// No wait is needed: the malformed account is refused before anything is sent, so the
		// toast is already there.
		assertEquals(home.getString(R.string.phone_email_err), ShadowToast.getTextOfLatestToast());

		type(R.id.userdiv_staticlogin_phonenum, VIEWER);
		type(R.id.userdiv_staticlogin_pwd, "wrong1");
		click(R.id.userdiv_staticlogin_loginbtn);
		// The wrong password is refused with a toast, and the popup stays on the login page.
		assertTrue(host.waitUntil(() -> ShadowToast.showedToast("The account or password is wrong."), WAIT));
		assertFalse(GlobalSetting.isLogin);
		assertNotNull(pop.findViewById(R.id.userdiv_staticlogin_loginbtn));
	}

	@Test
	public void smsLoginBringsTheServersHistoryWhichFiltersDeletesAndResumes() {
		tab(R.id.userdiv_id);
		click(R.id.dynamic_login_btn);
		type(R.id.userdiv_dynamiclogin_phonenum, MEMBER);
		type(R.id.userdiv_dynamiclogin_dynamicpwd, code(MEMBER, R.id.userdiv_dynamiclogin_getdynamicpwd));
		click(R.id.userdiv_dynamiclogin_loginbtn);
		assertTrue(host.waitUntil(() -> GlobalSetting.isLogin, WAIT));
		// the server's first entry, Winter Orchard, has no position; the prompt passes over it
		assertEquals("You did not finish watching: PC\nProgramme: Paper Moon Hotel\nPlayed 15:00\nContinue from there?",
				((TextView) dialogSaying("Paper Moon Hotel").findViewById(R.id.message)).getText().toString());

		// Winter Orchard is listed all the same
		tab(R.id.play_history);
		assertTrue(host.waitUntil(() -> rows().size() == 4, WAIT));
		assertEquals(Arrays.asList("Deep Water", "Harbour Lights 2", "Paper Moon Hotel", "Winter Orchard"), sorted(rows()));
		// The canplaysel filter narrows the four rows to two; sorted() makes the comparison
		// independent of row order.
		click(R.id.userdiv_playhis_canplaysel);
		assertEquals(Arrays.asList("Harbour Lights 2", "Paper Moon Hotel"), sorted(rows()));

		click(R.id.userdiv_palyhistory_edit);
		ListView list = (ListView) pop.findViewById(R.id.userdiv_palyhistory_list);
		// The adapter is kept so that a new one shows the list was reloaded after the delete.
		Object shown = list.getAdapter();
		delete("Harbour Lights 2", R.id.playhistory_select, R.id.userdiv_palyhistory_delete);
		assertTrue("the server's list came again", host.waitUntil(() -> list.getAdapter() != shown, WAIT));
		assertEquals(Arrays.asList("Deep Water", "Paper Moon Hotel", "Winter Orchard"), sorted(rows()));

		tap(row("Paper Moon Hotel"));
		// Paper Moon Hotel stood at 15:00, that is 900 s or 900000 ms, so the resumed player must
		// start there or later.
		assertTrue(playingFrom() >= 900000);
	}

	@Test
	public void localHistoryListsWhatWasPlayedResumesItAndDeletes() {
		home.findViewById(R.id.play_index).performClick();
		VideoPlayerActivity player = host.waitFor(VideoPlayerActivity.class, WAIT);
		assertNotNull(player);
		IPlayer engine = ReflectionHelpers.getField(player, "mPlayer");
		// Playing for at least 2000 ms gives the app a position worth saving when the player
		// closes.
		assertTrue(host.waitUntil(() -> engine.getCurrentPosition() >= 2000, WAIT));
		player.onBackPressed();
		// Waits for both the home screen and a history row in the database, since the row may be
		// written after back returns.
		assertTrue(host.waitUntil(() -> host.current() == home && !db().queryHistoryGroupByOrderBy(0).isEmpty(), WAIT));
		// Multiplied by 1000 below to compare with the player's position in milliseconds.
		long saved = db().queryHistoryGroupByOrderBy(0).get(0).getPlayPosition();

		// open() taps the user area again and takes the popup's content afresh after coming back
		// from the player.
		pop = open();
		assertEquals(Arrays.asList("The Long Road"), rows());
		tap(row("The Long Road"));
		assertTrue(saved > 0 && playingFrom() >= saved * 1000);

		host.current().onBackPressed();
		assertTrue(host.waitUntil(() -> host.current() == home, WAIT));
		pop = open();
		click(R.id.userdiv_palyhistory_edit);
		delete("The Long Road", R.id.playhistory_select, R.id.userdiv_palyhistory_delete);
		// Deleting the only row empties both the list and the local history.
		assertTrue(rows().isEmpty());
		assertTrue(db().queryHistoryGroupByOrderBy(0).isEmpty());
	}

	@Test
	public void registeringLogsInThenPasswordIsChangedAndAForgottenOneReset() {
		String phone = "13900139000";
		tab(R.id.userdiv_id);
		click(R.id.register_text);
		type(R.id.userdiv_register_email, "new@mvpad.test");
		type(R.id.userdiv_register_phonenum, phone);
		type(R.id.userdiv_register_pwd, "first1");
		type(R.id.userdiv_register_pwdagain, "first1");
		type(R.id.userdiv_register_dynamicpwd, code(phone, R.id.userdiv_resister_getdynamicpwdbtn));
		// Registering also logs in, with the new number as the current phone.
		click(R.id.userdiv_registerbtn);
		assertTrue(host.waitUntil(() -> GlobalSetting.isLogin, WAIT));
		assertEquals(phone, GlobalSetting.curPhoneNum);

		click(R.id.userdiv_moifypwd);
		type(R.id.userdiv_modifypwd_newpwd, "second2");
		type(R.id.userdiv_modifypwd_newpwdagain, "second2");
		type(R.id.userdiv_modifypwd_dynamicpwd, code(phone, R.id.userdiv_modifypwd_getdynamicpwdbtn));
		// Cleared so that only the toast of this click can satisfy the wait.
		ShadowToast.reset();
		click(R.id.userdiv_modifypwdbtn);
		assertTrue(host.waitUntil(() -> ShadowToast.showedToast(home.getString(R.string.modify_pwd_suc)), WAIT));

		click(R.id.userdiv_userinfo_logoutbtn);
		dialogSaying(home.getString(R.string.confirm_logout)).findViewById(R.id.dialog_positive_button).performClick();
		// After logout the login page is back, recognised by its forgot_password link.
		assertTrue(host.waitUntil(() -> pop.findViewById(R.id.forgot_password) != null, WAIT));
		click(R.id.forgot_password);
		type(R.id.userdiv_forgot_password_phone_num, phone);
		type(R.id.userdiv_forgot_input_inv_code, code(phone, R.id.userdiv_forgot_password_get_code));
		// The code step comes before the new-password step; after the reset, forgetpsd_btn_login
		// returns to the login page, where the new password works.
		click(R.id.userdiv_forgot_password_code_next);
		type(R.id.userdiv_forgot_input_new_pwd, "third3");
		type(R.id.userdiv_forgot_confirm_pwd, "third3");
		ShadowToast.reset();
		click(R.id.userdiv_forgot_password_over);
		assertTrue(host.waitUntil(() -> ShadowToast.showedToast(home.getString(R.string.modify_pwd_suc)), WAIT));
		click(R.id.forgetpsd_btn_login);
		logIn(phone, "third3");
	}

	@Test
	public void emailAccountBindsAPhoneNumberAndIsLoggedIn() {
		String phone = "13700137000";
		tab(R.id.userdiv_id);
		type(R.id.userdiv_staticlogin_phonenum, "mailonly@mvpad.test");
		type(R.id.userdiv_staticlogin_pwd, "abc123");
		click(R.id.userdiv_staticlogin_loginbtn);
		// An account given as an email with no phone opens a bind dialog, found by its phone
		// field.
		assertTrue(host.waitUntil(() -> shownWith(R.id.edt_bind_phonenum) != null, WAIT));
		Dialog bind = shownWith(R.id.edt_bind_phonenum);
		((EditText) bind.findViewById(R.id.edt_bind_phonenum)).setText(phone);
		bind.findViewById(R.id.bind_btn_dyn_password).performClick();
		// The code arrives asynchronously, so the test waits until the server holds one for the
		// number.
		assertTrue(host.waitUntil(() -> host.server.dynamicCode(phone) != null, WAIT));
		((EditText) bind.findViewById(R.id.edt_bind_dyn_password)).setText(host.server.dynamicCode(phone));
		bind.findViewById(R.id.dialog_positive_button).performClick();
		// Binding logs in with both the new phone and the original email set.
		assertTrue(host.waitUntil(() -> GlobalSetting.isLogin, WAIT));
		assertEquals(phone, GlobalSetting.curPhoneNum);
		assertEquals("mailonly@mvpad.test", GlobalSetting.curEmail);
	}

	@Test
	public void favouritesOpenAndDeleteAndAnOrderIsCancelled() {
		tab(R.id.userdiv_id);
		logIn(MEMBER, "abc123");
		tab(R.id.favorite);
		// Two favourites; tapping one opens its detail dialog.
		assertTrue(host.waitUntil(() -> rows().size() == 2, WAIT));
		tap(row("Harbour Lights"));
		TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_contentName);
		assertTrue(host.waitUntil(() -> "Harbour Lights".equals(name.getText().toString()), WAIT));
		ShadowDialog.getLatestDialog().dismiss();

		click(R.id.userdiv_favorite_cancel);
		// Deep Water is ticked and deleted, leaving only Harbour Lights.
		delete("Deep Water", R.id.favorite_select, R.id.userdiv_favorite_delete);
		assertTrue(host.waitUntil(() -> rows().size() == 1, WAIT));
		assertEquals(Arrays.asList("Harbour Lights"), rows());

		tab(R.id.userdiv_id);
		click(R.id.userdiv_myorder);
		ListView orders = (ListView) pop.findViewById(R.id.userdiv_myorder_list);
		// Orders are counted by laid-out children; cancelling one asks for confirmation in a
		// dialog naming it.
		assertTrue(host.waitUntil(() -> orders.getChildCount() == 2, WAIT));
		View film = orders.getChildAt(0);
		assertEquals("Film pack (monthly)", ((TextView) film.findViewById(R.id.userdiv_myorderlist_name)).getText().toString());
		film.findViewById(R.id.userdiv_order_cancel).performClick();
		dialogSaying("Film pack (monthly)").findViewById(R.id.dialog_positive_button).performClick();
		assertTrue(host.waitUntil(() -> orders.getChildCount() == 1, WAIT));
		assertEquals("The Tea Road (once)",
				((TextView) orders.getChildAt(0).findViewById(R.id.userdiv_myorderlist_name)).getText().toString());
	}

	@Test
	public void settingsTurnContinuePlayOffAndClearTheCache() {
		File[] images = new File(GlobalSetting.IMG_CACHE_PATH).listFiles();
		// The image cache must already hold files from the home screen, or emptying it below would
		// show nothing.
		assertTrue(images != null && images.length > 0);
		tab(R.id.userdiv_set);
		CheckBox continuePlay = (CheckBox) pop.findViewById(R.id.userdiv_set_continueplay_check);
		assertTrue(continuePlay.isChecked());
		// The click goes to the row's layout, not the box, and turns off both the box and the
		// stored flag.
		click(R.id.userdiv_layout_set_continueplay);
		assertFalse(continuePlay.isChecked());
		assertFalse(MyPreference.getInstance(home).getContinuePlayFlg());

		click(R.id.userdiv_layout_set_clearcache);
		dialogSaying(home.getString(R.string.is_set_clearcache)).findViewById(R.id.dialog_positive_button).performClick();
		assertEquals(0, new File(GlobalSetting.IMG_CACHE_PATH).listFiles().length);

		tab(R.id.userdiv_id);
		logIn(VIEWER, "abc123");
		// Logging in brings VIEWER's history into the database, yet with continue-play off no
		// resume prompt for The Long Road is shown.
		assertTrue(host.waitUntil(() -> !db().queryHistoryGroupByOrderBy(1).isEmpty(), WAIT));
		host.idle();
		assertNull(dialogShowing("The Long Road"));
	}

	@Test
	public void feedbackIsSentHelpAnswersAndTheOperationGuideOpens() {
		tab(R.id.userdiv_help);
		click(R.id.uerdiv_help_improve_suggest);
		type(R.id.user_opinion, "Please add subtitles.");
		ShadowToast.reset();
		click(R.id.userdiv_help_submitbtn);
		assertTrue(host.waitUntil(() -> ShadowToast.showedToast("Thank you for your feedback."), WAIT));
		// The feedback field is emptied once it is sent.
		assertEquals("", text(R.id.user_opinion));

		click(R.id.common_question);
		ListView questions = (ListView) pop.findViewById(R.id.userdiv_help_list);
		host.idle();
		View answer = questions.getChildAt(1).findViewById(R.id.userdiv_helplist_answer);
		// The second question's answer text is already set; clicking its row makes it visible.
		assertEquals(home.getString(R.string.helplist_item1_answer), ((TextView) answer).getText().toString());
		questions.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());

		click(R.id.userdiv_helplist_back);
		click(R.id.operate_explain);
		DemonstrateActivity guide = host.waitFor(DemonstrateActivity.class, WAIT);
		assertNotNull(guide);
		// The operation guide shows its close button, which returns to the home screen.
		assertEquals(View.VISIBLE, guide.findViewById(R.id.operate_explain_close).getVisibility());
		guide.findViewById(R.id.operate_explain_close).performClick();
		assertTrue(host.waitUntil(() -> host.current() == home, WAIT));
	}

	/** A returning user starts the app; the home screen, and the user area opened on it. */
	private void start() {
		MyPreference.getInstance(MVApplication.getInstance()).storeLoginUUId("dev-0001");
		host.launch();
		home = host.waitFor(IndexActivity.class, WAIT);
		assertNotNull(home);
		pop = open();
	}

	/** Taps the top bar's user area; the popup's content. */
	private View open() {
		home.findViewById(R.id.btn_user_area).performClick();
		host.idle();
		// The popup is held in UserDivPopupWin's static popWin; its content is what pop holds.
		return UserDivPopupWin.popWin.getContentView();
	}

	private void tab(int id) {
		click(id);
	}

	private void click(int id) {
		View view = pop.findViewById(id);
		// A disabled view fails here instead of being clicked without effect.
		assertTrue(view.isEnabled());
		view.performClick();
		host.idle();
	}

	private void type(int id, String text) {
		((EditText) pop.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) pop.findViewById(id)).getText().toString();
	}

	/** Logs in on the page the popup shows with a password. */
	private void logIn(String account, String password) {
		type(R.id.userdiv_staticlogin_phonenum, account);
		type(R.id.userdiv_staticlogin_pwd, password);
		click(R.id.userdiv_staticlogin_loginbtn);
		// Waits for both the flag and the logout button, so the popup has switched to the user
		// info page before the next step.
		assertTrue("logged in", host.waitUntil(() -> GlobalSetting.isLogin && pop.findViewById(R.id.userdiv_userinfo_logoutbtn) != null, WAIT));
	}

	/** Taps the button that sends an SMS code to this number, and the code the platform sent. */
	private String code(String phone, int button) {
		// Toasts are cleared so that the success toast proves this click sent the code; the code
		// is then read from the server for that number.
		ShadowToast.reset();
		click(button);
		assertTrue(host.waitUntil(() -> ShadowToast.showedToast(home.getString(R.string.dynamic_pwd_suc)), WAIT));
		return host.server.dynamicCode(phone);
	}

	/** The names on the rows the popup's list shows (its refresh header aside). */
	private List<String> rows() {
		// Idles first so that pending list updates are laid out before the names are read.
		host.idle();
		List<String> names = new ArrayList<String>();
		for (View row : rowViews()) {
			names.add(((TextView) row.findViewById(R.id.userdiv_list_name)).getText().toString());
		}
		return names;
	}

	private List<View> rowViews() {
		// Uses the play-history list when the popup shows it, and the favourite list otherwise.
		ListView list = (ListView) pop.findViewById(R.id.userdiv_palyhistory_list);
		if (list == null) {
			list = (ListView) pop.findViewById(R.id.userdiv_favorite_list);
		}
		List<View> rows = new ArrayList<View>();
		// Starts at the header count, which skips the header child while the list shows its first
		// position.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	private View row(String name) {
		for (View row : rowViews()) {
			if (name.equals(((TextView) row.findViewById(R.id.userdiv_list_name)).getText().toString())) {
				return row;
			}
		}
		// The error also lists the names that are shown, to tell a missing row from a wrong page.
		throw new AssertionError("no row " + name + " in " + rows());
	}

	/** Ticks a row in the list's edit mode, and taps delete. */
	private void delete(String name, int tick, int delete) {
		row(name).findViewById(tick).performClick();
		host.idle();
		// The delete button must become enabled once a row is ticked.
		assertTrue(pop.findViewById(delete).isEnabled());
		click(delete);
	}

	private void tap(View row) {
		ListView list = (ListView) row.getParent();
		// Position and id come from the list, as performItemClick expects the row's real values.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.idle();
	}

	private static List<String> sorted(List<String> names) {
		// Sorts the given list in place in natural order and returns that same list.
		names.sort(null);
		return names;
	}

	/** Where the player the app opened plays from, in ms, once it plays. */
	private long playingFrom() {
		VideoPlayerActivity player = host.waitFor(VideoPlayerActivity.class, WAIT);
		assertNotNull("the player opened", player);
		IPlayer engine = ReflectionHelpers.getField(player, "mPlayer");
		// Waits for STATE_PLAYING, so the position read is where playback started rather than an
		// early zero.
		assertTrue("it plays", host.waitUntil(() -> engine.getCurrentStatus() == IPlayerManager.STATE_PLAYING, WAIT));
		return engine.getCurrentPosition();
	}

	private Dialog dialogSaying(String words) {
		assertTrue("a dialog saying " + words, host.waitUntil(() -> dialogShowing(words) != null, WAIT));
		return dialogShowing(words);
	}

	private static Dialog dialogShowing(String words) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) d.findViewById(R.id.message);
			// Matches by contains rather than equals, since prompts such as the resume one carry
			// titles inside longer text.
			if (d.isShowing() && message != null && message.getText().toString().contains(words)) {
				return d;
			}
		}
		return null;
	}

	private static Dialog shownWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Returns the first showing dialog that contains the view, or null when none does.
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	private static IDatabase db() {
		// The same database the app uses, through its getInstance singleton.
		return DatabaseImpl.getInstance(MVApplication.getInstance());
	}
}
