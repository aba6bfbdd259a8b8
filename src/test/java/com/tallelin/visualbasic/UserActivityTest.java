/*
 * Robolectric tests of UserActivity's sign-up and sign-in screen, run against the in-memory
 * Firebase classes, which keep accounts and data for the whole process. Before each test a fresh
 * activity is built and set up, and a listener on user_data mirrors that node into userData. The
 * database posts its reports to the main looper, so userData only catches up when the looper is
 * idled. Form tests go through submit, which idles the looper so that task listeners and reports
 * run before the asserts; tests that depend on the activity's Timer use await. newEmail gives each
 * account its own address, because accounts outlive each test.
 */
package com.tallelin.visualbasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
	/**
	 * The four gradient colours expected on the card backgrounds, in order, checked after the
	 * reveal and after _CardStyle.
	 */
	private static final int[] PURPLE = {0xFF6A1B9A, 0xFF7B1FA2, 0xFF9C27B0, 0xFFAB47BC};
	// The auth stand-in and the database keep their data for the whole run.
	private static int accounts;
	/**
	 * Per test instance, so it starts empty and is refilled from the database's first report,
	 * which also holds users written by earlier tests.
	 */
	private final HashMap<String, Object> userData = new HashMap<>();
	/**
	 * Kept so that submit and imageview1ClosesTheApp can drive the same activity through pause,
	 * stop, restart and destroy.
	 */
	private ActivityController<UserActivity> controller;
	private UserActivity activity;
	
	@Before
	public void start() {
		// setup takes the activity through create, start and resume and makes it visible, so its
		// views exist and are laid out before each test.
		controller = Robolectric.buildActivity(UserActivity.class).setup();
		activity = controller.get();
		FirebaseDatabase.getInstance().getReference("user_data").addChildEventListener(new ChildEventListener() {
			public void onChildAdded(DataSnapshot snapshot, String previous) {
				// onChildChanged passes through here, so a change replaces the whole entry for
				// that uid, for example name, mail and level together.
				userData.put(snapshot.getKey(), snapshot.getValue(new GenericTypeIndicator<HashMap<String, Object>>() {}));
			}
			
			public void onChildChanged(DataSnapshot snapshot, String previous) {
				onChildAdded(snapshot, previous);
			}
			
			public void onChildRemoved(DataSnapshot snapshot) {
				userData.remove(snapshot.getKey());
			}
			
			public void onChildMoved(DataSnapshot snapshot, String previous) {
			}
			
			public void onCancelled(DatabaseError error) {
			}
		});
	}
	
	/**
	 * Generic so callers can assign the result to any View subtype without a cast; a wrong type
	 * fails with ClassCastException at the assignment.
	 */
	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}
	
	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}
	
	// Lets the activity's Timer run in real time while the main looper's clock keeps pace.
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 250 steps of 20 ms, about 5 s of real and looper time. It returns the last
		// check so the caller can assert it instead of hanging.
		for (int step = 0; step < 250 && !condition.getAsBoolean(); step++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return condition.getAsBoolean();
	}
	
	private void fill(String name, String email, String password) {
		((TextView) view(R.id.edittext1)).setText(name);
		((TextView) view(R.id.edittext2)).setText(email);
		((TextView) view(R.id.edittext3)).setText(password);
	}
	
	private Dialog submit(String name, String email, String password) {
		return submit(name, email, password, false);
	}
	
	// Presses button1 and lets the auth tasks' listeners run, with the user switched away from the
	// app meanwhile when away is true; returns the progress dialog.
	private Dialog submit(String name, String email, String password, boolean away) {
		fill(name, email, password);
		view(R.id.button1).performClick();
		// Taken before the looper is idled, while the progress dialog from the click is still the
		// latest dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		if (away) {
			// Stopping before the idle makes the task results arrive while the activity is in the
			// background. Restarting afterwards checks that the result dialog still shows on
			// return.
			controller.pause().stop();
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (away) {
			controller.restart().resume();
		}
		// Every outcome, success or failure, must have dismissed the progress dialog.
		assertFalse(progress.isShowing());
		return progress;
	}
	
	/**
	 * Pre-increment makes the addresses user1, user2 and so on. The counter is static because auth
	 * accounts outlive each test instance, and a reused address would make sign-up fail.
	 */
	private static String newEmail() {
		return "user" + ++accounts + "@mail.example";
	}
	
	private static AlertDialog dialog(int image) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		ImageView imageview = dialog.findViewById(R.id.imageview1);
		// The drawable id tells the dialogs apart in these tests: img_3 for success and img_1 for
		// errors.
		assertEquals(image, shadowOf(imageview.getDrawable()).getCreatedFromResId());
		return dialog;
	}
	
	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
	
	/**
	 * Checks the four preferences stored on success, with f_uid equal to the current auth user. It
	 * then checks the success dialog: a Continue button, button2 GONE, and the ready message.
	 */
	private void assertSaved(String name, String email) {
		SharedPreferences s = activity.getSharedPreferences("s", Activity.MODE_PRIVATE);
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		assertEquals(Arrays.asList(name, email, "done", uid),
				Arrays.asList(s.getString("name", null), s.getString("mail", null), s.getString("login", null), s.getString("f_uid", null)));
		AlertDialog success = dialog(R.drawable.img_3);
		assertEquals("Continue", dialogText(success, R.id.button1));
		assertEquals(View.GONE, success.findViewById(R.id.button2).getVisibility());
		assertEquals("Your account is ready and you are signed in.", dialogText(success, R.id.textview1));
	}
	
	@Test
	public void startRevealsTheStyledSignUpForm() throws InterruptedException {
		// textview1 becomes VISIBLE while button2 is still INVISIBLE, which shows that the reveal
		// goes in steps.
		assertTrue(await(() -> view(R.id.textview1).getVisibility() == View.VISIBLE));
		assertEquals(View.INVISIBLE, view(R.id.button2).getVisibility());
		// isShown also needs every ancestor to be visible, and the card's alpha must reach exactly
		// 1, so the fade has to finish.
		assertTrue(await(() -> view(R.id.button2).isShown() && view(R.id.textview3).isShown() && view(R.id.linear_login).getAlpha() == 1));
		assertEquals(Arrays.asList("Sign Up", "Create Account", "Already have an account?", "Login"),
				Arrays.asList(text(R.id.textview1), text(R.id.button1), text(R.id.textview3), text(R.id.button2)));
		GradientDrawable card = (GradientDrawable) view(R.id.linear_login).getBackground();
		assertArrayEquals(PURPLE, card.getColors());
		assertEquals(30, card.getCornerRadius(), 0);
		GradientDrawable title = (GradientDrawable) view(R.id.textview1).getBackground();
		// Two radii per corner, starting at top-left and going clockwise: the top corners are
		// square and the bottom corners are 30.
		assertArrayEquals(new float[] {0, 0, 0, 0, 30, 30, 30, 30}, title.getCornerRadii(), 0);
		assertEquals(0xFFFFFFFF, title.getColor().getDefaultColor());
		for (int id : new int[] {R.id.textview1, R.id.edittext1, R.id.edittext2, R.id.edittext3, R.id.button1, R.id.button2}) {
			assertEquals(10, view(id).getElevation(), 0);
		}
		assertEquals(0xFF6A1B9A, activity.getWindow().getStatusBarColor());
	}
	
	@Test
	public void button2SwitchesModesClearsTheFieldsAndReplaysTheReveal() throws InterruptedException {
		fill("Ann", "ann@mail.example", "secret77");
		view(R.id.button2).performClick();
		assertEquals(Arrays.asList("Sign In", "Login", "Not have an account?", "Sign Up", "", "", ""),
				Arrays.asList(text(R.id.textview1), text(R.id.button1), text(R.id.textview3), text(R.id.button2),
						text(R.id.edittext1), text(R.id.edittext2), text(R.id.edittext3)));
		// Switching modes hides textview1 again, which shows that the reveal restarts; the second
		// click only waits for button2 to be shown.
		assertEquals(View.INVISIBLE, view(R.id.textview1).getVisibility());
		assertTrue(await(() -> view(R.id.button2).isShown()));
		view(R.id.button2).performClick();
		assertEquals(Arrays.asList("Sign Up", "Create Account", "Already have an account?", "Login"),
				Arrays.asList(text(R.id.textview1), text(R.id.button1), text(R.id.textview3), text(R.id.button2)));
	}
	
	@Test
	public void button1FlagsOnlyTheFirstFailingFieldAndCallsNoService() {
		// Columns are name, email and password, then the expected error on each of the three
		// fields, with null meaning none. Each row fixes one more field, and "secret" has 6
		// characters, so it still fails the 7-character rule.
		String[][] cases = {
			{"", "", "", "Please enter your name.!", null, null},
			{"Ann", "", "", null, "Please enter Email address.!", null},
			{"Ann", "ann@mail.example", "", null, null, "Please enter Valid Password.!"},
			{"Ann", "ann@mail.example", "secret", null, null, "Please enter atleast 7 Characters..!"},
		};
		for (String[] form : cases) {
			fill(form[0], form[1], form[2]);
			view(R.id.button1).performClick();
			for (int field = 0; field < 3; field++) {
				TextView edit = view(new int[] {R.id.edittext1, R.id.edittext2, R.id.edittext3}[field]);
				assertEquals(form[3 + field], edit.getError() == null ? null : edit.getError().toString());
				// Cleared here so that every row starts with no error on any field.
				edit.setError(null);
			}
			// No dialog was created for any invalid row, so no request began.
			assertNull(ShadowDialog.getLatestDialog());
		}
		// "secret7" has exactly 7 characters, the shortest password that passes, and the fresh
		// email lets the request go through.
		fill("Ann", newEmail(), "secret7");
		view(R.id.button1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(((TextView) view(R.id.edittext3)).getError());
	}
	
	@Test
	public void signUpCreatesSignsInSavesAndMergesTheUser() {
		String email = newEmail();
		Dialog progress = submit("Ann", email, "secret77");
		assertEquals("Creating User...", shadowOf(progress).getTitle());
		assertSaved("Ann", email);
		// Only name and mail are stored under the new uid; userData is current because submit
		// idled the looper after the write.
		assertEquals(Map.of("name", "Ann", "mail", email), userData.get(FirebaseAuth.getInstance().getCurrentUser().getUid()));
		// Switching away while the request runs still ends on the result, in either mode.
		email = newEmail();
		submit("Cy", email, "secret77", true);
		assertSaved("Cy", email);
		// Switches to sign-in mode, so the next submit signs in with the account just created
		// under the same email.
		view(R.id.button2).performClick();
		submit("Di", email, "secret77", true);
		assertSaved("Di", email);
	}
	
	@Test
	public void signInWithTheCreatedAccountKeepsItsUidAndOtherData() throws InterruptedException {
		String email = newEmail();
		submit("Ann", email, "secret77");
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		// Adds a field the form never writes; it must survive sign-in, showing that name and mail
		// are merged into the node rather than replacing it.
		FirebaseDatabase.getInstance().getReference("user_data").child(uid).updateChildren(Map.of("level", "3"));
		view(R.id.button2).performClick();
		Dialog progress = submit("Bea", email, "secret77");
		assertEquals("Authenticating...", shadowOf(progress).getTitle());
		// Signing in returns the same account, so the uid is unchanged.
		assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
		assertSaved("Bea", email);
		assertEquals(Map.of("name", "Bea", "mail", email, "level", "3"), userData.get(uid));
	}
	
	@Test
	public void failedSignUpShowsTheErrorDialogThatMailsSupport() {
		String email = newEmail();
		submit("Ann", email, "secret77");
		// A second sign-up with the same email fails as an existing account.
		submit("Ann", email, "secret77");
		AlertDialog error = dialog(R.drawable.img_1);
		String message = "Error: An account with this email already exists.";
		assertEquals(message, dialogText(error, R.id.textview1));
		// button2 of the error dialog starts a mailto view to support with the message as the
		// body; button1 just closes the dialog.
		error.findViewById(R.id.button2).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:support@mail.example?subject="));
		// Spaces in the message are expected as %20 in the body; the subject's text is not
		// checked.
		assertTrue(mail.getDataString().endsWith("&body=" + message.replace(" ", "%20")));
		error.findViewById(R.id.button1).performClick();
		assertFalse(error.isShowing());
	}
	
	@Test
	public void failedSignInShowsTheReasonAndSavesNothing() {
		String email = newEmail();
		// Creates the account directly on the shared auth, bypassing the form and its preferences.
		FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret77");
		view(R.id.button2).performClick();
		// Any fresh address has no account, so this fails on the email.
		submit("Ann", newEmail(), "secret77");
		assertEquals("Error: No account exists with this email.", dialogText(dialog(R.drawable.img_1), R.id.textview1));
		// Right email with a wrong password fails on the password.
		submit("Ann", email, "secret78");
		assertEquals("Error: The password is wrong.", dialogText(dialog(R.drawable.img_1), R.id.textview1));
		// login stays unset because neither form submission succeeded.
		assertNull(activity.getSharedPreferences("s", Activity.MODE_PRIVATE).getString("login", null));
	}
	
	@Test
	public void continueOpensHome1WithTheSharedImage() {
		submit("Ann", newEmail(), "secret77");
		dialog(R.drawable.img_3).findViewById(R.id.button1).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Home1Activity.class.getName(), home.getComponent().getClassName());
		// Both activities' images carry the transition name "img", so a shared-element transition
		// can pair them.
		assertEquals("img", view(R.id.imageview2).getTransitionName());
		// Robolectric only records the started intent, so the test builds Home1Activity from it by
		// hand.
		Home1Activity opened = Robolectric.buildActivity(Home1Activity.class, home).setup().get();
		assertEquals("img", opened.findViewById(R.id.imageview1).getTransitionName());
	}
	
	@Test
	public void imageview1ClosesTheApp() throws ReflectiveOperationException {
		view(R.id.imageview1).performClick();
		assertTrue(activity.isFinishing());
		// Reads the activity's private listener by reflection to check that it stays registered
		// with the database until destroy removes it.
		Object listener = field(activity, "_user_data_child_listener");
		assertTrue(watched().contains(listener));
		controller.pause().stop().destroy();
		assertFalse(watched().contains(listener));
	}
	
	/**
	 * getDeclaredField looks only at the object's own class, not at inherited fields, and throws
	 * NoSuchFieldException for a missing name.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
	
	// The listeners that the database stand-in holds.
	private static List<Object> watched() throws ReflectiveOperationException {
		List<Object> listeners = new ArrayList<>();
		// Depends on the private watches list and on each Watch's listener field; renaming either
		// breaks these tests.
		for (Object watch : (List<?>) field(FirebaseDatabase.getInstance(), "watches")) {
			listeners.add(field(watch, "listener"));
		}
		return listeners;
	}
	
	/**
	 * Sends one touch at (1, 1), then advances the looper 300 ms so the scale animation ends
	 * before both axes are checked.
	 */
	private static void touch(View view, int action, float scale) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(scale, view.getScaleX(), 0.001);
		assertEquals(scale, view.getScaleY(), 0.001);
	}
	
	/**
	 * Each view must shrink to 0.9 on press and return to 1 on release.
	 */
	@Test
	public void pressingScalesTheFieldsButtonsAndTextview6() {
		for (int id : new int[] {R.id.edittext1, R.id.edittext2, R.id.edittext3, R.id.button1, R.id.button2, R.id.textview6}) {
			touch(view(id), MotionEvent.ACTION_DOWN, 0.9f);
			touch(view(id), MotionEvent.ACTION_UP, 1f);
		}
	}
	
	@Test
	public void animationHelpersMoveTheirViews() throws InterruptedException {
		// The reveal's last _anim_block step ("up") leaves button2 4 px down. Under Robolectric the
		// shared animator keeps the property it first animated, so "right" is not checked here.
		assertTrue(await(() -> view(R.id.button2).isShown() && view(R.id.button2).getTranslationY() == 4));
		View card = view(R.id.linear5);
		// With these arguments the card gets the purple gradient, corner radius 30 (the assertion
		// shows 30.7 cut down to 30) and elevation 4, and it scales on touch.
		activity._CardStyle(card, 4, 30.7, "", true);
		assertArrayEquals(PURPLE, ((GradientDrawable) card.getBackground()).getColors());
		assertEquals(30, ((GradientDrawable) card.getBackground()).getCornerRadius(), 0);
		assertEquals(4, card.getElevation(), 0);
		touch(card, MotionEvent.ACTION_DOWN, 0.9f);
		touch(card, MotionEvent.ACTION_UP, 1f);
		View view = view(R.id.textview4);
		activity._round_stock(1, 2, 3, 4, "#ff0000", view, 2, "#00ff00");
		// The four radius arguments map to the corners in order, each as an x and y pair: 1
		// top-left, 2 top-right, 3 bottom-right, 4 bottom-left.
		assertArrayEquals(new float[] {1, 1, 2, 2, 3, 3, 4, 4}, ((GradientDrawable) view.getBackground()).getCornerRadii(), 0);
		activity._SetShadowOfView(view, 7);
		assertEquals(7, view.getElevation(), 0);
		// With 0.5 the view must end at alpha and scale 0.5 and 200 px down; fading back to 1
		// restores alpha and translationY 0.
		activity._Fade(view, 0.5, 100, 0);
		assertTrue(await(() -> view.getAlpha() == 0.5f && view.getScaleX() == 0.5f && view.getTranslationY() == 200));
		activity._Fade(view, 1, 100, 0);
		assertTrue(await(() -> view.getAlpha() == 1 && view.getTranslationY() == 0));
		activity._Animator(view, "rotation", 45, 100);
		assertTrue(await(() -> view.getRotation() == 45));
		activity._slideAnimation(view);
		// Only the view animation's 800 ms duration is checked; the test does not wait for it to
		// run.
		assertEquals(800, view.getAnimation().getDuration());
	}
	
	@Test
	public void valueHelpersReturnWhatTheirCodeSays() {
		activity.showMessage("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		View button = view(R.id.button1);
		int[] location = new int[2];
		button.getLocationInWindow(location);
		assertEquals(location[0], activity.getLocationX(button));
		assertEquals(location[1], activity.getLocationY(button));
		Set<Integer> drawn = new HashSet<>();
		// All of 3, 4 and 5 must come up, and nothing else, so both bounds are inclusive. A value
		// is missed only by chance, about 3 × (2/3)^300.
		for (int draw = 0; draw < 300; draw++) {
			drawn.add(activity.getRandom(3, 5));
		}
		assertEquals(Set.of(3, 4, 5), drawn);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d"}));
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setItemChecked(1, true);
		list.setItemChecked(3, true);
		list.setItemChecked(3, false);
		// The list keeps position 3 as unchecked, so the helper must skip false entries and return
		// just 1, as a Double.
		assertEquals(Arrays.asList(1.0), activity.getCheckedItemPositionsToArray(list));
		float density = activity.getResources().getDisplayMetrics().density;
		// getDip(10) must equal 10 times the display density, for example 10 × 1.5 = 15 px.
		assertEquals(10 * density, activity.getDip(10), 0.001);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.getDisplayWidthPixels());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, activity.getDisplayHeightPixels());
	}
}
