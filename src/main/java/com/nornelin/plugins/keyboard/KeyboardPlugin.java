/*
 * Shows a text-entry overlay, inflated from a layout, when the engine asks for it, and sends the
 * typed text back as an event. plugin_send handles show, hide, text reset and a visibility query;
 * UI work is posted to the UI thread, while the visibility answer is read directly under
 * chatVisibleLock. The IME Done action pushes keyboard-text with the current text, clears the
 * field and hides the overlay through cancelChat, as the cancel button does. If the layout has no
 * cancel button, setup stops early and every command returns null without effect.
 */
package com.nornelin.plugins.keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornelin.okeypro.R;
import com.nornelin.plugins.NginePlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardPlugin extends NginePlugin
{
	@Override
	public String getPluginPrefix() {
		return "keyboard";
	}

	@Override
	public void onStart(){	}

	@Override
	public void onStop() { }

	@Override
	public void onDestroy() { }

	@Override
	public boolean shouldAddToView()
	{
		// True so the inflated overlay becomes part of the view tree.
		return true;
	}

	@Override
	public boolean onBackPressed() { return false; }

	/**
	 * Written on the UI thread by keyboard-show and cancelChat and read on plugin_send's calling
	 * thread, hence the lock.
	 */
	private Boolean chatVisible = false;
	private final Object chatVisibleLock = new Object();
	private final EditText editText;
	private final TextView label;
	private final Button cancelButton;
	private final RelativeLayout containerLayout;

	public KeyboardPlugin(Context context)
	{
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflated           = inflater.inflate(R.layout.keyboard, null);

		addView(inflated);

		editText = findViewById(R.id.keyboard_et);
		label = findViewById(R.id.keyboard_label);
		cancelButton  = findViewById(R.id.keyboard_cancel);

		// Without the cancel button the plugin stays inert: containerLayout is left null, and
		// plugin_send and cancelChat check for that first.
		if (cancelButton == null)
        {
            containerLayout = null;
            return;
        }

		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) { cancelChat(); }
		});

		containerLayout = findViewById(R.id.keyboard_container);

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key)
            {
                Log.d("ngine", "Jkey" + actionId);
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    try {
                        JSONObject msg = new JSONObject();
                        msg.put("text", v.getText());
                        pushEvent("keyboard-text", msg);
                        Log.d("ngine","Sent text: " + v.getText());
                        // Clearing after sending means the next keyboard-show starts with an empty
                        // field.
                        v.setText("");
                        cancelChat();
                    }
                    catch (JSONException e)
                    {
                        Log.e("ngine", "JSON error" + e);
                    }
                }
                // Returning false does not consume the action, so default editor handling still
                // runs.
                return false;
            }
        });

		// Only logs an estimated keypad height on each layout pass; nothing else uses the value.
		containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Rect r = new Rect();
				getWindowVisibleDisplayFrame(r);
				// With a root height of 2000 and a visible frame from top 80 to bottom 1300, the
				// keypad height comes out as 2000 - 1220 = 780.
				int screenHeight = getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - (r.bottom - r.top);

				Log.d("ngine", "Keyboard size: " + keypadHeight);
			}
		});
	}

	@Override
	public String plugin_send(String name, JSONObject msg)
	{
		try
		{
            if(containerLayout == null)
            {
                return null;
            }

			if (name.equals("keyboard-show"))
			{
				// All three keys are required; a missing one throws, rethrown as RuntimeException,
				// before anything is posted.
				final String title       = msg.getString("title");
				final String placeholder = msg.getString("placeholder");
				final String buttonCancel   = msg.getString("buttonCancel");

				runOnUiThread(new NginePlugin.SafeRunnable(){
					public void Run() {
						editText.setHint(placeholder);
						label.setText(title);
						cancelButton.setText(buttonCancel);

						synchronized(chatVisibleLock)
						{
							chatVisible = true;
						}

						containerLayout.setVisibility(View.VISIBLE);
						// Focus is requested before showing the soft input so the input method
						// targets editText.
						editText.requestFocus();
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
					}
				});
			}
			else if (name.equals("keyboard-hide"))
			{
				runOnUiThread(new NginePlugin.SafeRunnable(){
					public void Run() { cancelChat(); }
				});
			}
			else if (name.equals("keyboard-reset-text"))
			{
				runOnUiThread(new NginePlugin.SafeRunnable(){
					public void Run()
					{
						if(editText != null)
						{
							editText.setText("");
						}
					}
				});
			}
			else if (name.equals("keyboard-is-visible"))
			{
				// Answered synchronously as the string YES or NO, unlike the other commands, which
				// return null.
				String visible = null;
				synchronized(chatVisibleLock) {
					if(chatVisible) {
						visible = "YES";
					}
					else {
						visible = "NO";
					}
				}
				return visible;
			}
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}

		return null;
	}

	private void cancelChat()
	{
        if(containerLayout == null)
        {
            return;
        }

		containerLayout.setVisibility(View.GONE);
		synchronized(chatVisibleLock) { chatVisible = false; }

		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses editText's window token to dismiss the soft keyboard opened by keyboard-show.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
