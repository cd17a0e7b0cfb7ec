/*
 * Shows the splash screen while the local database is created or upgraded on a background task,
 * then lets the host activity continue. onAttach requires the activity to implement
 * SplashListener, and onCreateView binds the views the task later updates. onActivityCreated
 * starts DatabaseLoadTask, which opens and closes the database and stores DB_VERSION in the
 * "preferencias" preferences. When the task completes, it hides the spinner and enables the
 * continue button.
 */
package com.alnoria.android.buscordoba.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.database.DatabaseHelper;

public class SplashFragment extends Fragment {

	private SplashListener listener;

	private ProgressBar loadingProgress;

	private Button continueButton;

	private TextView loadingText;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// Arguments must be set before this runs; the isUpdate flag only swaps the loading text.
		if (args.getBoolean("isUpdate")) {
			loadingText.setText(R.string.update_data);
		}
		new DatabaseLoadTask(getActivity()).execute();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without SplashListener fails at attach time with a message naming the missing
			// interface, instead of failing at the first click.
			listener = (SplashListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ SplashListener.class.getSimpleName());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.splash, container, false);
		loadingProgress = (ProgressBar) v.findViewById(R.id.loadingData);
		continueButton = (Button) v.findViewById(R.id.btn_continuar);
		continueButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				listener.onContinueClicked();
			}
		});
		// The font is loaded from assets each time the view is created.
		Typeface robotoMedium =
				Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/Roboto-Medium.ttf");

		continueButton.setTypeface(robotoMedium);
		loadingText = (TextView) v.findViewById(R.id.text_loading);
		return v;
	}

	private class DatabaseLoadTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * The activity context is kept for the database helper and preferences used during the
		 * background work.
		 */
		private Context context;

		public DatabaseLoadTask(Context context) {
			this.context = context;
		}

		protected Boolean doInBackground(Void... params) {
			// Opening the database once lets the helper create or upgrade it.
			DatabaseHelper helper = new DatabaseHelper(context);
			helper.getReadableDatabase();
			helper.close();

			SharedPreferences preferences =
					context.getSharedPreferences("preferencias",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Records the database version only after the database has opened. commit writes
			// synchronously, which is acceptable on this background thread.
			editor.putInt("database_version", DatabaseHelper.DB_VERSION);
			editor.commit();

			// Always true; onPostExecute does not branch on the result.
			return true;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so it can touch the views bound in onCreateView; the continue
			// button is enabled only once the database work has ended.
			loadingProgress.setVisibility(View.INVISIBLE);
			loadingText.setText(R.string.loaded_data);
			continueButton.setEnabled(true);
		}
	}

	public interface SplashListener {
		public void onContinueClicked();
	}
}
