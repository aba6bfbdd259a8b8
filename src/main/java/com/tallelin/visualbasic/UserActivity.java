/*
 * Runs a combined sign-up and sign-in screen backed by Firebase Authentication and the Realtime
 * Database. onCreate binds views and wires listeners in initialize, then initializeLogic styles
 * the form, puts it in sign-up mode and starts a staged reveal animation. The main button checks
 * the three fields and, by mode, either creates an account or signs in directly. A successful
 * creation chains into the same sign-in call, and the sign-in listener saves the profile locally
 * and under the user's uid before offering to continue to Home1Activity. Failures show a dialog
 * with the error text and an option to email it, and every delayed animation step runs on one
 * Timer and hops back to the UI thread.
 */
package com.tallelin.visualbasic;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class UserActivity extends AppCompatActivity {

	/**
	 * Single background thread that runs every delayed step scheduled by _Fade, _animation and
	 * _anim_block; each task posts its view work through runOnUiThread because views may only be
	 * touched on the UI thread.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout linear1;
	private ScrollView vscroll1;
	private LinearLayout linear7;
	private LinearLayout linear3;
	private LinearLayout linear_login;
	private LinearLayout linear8;
	private ImageView imageview1;
	private TextView textview4;
	private ImageView imageview2;
	private TextView textview1;
	private EditText edittext1;
	private EditText edittext2;
	private EditText edittext3;
	private LinearLayout linear6;
	private LinearLayout linear5;
	private Button button1;
	private TextView textview3;
	private Button button2;
	private TextView textview6;
	
	/**
	 * Auth instance used for both account creation and sign-in; its current user after a
	 * successful sign-in supplies the uid used as the database key.
	 */
	private FirebaseAuth user;
	/**
	 * Replaced on every submit; it is not cancelable, so only the create or sign-in completion
	 * listener dismisses it.
	 */
	private ProgressDialog p;
	private OnCompleteListener<AuthResult> _user_create_user_listener;
	private OnCompleteListener<AuthResult> _user_sign_in_listener;
	/**
	 * Private preferences file holding the keys name, mail, login and f_uid, written after a
	 * successful sign-in.
	 */
	private SharedPreferences s;
	
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	
	// 1 = sign-up mode, 2 = sign-in mode
	private double mode = 0;
	/**
	 * Scratch map holding the name and mail fields written under the user's node in user_data.
	 */
	private HashMap<String, Object> mp = new HashMap<>();
	/**
	 * Last error text shown in a failure dialog; the dialog's second button reads it again when
	 * tapped, so it carries the message of the most recent failure.
	 */
	private String err = "";
	/**
	 * One animator shared by every _anim_block call, so each call retargets it to a new view and
	 * property.
	 */
	private ObjectAnimator anim = new ObjectAnimator();
	/**
	 * One intent shared by the email-report buttons and by the Continue button, each of which sets
	 * its own action, data or class on it before starting an activity.
	 */
	private Intent i = new Intent();
	/**
	 * Database node whose children are keyed by Firebase uid and hold name and mail.
	 */
	private DatabaseReference user_data = _firebase.getReference("user_data");
	private ChildEventListener _user_data_child_listener;
	private OnCompleteListener<Void> _user_reset_password_listener;
	private OnCompleteListener<Void> user_updateEmailListener;
	private OnCompleteListener<Void> user_updatePasswordListener;
	private OnCompleteListener<Void> user_emailVerificationSentListener;
	private OnCompleteListener<Void> user_deleteUserListener;
	private OnCompleteListener<AuthResult> user_phoneAuthListener;
	private OnCompleteListener<Void> user_updateProfileListener;
	private OnCompleteListener<AuthResult> user_googleSignInListener;
	/**
	 * Holds only the most recently created task; earlier tasks already handed to _timer still run.
	 */
	private TimerTask timer;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// Views must be bound and listeners assigned in initialize before initializeLogic styles
		// and animates those same views.
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.user);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		linear7 = findViewById(R.id.linear7);
		linear3 = findViewById(R.id.linear3);
		linear_login = findViewById(R.id.linear_login);
		linear8 = findViewById(R.id.linear8);
		imageview1 = findViewById(R.id.imageview1);
		textview4 = findViewById(R.id.textview4);
		imageview2 = findViewById(R.id.imageview2);
		textview1 = findViewById(R.id.textview1);
		edittext1 = findViewById(R.id.edittext1);
		edittext2 = findViewById(R.id.edittext2);
		edittext3 = findViewById(R.id.edittext3);
		linear6 = findViewById(R.id.linear6);
		linear5 = findViewById(R.id.linear5);
		button1 = findViewById(R.id.button1);
		textview3 = findViewById(R.id.textview3);
		button2 = findViewById(R.id.button2);
		textview6 = findViewById(R.id.textview6);
		// Fetched here so both submit branches and the completion listeners share one auth
		// instance.
		user = FirebaseAuth.getInstance();
		s = getSharedPreferences("s", Activity.MODE_PRIVATE);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Closes this activity together with the activities beneath it in the task that
				// share its affinity.
				finishAffinity();
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Checks run in order name, email, empty password, short password; only the first
				// failing field gets an error and nothing is sent. Text is not trimmed, so a field
				// of spaces counts as filled.
				if (edittext1.getText().toString().equals("")) {
					edittext1.setError("Please enter your name.!");
				}
				else {
					if (edittext2.getText().toString().equals("")) {
						edittext2.setError("Please enter Email address.!");
					}
					else {
						if (edittext3.getText().toString().equals("")) {
							edittext3.setError("Please enter Valid Password.!");
						}
						else {
							// For example, a six-character password such as abc123 stops here,
							// while a seven-character one goes on to Firebase.
							if (edittext3.getText().toString().length() < 7) {
								edittext3.setError("Please enter atleast 7 Characters..!");
							}
							else {
								// Any value other than 1 takes the sign-in branch, including the
								// initial 0 that mode holds before initializeLogic sets it to 1.
								if (mode == 1) {
									// Shown before the request starts and kept on screen through a
									// successful creation, because that path signs in next and the
									// sign-in listener dismisses it.
									p = new ProgressDialog(UserActivity.this);
									p.setTitle("Creating User...");
									p.setMessage("Please Wait..!");
									p.setCancelable(false);
									p.setCanceledOnTouchOutside(false);
									p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									p.show();
									// The listener fields are assigned further down in
									// initialize(), which runs before any click can arrive, so
									// they are set by the time this runs. The listener is not
									// scoped to the activity, so it still runs if the user
									// switches away from the app meanwhile.
									user.createUserWithEmailAndPassword(edittext2.getText().toString(), edittext3.getText().toString()).addOnCompleteListener(_user_create_user_listener);
								}
								else {
									p = new ProgressDialog(UserActivity.this);
									p.setTitle("Authenticating...");
									p.setMessage("Please Wait..!");
									p.setCancelable(false);
									p.setCanceledOnTouchOutside(false);
									p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									p.show();
									// Sign-in mode uses the same listener that a successful
									// account creation ends in, so both paths share the success
									// and failure handling.
									user.signInWithEmailAndPassword(edittext2.getText().toString(), edittext3.getText().toString()).addOnCompleteListener(_user_sign_in_listener);
								}
							}
						}
					}
				}
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Toggles between sign-up (1) and sign-in (2); the labels of both buttons and the
				// heading change with it.
				if (mode == 1) {
					mode = 2;
					textview1.setText("Sign In");
					button1.setText("Login");
					textview3.setText("Not have an account?");
					button2.setText("Sign Up");
					// Clearing the fields keeps entries from one mode from being submitted in the
					// other.
					edittext1.setText("");
					edittext2.setText("");
					edittext3.setText("");
					// Replays the staged reveal so the form reappears under its new labels.
					_animation();
				}
				else {
					mode = 1;
					textview1.setText("Sign Up");
					button1.setText("Create Account");
					textview3.setText("Already have an account?");
					button2.setText("Login");
					edittext1.setText("");
					edittext2.setText("");
					edittext3.setText("");
					_animation();
				}
			}
		});
		
		// Attaching this makes Firebase call onChildAdded once for each existing child of
		// user_data and then for later changes; each callback reads the snapshot's key and map
		// value.
		_user_data_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				final int _errorCode = _param1.getCode();
				final String _errorMessage = _param1.getMessage();
				
			}
		};
		// Registered for the activity's lifetime and removed again in onDestroy.
		user_data.addChildEventListener(_user_data_child_listener);
		
		// Each of these completion listeners reduces its task to a success flag and an error
		// message, using an empty string when the task carries no exception.
		user_updateEmailListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
			}
		};
		
		user_updatePasswordListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
			}
		};
		
		user_emailVerificationSentListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
			}
		};
		
		user_deleteUserListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
			}
		};
		
		user_phoneAuthListener = new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
			}
		};
		
		user_updateProfileListener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
			}
		};
		
		user_googleSignInListener = new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
			}
		};
		
		_user_create_user_listener = new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				// The listener is not scoped to the activity, so it can run after the activity is
				// gone, when its dialogs can no longer be shown or dismissed.
				if (isDestroyed()) {
					return;
				}
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
				if (_success) {
					// After creation succeeds, signing in with the same two fields routes control
					// into the sign-in listener, which owns the rest of the success flow,
					// including dismissing p.
					user.signInWithEmailAndPassword(edittext2.getText().toString(), edittext3.getText().toString()).addOnCompleteListener(_user_sign_in_listener);
				}
				else {
					// The progress dialog is dismissed first so the error dialog appears without
					// the spinner over it.
					p.dismiss();
					err = "Error: ".concat(_errorMessage);
					final AlertDialog dlog = new AlertDialog.Builder(UserActivity.this).create();
					View inflate = getLayoutInflater().inflate(R.layout.dlog, null);
					dlog.setView(inflate);
					// The title feature must be set before the dialog is shown, which happens at
					// the end of this block.
					dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					// With the window background transparent, the rounded white shape on
					// linear_content becomes the visible outline of the dialog.
					dlog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					LinearLayout linear_bg = inflate.findViewById(R.id.linear_bg);
					LinearLayout linear_content = inflate.findViewById(R.id.linear_content);
					Button button1 = inflate.findViewById(R.id.button1);
					Button button2 = inflate.findViewById(R.id.button2);
					TextView textview = inflate.findViewById(R.id.textview1);
					ImageView imageview = inflate.findViewById(R.id.imageview1);
					imageview.setImageResource(R.drawable.img_1);
					
					
					// The dialog text is the exception message prefixed with "Error: ", or only
					// the prefix when the task had no exception.
					textview.setText(err);
					android.graphics.drawable.GradientDrawable dlogBg = new android.graphics.drawable.GradientDrawable();
					dlogBg.setColor(Color.parseColor("#ffffff"));
					dlogBg.setCornerRadius(25);
					linear_content.setBackground(dlogBg);
					android.graphics.drawable.GradientDrawable dlogBtn = new android.graphics.drawable.GradientDrawable();
					dlogBtn.setColors(new int[]{
					    Color.parseColor("#6a1b9a"),
					    Color.parseColor("#7b1fa2"),
					    Color.parseColor("#9c27b0"),
					    Color.parseColor("#ab47bc")
					});
					dlogBtn.setCornerRadius(100);
					button1.setBackground(dlogBtn);
					button2.setBackground(dlogBtn);
					imageview.setElevation(5);
					button1.setElevation(5);
					button2.setElevation(5);
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							dlog.dismiss();
						}
					});
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							i.setAction(Intent.ACTION_VIEW);
							// Builds a mailto URI whose body is the error text with spaces
							// encoded; for example "Error: bad password" becomes the body
							// Error:%20bad%20password.
							i.setData(Uri.parse("mailto:".concat("support@mail.example".concat("?subject=Visual%20Basic%20Error&body=".concat(err.replace(" ", "%20").replace("\n", "\n"))))));
							startActivity(i);
						}
					});
					dlog.show();
				}
			}
		};
		
		_user_sign_in_listener = new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				if (isDestroyed()) {
					return;
				}
				final boolean _success = task.isSuccessful();
				final String _errorMessage = task.getException() != null ? task.getException().getMessage() : "";
				
				if (_success) {
					// Each value is written with its own synchronous commit, so all four keys are
					// on disk before the database write and the dialog below.
					s.edit().putString("name", edittext1.getText().toString()).commit();
					s.edit().putString("mail", edittext2.getText().toString()).commit();
					s.edit().putString("login", "done").commit();
					// After a successful sign-in the current user is the account just
					// authenticated, so its uid becomes the stored key and the database child
					// name.
					s.edit().putString("f_uid", FirebaseAuth.getInstance().getCurrentUser().getUid()).commit();
					mp = new HashMap<>();
					mp.put("name", edittext1.getText().toString());
					mp.put("mail", edittext2.getText().toString());
					// updateChildren writes only the name and mail keys under this uid, leaving
					// any other fields already stored there in place.
					user_data.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).updateChildren(mp);
					mp.clear();
					p.dismiss();
					final AlertDialog dlog = new AlertDialog.Builder(UserActivity.this).create();
					View inflate = getLayoutInflater().inflate(R.layout.dlog, null);
					dlog.setView(inflate);
					dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					dlog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					LinearLayout linear_bg = inflate.findViewById(R.id.linear_bg);
					LinearLayout linear_content = inflate.findViewById(R.id.linear_content);
					Button button1 = inflate.findViewById(R.id.button1);
					Button button2 = inflate.findViewById(R.id.button2);
					// The success dialog offers a single Continue button, so the report button is
					// hidden.
					button2.setVisibility(View.GONE);
					button1.setText("Continue");
					TextView textview = inflate.findViewById(R.id.textview1);
					ImageView imageview = inflate.findViewById(R.id.imageview1);
					imageview.setImageResource(R.drawable.img_3);
					
					
					android.graphics.drawable.GradientDrawable dlogBg = new android.graphics.drawable.GradientDrawable();
					dlogBg.setColor(Color.parseColor("#ffffff"));
					dlogBg.setCornerRadius(25);
					linear_content.setBackground(dlogBg);
					android.graphics.drawable.GradientDrawable dlogBtn = new android.graphics.drawable.GradientDrawable();
					dlogBtn.setColors(new int[]{
					    Color.parseColor("#6a1b9a"),
					    Color.parseColor("#7b1fa2"),
					    Color.parseColor("#9c27b0"),
					    Color.parseColor("#ab47bc")
					});
					dlogBtn.setCornerRadius(50);
					button1.setBackground(dlogBtn);
					button2.setBackground(dlogBtn);
					imageview.setElevation(5);
					button2.setElevation(5);
					button1.setElevation(5);
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							// Continue opens Home1Activity with imageview2 as a shared element
							// named img.
							i.setClass(getApplicationContext(), Home1Activity.class);
							_ActivityTransition(imageview2, "img", i);
						}
					});
					dlog.show();
				}
				else {
					// The sign-in failure dialog repeats the account-creation failure dialog, with
					// a corner radius of 50 instead of 100 on its buttons.
					p.dismiss();
					err = "Error: ".concat(_errorMessage);
					final AlertDialog dlog = new AlertDialog.Builder(UserActivity.this).create();
					View inflate = getLayoutInflater().inflate(R.layout.dlog, null);
					dlog.setView(inflate);
					dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					dlog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					LinearLayout linear_bg = inflate.findViewById(R.id.linear_bg);
					LinearLayout linear_content = inflate.findViewById(R.id.linear_content);
					Button button1 = inflate.findViewById(R.id.button1);
					Button button2 = inflate.findViewById(R.id.button2);
					TextView textview = inflate.findViewById(R.id.textview1);
					ImageView imageview = inflate.findViewById(R.id.imageview1);
					imageview.setImageResource(R.drawable.img_1);
					
					
					textview.setText(err);
					android.graphics.drawable.GradientDrawable dlogBg = new android.graphics.drawable.GradientDrawable();
					dlogBg.setColor(Color.parseColor("#ffffff"));
					dlogBg.setCornerRadius(25);
					linear_content.setBackground(dlogBg);
					android.graphics.drawable.GradientDrawable dlogBtn = new android.graphics.drawable.GradientDrawable();
					dlogBtn.setColors(new int[]{
					    Color.parseColor("#6a1b9a"),
					    Color.parseColor("#7b1fa2"),
					    Color.parseColor("#9c27b0"),
					    Color.parseColor("#ab47bc")
					});
					dlogBtn.setCornerRadius(50);
					button1.setBackground(dlogBtn);
					button2.setBackground(dlogBtn);
					imageview.setElevation(5);
					button1.setElevation(5);
					button2.setElevation(5);
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							dlog.dismiss();
						}
					});
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View _view) {
							i.setAction(Intent.ACTION_VIEW);
							i.setData(Uri.parse("mailto:".concat("support@mail.example".concat("?subject=Visual%20Basic%20Error&body=".concat(err.replace(" ", "%20").replace("\n", "\n"))))));
							startActivity(i);
						}
					});
					dlog.show();
				}
			}
		};
		
		_user_reset_password_listener = new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				final boolean _success = task.isSuccessful();
				
			}
		};
	}
	
	private void initializeLogic() {
		// Gives the login card a purple gradient, 10 elevation and 30 corner radius, with no touch
		// animation.
		_CardStyle(linear_login, 10, 30, "", false);
		// Corner order is top-left, top-right, bottom-right, bottom-left, so textview1 gets
		// (0,0,30,30): square top corners and rounded bottom corners; the buttons and fields below
		// each round a different pair.
		_round_stock(0, 0, 30, 30, "#ffffff", textview1, 0, "#ffffff");
		_round_stock(30, 0, 0, 30, "#ffffff", button1, 0, "#ffffff");
		_round_stock(30, 30, 0, 0, "#ffffff", button2, 0, "#ffffff");
		_round_stock(0, 30, 30, 0, "#ffffff", edittext1, 0, "#ffffff");
		_round_stock(0, 30, 30, 0, "#ffffff", edittext2, 0, "#ffffff");
		_round_stock(0, 30, 30, 0, "#ffffff", edittext3, 0, "#ffffff");
		_SetShadowOfView(textview1, 10);
		_SetShadowOfView(edittext1, 10);
		_SetShadowOfView(edittext2, 10);
		_SetShadowOfView(edittext3, 10);
		_SetShadowOfView(button1, 10);
		_SetShadowOfView(button2, 10);
		_animation();
		// Set after _animation starts; the reveal's first step runs 500 ms later, so the form
		// always opens in sign-up mode.
		mode = 1;
		// The status bar is tinted with the same purple that begins the card gradient.
		if (android.os.Build.VERSION.SDK_INT > 19) {
			Window _window = getWindow(); 
			_window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			_window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
			_window.setStatusBarColor(0xFF6A1B9A);
		}
		// Each call replaces any touch listener the view already had with the press-scale effect.
		_ClickAnimation(true, 100, edittext1);
		_ClickAnimation(true, 100, edittext2);
		_ClickAnimation(true, 100, edittext3);
		_ClickAnimation(true, 100, button1);
		_ClickAnimation(true, 100, button2);
		_ClickAnimation(true, 100, textview6);
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listener attached in initialize so the database stops delivering child
		// events to this activity.
		user_data.removeEventListener(_user_data_child_listener);
	}
	
	/**
	 * After _delay ms on _timer, animates alpha and both scales to _value; a _value of 1 also
	 * returns the view to translationY 0, any other value moves it down to 200.
	 */
	public void _Fade(final View _view, final double _value, final double _duration, double _delay) {
		timer = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_Animator(_view, "alpha", _value, _duration);
						_Animator(_view, "scaleX", _value, _duration);
						_Animator(_view, "scaleY", _value, _duration);
						if(_value == 1) {
							_Animator(_view, "translationY", 0, _duration);
						} else {
							_Animator(_view, "translationY", 200, _duration);
						}
					}
				});
			}
		};
		// The delay is truncated to whole milliseconds before scheduling.
		_timer.schedule(timer, (int)(_delay));
	}
	
	
	/**
	 * Starts a one-off animator with a single target value, so the property animates from its
	 * current value to _value over _duration ms.
	 */
	public void _Animator(View _view, String _property, double _value, double _duration) {
		android.animation.ObjectAnimator animator = new android.animation.ObjectAnimator();
		animator.setTarget(_view);
		animator.setPropertyName(_property);
		// A single value means no start value is given; the animator reads the current property
		// value as its start.
		animator.setFloatValues((float)_value);
		animator.setDuration((long)_duration);
		animator.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
		animator.start();
	}
	
	
	/**
	 * Fills the view with a four-color purple gradient, rounds it by _radius, lifts it by
	 * _elevation, and adds a press-scale effect only when _animation is true.
	 */
	public void _CardStyle(final View _view, final double _elevation, final double _radius, final String _ripple, final boolean _animation) {
		// Purple card background
		android.graphics.drawable.GradientDrawable _cardBg = new android.graphics.drawable.GradientDrawable();
		_cardBg.setColors(new int[]{
		    Color.parseColor("#6a1b9a"),
		    Color.parseColor("#7b1fa2"),
		    Color.parseColor("#9c27b0"),
		    Color.parseColor("#ab47bc")
		});
		// Radius and elevation are cast to int, so fractional values are dropped.
		_cardBg.setCornerRadius((int)_radius);
		_view.setBackground(_cardBg);
		
		// Elevation is applied only on API 21 and later.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			_view.setElevation((int)_elevation);
		}
		
		if (_animation) {
			_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						{
							// Press: mild scale-down
							ObjectAnimator _sx = new ObjectAnimator();
							_sx.setTarget(_view);
							_sx.setPropertyName("scaleX");
							_sx.setFloatValues(0.90f);
							_sx.setDuration(100);
							_sx.start();
							ObjectAnimator _sy = new ObjectAnimator();
							_sy.setTarget(_view);
							_sy.setPropertyName("scaleY");
							_sy.setFloatValues(0.90f);
							_sy.setDuration(100);
							_sy.start();
						}
						break;
						case MotionEvent.ACTION_UP:
						{
							ObjectAnimator _sx2 = new ObjectAnimator();
							_sx2.setTarget(_view);
							_sx2.setPropertyName("scaleX");
							_sx2.setFloatValues(1f);
							_sx2.setDuration(100);
							_sx2.start();
							ObjectAnimator _sy2 = new ObjectAnimator();
							_sy2.setTarget(_view);
							_sy2.setPropertyName("scaleY");
							_sy2.setFloatValues(1f);
							_sy2.setDuration(100);
							_sy2.start();
						}
						break;
					}
					// Returning false leaves the touch unconsumed, so the view's own click and
					// touch handling still runs after the scale effect starts.
					return false;
				}
			});
		}
	}
	
	
	/**
	 * Builds a rectangle background with a separate radius per corner, a fill color and a stroke;
	 * both colors go through Color.parseColor, so they must be valid color strings.
	 */
	public void _round_stock(final double _topLeft, final double _topRight, final double _bottomRight, final double _bottomLeft, final String _color, final View _view, final double _stroke, final String _strokeColor) {
		android.graphics.drawable.GradientDrawable gd = new android.graphics.drawable.GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		// Each corner takes an x and a y radius; passing the same value twice gives circular
		// corners, for example 30 becomes a 30 by 30 arc.
		gd.setCornerRadii(new float[]{(float)_topLeft,(float)_topLeft,(float)_topRight,(float)_topRight,(float)_bottomRight,(float)_bottomRight,(float)_bottomLeft,(float)_bottomLeft});
		gd.setColor(Color.parseColor(_color));
		// A stroke width of 0, as in every call here, draws no visible border.
		gd.setStroke((int)_stroke, Color.parseColor(_strokeColor));
		_view.setBackground(gd);
	}
	
	
	public void _SetShadowOfView(final View _view, final double _index) {
		// Sets elevation directly, so the shadow depth equals _index in pixels.
		_view.setElevation((float)_index);
	}
	
	
	public void _ClickAnimation(final boolean _enabled, final double _animDuration, final View _view) {
		
		// A view holds one touch listener, so this replaces any earlier one, including one set by
		// _CardStyle.
		_view.setOnTouchListener(
		new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
					{
						android.animation.ObjectAnimator animator = new android.animation.ObjectAnimator();
						animator.setTarget(_view);
						animator.setPropertyName("scaleX");
						animator.setFloatValues(0.9f);
						animator.setDuration((int)_animDuration);
						animator.start();
						android.animation.ObjectAnimator animator2 = new android.animation.ObjectAnimator();
						animator2.setTarget(_view);
						animator2.setPropertyName("scaleY");
						animator2.setFloatValues(0.9f);
						animator2.setDuration((int)_animDuration);
						animator2.start();
					}
					break;
					case MotionEvent.ACTION_UP:
					{
						android.animation.ObjectAnimator animator = new android.animation.ObjectAnimator();
						animator.setTarget(_view);
						animator.setPropertyName("scaleX");
						animator.setFloatValues(1f);
						animator.setDuration((int)_animDuration);
						animator.start();
						android.animation.ObjectAnimator animator2 = new android.animation.ObjectAnimator();
						animator2.setTarget(_view);
						animator2.setPropertyName("scaleY");
						animator2.setFloatValues(1f);
						animator2.setDuration((int)_animDuration);
						animator2.start();
					}
					break;
				}
				// Not consuming the event lets the click listeners on button1 and button2 fire
				// after the scale-down.
				return false;
			}
		});
	}
	
	
	/**
	 * Plays the platform slide-in-from-left animation, stretched to 800 ms.
	 */
	public void _slideAnimation(final View _view) {
		android.view.animation.Animation slideIn = android.view.animation.AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left);
		slideIn.setDuration(800);
		_view.startAnimation(slideIn);
	}
	
	
	// Reveals the form elements one after another, 300 ms apart
	public void _animation() {
		// All form elements are hidden first so each can be shown at its own step of the chain
		// below.
		textview1.setVisibility(View.INVISIBLE);
		edittext1.setVisibility(View.INVISIBLE);
		edittext2.setVisibility(View.INVISIBLE);
		edittext3.setVisibility(View.INVISIBLE);
		button1.setVisibility(View.INVISIBLE);
		button2.setVisibility(View.INVISIBLE);
		textview3.setVisibility(View.INVISIBLE);
		// A zero-duration animation makes the whole card transparent at once; the first step fades
		// it back in over 300 ms.
		_Animator(linear_login, "alpha", 0, 0);
		timer = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_Animator(linear_login, "alpha", 1, 300);
						textview1.setVisibility(View.VISIBLE);
						_anim_block(textview1, "topdown");
						// Each step schedules the next only after it has run on the UI thread, so
						// the reveal runs textview1 at about 500 ms, edittext1 at 800, edittext2
						// at 1100, edittext3 at 1400, button1 at 1700, then button2 and textview3
						// at 2000.
						timer = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										edittext1.setVisibility(View.VISIBLE);
										_slideAnimation(edittext1);
										timer = new TimerTask() {
											@Override
											public void run() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														edittext2.setVisibility(View.VISIBLE);
														_slideAnimation(edittext2);
														timer = new TimerTask() {
															@Override
															public void run() {
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		edittext3.setVisibility(View.VISIBLE);
																		_slideAnimation(edittext3);
																		timer = new TimerTask() {
																			@Override
																			public void run() {
																				runOnUiThread(new Runnable() {
																					@Override
																					public void run() {
																						button1.setVisibility(View.VISIBLE);
																						_anim_block(button1, "right");
																						timer = new TimerTask() {
																							@Override
																							public void run() {
																								runOnUiThread(new Runnable() {
																									@Override
																									public void run() {
																										button2.setVisibility(View.VISIBLE);
																										_anim_block(button2, "up");
																										textview3.setVisibility(View.VISIBLE);
																										_slideAnimation(textview3);
																									}
																								});
																							}
																						};
																						_timer.schedule(timer, 300);
																					}
																				});
																			}
																		};
																		_timer.schedule(timer, 300);
																	}
																});
															}
														};
														_timer.schedule(timer, 300);
													}
												});
											}
										};
										_timer.schedule(timer, 300);
									}
								});
							}
						};
						_timer.schedule(timer, 300);
					}
				});
			}
		};
		// The first step waits 500 ms; the following steps are chained 300 ms apart inside it.
		_timer.schedule(timer, 500);
	}
	
	
	public void _anim_block(final View _view, final String _direction) {
		// topdown moves the view in translationY from -30 to 10 over 300 ms, then after 100 ms
		// restarts the shared animator from 10 to 0 over 200 ms, cutting off the first leg so the
		// view settles at 0.
		if (_direction.equals("topdown")) {
			anim.setTarget(_view);
			anim.setPropertyName("translationY");
			anim.setInterpolator(new LinearInterpolator());
			anim.setFloatValues(-30, 10);
			anim.setDuration(300);
			anim.start();
			timer = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							anim.setTarget(_view);
							anim.setPropertyName("translationY");
							anim.setInterpolator(new LinearInterpolator());
							anim.setFloatValues(10, 0);
							anim.setDuration(200);
							anim.start();
						}
					});
				}
			};
			_timer.schedule(timer, 100);
		}
		else {
			// right runs translationX from 100 to -10, then from -10 to 6, so the view comes to
			// rest 6 px to the right of its layout position.
			if (_direction.equals("right")) {
				anim.setTarget(_view);
				anim.setPropertyName("translationX");
				anim.setInterpolator(new LinearInterpolator());
				anim.setFloatValues(100, -10);
				anim.setDuration(300);
				anim.start();
				timer = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								anim.setTarget(_view);
								anim.setPropertyName("translationX");
								anim.setInterpolator(new LinearInterpolator());
								anim.setFloatValues(-10, 6);
								anim.setDuration(200);
								anim.start();
							}
						});
					}
				};
				_timer.schedule(timer, 100);
			}
			else {
				anim.setTarget(_view);
				anim.setPropertyName("translationY");
				anim.setInterpolator(new LinearInterpolator());
				anim.setFloatValues(40, -10);
				anim.setDuration(300);
				anim.start();
				timer = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								anim.setTarget(_view);
								anim.setPropertyName("translationY");
								anim.setInterpolator(new LinearInterpolator());
								anim.setFloatValues(-10, 4);
								anim.setDuration(200);
								anim.start();
							}
						});
					}
				};
				_timer.schedule(timer, 100);
			}
		}
	}
	
	
	public void _ActivityTransition(final View _viewForTransition, final String _name, final Intent _intent) {
		// The transition name has to be set on the view before the scene transition options are
		// built, since both use the same name.
		_viewForTransition.setTransitionName(_name);
		startActivity(_intent, ActivityOptions.makeSceneTransitionAnimation(UserActivity.this, _viewForTransition, _name).toBundle());
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		// Shows a short toast using the application context.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window, not the screen; index 0 is x and index 1 is y.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both bounds are inclusive: min 2 and max 5 give nextInt(4), which returns 0 to 3, plus
		// 2, so 2 to 5. A max below min, or a span that overflows int, gives a non-positive bound,
		// and nextInt throws.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The sparse array can also hold positions marked false, so only entries whose value is
		// true are copied, each converted to a double.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels for the current display; for example 16 dp at a density of 2.0
		// gives 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Width and height come from the current display metrics, so they change with orientation.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
